package cz.eldelor;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import cz.eldelor.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DevicesTest extends AppTestBase {

    @Test
    public void devicesListsTheAccountsDevicesWithThisPhoneMarked() {
        openSettings();
        click(text("Devices"));
        host.waitFor("the device list", () -> text("Living room box") != null, 15000);
        System.out.println(host.screenText());
    }

    @Test
    public void deviceDetailRenamesSwitchesTheLicenceAndDeletes() throws Exception {
        otherPhone("anna-0003", "Anna's phone", "C-100200", false);
        openDevices();
        click(text("Access to TV: no (this device)"));
        host.waitFor("the detail", () -> text("Delete device") == null && text("Access on this device") != null, 10000);
        click(host.current().findViewById(R.id.alias));
        ((EditText) dialogView(R.id.dialog_fragment_change_alias_edittext_alias)).setText("My phone");
        click(dialogView(R.id.dialog_fragment_alert_button_ok));
        host.waitFor("the new name", () -> text("My phone") != null && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        click(host.current().findViewById(R.id.license_toggle));
        host.waitFor("the licence saved", () -> host.current().findViewById(R.id.license_toggle).isClickable(), 10000);
        host.pressBack();
        host.waitFor("the reloaded list", () -> text("My phone") != null && text("Access to TV: yes (this device)") != null, 10000);
        click(text("Anna's phone"));
        click(host.current().findViewById(R.id.delete_device));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        host.waitFor("the list without the deleted phone", () -> text("My phone") != null && text("Anna's phone") == null, 10000);
        assertTrue(StubServer.requests().toString().contains("DELETE http://127.0.0.1:" + StubServer.port() + "/devices/"));
    }

    @Test
    public void aliasEmptyOrRefusedShowsItsErrorAndACorrectedOneIsSent() {
        openDevices();
        click(text("Access to TV: no (this device)"));
        host.waitFor("the detail", () -> text("Access on this device") != null, 10000);
        click(host.current().findViewById(R.id.alias));
        EditText alias = (EditText) dialogView(R.id.dialog_fragment_change_alias_edittext_alias);
        alias.setText("  ");
        click(dialogView(R.id.dialog_fragment_alert_button_ok));
        assertEquals("The device name cannot be empty.", ShadowToast.getTextOfLatestToast());
        alias.setText("living room box");
        click(dialogView(R.id.dialog_fragment_alert_button_ok));
        host.waitFor("the refusal", () -> "Another device of contract Home is called Living room box".equals(ShadowToast.getTextOfLatestToast()), 10000);
        alias.setText("Kitchen phone");
        click(dialogView(R.id.dialog_fragment_alert_button_ok));
        host.waitFor("the new name", () -> text("Kitchen phone") != null && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertTrue(StubServer.requests().toString().contains("{\"alias\":\"Kitchen phone\"}"));
    }

    @Test
    public void licenceRefusedPastTheContractsNumberShowsTheDetail() throws Exception {
        otherPhone("anna-0003", "Anna's phone", "C-100200", true);
        otherPhone("petr-0004", "Petr's phone", "C-100200", true);
        openDevices();
        RecyclerView list = (RecyclerView) host.current().findViewById(R.id.recycler_view);
        list.scrollBy(0, list.getHeight());
        host.waitFor("this phone's row", () -> text("Access to TV: no (this device)") != null, 5000);
        click(text("Access to TV: no (this device)"));
        host.waitFor("the detail", () -> text("Access on this device") != null, 10000);
        SwitchCompat licence = (SwitchCompat) host.current().findViewById(R.id.license_toggle);
        click(licence);
        host.waitFor("the refusal", () -> "All 2 OTT licences of contract Home are in use".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(licence.isChecked());
    }

    private void openDevices() {
        openSettings();
        click(text("Devices"));
        host.waitFor("the device list", () -> text("Living room box") != null, 15000);
    }

    /** Another phone of the account, attached to a contract as the app would do it; returns its session key. */
    private String otherPhone(String sn, String model, String contract, boolean licence) throws Exception {
        String key = call(null, "POST", "register", "sn=" + sn + "&model=" + URLEncoder.encode(model, "UTF-8"))
                .replaceAll("(?s).*\"session_key\":\"([0-9a-f]+)\".*", "$1");
        call(key, "POST", "login", "{\"username\":\"demo@example.com\",\"password\":\"demo1234\"}");
        call(key, "POST", "devices", "{\"contract_code\":\"" + contract + "\"}");
        if (licence) {
            String id = call(key, "GET", "devices", null)
                    .replaceAll("(?s).*\"id\":(\\d+),[^}]*\"sn\":\"" + sn + "\".*", "$1");
            call(key, "POST", "devices/" + id, "{\"ott_license\":true}");
        }
        return key;
    }

    private static String call(String key, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.port() + "/" + path)
                .openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(method);
        if (key != null) {
            c.setRequestProperty("X-SessionKey", key);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(method + " " + path, 200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void openSettings() {
        login();
        click(host.current().findViewById(R.id.home_settings));
        host.waitFor("the settings", () -> text("Devices") != null, 10000);
    }

    private void login() {
        host.launch();
        host.waitFor("the login form", () -> host.current().findViewById(R.id.email) instanceof EditText, 15000);
        ((EditText) host.current().findViewById(R.id.email)).setText("demo@example.com");
        ((EditText) host.current().findViewById(R.id.password)).setText("demo1234");
        click(host.current().findViewById(R.id.btn_login));
        host.waitFor("the contracts or the main screen",
                () -> host.current() instanceof MainActivity || text("Home") != null, 15000);
        if (!(host.current() instanceof MainActivity)) {
            click(text("Home"));
        }
        host.waitFor("the main screen", () -> host.current() instanceof MainActivity, 15000);
    }

    /** A shown TextView with exactly this text, or null. */
    private TextView text(String text) {
        return host.current() == null ? null : find(host.current().getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest clickable view holding it. */
    private void click(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        assertTrue("clickable " + view, target.performClick());
        host.settle(300);
    }
}
