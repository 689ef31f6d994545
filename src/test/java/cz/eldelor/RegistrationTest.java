/*
 * Tests of registering the phone through the web page and the redirect back into the app. A
 * browser is added to the package manager so the app's page intents resolve, and the host records
 * them as external intents. The test then plays the page's part by attaching the phone to a
 * contract on the server and starts the app's redirect link, after which the app must log in on
 * its own. A second test recreates the registration activity and counts its step fragments.
 */
package cz.eldelor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import cz.eldelor.activity.MainActivity;
import cz.eldelor.activity.RegisterActivity;
import cz.eldelor.fragment.HomeFragment;
import cz.eldelor.fragment.RegisterDeviceFragment;
import cz.eldelor.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTestBase {

    @Test
    public void registrationPageOpensInTheBrowserAndItsRedirectLogsIn() throws Exception {
        installBrowser();
        host.launch();
        host.waitFor("the login form and the registration state", () -> host.current().findViewById(R.id.btn_register) != null
                && App.getInstance().registerResponse != null, 10000);
        // The free button is tapped first, so the free page is the first external intent and the
        // plain registration page is the second.
        click(host.current().findViewById(R.id.btn_free));
        click(host.current().findViewById(R.id.btn_register));
        assertEquals("http://www.tvservice.example/register-free?redir=kuki://registered", host.externalIntents.get(0).getDataString());
        assertEquals("http://www.tvservice.example/register?redir=kuki://registered", host.externalIntents.get(1).getDataString());

        // The user signs up on the page, which adds this phone to the contract, and the browser
        // follows the redirect back into the app.
        new AccountWeb(Utils.getDeviceId()).attachTo("C-100200");
        // The redirect is started as a browsable view intent on the link that was given to the
        // page as redir.
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("kuki://registered")).addCategory(Intent.CATEGORY_BROWSABLE));
        host.waitFor("the home screen", () -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).getCurrentFragment() instanceof HomeFragment, 20000);
        assertTrue(App.getInstance().isUserLoggedIn());
        assertTrue(Hawk.get("device_id", 0L) > 102);
    }

    @Test
    public void turningTheRegistrationScreenKeepsOneRegistrationStep() {
        // a turn of the phone recreates the screen, as the host does not
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("kuki://registered"))).setup();
        // The activity is recreated, as on a turn of the phone, and only one registration step
        // fragment may remain.
        controller.recreate();
        int steps = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            steps += fragment instanceof RegisterDeviceFragment ? 1 : 0;
        }
        // The controller is torn down before the assertion, so a failing check does not leave the
        // activity running.
        controller.pause().stop().destroy();
        assertEquals(1, steps);
    }

    private static void installBrowser() {
        // Registers a browser activity with a view filter for http links in the default and
        // browsable categories, so the app's page intents find an activity to open them.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, filter);
    }
}
