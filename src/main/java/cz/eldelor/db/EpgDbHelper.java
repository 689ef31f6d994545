/*
 * Opens epg.db and creates both tables on first use. Any version change drops and recreates both
 * tables, which discards every stored channel and program.
 */
package cz.eldelor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EpgDbHelper extends SQLiteOpenHelper  {
	
	private final static String DATABASE_NAME = "epg.db";
	private final static int DATABASE_VERSION = 13;
	
	
	public EpgDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(EpgContract.Channel.createTableSql());
		db.execSQL(EpgContract.Program.createTableSql());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(EpgContract.Channel.dropTableSql());
		db.execSQL(EpgContract.Program.dropTableSql());
		
		onCreate(db);
	}

}
