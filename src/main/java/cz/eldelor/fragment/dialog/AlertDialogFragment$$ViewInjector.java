/*
 * Binds the alert dialog's views to its fragment. inject looks up the message text view and makes
 * the yes button dismiss the dialog. reset clears the held view reference so it does not outlive
 * the view hierarchy.
 */
package cz.eldelor.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class AlertDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.dialog.AlertDialogFragment target, Object source) {
    // findRequiredView throws if the id is absent from source; the quoted text only names this
    // binding in that error.
    target.messageText = (android.widget.TextView) finder.findRequiredView(source, R.id.dialog_fragment_alert_textview_message, "field 'mMessage'");
    View view;
    view = finder.findRequiredView(source, R.id.dialog_fragment_alert_buttonYes, "method 'onYesClick'");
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

  public static void reset(cz.eldelor.fragment.dialog.AlertDialogFragment target) {
    target.messageText = null;
  }
}
