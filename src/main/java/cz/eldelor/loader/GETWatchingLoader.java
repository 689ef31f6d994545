/*
 * Fetches the list of watched items and fills in the channel logo and name from the local channel
 * table by channel id, but only for items marked as recordings. Other items are returned as the
 * server sent them, and so are recordings whose channel is not found.
 */
package cz.eldelor.loader;

import android.content.Context;
import android.database.Cursor;

import cz.eldelor.App;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETWatching;
import cz.eldelor.rest.CuckooRestIface;

public class GETWatchingLoader extends BaseCuckooRestLoader<GETWatching[]> {

    public GETWatchingLoader(Context context) {
        super(context, true, true);
    }

    @Override
    public GETWatching[] callApi(CuckooRestIface cuckooRest) {

        GETWatching[] watching = cuckooRest.getWatching();

        //set channel logo and name
        if (watching != null) {
            for (GETWatching item : watching) {
                // Only recording items get a database query, so non-recording items cost no
                // lookup.
                if (item.isRecording()) {

                    Cursor cursor = App.getInstance().getContentResolver().query(
                            EpgContentProvider.buildEpgUriWithId("channel", item.getChannelId()),
                            new String[]{"epg_logo", "name"}, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        String channelLogo = cursor.getString(cursor.getColumnIndex("epg_logo"));
                        String channelName = cursor.getString(cursor.getColumnIndex("name"));

                        item.setChannelLogo(channelLogo);
                        item.setChannelName(channelName);
                    }

                    // Each cursor is closed in the same iteration that opened it, whether or not a
                    // row was found.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

            }
        }

        return watching;
    }
}
