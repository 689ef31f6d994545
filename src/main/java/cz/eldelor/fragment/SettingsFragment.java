/*
 * Shows the SettingsAdapter entries as a spaced grid. When an entry is clicked, its fragment
 * replaces the current one through the host BaseActivity.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.adapter.OnItemClickListener;
import cz.eldelor.adapter.SettingsAdapter;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.ui.SpacingItemDecoration;

public class SettingsFragment extends BaseFragment {

    RecyclerView recyclerView;

    private SettingsAdapter adapter = new SettingsAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before the recyclerView calls below, which need the field it fills.
        ButterKnife.inject(this, view);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Starts with two columns. The posted runnable later swaps in a manager using the
        // settings_columns resource count.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // The card corner radius is reused as equal spacing on all four sides, truncated to whole
        // pixels.
        int spacing = (int) getResources().getDimension(R.dimen.cardview_default_radius);

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.settings_columns)));
            }
        });

        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, spacing, spacing, spacing));

        // Clicks assume each item is a SettingsAdapter.Item and the host is a BaseActivity.
        adapter.itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(Object item) {
                SettingsAdapter.Item settingsItem = (SettingsAdapter.Item) item;
                ((BaseActivity)getActivity()).replaceFragment(settingsItem.fragment, true);
            }
        };
    }

    /**
     * Nothing is loaded here, so retry has nothing to redo.
     */
    @Override
    protected void onRetryPossible() {

    }
}
