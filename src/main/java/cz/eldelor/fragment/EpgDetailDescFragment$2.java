package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cz.eldelor.loader.DELETERecordingLoader;
import cz.eldelor.loader.POSTRecordingLoader;

/**
 * Recording loader callbacks. Result handling is passed to runIfSafe instead of running here.
 */
class EpgDetailDescFragment$2 implements LoaderManager.LoaderCallbacks {
    final EpgDetailDescFragment fragment;

    EpgDetailDescFragment$2(EpgDetailDescFragment fragment) {
        super();
        this.fragment = fragment;
        return;
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // deletes the recording if the program is already recorded, otherwise schedules it
        return ((int) this.fragment.getArguments().getLong("programId")) != -1
                ? this.fragment.recording ? new DELETERecordingLoader(this.fragment.getActivity(), ((int) this.fragment.getArguments().getLong("programId")))
                : new POSTRecordingLoader(this.fragment.getActivity(), ((int) this.fragment.getArguments().getLong("programId"))) : null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        this.fragment.runIfSafe(new EpgDetailDescFragment$2$1(this, loader));
        return;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        return;
    }
}
