package cz.eldelor.fragment;

import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.loader.POSTRecordingLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.ui.LoadingView;

/**
 * Handles the end of a schedule or delete request. It reports errors the activity leaves unhandled
 * and always stops the record spinner.
 */
class EpgDetailDescFragment$2$1 implements Runnable {
    final EpgDetailDescFragment$2 this$1;

    final Loader val$loader;

    EpgDetailDescFragment$2$1(EpgDetailDescFragment$2 callbacks, Loader loader) {
        super();
        this.this$1 = callbacks;
        this.val$loader = loader;
        return;
    }

    @Override
    public void run() {
        BaseCuckooRestLoader restLoader = ((BaseCuckooRestLoader) this.val$loader);
        // A toast appears only when handleLoaderError returns false.
        if (restLoader.isError() && !((BaseActivity) this.this$1.fragment.getActivity()).handleLoaderError(restLoader)) {
            // Generic message, replaced below by the server's detail when a failed schedule
            // request carries one.
            String message = this.this$1.fragment.getString(R.string.unauthorized);
            // prefer the server's error detail for a failed recording request
            if ((restLoader instanceof POSTRecordingLoader) && ((((POSTRecordingLoader) restLoader).error != null) && (!TextUtils.isEmpty(((POSTRecordingLoader) restLoader).error.detail)))) {
                message = ((POSTRecordingLoader) restLoader).error.detail;
            }
            Toast.makeText(this.this$1.fragment.getActivity(), message, 0).show();
        }
        // Runs on success and on failure alike.
        this.this$1.fragment.recordLoadingView.setState(LoadingView.State.NORMAL);
        return;
    }
}
