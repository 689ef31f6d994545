/*
 * Shows a sign-in form with email and password fields and three buttons, and drives two
 * independent background flows through the support LoaderManager. Submitting the form validates
 * both fields, then restarts the login loader with the credentials in a Bundle. The login
 * callbacks lock the buttons while it runs; on completion they open ContractListFragment in the
 * parent AuthFragment, show an error, or hand the failure to BaseActivity. Separately,
 * onViewCreated starts a registration check. When it reports a registered state, a devices loader
 * runs, and the device whose serial matches this device's id is stored and reported to the
 * activity as a successful login.
 */
package cz.eldelor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.orhanobut.hawk.Hawk;

import cz.eldelor.R;
import cz.eldelor.App;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETDevicesLoader;
import cz.eldelor.loader.POSTLoginLoader;
import cz.eldelor.loader.POSTRegisterLoader;
import cz.eldelor.model.rest.response.GETDevice;
import cz.eldelor.model.rest.response.POSTLoginResponse;
import cz.eldelor.model.rest.response.POSTRegister;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.Utils;
import cz.mibebex.ui.UiUtil;

public class LoginFragment extends BaseFragment {
    /**
     * Holds the deviceId of the register loader, captured in that loader's onCreateLoader.
     */
    String pendingRegistrationId;

    /**
     * Assigned by LoginFragment$$ViewInjector during onViewCreated; using them before that point
     * dereferences null.
     */
    EditText editEmail;
    EditText editPassword;
    TextView titleEmail;
    TextView titlePassword;
    LoadingView loadingView;
    Button btnLogin;
    Button btnFreeCuckoo;
    Button btnRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must run before the listeners below, because they dereference the injected
        // fields.
        ButterKnife.inject(this, view);

