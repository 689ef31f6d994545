/*
 * Runs the choose-a-device flow for a fragment: it loads the device list, shows a picker dialog
 * when a supported device exists, then opens the remote screen for the chosen one. It talks to the
 * dialog through ChooseDeviceDialogFragment's event bus and reports outcomes through a callback.
 * Its flags are parcelled so the flow can resume after the host is recreated. Activity, fragment
 * and callback are not parcelled, so attach must be called and callback set again before use.
 */
package cz.eldelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.squareup.otto.Subscribe;

import cz.eldelor.activity.SimpleActivity;
import cz.eldelor.fragment.RemoteFragment;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.fragment.dialog.ChooseDeviceDialogFragment;
import cz.eldelor.loader.GETDevicesLoader;
import cz.eldelor.model.rest.request.POSTRemote;
import cz.eldelor.model.rest.response.GETDevice;

import java.util.List;

public class ChooseDeviceDialogHandler implements Parcelable {

    /**
     * True from showing the dialog until a choice or cancel arrives; it decides whether this
     * object is registered on the bus.
     */
    private boolean isDialogShown = false;
    private boolean loading = false;

    private long selectedDeviceId = -2L;
    private Activity activity;
    public ChooseDeviceDialogHandlerCallback callback;
    private BaseFragment fragment;

    /**
     * Reads fields in the order writeToParcel writes them; both must change together.
     */
    private ChooseDeviceDialogHandler(Parcel in) {
        isDialogShown = in.readByte() != 0;
        loading = in.readByte() != 0;
        selectedDeviceId = in.readLong();
    }

    public ChooseDeviceDialogHandler() {
    }

    public final void attach(Activity activity, BaseFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        // Resume listening for the dialog that is still showing.
        if (isDialogShown) {
            ChooseDeviceDialogFragment.getBus().register(this);
        }
        if (loading) {
            // initLoader reconnects to a loader still running for this id and delivers its result,
            // instead of starting another load.
            this.fragment.getLoaderManager().initLoader(R.id.loader_choose_device, null, loaderCallbacks);
        }
    }

    public final void detach() {
        // Unregister only when attach registered, since the bus rejects unregistering an object
        // that is not registered.
        if (isDialogShown) {
            ChooseDeviceDialogFragment.getBus().unregister(this);
        }
    }

    /**
     * Requires callback and a prior attach, since it uses the fragment's loader manager.
     */
    public final void loadDevices() {
        if (callback == null) {
            throw new IllegalStateException("Cannot operate without callback set.");
        }
        loading = true;
        fragment.getLoaderManager().initLoader(R.id.loader_choose_device, null, loaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<GETDevice[]> loaderCallbacks = new LoaderManager.LoaderCallbacks<GETDevice[]>() {

        @Override
        public Loader<GETDevice[]> onCreateLoader(int id, Bundle args) {
            return new GETDevicesLoader(activity);
        }

        @Override
        public void onLoadFinished(Loader<GETDevice[]> loader, GETDevice[] devices) {
            loading = false;
            // The callback is told the load ended before either outcome below.
            callback.onDevicesLoaded();
            List<GETDevice> supportedDevices = ChooseDeviceDialogFragment.filterSupportedDevices(devices);
            if (supportedDevices.size() > 0) {
                ChooseDeviceDialogFragment.getBus().register(ChooseDeviceDialogHandler.this);
                isDialogShown = true;
                ChooseDeviceDialogFragment newFragment = ChooseDeviceDialogFragment.newInstance(activity, supportedDevices);
                newFragment.show(fragment.getChildFragmentManager(), null);
            } else {
                callback.onNoDevices();
            }
            // Destroying the loader makes the next loadDevices fetch again instead of
            // re-delivering this result.
            fragment.getLoaderManager().destroyLoader(R.id.loader_choose_device);
        }

        @Override
        public void onLoaderReset(Loader<GETDevice[]> loader) {
        }
    };

    @Subscribe
    public void onDeviceChosen(ChooseDeviceDialogFragment.OnDeviceChosenEvent event) {
        isDialogShown = false;
        ChooseDeviceDialogFragment.getBus().unregister(ChooseDeviceDialogHandler.this);

        // An id of -1 from the dialog counts as no device: dismiss and report onNoDevices.
        if (event.deviceId == -1) {
            ChooseDeviceDialogFragment.getBus().post(new ChooseDeviceDialogFragment.OnDismissDeviceChoosingDialog());
            callback.onNoDevices();
        } else {
            ChooseDeviceDialogFragment.getBus().post(new ChooseDeviceDialogFragment.OnDismissDeviceChoosingDialog());
            Intent intent = SimpleActivity.newIntent(
                    activity,
                    RemoteFragment.class,
                    RemoteFragment.playBundle(event.deviceId, callback.getRemoteRequest()));
            // Opens RemoteFragment in a SimpleActivity with the chosen device and the callback's
            // request.
            fragment.startActivity(intent);
            callback.onDeviceSelected();
        }
    }

    @Subscribe
    public void onDeviceChoosingCancelled(ChooseDeviceDialogFragment.OnDeviceChoosingCancelled event) {
        ChooseDeviceDialogFragment.getBus().unregister(ChooseDeviceDialogHandler.this);
        isDialogShown = false;
        // Cancel resets both flags, so nothing resumes on the next attach.
        loading = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isDialogShown ? 1 : 0));
        dest.writeByte((byte) (loading ? 1 : 0));
        dest.writeLong(selectedDeviceId);
    }

    public interface ChooseDeviceDialogHandlerCallback {
        void onDevicesLoaded();
        void onNoDevices();
        void onDeviceSelected();
        POSTRemote getRemoteRequest();
    }

    public static final Creator<ChooseDeviceDialogHandler> CREATOR = new Creator<ChooseDeviceDialogHandler>() {
        @Override
        public ChooseDeviceDialogHandler createFromParcel(Parcel in) {
            return new ChooseDeviceDialogHandler(in);
        }

        @Override
        public ChooseDeviceDialogHandler[] newArray(int size) {
            return new ChooseDeviceDialogHandler[size];
        }
    };

}
