package cz.eldelor.service;

import android.app.IntentService;
import android.content.Intent;

import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.POSTWatching;
import cz.eldelor.rest.CuckooRestIface;

import java.util.HashMap;

/**
 * Reports the playing position to the API. Started by VideoActivity.savePosition with the extra
 * "watching": playing (vod, ts, episode or npvr), id, position in ms and, for ts,
 * insert_if_not_found. Requests run one after another on the service's worker thread; a failed
 * report is dropped, as the next one follows within a minute.
 */
public class SavePositionService extends IntentService {

    public SavePositionService() {
        super("SavePositionService");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        final HashMap<String, String> watching =
                intent != null ? (HashMap<String, String>) intent.getSerializableExtra("watching") : null;
        // an episode with neither episode nor program id gives an empty map: nothing to save
        if (watching == null || watching.isEmpty()) {
            return;
        }
        new SaveLoader(this, watching).loadInForeground();
    }

    /**
     * The report as a REST loader, run in the foreground of the worker thread.
     */
    static class SaveLoader extends BaseCuckooRestLoader<POSTWatching> {
        private final HashMap<String, String> watching;

        SaveLoader(SavePositionService service, HashMap<String, String> watching) {
            super(service, true, true);
            this.watching = watching;
        }

        @Override
        public POSTWatching callApi(CuckooRestIface cuckooRestIface) {
            return cuckooRestIface.postWatching(watching);
        }
    }
}
