/*
 * Drives Settings - Devices against the stub server. Tests add devices with otherPhone, open the
 * list with openDevices and move through it with text, click and dialogView. They then check the
 * toasts the app shows and the requests the stub server logged. The rules checked are these: each
 * licence switch is sent; an empty device name is refused on the device itself; a name the server
 * refuses shows the server's message; deleting a device sends a DELETE; and a licence beyond the
 * contract's number is refused with the switch left off.
 */
package cz.eldelor;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.eldelor.util.Utils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Settings - Devices: the list, a device's detail (name, OTT licence, delete) and their rules. */
public class DevicesTest extends DevicesTestBase {

    @Test
    public void devicesListsTheAccountsDevicesWithThisPhoneMarked() {
        openDevices();
        // This phone's row shows the id from Utils.getDeviceId and is marked "(this device)".
        for (String shown : new String[]{"Living room box", "STB-0001", "Bedroom TV", "TV-0002", Utils.getDeviceId(),
                "Access to TV: no (this device)"}) {
            assertNotNull(shown, text(shown));
        }
        // Splitting on the phrase gives one more part than it has occurrences: "a Access to TV b"
        // gives two parts, so one.
        assertEquals(1, host.screenText().split("Access to TV").length - 1);
    }

    @Test
    public void deviceDetailRenamesSwitchesTheLicenceAndDeletes() throws Exception {
        otherPhone("anna-0003", "Anna's phone", "C-100200", false);
        openDevices();
        click(text("Access to TV: no (this device)"));
        // The detail is reached once "Delete device" has gone and the "Access on this device"
        // label shows.
        host.waitFor("the detail", () -> text("Delete device") == null && text("Access on this device") != null, 10000);
        click(host.current().findViewById(R.id.alias));
        ((EditText) dialogView(R.id.dialog_fragment_change_alias_edittext_alias)).setText("My phone");
        click(dialogView(R.id.dialog_fragment_alert_button_ok));
        host.waitFor("the new name", () -> text("My phone") != null && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // on, off and on again: each switch is sent
        for (int i = 0; i < 3; i++) {
            click(host.current().findViewById(R.id.license_toggle));
            host.waitFor("the licence saved", () -> host.current().findViewById(R.id.license_toggle).isClickable(), 10000);
        }
        assertTrue(StubServer.requests().toString().contains("{\"ott_license\":false}"));
        host.pressBack();
        host.waitFor("the reloaded list", () -> text("My phone") != null && text("Access to TV: yes (this device)") != null, 10000);
        click(text("Anna's phone"));
        click(host.current().findViewById(R.id.delete_device));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        host.waitFor("the list without the deleted phone", () -> text("My phone") != null && text("Anna's phone") == null, 10000);
        // The delete reaches the server as a DELETE to /devices/.
        assertTrue(StubServer.requests().toString().contains("DELETE http://127.0.0.1:" + StubServer.port() + "/devices/"));
    }

    @Test
    public void aliasEmptyOrRefusedShowsItsErrorAndACorrectedOneIsSent() {
        openDevices();
        click(text("Access to TV: no (this device)"));
        host.waitFor("the detail", () -> text("Access on this device") != null, 10000);
        click(host.current().findViewById(R.id.alias));
        EditText alias = (EditText) dialogView(R.id.dialog_fragment_change_alias_edittext_alias);
        // A name of spaces only is refused by the app with a toast.
        alias.setText("  ");
        click(dialogView(R.id.dialog_fragment_alert_button_ok));
        assertEquals("The device name cannot be empty.", ShadowToast.getTextOfLatestToast());
        // The server refuses a name that differs only in case from another device's name; the
        // toast shows the server's message.
        alias.setText("living room box");
        click(dialogView(R.id.dialog_fragment_alert_button_ok));
        host.waitFor("the refusal", () -> "Another device of contract Home is called Living room box".equals(ShadowToast.getTextOfLatestToast()), 10000);
        alias.setText("Kitchen phone");
        click(dialogView(R.id.dialog_fragment_alert_button_ok));
        host.waitFor("the new name", () -> text("Kitchen phone") != null && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // The accepted name is sent as a JSON body with an alias field.
        assertTrue(StubServer.requests().toString().contains("{\"alias\":\"Kitchen phone\"}"));
    }

    @Test
    public void licenceRefusedPastTheContractsNumberShowsTheDetail() throws Exception {
        otherPhone("anna-0003", "Anna's phone", "C-100200", true);
        otherPhone("petr-0004", "Petr's phone", "C-100200", true);
        openDevices();
        RecyclerView list = (RecyclerView) host.current().findViewById(R.id.recycler_view);
        // With two more phones added, this phone's row can lie below the visible part, so the list
        // is scrolled down one height.
        list.scrollBy(0, list.getHeight());
        host.waitFor("this phone's row", () -> text("Access to TV: no (this device)") != null, 5000);
        click(text("Access to TV: no (this device)"));
        host.waitFor("the detail", () -> text("Access on this device") != null, 10000);
        SwitchCompat licence = (SwitchCompat) host.current().findViewById(R.id.license_toggle);
        click(licence);
        // Both of the contract's licences are taken by the added phones; the server's refusal
        // appears as a toast and the switch must stay off.
        host.waitFor("the refusal", () -> "All 2 OTT licences of contract Home are in use".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(licence.isChecked());
    }

}
