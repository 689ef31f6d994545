/*
 * Fetches the device list as soon as the view exists and matches it against this device's id. The
 * callbacks, kept in a field, handle the result inside runIfSafe. A device whose sn equals
 * Utils.getDeviceId() has its id stored under device_id and triggers onLoginSuccess. A null list
 * without an error shows a toast, and an error with no list goes to handleLoaderError. In every
 * case MainActivity is then started and this activity finished.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.MainActivity;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETDevicesLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETDevice;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.Utils;

public class RegisterDeviceFragment extends BaseFragment {

    LoadingView loadingView;

    private LoaderManager.LoaderCallbacks<GETDevice[]> devicesLoaderCallbacks = new LoaderManager.LoaderCallbacks<GETDevice[]>() {
        @Override
        public Loader<GETDevice[]> onCreateLoader(int id, Bundle bundle) {
            return new GETDevicesLoader(getActivity());
        }

        @Override
        public final void onLoadFinished(final Loader<GETDevice[]> loader, final GETDevice[] devices) {
            runIfSafe(new Runnable() {
                @Override
                public void run() {
                    BaseCuckooRestLoader baseLoader = (BaseCuckooRestLoader) loader;
                    // Taken when there is no error, or when a list arrived despite one. Only an
                    // error without a list reaches handleLoaderError.
                    if (!baseLoader.isError() || devices != null) {
                        // Login success is reported once, for the device whose sn matches.
                        if (devices != null) {
                            // record device id
                            String currentSN = Utils.getDeviceId();
                            // A list with no matching sn stores nothing and skips onLoginSuccess.
                            // Calling equals on currentSN lets a device with a null sn simply not
                            // match.
                            for (GETDevice device : devices) {
                                if (currentSN.equals(device.sn)) {
                                    Hawk.put("device_id", device.id);
                                    ((BaseActivity) getActivity()).onLoginSuccess();
                                    break;
                                }
                            }
                        } else {
                            Toast.makeText(App.getInstance(), R.string.register_device_nodevice, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ((BaseActivity) getActivity()).handleLoaderError(baseLoader);
                    }

                    // Reached after every branch, including the error one, so this screen always
                    // leaves once the load finishes.
                    startActivity(MainActivity.newIntent(getActivity()));
                    getActivity().finish();
                }
            });

        }

        @Override
        public void onLoaderReset(Loader<GETDevice[]> loader) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_device, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // forceLoad starts the fetch at once rather than relying on the loader's own start
        // behaviour.
        getLoaderManager().initLoader(R.id.loader_devices, null, devicesLoaderCallbacks).forceLoad();
    }

    @Override
    protected void onRetryPossible() {
        // Retry replaces the previous loader under the same id and forces a new fetch with the
        // same callbacks.
        getLoaderManager().restartLoader(R.id.loader_devices, null, devicesLoaderCallbacks).forceLoad();
    }

}
