/*
 * Root screen: inflates the menu layout into the base activity's container and shows the selected
 * section in the container that getFragmentContainerId reports. A section can be requested through
 * the fragmentRequest and args extras, at creation or through onNewIntent. A logout request
 * disables the menu items, and that state survives recreation through saved state. Menu selections
 * arriving between onSaveInstanceState and onResume are ignored.
 */
package cz.eldelor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.base.BackgroundVideoActivity;
import cz.eldelor.fragment.MenuFragment;
import cz.eldelor.fragment.MobileFragment;
import cz.eldelor.fragment.base.BaseFragment;

/**
 * Root activity containing the menu over a background video.
 */
public class MainActivity extends BackgroundVideoActivity
        implements
        MenuFragment.Callbacks, MobileFragment.OnLogoutListener
{
    private MenuFragment menuFragment;

    /**
     * True from onSaveInstanceState until the next onResume.
     */
    private boolean isStateSaved;

    /**
     * Preserved instance of this state. Initially TRUE.
     */
    private boolean menuEnabled = true;

    @Override
    public final int getFragmentContainerId() {
        return R.id.mainFragmentContainer;
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Starts a new task and clears the old one, so this becomes the task's only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creation continues after requireLogin; the menu is still built.
        if (!App.getInstance().isUserLoggedIn()) {
            requireLogin();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // super. skips this class's override, so the menu goes into the base activity's container
        // rather than mainFragmentContainer.
        inflater.inflate(R.layout.main_menu, (ViewGroup) findViewById(super.getFragmentContainerId()));

        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_menu_drawer);
        menuFragment.activateOnItemClick = true;
        // Re-applies the stored highlight now that clicks activate items.
        menuFragment.setActivatedPosition(menuFragment.activatedPosition);

        ButterKnife.inject(this);

        // The requested section is shown only on a fresh start; a recreated activity keeps its
        // restored fragments and reads back menuEnabled.
        if (savedInstanceState == null && getIntent().hasExtra("fragmentRequest")) {
            String fragmentName = getIntent().getStringExtra("fragmentRequest");
            Bundle arguments = getIntent().getBundleExtra("args");
            showFragment(fragmentName, arguments);
        } else if (savedInstanceState != null) {
            menuEnabled = savedInstanceState.getBoolean("menuEnabled", true);
        }

        // Enable / disable access
        menuFragment.setItemsEnabled(menuEnabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStateSaved = false;
    }

    @Override
    public final void onMenuItemSelected(MenuFragment.MenuItem menuItem) {
        // No fragment replacement is attempted after the state has been saved.
        if (!isStateSaved) {
            BaseFragment backstackFragment = (BaseFragment) Fragment.instantiate(this, menuItem.fragmentClass.getName());
            if (menuItem.arguments != null) backstackFragment.setArguments(menuItem.arguments);
            getSupportFragmentManager().getBackStackEntryCount();
            // The fragment's class name is the replacement's tag.
            replaceFragment(backstackFragment, false, backstackFragment.getClass().getName());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("fragmentRequest"))
            showFragment(intent.getStringExtra("fragmentRequest"), intent.getBundleExtra("args"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("menuEnabled", menuEnabled);
        // Blocks menu-driven fragment changes until onResume clears it.
        isStateSaved = true;
    }

    private void showFragment(String fragmentName, Bundle arguments) {
        BaseFragment backstackFragment = (BaseFragment) Fragment.instantiate(this, fragmentName);
        if (arguments != null) backstackFragment.setArguments(arguments);
        replaceFragment(backstackFragment, false);
    }

    // Disable menu items after logout is requested
    @Override
    public final void onLogoutRequested() {
        menuFragment.setItemsEnabled(false);
        menuEnabled = false;
    }
}