        // Highlight the field titles while their fields have focus
        editEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                titleEmail.setSelected(hasFocus);
            }
        });
        editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                titlePassword.setSelected(hasFocus);
            }
        });

        // Only on a fresh start; after a state restore the email field is not refocused and the
        // keyboard is not forced open.
        if (savedInstanceState == null) {
            focusEmailField();
        }

        // Submit the form from the keyboard's done action
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other IME actions return false, so the editor's default handling still applies
                // to them.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });

        // initLoader reuses an existing loader with this id, and forceLoad starts a new fetch even
        // if one already delivered, so the registration check reruns each time the view is
        // created.
        getLoaderManager().initLoader(R.id.loader_register, null, registerLoaderCallbacks).forceLoad();
    }

    @Override
    protected void onRetryPossible() {
        login();
    }

    public void focusEmailField() {
        editEmail.requestFocus();
        UiUtil.showKeyboard(getActivity(), editEmail);
    }

    /**
     * Checks both fields before deciding, so an empty email and an empty password are flagged in
     * one tap. For example, with email filled and password empty, the email error is cleared and
     * the password error set; password stays null, so no request starts.
     */
    public void login() {
        Editable emailText = editEmail.getText();
        String email = null;
        if (!TextUtils.isEmpty(emailText)) {
            email = emailText.toString();
            editEmail.setError(null);
        }
        else {
            editEmail.setError(getString(R.string.error_email_required));
        }

        Editable passwordText = editPassword.getText();
        String password = null;
        if (!TextUtils.isEmpty(passwordText)) {
            password = passwordText.toString();
            editPassword.setError(null);
        }
        else {
            editPassword.setError(getString(R.string.error_password_required));
        }

        if (email != null && password != null) {
            UiUtil.hideKeyboard(getActivity(), editPassword);

            Bundle loaderArgs = new Bundle();
            loaderArgs.putString("email", email);
            loaderArgs.putString("password", password);

            loadingView.setState(LoadingView.State.LOADING);
            // restartLoader discards any login loader with this id and builds a new one from
            // loaderArgs, so repeated submits replace the earlier request; forceLoad then starts
            // it.
            getLoaderManager().restartLoader(R.id.loader_login, loaderArgs, loginLoaderCallbacks).forceLoad();
        }
    }

    public void onEmailFieldClick() {
        focusEmailField();
    }

    public void onPasswordFieldClick() {
        editPassword.requestFocus();
        UiUtil.showKeyboard(getActivity(), editPassword);
    }

    /**
     * Reads the registration response kept on the App instance and does nothing unless that
     * response exists, has a state and carries a non-empty registration URL.
     */
    public void register() {
        POSTRegister registerResponse = App.getInstance().registerResponse;
        if (registerResponse != null && registerResponse.state != null && !TextUtils.isEmpty(registerResponse.registration_url)) {
            // The redirect is appended as the first query parameter, joined with a question mark.
            String url = registerResponse.registration_url + "?redir=kuki://registered";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // With no app able to open the URL, resolveActivity returns null and the tap is
            // ignored instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Same flow as register, but opens the free registration URL from the same response.
     */
    public void freeCuckoo() {
        POSTRegister registerResponse = App.getInstance().registerResponse;
        if (registerResponse != null && registerResponse.state != null && !TextUtils.isEmpty(registerResponse.free_registration_url)) {
            String url = registerResponse.free_registration_url + "?redir=kuki://registered";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    LoaderManager.LoaderCallbacks<POSTLoginResponse> loginLoaderCallbacks
        = new LoaderManager.LoaderCallbacks<POSTLoginResponse>() {
        @Override
        public Loader<POSTLoginResponse> onCreateLoader(int id, Bundle args) {
            // The buttons are locked here, when a new login loader is built, and unlocked in
            // onLoadFinished.
            btnLogin.setClickable(false);
            btnFreeCuckoo.setClickable(false);
            btnRegister.setClickable(false);
            String email = args.getString("email");
            String password = args.getString("password");
            return new POSTLoginLoader(getActivity(), email, password);
        }

        @Override
        public void onLoadFinished(final Loader<POSTLoginResponse> loader, final POSTLoginResponse response) {
            btnLogin.setClickable(true);
            btnFreeCuckoo.setClickable(true);
            btnRegister.setClickable(true);
            runIfSafe(new Runnable() {
                @Override
                public void run() {
                    loadingView.setState(LoadingView.State.NORMAL);
                    POSTLoginLoader loginLoader = (POSTLoginLoader) loader;
                    // Three outcomes. An error with no body goes to the activity's loader error
                    // handling. Success clears the stored session token and swaps the parent
                    // AuthFragment to ContractListFragment. An error with a body shows its detail
                    // text, or the generic login message when detail is null.
                    if (loginLoader.isError() && response == null) {
                        ((BaseActivity) getActivity()).handleLoaderError(loginLoader);
                        return;
                    }

                    if (!loginLoader.isError()) {
                        App.getInstance().sessionToken = null;
                        ((AuthFragment) getParentFragment()).showFragment(new ContractListFragment());
                    }
                    else {
                        if (response != null) {
                            String generalError = LoginFragment.this.getString(R.string.login_generic_exception);
                            Toast.makeText(App.getInstance(), response.detail != null ? response.detail : generalError, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<POSTLoginResponse> loader) {

        }
    };

    LoaderManager.LoaderCallbacks<POSTRegister> registerLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<POSTRegister>() {
        @Override
        public Loader<POSTRegister> onCreateLoader(int id, Bundle args) {
            POSTRegisterLoader loader = new POSTRegisterLoader(getActivity());
            pendingRegistrationId = loader.deviceId;
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<POSTRegister> loader, POSTRegister response) {
            POSTRegisterLoader registerLoader = (POSTRegisterLoader) loader;
            if (registerLoader.isError()) {
                ((BaseActivity) getActivity()).handleLoaderError(registerLoader);
                return;
            }

            if (response.state == POSTRegister.State.NOT_REGISTERED || response.state == null)
                return;

            // A fresh devices request starts each time a registered state arrives, replacing any
            // earlier loader with the same id.
            getLoaderManager().restartLoader(R.id.loader_devices, null, new LoaderManager.LoaderCallbacks<GETDevice[]>() {
                @Override
                public Loader<GETDevice[]> onCreateLoader(int id, Bundle args) {
                    return new GETDevicesLoader(getActivity());
                }

                @Override
                public void onLoadFinished(Loader<GETDevice[]> loader, GETDevice[] data) {
                    GETDevicesLoader devicesLoader = (GETDevicesLoader) loader;
                    // Device lookup failures are dropped without a message, and the form stays
                    // usable.
                    if (devicesLoader.isError()) {
                        return;
                    }

                    String deviceId = Utils.getDeviceId();
                    // Compares this device's id with each device's sn. The first match has its id
                    // saved under the device_id key and the activity is told the login succeeded;
                    // the loop stops there. With no match nothing happens.
                    for (GETDevice device : data) {
                        if (deviceId.equals(device.sn)) {
                            Hawk.put("device_id", device.id);
                            ((BaseActivity) getActivity()).onLoginSuccess();
                            break;
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<GETDevice[]> loader) {
                    // no-op
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<POSTRegister> loader) {
            // Nothing to do
        }
    };
}
