/*
 * Shows the device registration screen in its container, giving the fragment this device's id
 * under the device_id argument. The fragment is added only on a fresh start.
 */
package cz.eldelor.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.RegisterDeviceFragment;
import cz.eldelor.util.Utils;

public class RegisterActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.inject(this);

        Bundle arguments = new Bundle();
        arguments.putString("device_id", Utils.getDeviceId());

        // Show the device registration fragment; a recreated activity has it back from its state
        if (savedInstanceState == null) {
            // The fragment is instantiated by class name with the device id arguments attached.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.registerFragmentContainer, RegisterDeviceFragment.instantiate(this, RegisterDeviceFragment.class.getName(), arguments))
                    .commit();
        }
    }
}
