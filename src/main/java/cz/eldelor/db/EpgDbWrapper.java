/*
 * Reads channels, and bulk-inserts channels and programs built from server responses, always
 * through the provider's URIs. Because the calls go through the provider, each insert batch runs
 * in one transaction, and each query also goes through the provider's update scheduling.
 */
package cz.eldelor.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cz.eldelor.model.rest.response.GETChannel;
import cz.eldelor.model.rest.response.GETEpg;

import java.util.List;

public class EpgDbWrapper {

	/**
	 * Dotaz pro seznam kanalu vygenerovany z DB pres EpgContentProvider.
	 * 
	 * @param resolver
	 *            resolver dotazu
	 * @return kurzor do DB vysledku
	 */
	public static Cursor queryChannels(ContentResolver resolver, String[] columns) {
		// This table URI has no id, so the provider returns all channel rows.
		Uri uri = EpgContentProvider.buildEpgUri(EpgContract.Channel.TABLE_NAME);

		return resolver.query(uri, columns, null, null, null);
	}
	
	/**
	 * A null array returns 0 without calling the resolver. Otherwise the result is the count
	 * reported by bulkInsert.
	 */
	public static int insertChannels(ContentResolver resolver, GETChannel[] channels) {
		
		if (channels == null) {
			return 0;
		}
		
		ContentValues[] values = new ContentValues[channels.length];
		for (int i = 0; i < channels.length; i++) {
			GETChannel channel = channels[i];
			
			ContentValues vals = new ContentValues();
			// The server id becomes _ID, so a channel that is already stored is replaced rather
			// than duplicated.
			vals.put(EpgContract.Channel._ID, channel.id);
			vals.put(EpgContract.Channel.NAME, channel.name);
			vals.put(EpgContract.Channel.SOURCE, channel.source);
			vals.put(EpgContract.Channel.EPG_LOGO, channel.epg_logo);				
			vals.put(EpgContract.Channel.TIMESHIFT_IDENT, channel.timeshift_ident);
			vals.put(EpgContract.Channel.AGERESTRICTION, channel.agerestriction);
			vals.put(EpgContract.Channel.NPVR_OVERLAP_BEFORE, channel.npvr_overlap_before);
			vals.put(EpgContract.Channel.NPVR_OVERLAP_AFTER, channel.npvr_overlap_after);
			vals.put(EpgContract.Channel.HIDDEN, channel.hidden);
			// Records the array position. For example, the third channel from the server gets 2,
			// and syncChannels compares this value to detect reordering.
			vals.put(EpgContract.Channel.INDEX, i);			
			
			values[i] = vals;
		}
		
		return resolver.bulkInsert(EpgContentProvider.buildEpgUri(EpgContract.Channel.TABLE_NAME), values);
	}
	
	/**
	 * programs and each array inside it must be non-null, or the counting loop throws
	 * NullPointerException.
	 */
	public static int insertPrograms(ContentResolver resolver, List<GETEpg[]> programs) {
		
		// The first pass only sizes the array. For example, chunks of 3 and 5 programs give 8
		// values, which the second pass fills in order through i.
		int count = 0;
		for (GETEpg[] program : programs) {
			count += program.length;
		}
				
		ContentValues[] values = new ContentValues[count];
		int i = 0;
		
		for (GETEpg[] program : programs) {		
			for (int j = 0; j < program.length; j++) {					
				GETEpg epg = program[j];
			
				ContentValues vals = new ContentValues();
				vals.put(EpgContract.Program._ID, epg.id);
				vals.put(EpgContract.Program.TITLE, epg.title);
				vals.put(EpgContract.Program.START, epg.start);
				vals.put(EpgContract.Program.END, epg.end);				
				vals.put(EpgContract.Program.CHANNEL_PK, epg.channel_pk);
				vals.put(EpgContract.Program.SHORT_DESC, epg.short_desc);
				vals.put(EpgContract.Program.RECORDING, epg.recording);
				vals.put(EpgContract.Program.NOTIFY, epg.notify);
				vals.put(EpgContract.Program.COVER, epg.cover);
				vals.put(EpgContract.Program.HOLE, epg.hole);
				vals.put(EpgContract.Program.SERIES, epg.series);				
						
				values[i++] = vals;
			}
		}
		
		// All chunks go into a single bulkInsert, so they are committed in one transaction.
		return resolver.bulkInsert(EpgContentProvider.buildEpgUri(EpgContract.Program.TABLE_NAME), values);
	}
	
	
}
