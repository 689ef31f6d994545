/*
 * Binds the login layout's views into a LoginFragment's package-private fields and attaches click
 * listeners that forward to its methods. inject looks up each view in source through the
 * ButterKnife finder and casts it to the field's type. For the buttons and the two rows it also
 * sets a listener that calls back into the captured target. reset clears the field references
 * afterwards.
 */
package cz.eldelor.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.ui.LoadingView;

public class LoginFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginFragment target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source; the quoted description names the
    // field or method in that failure message.
    view = finder.findRequiredView(source, R.id.email, "field 'editEmail'");
    target.editEmail = (EditText) view;
    view = finder.findRequiredView(source, R.id.password, "field 'editPassword'");
    target.editPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.email_title, "field 'titleEmail'");
    target.titleEmail = (TextView) view;
    view = finder.findRequiredView(source, R.id.password_title, "field 'titlePassword'");
    target.titlePassword = (TextView) view;
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.loadingView = (LoadingView) view;
    view = finder.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'login'");
    target.btnLogin = (Button) view;
    // The anonymous listener keeps a reference to target, and each click calls login with no view
    // argument.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.login();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_free, "field 'mBtnFreeCuckoo' and method 'freeCuckoo'");
    target.btnFreeCuckoo = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.freeCuckoo();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_register, "field 'mBtnRegister' and method 'register'");
    target.btnRegister = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.register();
      }
    });
    // The email and password rows get only a click listener and no field, so reset has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.email_row, "method 'onEmailFieldClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onEmailFieldClick();
      }
    });
    view = finder.findRequiredView(source, R.id.password_row, "method 'onPasswordFieldClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onPasswordFieldClick();
      }
    });
  }

  /**
   * Clears only the eight view fields; the listeners set by inject stay attached to the views
   * themselves.
   */
  public static void reset(LoginFragment target) {
    target.editEmail = null;
    target.editPassword = null;
    target.titleEmail = null;
    target.titlePassword = null;
    target.loadingView = null;
    target.btnLogin = null;
    target.btnFreeCuckoo = null;
    target.btnRegister = null;
  }
}
