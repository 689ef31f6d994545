/*
 * Serves the channel and program tables of a local SQLite database through content URIs, and every
 * query also arranges a background refresh of the EPG data. A URI is matched to a table and an
 * optional row id. Query, insert, update and delete then act either on the whole table or only on
 * the row with that _id. Queried URIs are gathered in a static set that is guarded by a lock on
 * the AUTHORITY string. The query that finds the set empty starts an EpgUpdateTask, and later
 * queries only join the set. When the task finishes, its onPostExecute notifies observers of every
 * gathered URI and then clears the set.
 */
package cz.eldelor.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import cz.eldelor.App;
import cz.eldelor.activity.SimpleActivity;
import cz.eldelor.fragment.FullDiskFragment;

import java.util.HashSet;

public class EpgContentProvider extends ContentProvider {

	/*
	 * Part 1 - URIs & MATCHES
	 */
	
	private static final String AUTHORITY = "cz.eldelor";
		
	/*
	 * types of uri
	 */
	
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Match codes returned by uriMatcher. The _ID variants are URIs whose last segment is a
	 * numeric row id.
	 */
	private static final int EPG_CHANNEL = 1;

	private static final int EPG_CHANNEL_ID = 2;

	private static final int EPG_PROGRAM = 3;

	private static final int EPG_PROGRAM_ID = 4;

	static {
		
		// The paths are "epg/channel" and "epg/program" from EpgContract, so they agree with the
		// URIs built by buildEpgUri. "#" matches only a run of digits.
		uriMatcher.addURI(AUTHORITY, EpgContract.Channel.PATH, EPG_CHANNEL);
		uriMatcher.addURI(AUTHORITY,
				EpgContract.Channel.PATH + "/#", EPG_CHANNEL_ID);

		uriMatcher.addURI(AUTHORITY, EpgContract.Program.PATH, EPG_PROGRAM);
		uriMatcher.addURI(AUTHORITY,
				EpgContract.Program.PATH + "/#", EPG_PROGRAM_ID);
	}

	/**
	 * Holds the result of matchUri. table is always set, and id stays null unless the URI ends in
	 * a row id.
	 */
	private static class UriMatchResult {

		public String table;

		public String id;
	}

	private static UriMatchResult matchUri(Uri uri) {
		UriMatchResult result = new UriMatchResult();

		switch (uriMatcher.match(uri)) {
			case EPG_CHANNEL :
				result.table = EpgContract.Channel.TABLE_NAME;
				break;
			case EPG_CHANNEL_ID :
				result.table = EpgContract.Channel.TABLE_NAME;
				result.id = uri.getLastPathSegment();
				break;			
			case EPG_PROGRAM :
				result.table = EpgContract.Program.TABLE_NAME;			
				break;
			case EPG_PROGRAM_ID :
				result.table = EpgContract.Program.TABLE_NAME;
				result.id = uri.getLastPathSegment();			
				break;
			default :
				throw new Error("Invalid uri: " + uri);
		}

		return result;
	}

