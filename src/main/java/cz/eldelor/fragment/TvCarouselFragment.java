/*
 * Feeds a carousel from GETTvCarouselLoader. When a selected item names a channel, it looks that
 * channel up in the EPG content provider to start live video. onItemSelected restarts a second
 * loader with the channel id. Its callbacks read the first row's agerestriction, ask
 * Utils.confirmMobileData and, once confirmed, open LiveVideoActivity for that channel with that
 * age restriction.
 */
package cz.eldelor.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cz.eldelor.activity.LiveVideoActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.base.BaseCarouselFragment;
import cz.eldelor.loader.GETTvCarouselLoader;
import cz.eldelor.loader.base.BaseCursorLoader;
import cz.eldelor.model.rest.response.GETCarousel;
import cz.eldelor.util.Utils;

public class TvCarouselFragment extends BaseCarouselFragment {

    public TvCarouselFragment() {
        super(2);
    }

    /**
     * Gets loader for {@link cz.eldelor.model.rest.response.GETCarousel} data
     *
     * @param id ID of the loader
     * @param args optional args
     * @return loader of the TV carousel items
     */
    @Override
    public Loader<CarouselItem[]> onCreateLoader(int id, Bundle args) {
        return new GETTvCarouselLoader(getActivity());
    }

    @Override
    public void onItemSelected(CarouselItem itemData) {
        super.onItemSelected(itemData);

        if (itemData instanceof GETCarousel) {
            GETCarousel carousel = (GETCarousel) itemData;
            // Items that are not GETCarousel, or that have no channel, get only the base class's
            // selection handling.
            if (carousel.action_param_channel != null) {
                Bundle loaderArgs = new Bundle();
                loaderArgs.putLong("channelId", carousel.action_param_channel);
                // restartLoader rather than initLoader, so each selection reloads with the new
                // channel id instead of reusing the earlier result.
                getLoaderManager().restartLoader(234942, loaderArgs, channelLoaderCallbacks);
            }
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> channelLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Set in onCreateLoader and read later when the confirmed intent is built, so it holds the
        // id of the most recently created channel loader.
        long channelId;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            channelId = args.getLong("channelId", -1);
            // Ids of zero or less, including the -1 default for a missing key, make onCreateLoader
            // return null.
            if (channelId > 0) {
                return new BaseCursorLoader(getActivity(), EpgContentProvider.buildEpgUriWithId("channel", channelId), null, null, null, null);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {

            // A null or empty cursor ends the selection with no effect.
            if (cursor != null && cursor.moveToFirst()) {
                // Read now: by the time the runnable or the confirmation runs, the loader may
                // have closed or replaced the cursor.
                final int ageRestriction = cursor.getInt(cursor.getColumnIndex("agerestriction"));

                runIfSafe(new Runnable() {
                    @Override
                    public void run() {
                        Utils.confirmMobileData(getActivity(), new Utils.DataWatcherCallback() {
                            @Override
                            public void onConfirmed() {
                                startActivity(LiveVideoActivity.newIntent(getActivity(), channelId, ageRestriction));
                            }
                        });
                    }
                });

            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };
}
