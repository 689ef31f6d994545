/*
 * Lets the user rename a device. The dialog prefills the current alias, checks the edited text on
 * OK or on the keyboard action, and sends it through a loader. While the request runs, the OK
 * button is hidden, a progress bar is shown and cancelling is blocked. When it finishes, these are
 * restored and either an error toast appears or the dialog dismisses and reports the new alias.
 * newInstance supplies the id and alias that onViewCreated reads back, and the target fragment
 * must implement ChangeAliasDialogListener.
 */
package cz.eldelor.fragment.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.loader.UpdateDeviceLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.POSTDevice;
import cz.eldelor.util.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ChangeAliasDialogFragment extends DialogFragment implements
		TextView.OnEditorActionListener {

	EditText aliasText;

	Button buttonOk;

	MaterialProgressBar progress;

	/**
	 * Puts the id and alias into the arguments bundle, which the fragment keeps when the system
	 * recreates it.
	 */
	public static ChangeAliasDialogFragment newInstance(long deviceId,
			String alias) {
		ChangeAliasDialogFragment fragment = new ChangeAliasDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("id", deviceId);
		arguments.putString("alias", alias);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_change_alias, container,
				false);
		ButterKnife.inject(this, view);

		// Opens the soft keyboard as the dialog shows so the alias can be edited at once.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		Utils.applyTypeface(view, Utils.loadTypeface("exljbris-300.otf"));

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aliasText.setOnEditorActionListener(this);

		deviceId = getArguments().getLong("id");
		String alias = getArguments().getString("alias");

		aliasText.setText(alias);
		// Selecting all lets the first keystroke replace the old alias outright.
		aliasText.selectAll();
	}

	/**
	 * Set from the arguments in onViewCreated and read later when the loader is created.
	 */
	long deviceId;

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		attemptSubmit();
		return true;
	}

	void attemptSubmit() {
		String alias = aliasText.getText().toString();

		// Blank input is rejected: "   " trims to empty. A name with a leading space, such as "
		// TV", passes this check but is caught by the next one.
		if (alias.trim().isEmpty()) {
			Toast.makeText(getActivity(), R.string.cant_set_empty_device_name,
					Toast.LENGTH_SHORT).show();
		} else if (alias.startsWith(" ")) {
			Toast.makeText(getActivity(),
					R.string.cant_set_prefix_whitespaces, Toast.LENGTH_SHORT)
					.show();
		} else {
			// restartLoader makes a new loader for this id, so the alias as typed now is sent.
			getLoaderManager().restartLoader(R.id.loader_update_device, null,
					loaderCallbacks);
		}
	}

	private LoaderManager.LoaderCallbacks<POSTDevice> loaderCallbacks = new LoaderManager.LoaderCallbacks<POSTDevice>() {

		@Override
		public Loader<POSTDevice> onCreateLoader(int id, Bundle args) {
			// This runs only when a new loader is made, so the busy state is shown exactly when a
			// request starts.
			buttonOk.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
			setCancelable(false);
			return new UpdateDeviceLoader(getActivity(), deviceId,
					null, aliasText.getText().toString());
		}

		@Override
		public void onLoadFinished(Loader<POSTDevice> loader,
				final POSTDevice data) {
			buttonOk.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			setCancelable(true);

			// Relies on the loader created above being a BaseCuckooRestLoader, which carries the
			// error flags.
			BaseCuckooRestLoader baseCuckooRestLoader = (BaseCuckooRestLoader) loader;

			// Network errors are checked first, then unknown errors, which show the server's
			// detail text; any other error gets a generic message.
			if (baseCuckooRestLoader.isError()) {
				if (baseCuckooRestLoader.isNetworkError()) {
					Toast.makeText(getActivity(), R.string.network_error,
							Toast.LENGTH_SHORT).show();
				} else if (baseCuckooRestLoader.isUnknownError()) {
					Toast.makeText(getActivity(), data.detail,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(),
							R.string.error_while_setting_device_name,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Dismissal is posted to run later because a fragment transaction such as dismiss
				// cannot be committed from inside onLoadFinished.
				new Handler().post(new Runnable(){

					@Override
					public void run() {
						// The alias reported to the target is read back from the text field, not
						// taken from the response.
						dismiss();
						
						((ChangeAliasDialogListener) getTargetFragment())
						.onAliasChanged(aliasText.getText().toString());
					}
					
				});
				
			}
			
		}

		@Override
		public void onLoaderReset(Loader<POSTDevice> loader) {

		}
	};

	/**
	 * The target fragment implements this and receives the alias exactly as typed, untrimmed.
	 */
	public static interface ChangeAliasDialogListener {
		public void onAliasChanged(String alias);
	}

}
