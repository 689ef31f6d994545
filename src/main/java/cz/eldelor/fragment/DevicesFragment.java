/*
 * Lists devices in a RecyclerView and opens DeviceDetailFragment for a tapped one. A single loader
 * with id 0 fetches the list; its result replaces the adapter's data and sets the loading view to
 * EMPTY or NORMAL. The stored "invalidate_devices" flag, set by the detail screen after a change,
 * decides whether the list loads in onViewCreated or reloads in onResume, where the flag is
 * cleared.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.orhanobut.hawk.Hawk;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.adapter.DevicesAdapter;
import cz.eldelor.adapter.OnItemClickListener;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETDevicesLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETDevice;
import cz.eldelor.ui.LoadingView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A Fragment that shows a list of devices.
 */
public class DevicesFragment extends BaseFragment {

    LoadingView loadingView;
    RecyclerView recyclerView;

    DevicesAdapter adapter;

    /**
     * Every load uses loader id 0, so restartLoader in onResume and onRetryPossible replaces the
     * previous request.
     */
    private LoaderManager.LoaderCallbacks<GETDevice[]> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<GETDevice[]>() {

                @Override
                public Loader<GETDevice[]> onCreateLoader(int id, Bundle args) {
                    loadingView.setState(LoadingView.State.LOADING);
                    return new GETDevicesLoader(getActivity());
                }

                @Override
                public final void onLoadFinished(final Loader<GETDevice[]> loader,
                                    final GETDevice[] response) {
                    runIfSafe(new Runnable() {
                        @Override
                        public void run() {
                            BaseCuckooRestLoader cuckooRestLoader =
                                    (BaseCuckooRestLoader) loader;
                            // Three cases: an error with no data goes to the activity's error
                            // handler; any non-null array is shown even if the loader reports an
                            // error; null without an error only shows a toast.
                            if (cuckooRestLoader.isError() &&
                                    response == null) {
                                ((BaseActivity) getActivity()).handleLoaderError(cuckooRestLoader);
                            } else if (response != null) {
                                ArrayList<GETDevice> devices = new ArrayList<>();
                                Collections.addAll(devices, response);

                                // The adapter's list is replaced, not merged, so a reload shows
                                // only the new result.
                                adapter.devices = devices;
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(App.getInstance(), R.string.unknown_error_toast,
                                        Toast.LENGTH_SHORT).show();
                            }

                            // Runs in every case, so a failed load shows EMPTY. For example, an
                            // array of 0 devices also gives EMPTY, while 3 devices give NORMAL.
                            loadingView.setState((response == null || response.length == 0) ?
                                    LoadingView.State.EMPTY : LoadingView.State.NORMAL);
                        }
                    });
                }

                @Override
                public final void onLoaderReset(Loader<GETDevice[]> loader) {
                }
            };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_devices, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        this.adapter = new DevicesAdapter();
        this.adapter.itemClickListener = new OnItemClickListener() {
            @Override
            public final void onItemClick(Object item) {
                // The tapped item is cast to GETDevice, so the adapter must pass device objects.
                GETDevice device = (GETDevice) item;
                BaseActivity activity = (BaseActivity) getActivity();
                activity.replaceFragment(
                        DeviceDetailFragment.newInstance(device), true);
            }
        };
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);
        // When the flag is set, the load is skipped here because onResume restarts the loader and
        // clears the flag, which avoids loading twice.
        if (!Hawk.get("invalidate_devices", false)) {
            getLoaderManager().initLoader(0, null,
                    this.loaderCallbacks);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reads and clears the flag, so after a device is renamed on the detail screen, for
        // example, the list is fetched again once on return.
        if (Hawk.get("invalidate_devices", false)) {
            Hawk.put("invalidate_devices", false);
            getLoaderManager().restartLoader(0, null,
                    this.loaderCallbacks);
        }
    }

    @Override
    protected final void onRetryPossible() {
        // Unlike the detail screen, a retry here always reloads the list.
        getLoaderManager().restartLoader(0, null,
                this.loaderCallbacks);
    }
}
