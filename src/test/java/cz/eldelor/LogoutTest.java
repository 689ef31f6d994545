/*
 * Tests of leaving the account: logout, and the register button of a free account, which goes
 * through the same confirmation. Both open the Mobile and tablets page in Settings, press a
 * button, confirm its dialog, and then expect a DELETE of the phone on the server and the login
 * screen. Logout must also forget the stored device id and the logged-in state, after which the
 * app learns again from the server that the phone is not registered.
 */
package cz.eldelor;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cz.eldelor.activity.LoginActivity;
import cz.eldelor.activity.MainActivity;
import cz.eldelor.fragment.HomeFragment;
import cz.eldelor.model.rest.response.POSTRegister;
import cz.eldelor.util.Utils;
import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogoutTest extends AppTestBase {

    @Test
    public void logoutDeletesThePhoneAndShowsLoginAgain() {
        loginAsNewUser();
        // The id is read before logout, because logout removes it from storage.
        long deviceId = Hawk.get("device_id", 0L);
        confirm(R.id.logout);
        host.waitFor("the login form", () -> host.current() instanceof LoginActivity, 10000);
        assertTrue(StubServer.requests().contains("DELETE http://127.0.0.1:" + StubServer.port() + "/devices/" + deviceId));
        assertFalse(App.getInstance().isUserLoggedIn());
        assertFalse(Hawk.contains("device_id"));
        // Only once the app has asked the server again does the response turn into NOT_REGISTERED,
        // so this waits rather than asserts.
        host.waitFor("the phone to be unknown", () -> App.getInstance().registerResponse != null
                && App.getInstance().registerResponse.state == POSTRegister.State.NOT_REGISTERED, 10000);
    }

    @Test
    public void registerButtonOfAFreeAccountTakesTheSamePath() throws Exception {
        // A free account with its contract is attached to this phone before launch, so the app
        // opens straight on the home screen.
        new AccountWeb(Utils.getDeviceId(), "free@example.com", "free1234").attachTo("F-300100");
        host.launch();
        host.waitFor("the home screen", () -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).getCurrentFragment() instanceof HomeFragment, 20000);
        long deviceId = Hawk.get("device_id", 0L);
        confirm(R.id.register);
        host.waitFor("the login form", () -> host.current() instanceof LoginActivity, 10000);
        assertTrue(StubServer.requests().contains("DELETE http://127.0.0.1:" + StubServer.port() + "/devices/" + deviceId));
    }

    /** Settings, Mobile and tablets, the button, then OK in its dialog: the menu is off at once. */
    private void confirm(int button) {
        // The menu must be disabled right after OK, before the server has answered, which is why
        // the check needs no wait.
        click(viewWithText("Settings"));
        click(viewWithText("Mobile and tablets"));
        click(host.current().findViewById(button));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(host.current().findViewById(R.id.home_tv).isEnabled());
    }
}
