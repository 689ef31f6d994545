/*
 * Binds the recycler_view of a SettingsFragment's layout to its recyclerView field through the
 * ButterKnife finder, and nulls that field again in reset.
 */
package cz.eldelor.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class SettingsFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.SettingsFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        target.recyclerView = (android.support.v7.widget.RecyclerView) view;
    }

    public static void reset(cz.eldelor.fragment.SettingsFragment target) {
        target.recyclerView = null;
    }
}
