/*
 * Wires the delete confirmation's two buttons: yes reports confirmation and then dismisses, and no
 * only dismisses. Confirmation goes to the fragment's listener field when it is set, otherwise to
 * its target fragment, which must then implement OnDialogClick. No views are held, so reset has
 * nothing to clear.
 */
package cz.eldelor.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class DeleteDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.dialog.DeleteDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_fragment_delete_buttonYes, "method 'onYesClick'");
    ((View) view).setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          if (target.listener == null) {
            ((cz.eldelor.fragment.dialog.DeleteDialogFragment.OnDialogClick) target.getTargetFragment()).onConfirmed();
          } else {
            target.listener.onConfirmed();
          }
          target.dismiss();
        }
      }
    );
    view = finder.findRequiredView(source, R.id.dialog_fragment_delete_buttonNo, "method 'onNoClick'");
    ((View) view).setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.dismiss();
        }
      }
    );
  }

  public static void reset(cz.eldelor.fragment.dialog.DeleteDialogFragment target) {
  }
}
