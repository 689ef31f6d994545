/*
 * Shows the IP address, app version and device id, along with the chosen video quality and a
 * mobile-data toggle, and offers register and logout actions. The video_quality setting is kept in
 * Hawk as an index into the video_quality string array. The mobile_data_watcher setting is kept in
 * Hawk as a boolean. Confirming either the register or the logout dialog restarts loader 0.
 * Creating that loader shows the loading state, notifies an OnLogoutListener host and builds a
 * DELETEDeviceIdLoader for the stored device_id. When it finishes without an error that
 * handleLoaderError takes over, the stored id and login state are cleared and MainActivity is
 * started again.
 */
package cz.eldelor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.hawk.Hawk;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.MainActivity;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.DELETEDeviceIdLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.POSTRegister;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.Utils;
import cz.mibebex.application.AppUtil;

public class MobileFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    LoadingView loadingView;
    TextView ip;
    TextView version;
    TextView qualityTitle;
    TextView sn;
    SwitchCompat dataWatcher;
    Button registerButton;

    /**
     * Filled in onViewCreated and indexed by the saved video_quality value, so a saved index must
     * stay within this array's bounds.
     */
    String[] qualityNames;

    private OnLogoutListener logoutListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the setText calls below, which use the fields this fills.
        ButterKnife.inject(this, view);

        ip.setText(Utils.getIpAddress());
        version.setText(AppUtil.getVersionName(getActivity()));
        sn.setText(Utils.getDeviceId());

        qualityNames = getResources().getStringArray(R.array.video_quality);
        // With nothing saved, the index defaults to 0, the first quality name.
        qualityTitle.setText(qualityNames[Hawk.get("video_quality", 0)]);

        dataWatcher.setChecked(Hawk.get("mobile_data_watcher", false));
        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back to Hawk.
        dataWatcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Hawk.put("mobile_data_watcher", true);
                } else {
                    Hawk.put("mobile_data_watcher", false);
                }
            }
        });

        POSTRegister registerData = App.getInstance().registerResponse;
        // The register button is shown only for a registration response in state OK_FREE. A null
        // response or any other state hides it.
        if (registerData != null && registerData.state == POSTRegister.State.OK_FREE) {
            registerButton.setVisibility(View.VISIBLE);
        } else {
            registerButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRetryPossible() {
        // Retry re-runs loader 0, the same one register and logout use, so it sends the
        // DELETEDeviceIdLoader request again and again notifies the listener.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement OnLogoutListener leaves logoutListener null, and
        // onCreateLoader then skips the notification.
        try {
            logoutListener = (OnLogoutListener) context;
        } catch (ClassCastException e) {
            // ignore
        }
    }

    @Override
    public Loader<String> onCreateLoader(int i, Bundle bundle) {
        // This runs each time restartLoader is called from register, logout or retry, because
        // loader 0 is recreated on every restart.
        loadingView.setState(LoadingView.State.LOADING);
        if (logoutListener != null) {
            logoutListener.onLogoutRequested();
        }
        // With no device_id stored, the loader gets 0L.
        return new DELETEDeviceIdLoader(getActivity(), Hawk.get("device_id", 0L));
    }

    @Override
    public final void onLoadFinished(final Loader loader, Object data) {
        runIfSafe(new Runnable() {
            @Override
            public void run() {
                BaseCuckooRestLoader baseLoader = (BaseCuckooRestLoader) loader;
                // Cleanup runs when there is no error, or when handleLoaderError returns false for
                // it. A true result leaves the user on this screen. The cast assumes the host is a
                // BaseActivity.
                if (!baseLoader.isError() || !((BaseActivity)getActivity()).handleLoaderError(baseLoader)) {

                    // clear device id
                    Hawk.delete("device_id");
                    App.getInstance().setUserLoggedIn(false);
                    // invalidate register response
                    App.getInstance().invalidateRegisterResponse();

                    // Starting MainActivity comes after the stored state is cleared, so the new
                    // screen sees the user as logged out.
                    startActivity(MainActivity.newIntent(getContext()));
                    getActivity().finish();
                }
            }
        });

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Register shares loader 0 and these callbacks with logout, so confirming it also fires
     * onLogoutRequested and the same cleanup on success.
     */
    void onRegister() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.register)
                .content(R.string.register_dialog_text)
                .positiveText(R.string.dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getLoaderManager().restartLoader(0, null, MobileFragment.this);
                    }
                })
                .negativeText(R.string.dialog_cancel)
                .show();
    }

    void btnQualityClick() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.ch_video_quality_title)
                .items(R.array.video_quality)
                .itemsCallbackSingleChoice(Hawk.get("video_quality", 0), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Hawk.put("video_quality", which);
                        qualityTitle.setText(qualityNames[which]);
                        return true;
                    }
                })
                .positiveText(R.string.dialog_select)
                .show();
    }

    void onLogout() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.logout_dialog_title)
                .content(R.string.logout_dialog_text)
                .positiveText(R.string.dialog_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getLoaderManager().restartLoader(0, null, MobileFragment.this);
                    }
                })
                .negativeText(R.string.dialog_cancel)
                .show();
    }

    /**
     * Implemented by the attached context to hear, from onCreateLoader, that the logout request is
     * starting.
     */
    public interface OnLogoutListener {
        void onLogoutRequested();
    }
}
