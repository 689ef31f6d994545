/*
 * A test of the parental password that a restricted channel asks for when playing on this phone.
 * After login and granting the phone access, the test plays the restricted channel, types a wrong
 * password, then the right one. The server does the check, so the refusal toast and then the play
 * request for the channel show the result, and the log must also hold the wrong password's
 * request.
 */
package cz.eldelor;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cz.eldelor.activity.LiveVideoActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/** The parental password an age-restricted channel asks for on this phone, checked by the server. */
public class PasswordTest extends DevicesTestBase {

    @Test
    public void restrictedChannelPlaysAfterTheRightPasswordAndRefusesAWrongOne() {
        loginAsNewUser();
        grantThisPhoneAccess();
        openGuide();
        // text() looks in the guide that openGuide opened.
        click(text("Restricted"));
        host.waitFor("the programme", () -> host.current().findViewById(R.id.play_button) != null
                && host.current().findViewById(R.id.play_button).isShown(), 10000);
        click(host.current().findViewById(R.id.play_button));
        host.waitFor("the choice", () -> dialogText("This device") != null, 10000);
        chooseInDialog(R.id.dialog_choose_device_list, "This device");
        host.waitFor("the password dialog", () -> host.current() instanceof LiveVideoActivity
                && dialogView(R.id.dialog_fragment_enter_password_editPassword) != null, 10000);
        // A wrong password is refused by toast and the password dialog closes, so the button shown
        // on the player is tapped to open it again.
        enterPassword("0000");
        host.waitFor("the refusal", () -> "Incorrect password.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        click(host.current().findViewById(R.id.holder_btn_enter_password));
        enterPassword("1234");
        // Playback counts as started only when the password button is gone and the server has the
        // live play request for the channel.
        host.waitFor("the playback", () -> host.current().findViewById(R.id.holder_btn_enter_password) == null
                && String.join("\n", StubServer.requests()).contains("{\"type\":\"live\",\"ident\":\"latenight\"}"), 10000);
        assertTrue(String.join("\n", StubServer.requests()).contains("{\"password\":\"0000\"}"));
    }

    void enterPassword(String password) {
        // dialogView looks the field and the OK button up in the open dialog, not in the activity.
        EditText edit = (EditText) dialogView(R.id.dialog_fragment_enter_password_editPassword);
        edit.setText(password);
        click(dialogView(R.id.dialog_fragment_alert_button_ok));
    }
}
