/*
 * Lets the user pick a contract, registers this device under it, and finishes login once the
 * device shows up in the account's device list. Choosing a contract stores its code in
 * App.sessionToken. registerDevice runs loader 1 only while that token is set, and an OK result
 * chains into the devices loader. That loader matches Utils.getDeviceId against each device's sn,
 * saves the matching id through Hawk and calls onLoginSuccess. A list with exactly one contract is
 * chosen automatically; a rejected registration clears the token and shows the server's text.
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

import com.orhanobut.hawk.Hawk;

import butterknife.ButterKnife;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.adapter.ContractAdapter;
import cz.eldelor.adapter.OnItemClickListener;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETContractListLoader;
import cz.eldelor.loader.GETDevicesLoader;
import cz.eldelor.loader.POSTAddDeviceLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETContract;
import cz.eldelor.model.rest.response.GETDevice;
import cz.eldelor.model.rest.response.POSTAddDevice;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContractListFragment
        extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<GETContract>>, OnItemClickListener<GETContract> {

    RecyclerView recyclerView;

    LoadingView loadingView;

    ContractAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contracts = new ArrayList<>();
        adapter = new ContractAdapter(contracts);
        adapter.itemClickListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contract_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerDevice does nothing until a contract sets the token, and loadContracts does
        // nothing once contracts are loaded, so later resumes only repeat registration.
        registerDevice();
        loadContracts();
    }

    @Override
    protected void onRetryPossible() {
        loadContracts();
        registerDevice();
    }

    private void loadContracts() {
        // Contracts already shown are not fetched again; the loader is forced because
        // restartLoader alone does not start it here.
        if (contracts.isEmpty()) {
            loadingView.setState(LoadingView.State.LOADING);
            getLoaderManager().restartLoader(0, null, this).forceLoad();
        }
    }

    private void registerDevice() {
        // A null token means no contract has been chosen, so there is nothing to register.
        if (App.getInstance().sessionToken != null) {
            getLoaderManager().restartLoader(1, null, addDeviceCallback).forceLoad();
            loadingView.setState(LoadingView.State.LOADING);
        }
    }

    private LoaderManager.LoaderCallbacks<POSTAddDevice> addDeviceCallback = new LoaderManager.LoaderCallbacks<POSTAddDevice>() {

        @Override
        public Loader<POSTAddDevice> onCreateLoader(int id, Bundle args) {
            return new POSTAddDeviceLoader(getActivity());
        }

        @Override
        public void onLoadFinished(final Loader<POSTAddDevice> loader, final POSTAddDevice data) {
            runIfSafe(new Runnable() {
                @Override
                public void run() {
                    // An error is reported only when no body arrived; a body is handled even if
                    // the loader flagged an error.
                    if (((BaseCuckooRestLoader) loader).isError() && data == null) {
                        ((BaseActivity) getActivity()).handleLoaderError((BaseCuckooRestLoader) loader);
                    } else if (data != null && data.state != null && data.state == POSTAddDevice.State.OK) {
                        getLoaderManager().restartLoader(R.id.loader_devices, null, devicesCallback).forceLoad();
                    } else if (data != null) {
                        // Any non-OK state clears the token, so a later resume does not register
                        // again with the rejected contract.
                        App.getInstance().sessionToken = null;
                        String toastText = getString(R.string.login_generic_exception);
                        // message overrides detail, and both override the generic text: with
                        // detail "x" and message "y" the toast shows "y".
                        if (data.detail != null) {
                            toastText = data.detail;
                        }
                        if (data.message != null) {
                            toastText = data.message;
                        }
                        Toast.makeText(App.getInstance(), toastText, Toast.LENGTH_SHORT).show();
                    }

                    loadingView.setState(contracts.isEmpty() ? LoadingView.State.EMPTY : LoadingView.State.NORMAL);
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<POSTAddDevice> loader) {
            // NOP
        }
    };

    LoaderManager.LoaderCallbacks<GETDevice[]> devicesCallback = new LoaderManager.LoaderCallbacks<GETDevice[]>() {
        @Override
        public Loader<GETDevice[]> onCreateLoader(int i, Bundle bundle) {
            return new GETDevicesLoader(getActivity());
        }

        @Override
        public void onLoadFinished(final Loader<GETDevice[]> loader, final GETDevice[] data) {
            runIfSafe(new Runnable() {
                @Override
                public void run() {
                    if (((BaseCuckooRestLoader) loader).isError() && data == null) {
                        ((BaseActivity) getActivity()).handleLoaderError((BaseCuckooRestLoader) loader);
                    } else if (data != null) {
                        // Stops at the first device whose sn equals this device's id; when none
                        // matches, nothing is saved and login is not completed.
                        String deviceId = Utils.getDeviceId();
                        for (GETDevice dev : data) {
                            if (deviceId.equals(dev.sn)) {
                                // this is device
                                Hawk.put("device_id", Long.valueOf(dev.id));
                                ((BaseActivity) getActivity()).onLoginSuccess();
                                break;
                            }
                        }
                    } else { // Probably network error, but no way to know
                        Toast.makeText(App.getInstance(), R.string.login_generic_exception, Toast.LENGTH_SHORT).show();
                    }

                    loadingView.setState(contracts.isEmpty() ? LoadingView.State.EMPTY : LoadingView.State.NORMAL);
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<GETDevice[]> loader) {
            // NOP
        }
    };

    @Override
    public final void onLoadFinished(final Loader<List<GETContract>> loader, final List<GETContract> data) {
        runIfSafe(new Runnable() {
            @Override
            public void run() {
                if (((GETContractListLoader) loader).isError()) {
                    ((BaseActivity) getActivity()).handleLoaderError((BaseCuckooRestLoader) loader);
                } else if (data != null) {
                    contracts.clear();
                    contracts.addAll(data);
                    adapter.notifyDataSetChanged();
                }

                // A single contract is chosen automatically, which sets the token and starts
                // registration; registerDevice then shows LOADING, so no state is set here.
                if (contracts.size() == 1) {
                    onItemClick(contracts.get(0));
                } else {
                    loadingView.setState(contracts.isEmpty() ? LoadingView.State.EMPTY : LoadingView.State.NORMAL);
                }
            }
        });
    }

    @Override
    public final void onItemClick(GETContract contract) {
        // The contract code becomes the session token that registerDevice checks.
        App.getInstance().sessionToken = contract.getContractCode();
        registerDevice(); // After contract selected, register device
    }

    @Override
    public final void onLoaderReset(Loader<List<GETContract>> loader) {
        // Reloads only if contracts is empty, because loadContracts skips a filled list.
        loadContracts();
    }

    @Override
    public Loader<List<GETContract>> onCreateLoader(int id, Bundle args) {
        return new GETContractListLoader(getActivity());
    }

    /**
     * Created in onCreate and shared by reference with adapter, so it is cleared and refilled in
     * place.
     */
    List<GETContract> contracts;
}
