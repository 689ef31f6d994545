/*
 * Binds the loading_view of a RegisterDeviceFragment's layout to its loadingView field through the
 * ButterKnife finder, and nulls that field again in reset.
 */
package cz.eldelor.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class RegisterDeviceFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.RegisterDeviceFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
        target.loadingView = (cz.eldelor.ui.LoadingView) view;
    }

    public static void reset(cz.eldelor.fragment.RegisterDeviceFragment target) {
        target.loadingView = null;
    }
}
