/*
 * Names the tables, columns and URI paths used by the provider, the helper and the wrapper, and
 * builds the SQL that creates and drops each table. Both tables take _ID from BaseColumns as
 * INTEGER PRIMARY KEY, so rows keep the ids sent by the server, and replacing inserts overwrite
 * rows by id.
 */
package cz.eldelor.db;

import android.provider.BaseColumns;

public class EpgContract {

	/**
	 * Root path segment. Each table's PATH is "epg/<table>", and the provider's URI matcher
	 * registers exactly that form.
	 */
	public static final String PATH = "epg";
	
	public static abstract class Channel implements BaseColumns {
		// _ID is ID from server
		
		public static final String TABLE_NAME = "channel";
		
		/**
		 * Evaluates to "epg/channel".
		 */
		public static final String PATH = EpgContract.PATH + "/" + TABLE_NAME;
		
		public static final String NAME = "name";
		
		public static final String SOURCE = "source";
		 
		public static final String EPG_LOGO = "epg_logo";
		 
		public static final String TIMESHIFT_IDENT = "timeshift_ident";
		
		public static final String AGERESTRICTION = "agerestriction";
		 
		public static final String NPVR_OVERLAP_BEFORE = "npvr_overlap_before";
		
		public static final String NPVR_OVERLAP_AFTER = "npvr_overlap_after";
		   
		/**
		 * Stored as INTEGER. syncChannels reads any non-zero value as hidden.
		 */
		public static final String HIDDEN = "hidden";
		  
		/**
		 * The column name is channel_index, not the constant's name. It holds the channel's
		 * position in the server list, written by EpgDbWrapper.insertChannels.
		 */
		public static final String INDEX = "channel_index";
		
		
		/**
		 * Create the table for epg channels 
		 */
		public static String createTableSql() {
			
			// Builds "CREATE TABLE channel (_id INTEGER PRIMARY KEY,name TEXT,...,channel_index
			// INTEGER )". A column added here also needs a matching put in EpgDbWrapper.
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE ")
				.append(EpgContract.Channel.TABLE_NAME)
				.append(" (")
				.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,")
				.append(NAME).append(" TEXT,")
				.append(SOURCE).append(" TEXT,")
				.append(EPG_LOGO).append(" TEXT,")			
				.append(TIMESHIFT_IDENT).append(" TEXT,")
				.append(AGERESTRICTION).append(" INTEGER,")
				.append(NPVR_OVERLAP_BEFORE).append(" INTEGER,")
				.append(NPVR_OVERLAP_AFTER).append(" INTEGER,")			
				.append(HIDDEN).append(" INTEGER,")
				.append(INDEX).append(" INTEGER")								
				.append(" )");
			return builder.toString();
		}
		
		/**
		 * Drop the table of epg channels
		 */
		public static String dropTableSql() {
			
			StringBuilder builder = new StringBuilder();
			// IF EXISTS lets the drop run even when the table has never been created.
			builder.append("DROP TABLE IF EXISTS ")
				.append(EpgContract.Channel.TABLE_NAME);
					
			return builder.toString();
		}
		
	}
	
	public static abstract class Program implements BaseColumns {
		// _ID is ID from server
		
		public static final String TABLE_NAME = "program";
		
		/**
		 * Evaluates to "epg/program".
		 */
		public static final String PATH = EpgContract.PATH + "/" + TABLE_NAME;
		
		public static final String TITLE = "title";
		
		/**
		 * START and END hold seconds since the epoch. EpgLogic compares START against second-based
		 * limits.
		 */
		public static final String START = "start";
		
		public static final String END = "end";
		
		/**
		 * Holds the _ID of the program's channel. No foreign key is declared, so syncChannels
		 * deletes a channel's programs itself.
		 */
		public static final String CHANNEL_PK = "channel_pk";
		 
		public static final String SHORT_DESC = "short_desc";

		public static final String RECORDING = "recording";
	   
		public static final String NOTIFY = "notify"; 
	   
		public static final String COVER = "cover";

		public static final String HOLE = "hole"; 

		public static final String SERIES = "series";

		
		/**
		 * Create the table for epg programs 
		 */
		public static String createTableSql() {
			
			StringBuilder builder = new StringBuilder();
			// Creates the program table with START, END and CHANNEL_PK as INTEGER and the other
			// columns as TEXT.
			builder.append("CREATE TABLE ")
				.append(EpgContract.Program.TABLE_NAME)
				.append(" (")
				.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,")
				.append(TITLE).append(" TEXT,")
				.append(START).append(" INTEGER,")
				.append(END).append(" INTEGER,")			
				.append(CHANNEL_PK).append(" INTEGER,")
				.append(SHORT_DESC).append(" TEXT,")
				.append(RECORDING).append(" TEXT,")				
				.append(NOTIFY).append(" TEXT,")
				.append(COVER).append(" TEXT,")
				.append(HOLE).append(" TEXT,")
				.append(SERIES).append(" TEXT")								
				.append(" )");
			
			return builder.toString();
		}
		
		/**
		 * Drop the table of epg programs
		 */
		public static String dropTableSql() {
			
			StringBuilder builder = new StringBuilder();
			builder.append("DROP TABLE IF EXISTS ")
				.append(EpgContract.Program.TABLE_NAME);
					
			return builder.toString();
		}
		
	}
	
	
}
