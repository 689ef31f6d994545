/*
 * Binds the password field and makes the OK button hand the typed password to the target fragment
 * before dismissing, matching the fragment's keyboard-action path. reset clears the field
 * reference.
 */
package cz.eldelor.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class EnterPasswordDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.dialog.EnterPasswordDialogFragment target, Object source) {
    target.passwordEdit = (android.widget.EditText) finder.findRequiredView(source, R.id.dialog_fragment_enter_password_editPassword, "field 'mEditPassword'");
    View view;
    view = finder.findRequiredView(source, R.id.dialog_fragment_alert_button_ok, "method 'buttonOkOnClick'");
    ((View) view).setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          ((EnterPasswordDialogListener) target.getTargetFragment()).onPasswordEntered(target.passwordEdit.getText().toString());
          // Dismissal comes after the callback, so the target gets the text while the view still
          // exists.
          target.dismiss();
        }
      }
    );
  }

  public static void reset(cz.eldelor.fragment.dialog.EnterPasswordDialogFragment target) {
    target.passwordEdit = null;
  }
}
