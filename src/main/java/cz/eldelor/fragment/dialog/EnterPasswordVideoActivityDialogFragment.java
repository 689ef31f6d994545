/*
 * Asks for a password in a title-less dialog and delivers it by posting a VideoActivity.Password
 * event on VideoActivity's bus, so no target fragment is needed. It reuses the plain password
 * dialog's layout with its OK button relabelled and opens the keyboard on the field. The password
 * is submitted through the button or any editor action.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.activity.base.VideoActivity;
import cz.eldelor.util.Utils;

public class EnterPasswordVideoActivityDialogFragment extends DialogFragment
		implements TextView.OnEditorActionListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_fragment_enter_password,
				container, false);
		ButterKnife.inject(this, view);
		passwordEdit.requestFocus();
		getDialog()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		passwordEdit.setOnEditorActionListener(this);

		// Set in code so this dialog's button reads OK whatever label the shared layout gives it.
		mButtonOk.setText(R.string.ok);

		Utils.applyTypeface(view, Utils.loadTypeface("exljbris-300.otf"));
		return view;
	}

	Button mButtonOk;
	EditText passwordEdit;

	/**
	 * Static and package-visible so the view injector's click handler can call it with the field's
	 * text.
	 */
	static void sendPassword(String password) {
		VideoActivity.getBus().post(new VideoActivity.Password(password));
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		sendPassword(v.getText().toString());
		dismiss();
		return true;
	}

}
