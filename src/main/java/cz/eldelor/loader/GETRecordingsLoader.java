/*
 * Fetches the recordings list and fills in each recording's channel logo and name from the local
 * channel table, found by the recording's channel id through the content provider. Recordings
 * whose channel is not in the local table are returned without these two fields being set by this
 * loader.
 */
package cz.eldelor.loader;

import android.content.Context;
import android.database.Cursor;

import cz.eldelor.App;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETRecording;
import cz.eldelor.rest.CuckooRestIface;

public class GETRecordingsLoader extends BaseCuckooRestLoader<GETRecording[]> {

    //region ========== Overridden Methods ===========

    @Override
    public GETRecording[] callApi(CuckooRestIface cuckooRest) {

        GETRecording[] recordings = cuckooRest.getRecordings();

        //set channel logo and name
        if(recordings != null){
            for(GETRecording item : recordings){
                // One query runs per recording, and it asks only for the two columns that are
                // needed.
                Cursor cursor = App.getInstance().getContentResolver().query(
                    EpgContentProvider.buildEpgUriWithId("channel", item.getChannelId()),
                    new String[] { "epg_logo",  "name" }, null, null, null); 
                if(cursor != null && cursor.moveToFirst()){
                    String channelLogo = cursor.getString(cursor.getColumnIndex("epg_logo"));
                    String channelName = cursor.getString(cursor.getColumnIndex("name"));
                    
                    item.setChannelLogo(channelLogo);
                    item.setChannelName(channelName);
                }
                
                // The cursor is closed in the same iteration that opened it, so cursors do not
                // pile up over a long list of recordings.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return recordings;
    }
    //endregion




    //region ========== Constructors =============

    public GETRecordingsLoader(Context context) {
        super(context, true, true);
    }

    //endregion
}
