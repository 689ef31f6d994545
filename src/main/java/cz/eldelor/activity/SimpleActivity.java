/*
 * Hosts one BaseFragment chosen by class name. newIntent packs the class name and optional
 * arguments into extras, and onCreate or onNewIntent read them back and swap that fragment into
 * the container without a back stack entry.
 */
package cz.eldelor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.base.BaseFragment;

public class SimpleActivity extends BaseActivity {
    public static Intent newIntent(Context context, Class<? extends BaseFragment> fragmentClass, Bundle args) {
        Intent result = new Intent(context, SimpleActivity.class);
        result.putExtra("fragmentRequest", fragmentClass.getName());
        if (args != null) {
            result.putExtra("args", args);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so showing it again would replace it.
        if (null == savedInstanceState) {
            if (getIntent().hasExtra("fragmentRequest")) {
                showFragment(getIntent().getStringExtra("fragmentRequest"), getIntent().getBundleExtra("args"));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("fragmentRequest")) {
            showFragment(intent.getStringExtra("fragmentRequest"), intent.getBundleExtra("args"));
        }
    }

    private void showFragment(String fragmentClassName, Bundle args) {
        // Fragment.instantiate builds the fragment by reflection from its name, so the class needs
        // a public no-argument constructor.
        BaseFragment fragment = (BaseFragment) Fragment.instantiate(this, fragmentClassName);
        if (args != null) {
            fragment.setArguments(args);
        }
        replaceFragment(fragment, false);
    }
}
