/*
 * Presents a list of devices to pick from and reports the choice over a shared event bus rather
 * than through a callback. newInstance turns the devices into parallel arrays of labels and ids,
 * adding a first row for this phone, and onCreate reads them back from the arguments. Picking a
 * row posts OnDeviceChosenEvent and shows a loading state. The dialog stays open until an
 * OnDismissDeviceChoosingDialog is posted, and cancelling posts OnDeviceChoosingCancelled.
 */
package cz.eldelor.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import cz.eldelor.R;
import cz.eldelor.model.rest.response.GETDevice;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChooseDeviceDialogFragment extends DialogFragment {

	/**
	 * Carries the id of the picked row, or -1 when the first row, this phone, was picked.
	 */
	public static class OnDeviceChosenEvent {
		public long deviceId;

		public OnDeviceChosenEvent(long deviceId) {
			this.deviceId = deviceId;
		}
	}

	/**
	 * Posting this on the bus makes a registered chooser dismiss itself.
	 */
	public static class OnDismissDeviceChoosingDialog {

	}
	
	public static class OnDeviceChoosingCancelled {

	}

	/**
	 * Created lazily by getBus, then the same instance is returned on every later call.
	 */
	private static Bus bus;

	public static Bus getBus() {
		if (bus == null) {
			bus = new Bus();
		}

		return bus;
	}

	/**
	 * Parallel arrays: aliases[i] labels the row whose device id is deviceIds[i].
	 */
	private String aliases[];
	private long deviceIds[];

	ListView listView;

	LoadingView loadingView;

	public static ChooseDeviceDialogFragment newInstance(Context context,
			List<GETDevice> devices) {
		ChooseDeviceDialogFragment fragment = new ChooseDeviceDialogFragment();
		Bundle arguments = new Bundle();
		// One extra slot holds the leading own-phone entry, so 2 devices give 3 rows.
		String aliases[] = new String[devices.size() + 1];
		long deviceIds[] = new long[devices.size() + 1];

		// the first entry stands for this device itself
		aliases[0] = context.getResources().getString(
				R.string.choose_device_own_mobile);
		deviceIds[0] = -1;

		String defaultAlias = context.getResources().getString(
				R.string.choose_device_default_alias);
		
		String fixAliases = context.getResources().getString(
				R.string.choose_device_category_fix);
		
		String smartTvAlias = context.getResources().getString(
				R.string.choose_device_category_smarttv);
		
		// Row x holds device x - 1. Its label is the category text followed by the device alias,
		// or by the default alias when that is null or empty; a "fix" device with alias "Hall"
		// becomes the fix text plus "Hall".
		for (int x = 1; x < aliases.length; x++) {
			GETDevice device = devices.get(x - 1);
			
			if("fix".equals(device.device_type)) {
				aliases[x] = fixAliases;
			} else if("smarttv".equals(device.device_type)) {
				aliases[x] = smartTvAlias;
			} 
			
			aliases[x] += TextUtils.isEmpty(device.alias) ? defaultAlias : device.alias ;
			
			deviceIds[x] = device.id;
		}

		arguments.putStringArray("KEY_ALIASES", aliases);
		arguments.putLongArray("KEY_DEVICE_IDS", deviceIds);

		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Keeps only "fix" and "smarttv" devices, in their original order; a null array gives an empty
	 * list.
	 */
	public static List<GETDevice> filterSupportedDevices(GETDevice deviceList[]) {
		List<GETDevice> devices = new ArrayList<GETDevice>();

		if (deviceList != null) {
			for (GETDevice device : deviceList) {
				if ("fix".equals(device.device_type)) {
					devices.add(device);
				} else if ("smarttv".equals(device.device_type)) {
					devices.add(device);
				}
			}
		}

		return devices;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		aliases = getArguments().getStringArray("KEY_ALIASES");
		deviceIds = getArguments().getLongArray("KEY_DEVICE_IDS");
		
		// Registered here so that dismiss events reach this instance; it is unregistered in
		// onDestroyView.
		getBus().register(this);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Only a cancel, such as back or touching outside, reaches onCancel; a plain dismiss does
		// not post this.
		getBus().post(new OnDeviceChoosingCancelled());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_choose_device, container,
				false);
		ButterKnife.inject(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.list_item_subtitle, aliases));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes deviceIds directly because the adapter was built from aliases
				// in the same order.
				getBus().post(new OnDeviceChosenEvent(deviceIds[position]));
				// The dialog stays open and shows progress; closing waits for an
				// OnDismissDeviceChoosingDialog event.
				loadingView.setState(LoadingView.State.LOADING);
			}

		});

		Utils.applyTypeface(view, Utils.loadTypeface("exljbris-300.otf"));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getBus().unregister(this);
	}

	/**
	 * Otto calls this for each OnDismissDeviceChoosingDialog posted while the fragment is
	 * registered.
	 */
	@Subscribe
	public void onDismissDeviceChoosingDialog(OnDismissDeviceChoosingDialog event) {
		dismiss();
	}
}
