/*
 * Binds the views of a MobileFragment's layout to its fields and attaches its click handlers, then
 * unbinds the fields again. inject finds each required id in source through the ButterKnife finder
 * and casts it to the field's widget type. For the register, quality-menu and logout views, it
 * sets a listener that calls the matching fragment method. reset nulls the seven view fields it
 * assigned.
 */
package cz.eldelor.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class MobileFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.MobileFragment target, Object source) {
        View view;
        // The description string names the field or method, so a missing id can be reported
        // against it. Each cast assumes the layout declares that id with the matching widget type.
        view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
        target.loadingView = (cz.eldelor.ui.LoadingView) view;
        view = finder.findRequiredView(source, R.id.ip, "field 'ip'");
        target.ip = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.version, "field 'version'");
        target.version = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.quality, "field 'qualityTitle'");
        target.qualityTitle = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.sn, "field 'sn'");
        target.sn = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.data_watcher, "field 'dataWatcher'");
        target.dataWatcher = (android.support.v7.widget.SwitchCompat) view;
        // The register view is both stored in a field and given a listener, so one lookup serves
        // both bindings.
        view = finder.findRequiredView(source, R.id.register, "field 'register' and method 'onRegister'");
        target.registerButton = (android.widget.Button) view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(
                    android.view.View v
                ) {
                    target.onRegister();
                }
            });
        // The quality_menu and logout views only get listeners and are not stored, so reset has
        // nothing of theirs to clear.
        view = finder.findRequiredView(source, R.id.quality_menu, "method 'btnQualityClick'");
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(
                    android.view.View v
                ) {
                    target.btnQualityClick();
                }
            });
        view = finder.findRequiredView(source, R.id.logout, "method 'onLogout'");
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(
                    android.view.View v
                ) {
                    target.onLogout();
                }
            });
    }

    /**
     * Clears only the fields inject assigned. Listeners set on the views are left in place.
     */
    public static void reset(cz.eldelor.fragment.MobileFragment target) {
        target.loadingView = null;
        target.ip = null;
        target.version = null;
        target.qualityTitle = null;
        target.sn = null;
        target.dataWatcher = null;
        target.registerButton = null;
    }
}
