package cz.eldelor;

import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import cz.eldelor.activity.MainActivity;
import cz.eldelor.util.Utils;
import cz.eldelor.widget.DrawableTextView;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/** The steps the device, remote and channel-order tests share: login, finding and clicking what the screen shows. */
abstract class DevicesTestBase extends AppTestBase {

    void openDevices() {
        openSettings();
        click(text("Devices"));
        host.waitFor("the device list", () -> text("Living room box") != null, 15000);
    }

    void openSettings() {
        loginAsNewUser();
        click(host.current().findViewById(R.id.home_settings));
        host.waitFor("the settings", () -> text("Devices") != null, 10000);
    }

    /** Settings - Devices - this phone: switches its access to TV on. */
    void grantThisPhoneAccess() {
        click(host.current().findViewById(R.id.home_settings));
        host.waitFor("the settings", () -> text("Devices") != null, 10000);
        click(text("Devices"));
        host.waitFor("the device list", () -> text("Access to TV: no (this device)") != null, 15000);
        click(text("Access to TV: no (this device)"));
        host.waitFor("the detail", () -> text("Access on this device") != null, 10000);
        click(host.current().findViewById(R.id.license_toggle));
        host.waitFor("the licence saved", () -> host.current().findViewById(R.id.license_toggle).isClickable(), 10000);
    }

    /** Logs in as a new user would, joining the contract with this label. */
    void login(String contract) {
        host.launch();
        host.waitFor("the login form", () -> host.current().findViewById(R.id.email) instanceof EditText, 15000);
        host.settle(1500);
        ((EditText) host.current().findViewById(R.id.email)).setText("demo@example.com");
        ((EditText) host.current().findViewById(R.id.password)).setText("demo1234");
        click(host.current().findViewById(R.id.btn_login));
        host.waitFor("the contracts", () -> text(contract) != null, 15000);
        click(text(contract));
        host.waitFor("the main screen", () -> host.current() instanceof MainActivity, 15000);
    }

    /** Whether the last activity the host started is of this class. */
    boolean startedLast(Class<?> type) {
        ComponentName last = host.startedIntents.isEmpty() ? null
                : host.startedIntents.get(host.startedIntents.size() - 1).getComponent();
        return last != null && type.getName().equals(last.getClassName());
    }

    /** Another phone of the account, attached to a contract as the app would do it; returns its session key. */
    String otherPhone(String sn, String model, String contract, boolean licence) throws Exception {
        String key = session(sn, model);
        call(key, "POST", "/login", "{\"username\":\"demo@example.com\",\"password\":\"demo1234\"}");
        call(key, "POST", "/devices", "{\"contract_code\":\"" + contract + "\"}");
        if (licence) {
            String id = call(key, "GET", "/devices", null)
                    .replaceAll("(?s).*\"id\":(\\d+),[^}]*\"sn\":\"" + sn + "\".*", "$1");
            call(key, "POST", "/devices/" + id, "{\"ott_license\":true}");
        }
        return key;
    }

    /** A new session of the device with this serial, as its register gives it. */
    static String session(String sn, String model) throws Exception {
        return call(null, "POST", "/register", "sn=" + sn + "&model=" + URLEncoder.encode(model, "UTF-8"))
                .replaceAll("(?s).*\"session_key\":\"([0-9a-f]+)\".*", "$1");
    }

    /** The title of the programme the server says airs now on this channel. */
    static String airingNow(int channel) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        return call(session(Utils.getDeviceId(), "robolectric"), "GET", "/epg?channels=" + channel + "&start=" + now + "&end=" + (now + 1), null)
                .replaceAll("(?s).*?\"title\":\"([^\"]*)\".*", "$1");
    }

    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** A shown TextView with exactly this text, or null. */
    TextView text(String text) {
        return (TextView) viewWithText(text);
    }

    /** Chooses the entry with this text in the dialog's list. */
    void chooseInDialog(int listId, String text) {
        ListView list = (ListView) dialogView(listId);
        View item = dialogText(text);
        assertTrue(list.performItemClick(item, list.getPositionForView(item), 0));
        host.settle(300);
    }

    /** TV - TV guide; returns the programme airing now on the first channel shown. */
    TextView openGuide() {
        click(host.current().findViewById(R.id.home_tv));
        host.waitFor("the TV menu", () -> text("TV guide") != null, 10000);
        click(text("TV guide"));
        host.waitFor("the guide", () -> firstProgramme(host.current().getWindow().getDecorView()) != null, 30000);
        return firstProgramme(host.current().getWindow().getDecorView());
    }

    /** TV - TV guide - the programme airing now on the first channel; returns its title. */
    String openProgrammeNow() {
        TextView programme = openGuide();
        String title = programme.getText().toString();
        click(programme);
        host.waitFor("the programme", () -> host.current().findViewById(R.id.play_button) != null
                && host.current().findViewById(R.id.play_button).isShown(), 10000);
        return title;
    }

    static TextView firstProgramme(View view) {
        if (view instanceof DrawableTextView && view.isShown() && ((TextView) view).length() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstProgramme(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String log() {
        return String.join("\n", StubServer.requests());
    }
}
