/*
 * Refreshes the local EPG from the server. It first syncs the channel list, then deletes programs
 * that started more than two days ago and downloads programs for all channels, one day at a time,
 * up to two days ahead. All times are seconds since the epoch. It runs inside the provider's
 * update task, and its own resolver queries find the pending set non-empty, so they start no
 * further update.
 */
package cz.eldelor.db;

import android.database.Cursor;

import cz.eldelor.App;
import cz.eldelor.loader.GETChannelsLoader;
import cz.eldelor.loader.GETEpgLoader;
import cz.eldelor.model.rest.response.GETChannel;
import cz.eldelor.model.rest.response.GETEpg;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpgLogic {

	/**
	 * Returns the largest START in the program table, or -1 when the cursor is null or has no row.
	 */
	private static long getNewestProgramStart() {
		
		Cursor cursor = App.getInstance().getContentResolver().query(
				EpgContentProvider.buildEpgUri(EpgContract.Program.TABLE_NAME), 
				new String[] { "MAX(" + EpgContract.Program.START + ")" }, null, null, null);
	
		try {		
			if (cursor != null && cursor.moveToFirst()) {			
				// Looks the column up by the same expression text that was used in the projection.
				int columnMax = cursor.getColumnIndex("MAX(" + EpgContract.Program.START + ")");
				long newestStart = cursor.getLong(columnMax);
				
				cursor.close();
				
				String isoDate = DateFormat.getDateTimeInstance().format(
						new Date(newestStart * 1000));
				
				String.format("newest program start time: %s", isoDate);
				
				return newestStart;
			}
				
			return -1;
			
		} finally {
			
			// Closes the cursor on the paths that did not close it already, including an early
			// return and an exception.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	

	/**
	 * Returns false when the channel sync fails or stored programs already reach close enough to
	 * max. Otherwise it returns true, even if some day chunks failed to load.
	 */
	public static boolean updateEpg() {
	
		// two days back and two days ahead, in seconds
		long min = System.currentTimeMillis() / 1000 - 172800L;
		long max = System.currentTimeMillis() / 1000 + 172800L;
		
		long newestProgramStart = getNewestProgramStart();
		// syncChannels runs before the newest start is used. A result of 1 sets newestProgramStart
		// to -1, so the whole window from min is downloaded again.
		int result = syncChannels();
		
		if (result >= 0) {
			
			if (result == 1) newestProgramStart = -1;
			
			// update when the newest program starts less than 3 hours before max
			if (newestProgramStart < 0 || newestProgramStart + 10800L < max) {
				
				String isoOldestDate = DateFormat.getDateTimeInstance()
						.format(new Date(min*1000));
				
				String.format("Deleting older programs to time %s", isoOldestDate);
				
				// Deletes programs that start before min, which is two days before now.
				App.getInstance().getContentResolver().delete(
						EpgContentProvider.buildEpgUri(EpgContract.Program.TABLE_NAME), 
						EpgContract.Program.START+" < ?", 
						new String[]{Long.toString(min)});
				
				Cursor cursor = EpgDbWrapper.queryChannels(App.getInstance().getContentResolver(), new String[]{
						EpgContract.Channel._ID, 
						EpgContract.Channel.EPG_LOGO});
				
				try {
		
					if (cursor != null && cursor.moveToFirst()) {
		
						List<GETEpg[]> rows = new ArrayList<GETEpg[]>();
						ArrayList<Integer> channelIds = new ArrayList<Integer>();

						int columnIndex = cursor.getColumnIndex(EpgContract.Channel._ID);
		
						// Downloads start at the newest stored start, or at min when that is older
						// or missing. Programs sent again keep their server _ID, so the later
						// insert replaces them.
						long channelRequestStart = newestProgramStart < min ?
								min : newestProgramStart;

						
						while (cursor != null && !cursor.isAfterLast()) {
										
							// prepare array of channel ids at first
							channelIds.add(cursor.getInt(columnIndex));
							
							// Collects every channel id before any request, so each daily request
							// asks for all channels at once.
							cursor.moveToNext();
						}
						
						cursor.close();
						
						// For example, after a forced full reload diff is 345600, which gives 4
						// chunks. A diff of 100000 gives ceil(1.157) = 2 chunks.
						long diff = max - channelRequestStart;
									
						GETEpg[] array;
						
						// load the program in chunks of one day
						int chunks = (int)Math.ceil(diff / 86400.0F);
						for (int i = 0; i < chunks; i++) {
							
							long start = channelRequestStart + i * 86400L;
							
							// Clips the last chunk at max, so no request reaches past two days
							// ahead.
							long end = start + 86400L > max ? max
									: start + 86400L;
									
							
							
							String.format("Update program for channel %s in time %s - %s", channelIds.toString(),
									DateFormat.getDateTimeInstance().format(new Date(start*1000)),
									DateFormat.getDateTimeInstance().format(new Date(end*1000)));
		
							GETEpgLoader loader = new GETEpgLoader(App.getInstance(), channelIds, start, end);
							array = loader.loadInForeground();
							// A failed or empty chunk is skipped, and the other chunks are still
							// stored.
							if (!loader.isError() && array != null) {
								rows.add(array);
							}
						}

						// Nothing is inserted until every chunk has been requested.
						if (!rows.isEmpty()) {
							EpgDbWrapper.insertPrograms(App.getInstance().getContentResolver(), rows);
						}
					} 
				
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
				
				return true;
			}
		}
		
		return false;
	}
	

	/**
	 * Synchronize channels
	 * 
	 * @return -1 error server API; 0 OK; 1 new, moved or hidden channels in server API
	 */
	private static int syncChannels() {
		
		// Counts stored channels still present on the server at the same place and with the same
		// hidden flag. If the count differs from the server list length, the server has channels
		// not stored yet, or a new channel order, and the method returns 1.
		int updateIds = 0;
		
		// Reads the stored channels before loading the server list. A null cursor is treated as an
		// empty table.
		Cursor cursor = EpgDbWrapper.queryChannels(App.getInstance().getContentResolver(), new String[]{
				EpgContract.Channel._ID, 
				EpgContract.Channel.EPG_LOGO,
				EpgContract.Channel.INDEX,
				EpgContract.Channel.HIDDEN});
		
		try {
			
			GETChannelsLoader loader = new GETChannelsLoader(App.getInstance());
			GETChannel[] channels = loader.loadInForeground();
			
			// If the loader fails or returns null, nothing is deleted or inserted and the method
			// returns -1.
			if (!loader.isError() && channels != null) {
			
				List<Integer> deleteIds = new ArrayList<Integer>();				
				int idColumn = cursor != null ? cursor.getColumnIndex(EpgContract.Channel._ID) : -1;
							
				if (cursor != null) cursor.moveToFirst();
				while (cursor != null && !cursor.isAfterLast()) {				
					int id = cursor.getInt(idColumn);
					
					boolean found = false;
					for (int i = 0; i < channels.length; i++) {
						// Searches the server list linearly for each stored channel.
						if (channels[i].getId() == id) {							
							found = true;
							// For example, stored id 5 with channel_index 2 and hidden 0 counts
							// only if the server lists id 5 at position 2 with hidden false. At
							// position 3 it is still kept, but not counted.
							if (cursor.getInt(cursor.getColumnIndex(EpgContract.Channel.INDEX)) == i
									&& (cursor.getInt(cursor.getColumnIndex(EpgContract.Channel.HIDDEN)) != 0) == channels[i].hidden) {
								updateIds++;
							}
							break;
						}
					}
					
					// A stored channel that the server no longer lists is deleted later, together
					// with its programs.
					if (!found) {
						deleteIds.add(id);
					}
					
					cursor.moveToNext();
				}
				
				if (cursor != null) cursor.close();		
				
				if (!deleteIds.isEmpty()) {
					
					String.format("Deleting channels with IDs %s", deleteIds.toString());
					
					for (Integer deleteId : deleteIds) {
						// Deletes the channel's programs by CHANNEL_PK before the channel row
						// itself.
						App.getInstance().getContentResolver().delete(
								EpgContentProvider.buildEpgUri(EpgContract.Program.TABLE_NAME), 
								EpgContract.Program.CHANNEL_PK + " = ?", 
								new String[]{Integer.toString(deleteId)});
						
						
						App.getInstance().getContentResolver().delete(
								EpgContentProvider.buildEpgUri(EpgContract.Channel.TABLE_NAME), 
								EpgContract.Channel._ID + " = ?", 
								new String[]{Integer.toString(deleteId)});
					}
				}
				
				// insert/update all channels 
				EpgDbWrapper.insertChannels(App.getInstance().getContentResolver(), channels);
				// For example, a server list of 10 channels that all match gives 0. The first run,
				// with an empty table, gives 0 matches against 10, so it returns 1. An empty
				// server list with an empty table gives 0.
				return updateIds != channels.length ? 1 : 0;
			}
	
		} finally {				
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return -1;
	}
	
	
}
