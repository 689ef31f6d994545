/*
 * Walks the settings grid, checking that each entry opens its fragment in MainActivity and that
 * Back returns to the grid. It then checks the mobile settings screen: the shown IP, version and
 * device id, the video quality stored in Hawk with the bitrate cap it sets, and the mobile data
 * watcher toggle. chooseQuality picks a quality through its dialog's list and confirms it.
 */
package cz.eldelor;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.NetworkInterface;

import cz.eldelor.activity.MainActivity;
import cz.eldelor.fragment.ChannelOrderFragment;
import cz.eldelor.fragment.DevicesFragment;
import cz.eldelor.fragment.MobileFragment;
import cz.eldelor.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsGridOpensItsScreensAndMobileSettingsKeepTheChoices() throws Exception {
        loginAsNewUser();
        MainActivity main = (MainActivity) host.current();
        click(viewWithText("Settings"));
        click(viewWithText("Channel order"));
        assertTrue(main.getCurrentFragment() instanceof ChannelOrderFragment);
        host.pressBack();
        click(viewWithText("Devices"));
        assertTrue(main.getCurrentFragment() instanceof DevicesFragment);
        host.pressBack();
        click(viewWithText("Mobile and tablets"));
        assertTrue(main.getCurrentFragment() instanceof MobileFragment);
        String ip = ((TextView) main.findViewById(R.id.ip)).getText().toString();
        assertFalse(ip.isEmpty());
        // the address one of the phone's interfaces holds
        assertNotNull(ip, NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));
        assertEquals("1.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
        assertEquals(Utils.getDeviceId(), ((TextView) main.findViewById(R.id.sn)).getText().toString());

        chooseQuality("Low");
        assertEquals("Low", ((TextView) main.findViewById(R.id.quality)).getText().toString());
        // Low is stored as index 2 under "video_quality" and caps the bitrate at 1500000 bits per
        // second.
        assertEquals(2, (int) Hawk.get("video_quality", 0));
        assertEquals(1500000, Utils.getVideoMaxBitrate());
        chooseQuality("High");
        // High is 5 Mbit/s; the account's register answer caps it at 3 Mbit/s.
        assertEquals(3000000, Utils.getVideoMaxBitrate());

        click(main.findViewById(R.id.data_watcher));
        // One click on the watcher stores true under "mobile_data_watcher".
        assertTrue(Hawk.get("mobile_data_watcher", false));
    }

    /**
     * Opens the quality menu, clicks the row holding the name, then confirms the dialog with its
     * positive button.
     */
    private void chooseQuality(String name) {
        click(host.current().findViewById(R.id.quality_menu));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Lets the dialog lay out its rows before they are searched.
        host.settle(100);
        ListView list = dialog.getListView();
        View row = viewWithText(dialog.getWindow().getDecorView(), name);
        // performItemClick needs the row that is a direct child of the list, so that
        // getPositionForView can give its position.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        host.settle(100);
    }
}
