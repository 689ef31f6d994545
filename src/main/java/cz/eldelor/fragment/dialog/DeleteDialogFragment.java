/*
 * Shows a title-less yes/no delete confirmation in the custom typeface. The caller gets the
 * confirmation through OnDialogClick, either by setting the listener field or by implementing it
 * in the target fragment.
 */
package cz.eldelor.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.util.Utils;

public class DeleteDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_fragment_delete,
				container, false);
		ButterKnife.inject(this, view);
		Utils.applyTypeface(view, Utils.loadTypeface("exljbris-300.otf"));
		return view;
	}

	/**
	 * Called once when yes is pressed, before the dialog dismisses.
	 */
	public static interface OnDialogClick {
		public void onConfirmed();
	}
	
	// when null, the target fragment is notified instead
	public OnDialogClick listener;
}
