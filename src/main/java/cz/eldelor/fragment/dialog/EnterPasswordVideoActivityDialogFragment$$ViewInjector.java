/*
 * Binds the OK button and password field of the video password dialog. OK sends the typed password
 * over the video activity's bus and then dismisses, the same effect as the fragment's keyboard
 * action. reset clears both references.
 */
package cz.eldelor.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class EnterPasswordVideoActivityDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.dialog.EnterPasswordVideoActivityDialogFragment target, Object source) {
    View view;
    // Kept in mButtonOk so the fragment can relabel the button after injection.
    view = finder.findRequiredView(source, R.id.dialog_fragment_alert_button_ok, "field 'mButtonOk' and method 'buttonOkOnClick'");
    target.mButtonOk = (android.widget.Button) view;
    ((View) view).setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          cz.eldelor.fragment.dialog.EnterPasswordVideoActivityDialogFragment.sendPassword(target.passwordEdit.getText().toString());
          target.dismiss();
        }
      }
    );
    target.passwordEdit = (android.widget.EditText) finder.findRequiredView(source, R.id.dialog_fragment_enter_password_editPassword, "field 'mEditPassword'");
  }

  public static void reset(cz.eldelor.fragment.dialog.EnterPasswordVideoActivityDialogFragment target) {
    target.mButtonOk = null;
    target.passwordEdit = null;
  }
}
