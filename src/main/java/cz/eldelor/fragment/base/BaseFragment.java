package cz.eldelor.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the app's fragments. Arguments are never null, so a caller can fill them right after
 * the constructor. The local broadcasts "retry-possible" and "updateLocalBroadcast" reach
 * onRetryPossible and onExtraReceived while the fragment is started.
 */
public abstract class BaseFragment extends Fragment {

    private final List<Runnable> pendingRunnables = new ArrayList<>();
    private boolean resumed;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast sent before onStop may arrive after the fragment was removed.
            if (!isAdded()) {
                return;
            }
            if ("retry-possible".equals(intent.getAction())) {
                onRetryPossible();
            } else {
                onExtraReceived(intent.getIntExtra("extra", 0));
            }
        }
    };

    public BaseFragment() {
        setArguments(new Bundle());
    }

    /** Called when the app says a failed request may be tried again (retry button, login). */
    protected abstract void onRetryPossible();

    /** Called with the int extra of an "updateLocalBroadcast" broadcast. */
    protected void onExtraReceived(int extra) {
    }

    /** Back-press hook: true consumes the back press. */
    public boolean shouldRetry() {
        return false;
    }

    /**
     * Runs the runnable now when the fragment is resumed with a view, else when it is resumed
     * next, so loader results never touch a detached fragment or a saved state.
     */
    public void runIfSafe(Runnable runnable) {
        if (resumed && isAdded() && getView() != null) {
            runnable.run();
        } else {
            pendingRunnables.add(runnable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("retry-possible");
        filter.addAction("updateLocalBroadcast");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        while (!pendingRunnables.isEmpty() && resumed && getView() != null) {
            pendingRunnables.remove(0).run();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }
}
