/*
 * Main TV menu. Watch opens live video on the last channel. When no last channel is stored (-1),
 * it loads the channel list through a cursor loader and plays the first row. The fragment is its
 * own loader callback, under loader id 0. The other three buttons replace the current screen in
 * the hosting BaseActivity with the EPG, recordings or series screen, passing true.
 */
package cz.eldelor.fragment;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.LiveVideoActivity;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.base.BaseCursorLoader;
import cz.eldelor.util.Utils;

public class TvMenuFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_menu, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
    }

    void onWatchClick() {
        // -1 marks that no last channel has been stored yet.
        if (App.getInstance().getLastChannel() != -1L) {
            Utils.confirmMobileData(getActivity(), new Utils.DataWatcherCallback() { @Override public final void onConfirmed() {
                // The age restriction defaults to -1 when it was never stored.
                SharedPreferences prefs = App.getInstance().getSharedPreferences("cz.cuckoo", 0);
                startActivity(LiveVideoActivity.newIntent(getActivity(), App.getInstance().getLastChannel(),
                        prefs.getInt("lastChannelAgeRestriction", -1)));
            } });
        } else {
            // restartLoader forces a fresh query on each click rather than returning an earlier
            // cursor.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // An empty cursor fails moveToFirst and does nothing. The last-channel check is repeated,
        // so if a channel was stored meanwhile, nothing is started from here.
        if (cursor != null && cursor.moveToFirst() && App.getInstance().getLastChannel() == -1L) {
            // Read now: by the time the runnable or the confirmation runs, the loader may have
            // closed or replaced the cursor.
            final long channel = cursor.getLong(cursor.getColumnIndex("_id"));
            final int ageRestriction = cursor.getInt(cursor.getColumnIndex("agerestriction"));
            runIfSafe(new Runnable() {
                @Override
                public void run() {
                    Utils.confirmMobileData(getActivity(), new Utils.DataWatcherCallback() { @Override public final void onConfirmed() {
                        startActivity(LiveVideoActivity.newIntent(getActivity(), channel, ageRestriction));
                        }});
                }
            });
        }

    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the channel URI with all columns and no selection or sort order, so "first" is
        // whichever row the provider returns first.
        return new BaseCursorLoader(getActivity(),
                EpgContentProvider.buildEpgUri("channel"),
                null,
                null,
                null,
                null);
    }

    void onEpgClick() {
        // Assumes the host activity is a BaseActivity, or the cast throws.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.replaceFragment(new EpgFragment(), true);
    }

    void onRecordingsClick() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.replaceFragment(new TvRecordingsFragment(), true);
    }

    void onSeriesClick() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.replaceFragment(new TvSeriesFragment(), true);
    }

    @Override
    protected final void onRetryPossible() {

    }
}
