/*
 * Navigation menu with five fixed entries that reports the chosen destination to its host activity
 * and highlights the chosen entry. A click maps the view id to a MenuItem naming a fragment class,
 * which is sent through the Callbacks the activity must implement. The selected view id is kept in
 * activatedPosition, saved with instance state and reapplied on restore without notifying the
 * activity again.
 */
package cz.eldelor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.fragment.base.BaseFragment;

import java.util.List;

public class MenuFragment extends BaseFragment {
    List<View> menuItems;

    /**
     * Never null: it starts as the no-op instance, is the activity between onAttach and onDetach,
     * then becomes the no-op again, so selections outside that window go nowhere.
     */
    private Callbacks callbacks = sDummyCallbacks;
    /**
     * Despite the name and its ListView default, this holds a view id rather than a list position,
     * since setActivatedPosition receives ids from selectMenuItem and saved state.
     */
    public int activatedPosition = ListView.INVALID_POSITION;
    public boolean activateOnItemClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        // A restore only redraws the selection and does not call back into the activity. Without
        // saved state, home is selected and reported unless the launching intent carries a
        // fragmentRequest extra.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
        else {
            // Show home unless the activity was started with a fragment request
            if (!getActivity().getIntent().hasExtra("fragmentRequest")) {
                selectMenuItem(R.id.home);
            }
        }
    }

    @Override
    protected void onRetryPossible() {
        // no-op
    }

    public static interface Callbacks {
        public void onMenuItemSelected(MenuItem item);
    }

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onMenuItemSelected(MenuItem itemId) {
            // no-op
        }
    };

    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    public void onMenuItemClick(View view) {
        selectMenuItem(view.getId());
    }

    public void setActivatedPosition(int position) {
        for (View view : menuItems) {
            // When activateOnItemClick is false every item is deselected, but the id is still
            // recorded below.
            view.setSelected(activateOnItemClick && view.getId() == position);
        }
        this.activatedPosition = position;
    }

    private void selectMenuItem(int id) {
        MenuItem menuItem = null;
        switch (id) {
            case R.id.home:
                menuItem = new MenuItem(HomeFragment.class);
                break;
            case R.id.home_tv:
                menuItem = new MenuItem(TvHomeFragment.class);
                break;
            case R.id.home_cinema:
                menuItem = new MenuItem(CinemaHomeFragment.class);
                break;
            case R.id.home_shop:
                menuItem = new MenuItem(ShopFragment.class);
                break;
            case R.id.home_settings:
                menuItem = new MenuItem(SettingsFragment.class);
        }
        // Unknown ids leave menuItem null, so neither the callback nor the selection change
        // happens.
        if (menuItem != null) {
            callbacks.onMenuItemSelected(menuItem);
            setActivatedPosition(id);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than on the first click if the host cannot receive
        // selections.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        callbacks = (Callbacks) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skips saving when nothing was selected, so the restore path in onViewCreated falls back
        // to the default home selection.
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = sDummyCallbacks;
    }

    public void setItemsEnabled(boolean enabled) {
        for (int i = 0, n = menuItems.size(); i < n; i++) {
            menuItems.get(i).setEnabled(enabled);
        }
    }

    public static class MenuItem {
        public Class<? extends BaseFragment> fragmentClass;
        public Bundle arguments;

        public MenuItem(Class<? extends BaseFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            this.arguments = null;
        }
    }
}