	public static Uri buildEpgUri(String table) {
		return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY
				+ "/epg/" + table);
	}

	/**
	 * Appends the id as the last segment, so rowId 7 gives .../epg/channel/7, which matches
	 * EPG_CHANNEL_ID.
	 */
	public static Uri buildEpgUriWithId(String table, long rowId) {
		return Uri.withAppendedPath(buildEpgUri(table), Long.valueOf(rowId)
				.toString());
	}

	/*
	 * Part 2 - UPDATE DATA
	 */
	
	
	private static boolean diskFull;

	/**
	 * URIs queried while an update is pending; an empty set means no update is pending. The set is
	 * static and is only read or changed inside synchronized (AUTHORITY).
	 */
	private static HashSet<Uri> pendingUris = new HashSet<Uri>();
	
	private EpgUpdateTask updateTask = new EpgUpdateTask();
					
	/**
	 * runUpdate sets this flag on SQLiteFullException, and it stays true until resetDiskFull is
	 * called.
	 */
	public static boolean isDiskFull() {
		return diskFull;
	}

	public static void resetDiskFull() {
		diskFull = false;
	}
	
	/**
	 * Notifies observers of both table URIs through the application's resolver, whether or not an
	 * update ran.
	 */
	public static void notifyChanged() {
		
		ContentResolver resolver = App.getInstance().getContentResolver();		
		resolver.notifyChange(buildEpgUri(EpgContract.Channel.TABLE_NAME), null);
		resolver.notifyChange(buildEpgUri(EpgContract.Program.TABLE_NAME), null);
	}
	
	/**
	 * Async task update EPG data
	 * 
	 */	
	private class EpgUpdateTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return runUpdate();
		}

		/**
		 * Runs on the main thread. Observers are notified only when the update returned true, but
		 * the set is cleared in every case so that the next query starts a new update.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			
			// query locks the same AUTHORITY object.
			synchronized (AUTHORITY) {								
				if (result) {
					
					for (Uri pendingUri : pendingUris) {
						String.format("ContentResolver notifyChange for uri %s", pendingUri.toString());
						getContext().getContentResolver().notifyChange(
								pendingUri, null);
					}
				}
						
				pendingUris.clear();
			}
		}

		/**
		 * Returns the result of EpgLogic.updateEpg. On a full disk it returns false after opening
		 * the full-disk screen. FLAG_ACTIVITY_NEW_TASK is required when an activity is started
		 * from a context that is not an activity.
		 */
		private Boolean runUpdate() {
		
			try {
				return EpgLogic.updateEpg();
			} catch (SQLiteFullException ex) {
				
				EpgContentProvider.diskFull = true;
				Intent intent = SimpleActivity.newIntent(getContext(), FullDiskFragment.class, null);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
				getContext().startActivity(intent);				
			}

			return false;
		}

	}
	
			
	/*
	 * Part 3 - Implementace
	 */

	private EpgDbHelper dbHelper;

	/**
	 * Only builds the helper. The database is opened later, at the first getWritableDatabase call.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new EpgDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// When the URI carries an id, the caller's selection and selectionArgs are ignored and the
		// query filters on _ID instead.
		UriMatchResult result = matchUri(uri);

		Cursor cursor;
		
		if (result.id == null) {
			// Vsechny zaznamy v tabulce
			cursor = dbHelper.getWritableDatabase().query(result.table,
					projection, selection, selectionArgs, null, null, sortOrder);
		} else {
			// Konkretni zaznam podle id
			cursor = dbHelper.getWritableDatabase().query(result.table,
					projection, BaseColumns._ID + "=?",
					new String[]{result.id}, null, null, sortOrder);
		}

		// Shares this lock with onPostExecute, so adding a URI cannot interleave with the notify
		// loop or with the clear.
		synchronized (AUTHORITY) {
			if (pendingUris.isEmpty()) {
				
				// start update of EPG
				pendingUris.add(uri);
				
				// The set is emptied only in onPostExecute, when the last task's work is done. That
				// task may still report RUNNING here, so a new one starts whatever its status.
				updateTask = new EpgUpdateTask();
				updateTask.execute();
			} else {
				
				// wait to end of update
				pendingUris.add(uri);
			}
		}
		
		// update cursor after change content provider
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		// Rows are written with CONFLICT_REPLACE, so a row with an existing _id replaces the
		// stored row.
		UriMatchResult result = matchUri(uri);

		if (result.id != null) {
			// Uri points to a specific row, so the _id is added to the values
			values.put(BaseColumns._ID, result.id);
		}

		long rowId = dbHelper.getWritableDatabase().insertWithOnConflict(
				result.table, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		
		// Without an id in the URI, the new row id is appended, for example .../epg/program
		// becomes .../epg/program/42. Otherwise the given URI is returned unchanged.
		return result.id == null
				? Uri.withAppendedPath(uri, Long.toString(rowId))
				: uri;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		
		try {
			// The default bulkInsert calls insert once for each value, and the enclosing
			// transaction commits them together or not at all.
			int result = super.bulkInsert(uri, values);
			db.setTransactionSuccessful();
			
			return result;
		} finally {
			
			// Ending without setTransactionSuccessful rolls the transaction back. A full disk has
			// rolled it back already; that failed rollback must not hide the SQLiteFullException.
			if (db.inTransaction()) {
				try {
					db.endTransaction();
				} catch (SQLiteException e) {
				}
			}
		}		
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		// As in query, a URI with an id ignores selection and deletes only that row.
		UriMatchResult result = matchUri(uri);
		
		if (result.id == null) {
			return dbHelper.getWritableDatabase().delete(result.table,
					selection, selectionArgs);
		} else {
			return dbHelper.getWritableDatabase().delete(result.table,
					BaseColumns._ID + "=?", new String[]{result.id});
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// A URI with an id ignores selection and updates only the row with that _id.
		UriMatchResult result = matchUri(uri);

		if (result.id == null) {
			return dbHelper.getWritableDatabase().update(result.table, values,
					selection, selectionArgs);
		} else {
			return dbHelper.getWritableDatabase().update(result.table, values,
					BaseColumns._ID + "=?", new String[]{result.id});
		}
	}

}
