package cz.eldelor;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cz.eldelor.activity.MainActivity;

/**
 * The start example (README): starts the app from its launcher under Robolectric, against the
 * replacement server when it runs, prints what the screen shows and saves a PNG of it.
 * -Dstart.fragment=cz.eldelor.fragment.X hands a fragment to MainActivity as its "fragmentRequest".
 * The screen is a landscape tablet's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().launch();
        host.settle(Long.getLong("start.wait", 3000L));
        String fragment = System.getProperty("start.fragment", "");
        if (!fragment.isEmpty() && host.current() instanceof MainActivity) {
            host.deliver(new Intent(host.current(), MainActivity.class).putExtra("fragmentRequest", fragment));
            host.settle(Long.getLong("start.wait", 3000L));
        }
        System.out.println("---- screen ----\n" + host.screenText() + "----------------");
        String png = System.getProperty("start.png", "target/screen.png");
        host.savePng(png);
        System.out.println("saved " + png);
    }
}
