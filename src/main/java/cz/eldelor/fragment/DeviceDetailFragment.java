/*
 * Shows one device's alias, serial number, type and license state, and lets the user rename it,
 * toggle its license or delete it. The device is rebuilt from the fragment arguments written by
 * newInstance, so the fragment has to be created through newInstance. The license switch and the
 * delete button run REST loaders whose callbacks update the UI through runIfSafe. A successful
 * change sets invalidateDevices, which shouldRetry turns into a stored "invalidate_devices" flag
 * that the device list checks before reloading. A successful delete also pops the back stack when
 * there is one.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.orhanobut.hawk.Hawk;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.fragment.dialog.ChangeAliasDialogFragment;
import cz.eldelor.loader.DELETEDeviceIdLoader;
import cz.eldelor.loader.UpdateDeviceLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETDevice;
import cz.eldelor.model.rest.response.POSTDevice;
import cz.eldelor.model.rest.response.POSTRegister;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DeviceDetailFragment extends BaseFragment implements ChangeAliasDialogFragment.ChangeAliasDialogListener {

	TextView aliasView;
	TextView snView;
	SwitchCompat licenseToggle;
	MaterialProgressBar licenseProgress;
	LoadingView loadingView;
	TextView deleteDeviceButton;
	TextView deviceTypeView;
	LinearLayout deviceAccessLayout;

	/**
	 * Rebuilt in onViewCreated from the arguments; only id, sn, alias, device_type and ott_license
	 * are filled in.
	 */
	GETDevice device;

	/**
	 * Set after a successful rename, license change or delete. Nothing here resets it, and it only
	 * has an effect when shouldRetry runs.
	 */
	boolean invalidateDevices;

	/**
	 * Callbacks for the delete request, started from the delete dialog and again from
	 * onRetryPossible, both under loader id loader_delete_device.
	 */
	LoaderManager.LoaderCallbacks<String> deleteLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
		@Override
		public Loader<String> onCreateLoader(int id, Bundle args) {
			// The loading view covers the screen while the delete runs; onLoadFinished sets it
			// back to NORMAL whatever the outcome.
			loadingView.setState(LoadingView.State.LOADING);
			return new DELETEDeviceIdLoader(getActivity(), device.id);
		}

		@Override
		public final void onLoadFinished(final Loader<String> loader, final String response) {
			runIfSafe(new Runnable() {
				@Override
				public void run() {
					BaseCuckooRestLoader cuckooRestLoader = (BaseCuckooRestLoader) loader;
					loadingView.setState(LoadingView.State.NORMAL);
					if (cuckooRestLoader.isError()) {
						((BaseActivity) getActivity()).handleLoaderError(cuckooRestLoader);
					}
					else {
						invalidateDevices = true;
						// Called for its side effect of storing invalidate_devices, so the device
						// list reloads when it resumes; the return value is ignored.
						shouldRetry();
						// With an empty back stack the call below is skipped. popBackStack is not
						// allowed inside onLoadFinished, so it is posted to run afterwards.
						if (((BaseActivity) getActivity()).getSupportFragmentManager().getBackStackEntryCount() > 0) {
							// Taken now, while the fragment is attached, because the posted
							// runnable runs later.
							final FragmentManager fragmentManager = getFragmentManager();
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									fragmentManager.popBackStack();
								}
							});
						}
					}
				}
			});
		}

		@Override
		public final void onLoaderReset(Loader<String> loader) {
		}
	};

	/**
	 * Callbacks for the license update started by the switch click; the wanted state arrives in
	 * args under "license".
	 */
	LoaderManager.LoaderCallbacks<POSTDevice> updateLoaderCallbacks = new LoaderManager.LoaderCallbacks<POSTDevice>() {
		@Override
		public Loader<POSTDevice> onCreateLoader(int id, Bundle args) {
			licenseProgress.setVisibility(View.VISIBLE);
			// The switch is locked while the request runs, so no second change starts before
			// onLoadFinished unlocks it.
			licenseToggle.setClickable(false);
			return new UpdateDeviceLoader(getActivity(), device.id,
					args.getBoolean("license", false), null);
		}

		@Override
		public final void onLoadFinished(final Loader<POSTDevice> loader,
							final POSTDevice response) {
			runIfSafe(new Runnable() {
				@Override
				public void run() {
					licenseProgress.setVisibility(View.INVISIBLE);
					licenseToggle.setClickable(true);
					BaseCuckooRestLoader cuckooRestLoader = (BaseCuckooRestLoader) loader;
					// The switch already shows the requested state, so on success this is the
					// state the server accepted.
					boolean isCurrentlyChecked = licenseToggle.isChecked();
					if (cuckooRestLoader.isError()) {
						// On error the switch is flipped back; for example, a failed turn-on that
						// left it checked returns it to unchecked.
						licenseToggle.setChecked(!isCurrentlyChecked);
						if (cuckooRestLoader.isNetworkError()) {
							Toast.makeText(getActivity(), R.string.network_error_toast, Toast.LENGTH_SHORT).show();
						} else if (cuckooRestLoader.isUnknownError()) {
							Toast.makeText(getActivity(), response.detail, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), R.string.unknown_error_toast, Toast.LENGTH_SHORT).show();
						}
					} else {
						// When the edited device has the serial number Utils.getDeviceId returns,
						// the cached registration's license is set to the new switch state.
						if (device.sn.equals(Utils.getDeviceId())) {
							// Keep the stored registration of this device in sync
							POSTRegister registerResponse = App.getInstance().registerResponse;
							if (registerResponse != null) {
								registerResponse.ott_play_license = isCurrentlyChecked;
								App.getInstance().setRegisterResponse(registerResponse);
							}
						}
						// The update path does not call shouldRetry, so this flag reaches storage
						// only when shouldRetry runs later.
						invalidateDevices = true;
					}
				}
			});
		}

		@Override
		public final void onLoaderReset(Loader<POSTDevice> loader) {
		}
	};

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_device_detail,
				container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);
		this.device = new GETDevice();
		this.device.id = getArguments().getLong("id");
		this.device.sn = getArguments().getString("serial_number");
		this.device.alias = getArguments().getString("alias");
		this.device.device_type = getArguments().getString("device_type");
		this.device.ott_license = getArguments().getBoolean("license");
		this.aliasView.setText(this.device.alias);
		this.snView.setText(this.device.sn);
		this.licenseToggle.setChecked(this.device.ott_license);
		this.deviceTypeView.setText(this.device.getDeviceType());
		// device.sn and device.device_type are dereferenced here, so the arguments must carry
		// serial_number and device_type.
		if (this.device.sn.equals(Utils.getDeviceId())) {
			// Cannot delete this device
			this.deleteDeviceButton.setVisibility(View.GONE);
		}
		// The types "fix" and "smarttv" lose both the access options and the delete button,
		// whatever the serial number.
		if (this.device.device_type.equals("fix") ||
				this.device.device_type.equals("smarttv")) {
			// Disable device access options
			this.deviceAccessLayout.setVisibility(View.GONE);
			this.deleteDeviceButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from clicks on the alias and on its edit icon. The dialog gets this fragment as its
	 * target, and this fragment implements ChangeAliasDialogListener.
	 */
	public final void showChangeAliasDialog() {
		ChangeAliasDialogFragment changeAliasDialogFragment = ChangeAliasDialogFragment.newInstance(device.id, device.alias);
		changeAliasDialogFragment.setTargetFragment(this, 0);
		changeAliasDialogFragment.show(getFragmentManager(), "Change alias");
	}

	/**
	 * If no delete has been started, there is no loader under that id and a retry does nothing.
	 */
	@Override
	protected final void onRetryPossible() {
		// A retry repeats a delete that was started, with the same loader id the delete button
		// uses. restartLoader makes a new loader, so a new request is sent.
		if (getLoaderManager().getLoader(R.id.loader_delete_device) != null) {
			getLoaderManager().restartLoader(R.id.loader_delete_device, null, this.deleteLoaderCallbacks);
		}
	}

	@Override
	public final void onAliasChanged(String newAlias) {
		// Only the local copy and the label change here; invalidateDevices makes the list reload
		// later.
		device.alias = newAlias;
		aliasView.setText(newAlias);
		this.invalidateDevices = true;
	}

	@Override
	public final boolean shouldRetry() {
		// The stored flag is only ever set to true here; DevicesFragment sets it back to false
		// after it reloads.
		if (this.invalidateDevices) {
			Hawk.put("invalidate_devices", true);
		}
		return super.shouldRetry();
	}

	/**
	 * Writes the device into the arguments under the keys onViewCreated reads, so the values are
	 * still there when the system re-creates the fragment.
	 */
	public static DeviceDetailFragment newInstance(GETDevice device) {
		DeviceDetailFragment fragment = new DeviceDetailFragment();
		fragment.getArguments().putLong("id", device.id);
		fragment.getArguments().putString("serial_number", device.sn);
		fragment.getArguments().putString("alias", device.alias);
		fragment.getArguments().putString("device_type", device.device_type);
		fragment.getArguments().putBoolean("license", device.ott_license);
		return fragment;
	}
}
