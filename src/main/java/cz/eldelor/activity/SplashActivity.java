package cz.eldelor.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher screen. It starts MainActivity as a new task, which asks for login when needed, and
 * closes itself.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(MainActivity.newIntent(this));
        finish();
    }
}
