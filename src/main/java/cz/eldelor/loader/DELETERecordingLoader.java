/*
 * Deletes a recording on the server and then clears the local recording flag of the program row
 * whose id equals the recording id, but only when the base loader reports no error.
 * setProgramRecording reads the whole program row through the content provider, changes one
 * column, writes the row back with insert and then notifies observers.
 */
package cz.eldelor.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import cz.eldelor.App;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.rest.CuckooRestIface;

public class DELETERecordingLoader extends BaseCuckooRestLoader<String> {

    //region ============ Instance Fields =============

    private int recordingId;

    //endregion

    //region ========== Overridden Methods ===========

    @Override
    public String callApi(CuckooRestIface cuckooRest) {

        return cuckooRest.deleteRecording(recordingId);
    }
    //endregion




    //region ========== Constructors =============

    @Override
    public String loadInBackground() {
        // loadInBackground is overridden so that the local flag update runs right after the base
        // load returns.
        return unmarkRecordingOnSuccess();
    }

    public DELETERecordingLoader(Context context, int recordingId) {
        super(context, true, true);
        this.recordingId = recordingId;
    }

    //endregion

    //region ========== Static Methods =============

    /**
     * Nastavuje/maže značku nahrávání programu v databázi. Neprovádí nic pokud id programu není v DB.
     */
    public static void setProgramRecording(int programId, boolean recording) {

        Cursor cursor = App.getInstance().getContentResolver().query(
            EpgContentProvider.buildEpgUriWithId("program", programId),
            null, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues cv = new ContentValues();
                // Every column is copied first, so the insert carries the full row and not just
                // the recording column.
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                cv.put("recording", recording);

                App.getInstance().getContentResolver()
                    .insert(EpgContentProvider.buildEpgUri("program"), cv);

                EpgContentProvider.notifyChanged();
            }
        }
        finally {
            // The cursor is closed in finally, so it is released even if the insert or the notify
            // throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    //endregion

    private String unmarkRecordingOnSuccess() {
        String response = super.loadInBackground();
        // isError() is checked after super.loadInBackground(); when the delete fails, the local
        // flag stays as it was.
        if (!isError()) {
            setProgramRecording(recordingId, false);
        }
        return response;
    }
}
