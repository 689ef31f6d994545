/*
 * Binds the change-alias dialog's alias field, OK button and progress bar to its fragment. It also
 * makes the OK button call attemptSubmit, the same path the keyboard action takes. reset nulls all
 * three references once the view is gone.
 */
package cz.eldelor.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class ChangeAliasDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.dialog.ChangeAliasDialogFragment target, Object source) {
    target.aliasText = (android.widget.EditText) finder.findRequiredView(source, R.id.dialog_fragment_change_alias_edittext_alias, "field 'aliasText'");
    View view;
    // The OK button fills buttonOk, which the loader callbacks hide and show around a request, and
    // it also triggers submission.
    view = finder.findRequiredView(source, R.id.dialog_fragment_alert_button_ok, "field 'buttonOk' and method 'buttonOkOnClick'");
    target.buttonOk = (android.widget.Button) view;
    ((View) view).setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View v
        ) {
          target.attemptSubmit();
        }
      }
    );
    target.progress = (me.zhanghai.android.materialprogressbar.MaterialProgressBar) finder.findRequiredView(source, R.id.dialog_fragment_change_alias_progress, "field 'progress'");
  }

  public static void reset(cz.eldelor.fragment.dialog.ChangeAliasDialogFragment target) {
    target.aliasText = null;
    target.buttonOk = null;
    target.progress = null;
  }
}
