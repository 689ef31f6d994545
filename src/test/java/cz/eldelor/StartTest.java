/*
 * Checks that a fresh launch reaches LoginActivity and shows its email field, waiting for the
 * field to exist before asserting it is visible.
 */
package cz.eldelor;

import android.widget.EditText;

import org.junit.Test;

import cz.eldelor.activity.LoginActivity;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void newUserStartsAtTheLoginForm() {
        host.launch();
        host.waitFor("the login form", () -> host.current() instanceof LoginActivity
                && host.current().findViewById(R.id.email) instanceof EditText, 10000);
        assertTrue(host.current().findViewById(R.id.email).isShown());
    }
}
