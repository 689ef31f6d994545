/*
 * Shows a title-less dialog with the custom typeface, whose body is the message read from the
 * "message" argument.
 */
package cz.eldelor.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.util.Utils;

public class AlertDialogFragment extends DialogFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requested before the layout is inflated and attached, because window features can only
		// be requested before the dialog's content is set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_fragment_alert, container,
				false);
		// Must run before messageText is used below, since injection is what fills that field.
		ButterKnife.inject(this, view);
		Utils.applyTypeface(view,
				Utils.loadTypeface("exljbris-300.otf"));

		// Requires the fragment to have been given arguments holding a "message" string.
		messageText.setText(getArguments().getString("message"));

		return view;
	}

	TextView messageText;

}
