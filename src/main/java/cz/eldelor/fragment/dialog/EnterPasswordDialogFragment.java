/*
 * Asks for a password in a title-less dialog with the keyboard shown, and passes the text
 * unchanged to a target fragment that implements EnterPasswordDialogListener. Submission happens
 * either through the OK button or through any keyboard editor action, and both paths call the
 * listener and then dismiss.
 */
package cz.eldelor.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.util.Utils;

public class EnterPasswordDialogFragment extends DialogFragment implements
		TextView.OnEditorActionListener {

	EditText passwordEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_fragment_enter_password,
				container, false);
		ButterKnife.inject(this, view);
		// Focus together with the visible soft-input mode opens the keyboard on the password field
		// as soon as the dialog appears.
		passwordEdit.requestFocus();
		getDialog()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		passwordEdit.setOnEditorActionListener(this);

		Utils.applyTypeface(view, Utils.loadTypeface("exljbris-300.otf"));
		return view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		((EnterPasswordDialogListener) getTargetFragment())
				.onPasswordEntered(v.getText().toString());
		// Any editor action, whatever its actionId, submits the current text.
		dismiss();
		return true;
	}

}
