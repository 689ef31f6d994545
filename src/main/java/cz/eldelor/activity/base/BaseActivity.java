package cz.eldelor.activity.base;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.LoginActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.util.Utils;
import cz.eldelor.widget.GlobalErrorView;

/**
 * Base for the app's activities. It sets the layout, applies the custom font, routes loader errors
 * and handles the login result.
 */
public abstract class BaseActivity extends AppCompatActivity {
    GlobalErrorView errorView;

    protected int getLayoutResId() {
        return R.layout.activity_base;
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyCustomFont();
    }

    public final void applyCustomFont(){
        Typeface font = Utils.loadTypeface("exljbris-300.otf");
        if(font != null) {
            View view = findViewById(android.R.id.content);
            // Climbs to the topmost View ancestor, so the font is applied to the whole window
            // rather than just the content.
            while (view.getParent() != null && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            Utils.applyTypeface(view, Utils.loadTypeface("exljbris-300.otf"));
        }
    }

    public final void refreshFont(){
        applyCustomFont();
    }

    /**
     * Returns the resource id of the container which will hold fragments of this activity.
     * Override this method in the child activity class if you do not want this one.
     */
    public int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    /**
     * Call this whenever you need to load a fragment inside your activity.
     * Pass an instance of the fragment within this method.
     */
    public final void replaceFragment(BaseFragment fragment, boolean backstack) {
        // The back stack name defaults to the fragment's class name.
        replaceFragment(fragment, backstack, fragment.getClass().getName());
    }

    /**
     * Overloaded replace fragment method with the name of the back stack entry.
     * <br>Use it only if you want to set a custom back stack name.
     */
    public final void replaceFragment(BaseFragment fragment, boolean backstack, String tag) {
        try {
            FragmentTransaction ft =
                    getSupportFragmentManager().beginTransaction().replace(getFragmentContainerId(), fragment, fragment.getClass().getName());

            if (backstack) {
                ft.addToBackStack(tag);
            }

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            String logMsg =
                    backstack ? String.format("added to backstack with name %s", tag) : "no backstack";
            String.format("Replace fragment %s, %s", fragment.getClass().getName(), logMsg);
        } catch (Exception e) {
        }
    }

    /**
     * @return currently running fragment.
     */
    public final Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerId());
    }

    /**
     * This method should be called with a loader which finished with an error.
     * <p/>
     * If the error is caused by a denied authorization, the user is logged out and redirected to login.
     * If it is caused by network unavailability, a global error view with a retry button is shown.
     *
     * @param loader the loader result.
     * @return true if the error has been handled, false otherwise (error should be handled directly by the caller).
     */
    public final boolean handleLoaderError(final BaseCuckooRestLoader loader) {

        boolean isHandled = true;

        if (loader.isAuthorizationError() && !loader.sentLoggedIn && App.getInstance().isUserLoggedIn()) {
            // Refused before the login that has since succeeded; the login's retry sends it again.
            loader.reset();

        } else if (loader.isAuthorizationError()) {
            // Marked logged out first, because requireLogin opens the login screen only when
            // isUserLoggedIn is false.
            App.getInstance().setUserLoggedIn(false);
            loader.reset();

            requireLogin();

        } else if (loader.isNetworkError()) {
            loader.reset();

            // The error view is added once and reused for later network errors.
            if(errorView == null){
                errorView = new GlobalErrorView(this);
                Utils.applyTypeface(errorView, Utils.loadTypeface("exljbris-300.otf"));
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                addContentView(errorView, layoutParams);
            }
            // Set up only when the view is hidden, so repeated errors don't restart the animation.
            if(!errorView.isErrorVisible()) {
                // TextUtils.isEmpty(null) is always true, so the default message and retry text
                // are always used.
                String message = TextUtils.isEmpty(null) ? errorView.getContext().getString(R.string.global_error_message) : null;
                String retryText = TextUtils.isEmpty(null) ? errorView.getContext().getString(R.string.retry) : null;
                errorView.messageView.setText(message);
                errorView.retryButton.setText(retryText);
                errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        errorView.hide(true);
                        // Retry sends the same "retry-possible" broadcast as a successful login.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("retry-possible"));
                    }
                });
                if (!errorView.isErrorVisible()) {
                    errorView.startAnimation(errorView.showAnimation);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            isHandled = false;
        }

        return isHandled;
    }

    /**
     * Starts login activity if needed.
     */
    public void requireLogin() {
        if (!App.getInstance().isUserLoggedIn()) {
            // Request code 54 is matched in onActivityResult.
            startActivityForResult(new Intent(this, LoginActivity.class), 54);
        }
    }

    public void onLoginSuccess() {
        App.getInstance().setUserLoggedIn(true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("retry-possible"));
    }

    public void onLoginFailed() {
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 54:
                // Any result other than RESULT_OK finishes this activity.
                if (resultCode == RESULT_OK) {
                    onLoginSuccess();
                } else {
                    onLoginFailed();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if(errorView != null && errorView.isErrorVisible()){
            errorView.hide(false);
        }
        try {
            // Back is consumed only when the current fragment is a BaseFragment whose shouldRetry
            // is true. A null fragment, a cast failure or false falls through to the default back
            // behavior.
            BaseFragment fragment = (BaseFragment) getCurrentFragment();

            if (!fragment.shouldRetry()) {
                throw new Exception();
            }

        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from getLayoutResId, so a subclass override applies before the
        // subclass's own onCreate code runs.
        setContentView(getLayoutResId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed here
        boolean result;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Checked on every pause. A full disk finishes the activity.
        if (EpgContentProvider.isDiskFull()) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.activityStarted();
    }

    @Override
    protected void onStop() {
        App.activityStopped(isFinishing());
        super.onStop();
    }
}
