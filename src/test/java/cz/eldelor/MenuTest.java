/*
 * Clicks each menu entry in turn and checks that the exact fragment class it names becomes the
 * current screen, also checking the shop's text.
 */
package cz.eldelor;

import org.junit.Test;

import cz.eldelor.activity.MainActivity;
import cz.eldelor.fragment.CinemaHomeFragment;
import cz.eldelor.fragment.HomeFragment;
import cz.eldelor.fragment.SettingsFragment;
import cz.eldelor.fragment.ShopFragment;
import cz.eldelor.fragment.TvHomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MenuTest extends AppTestBase {

    @Test
    public void eachMenuItemOpensItsScreen() {
        loginAsNewUser();
        MainActivity main = (MainActivity) host.current();
        String[] items = {"TV", "Cinema", "Shop", "Settings", "Home"};
        Class<?>[] screens = {TvHomeFragment.class, CinemaHomeFragment.class, ShopFragment.class, SettingsFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            // The title is looked up inside the menu drawer only, because the same text, such as
            // "Home", can appear on the screen too; items and screens are paired by index.
            click(viewWithText(main.findViewById(R.id.fragment_menu_drawer), items[i]));
            assertEquals(screens[i], main.getCurrentFragment().getClass());
            if (screens[i] == ShopFragment.class) {
                assertNotNull(viewWithText(main.getString(R.string.shop_text)));
            }
        }
    }
}
