/*
 * Tests of login, device registration and the registration state kept in App, run against the stub
 * server. Requests are checked through the server's log, where each entry reads as method, full
 * URL and body. Several tests drive a login loader directly, registering a listener, starting it
 * and then forcing a load, to cover a refusal that arrives before the login form asks for its
 * result and a retry on a load that has already finished. host.made lists every activity created,
 * which lets a test count the login screens shown.
 */
package cz.eldelor;

import android.widget.EditText;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowToast;

import cz.eldelor.activity.LoginActivity;
import cz.eldelor.activity.MainActivity;
import cz.eldelor.fragment.HomeFragment;
import cz.eldelor.fragment.MenuFragment;
import cz.eldelor.loader.GETNewsLoader;
import cz.eldelor.loader.POSTLoginLoader;
import cz.eldelor.model.rest.response.POSTLoginResponse;
import cz.eldelor.util.Utils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LoginTest extends AppTestBase {

    @Test
    public void newUserLogsInToTheMenuAndHome() {
        loginAsNewUser();
        MainActivity main = (MainActivity) host.current();
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_menu_drawer));
        assertTrue(main.findViewById(R.id.home_settings).isShown());
        assertTrue(App.getInstance().isUserLoggedIn());
        assertTrue(App.getInstance().isAgeRestrictionLocked());
        // The port is read from the server at run time, so the expected log entry matches whatever
        // port the server was started on.
        assertTrue(StubServer.requests().contains("POST http://127.0.0.1:" + StubServer.port()
                + "/devices {\"contract_code\":\"C-100200\"}"));
        // The stored id defaults to 0 when the key is absent, so a stored id that was never saved
        // fails this check.
        assertTrue(Hawk.get("device_id", 0L) > 102);
        // the home rows' refusals before login ask for it again, yet one login screen shows
        assertEquals(1, host.made.stream().filter(a -> a instanceof LoginActivity).count());
    }

    @Test
    public void aRefusalOfARequestSentBeforeLoginDoesNotAskForItAgain() {
        // the news row asks while the phone is not yet registered; on a slow network the answer
        // is handled only once the user has logged in
        GETNewsLoader beforeLogin = new GETNewsLoader(App.getInstance());
        // The loader is run to its end before login, so its authorization error is already set
        // when the main activity is asked to handle it afterwards.
        beforeLogin.loadInForeground();
        assertTrue(beforeLogin.isAuthorizationError());
        loginAsNewUser();
        // handleLoaderError must report the stale refusal as handled without opening a second
        // login screen, which the count below checks.
        assertTrue(((MainActivity) host.current()).handleLoaderError(beforeLogin));
        host.settle(500);
        assertTrue(App.getInstance().isUserLoggedIn());
        assertTrue(host.current() instanceof MainActivity);
        assertEquals(1, host.made.stream().filter(a -> a instanceof LoginActivity).count());
    }

    @Test
    public void loginFormShowsErrorsAndSendsTheNewPassword() {
        host.launch();
        host.waitFor("the login form", () -> host.current().findViewById(R.id.email) != null, 10000);
        EditText email = (EditText) host.current().findViewById(R.id.email);
        EditText password = (EditText) host.current().findViewById(R.id.password);
        // A tap on the empty form sets both field errors on the client, and the expected texts
        // come from the app's own string resources.
        click(host.current().findViewById(R.id.btn_login));
        assertEquals(host.current().getString(R.string.error_email_required), email.getError().toString());
        assertEquals(host.current().getString(R.string.error_password_required), password.getError().toString());

        email.setText("demo@example.com");
        password.setText("wrong");
        click(host.current().findViewById(R.id.btn_login));
        // The toast text is the server's refusal detail, which is the only sign the wrong password
        // reached the server.
        host.waitFor("the server's refusal", () -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()), 20000);

        password.setText("demo1234");
        click(host.current().findViewById(R.id.btn_login));
        // This account has two contracts, so a list is shown; picking Cottage must register the
        // phone under the code C-100201, as the last assertion checks.
        host.waitFor("the contract list", () -> viewWithText("Cottage") != null && viewWithText("Home") != null, 20000);
        click(viewWithText("Cottage"));
        host.waitFor("the home screen", () -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).getCurrentFragment() instanceof HomeFragment, 20000);
        // The log entries are joined into one string, so the login body can be found as a
        // substring of any entry.
        assertTrue(String.join("\n", StubServer.requests()).contains("/login {\"username\":\"demo@example.com\",\"password\":\"demo1234\"}"));
        assertTrue(StubServer.requests().contains("POST http://127.0.0.1:" + StubServer.port()
                + "/devices {\"contract_code\":\"C-100201\"}"));
    }

    @Test
    public void aRefusalInBeforeTheFormAsksForItStillShowsTheServersDetail() throws Exception {
        // the form's forceLoad follows restartLoader's start; on a busy phone the refusal can be in
        // by then, with its result not yet handed to the main thread
        POSTLoginLoader loader = new POSTLoginLoader(App.getInstance(), "demo@example.com", "wrong");
        // The listener adds every result the loader delivers to this list, in the order delivered.
        List<POSTLoginResponse> delivered = new ArrayList<>();
        loader.registerListener(0, (l, data) -> delivered.add(data));
        loader.startLoading();
        // Polls every 10 ms for up to 10 s until the refusal is in; forceLoad is then called on a
        // load that has already failed, and the delivered result must still carry the server's
        // detail.
        for (long end = System.currentTimeMillis() + 10000; !loader.isError() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        loader.forceLoad();
        host.waitFor("the refusal", () -> !delivered.isEmpty(), 10000);
        assertNotNull(delivered.get(0));
        assertEquals("Wrong e-mail or password", delivered.get(0).detail);
    }

    @Test
    public void aRetryOnAFinishedLoadSendsTheRequestAgain() {
        // the loader manager hands back a loader whose load has finished; forceLoad asks again
        POSTLoginLoader loader = new POSTLoginLoader(App.getInstance(), "demo@example.com", "wrong");
        List<POSTLoginResponse> delivered = new ArrayList<>();
        loader.registerListener(0, (l, data) -> delivered.add(data));
        loader.startLoading();
        host.waitFor("the refusal", () -> !delivered.isEmpty(), 10000);
        // Only log entries added after this size are searched, so the first login request cannot
        // satisfy the wait.
        int before = StubServer.requests().size();
        loader.forceLoad();
        host.waitFor("the login sent again", () -> StubServer.requests().subList(before, StubServer.requests().size())
                .stream().anyMatch(r -> r.contains("/login ")), 10000);
    }

    @Test
    public void theOnlyContractIsChosenByItself() {
        // An account with a single contract gets no list, and the phone is registered under that
        // contract at once.
        loginAs("free@example.com", "free1234");
        assertTrue(StubServer.requests().contains("POST http://127.0.0.1:" + StubServer.port()
                + "/devices {\"contract_code\":\"F-300100\"}"));
    }

    @Test
    public void phoneAlreadyOnTheAccountLogsInWithoutTyping() throws Exception {
        // The phone's id is put on the contract on the server before launch, so the app must find
        // itself registered at start and log in without the form.
        new AccountWeb(Utils.getDeviceId()).attachTo("C-100200");
        int before = StubServer.requests().size();
        host.launch();
        host.waitFor("the home screen", () -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).getCurrentFragment() instanceof HomeFragment, 20000);
        assertTrue(App.getInstance().isUserLoggedIn());
        // Only requests made after launch are checked, since the attach call above also went to
        // the server.
        List<String> app = StubServer.requests().subList(before, StubServer.requests().size());
        assertFalse(String.join("\n", app).contains("/login"));
    }

    @Test
    public void ageRuleAndBitrateCapFollowTheRegistrationHeldOrKept() {
        host.launch();
        host.waitFor("the registration", () -> App.getInstance().registerResponse != null, 10000);
        App app = App.getInstance();
        // With the lock off, the age rule allows even 18.
        assertTrue(app.isAgeRestrictionAllowed(18));
        app.setAgeRestrictionLocked(true);
        // The server's filter is 18: from 18 up is locked.
        assertFalse(app.isAgeRestrictionAllowed(18));
        assertTrue(app.isAgeRestrictionAllowed(15));
        // Clearing the registration response must keep the lock and the limit, as the two checks
        // after it show.
        app.invalidateRegisterResponse();
        assertNull(app.registerResponse);
        assertFalse(app.isAgeRestrictionAllowed(18));
        assertTrue(app.isAgeRestrictionAllowed(15));
        // The bitrate cap of 3000000 is still given after the response was cleared.
        assertEquals(3000000, Utils.getVideoMaxBitrate());
        app.invalidateRegisterResponse();
        try {
            // After the response has been cleared, setting null must throw IllegalStateException;
            // fail() is reached only if it does not.
            app.setRegisterResponse(null);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
