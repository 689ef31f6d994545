package cz.eldelor;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import cz.eldelor.activity.LoginActivity;
import cz.eldelor.activity.MainActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.HomeFragment;
import stubserver.StubServer;

/**
 * Runs each test against the replacement server, started in-process on the port the pom gives
 * (stub.port) and reset to its seed data, with a fresh host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AppHost host;

    @Before
    public void startServer() throws Exception {
        StubServer.start(Integer.getInteger("stub.port", StubServer.DEFAULT_PORT));
        freshProcess();
        StubServer.reset();
        host = new AppHost();
    }

    /**
     * Each test starts the app as a new process would. Robolectric keeps one class loader for all
     * tests, so the app's static state of an earlier test is dropped here: an EPG update it left
     * pending would keep every later query waiting for it, its images would come from memory.
     */
    private static void freshProcess() throws Exception {
        // nor its background work: its loaders and EPG update would hold the pool's threads while
        // this test's wait behind them
        Field loaderPool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        awaitIdle((ThreadPoolExecutor) loaderPool.get(null));
        awaitIdle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
        Field pending = EpgContentProvider.class.getDeclaredField("pendingUris");
        pending.setAccessible(true);
        ((Set<?>) pending.get(null)).clear();
        EpgContentProvider.resetDiskFull();
        // nor are an earlier test's images in Picasso's memory cache
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
    }

    private static void awaitIdle(ThreadPoolExecutor pool) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @After
    public void closeApp() {
        host.close();
    }

    /**
     * Starts the app and logs in as a new user would: demo@example.com / demo1234, the "Home"
     * contract if a list is shown; returns once MainActivity shows HomeFragment.
     */
    protected void loginAsNewUser() {
        loginAs("demo@example.com", "demo1234");
    }

    /** The same steps for another account of the server's data. */
    protected void loginAs(String email, String password) {
        host.launch();
        host.waitFor("the login form", () -> host.current() instanceof LoginActivity
                && host.current().findViewById(R.id.email) != null, 10000);
        // a person takes a while to type: what the app started meanwhile has answered
        host.settle(1500);
        ((EditText) host.current().findViewById(R.id.email)).setText(email);
        ((EditText) host.current().findViewById(R.id.password)).setText(password);
        host.current().findViewById(R.id.btn_login).performClick();
        host.waitFor("the contract list or the main screen", () -> viewWithText("Home") != null
                || host.current() instanceof MainActivity, 20000);
        if (host.current() instanceof LoginActivity) {
            host.settle(500);
            click(viewWithText("Home"));
        }
        host.waitFor("the home screen", () -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).getCurrentFragment() instanceof HomeFragment, 20000);
    }

    /** The first shown view of the current screen with this text, or null. */
    protected View viewWithText(String text) {
        return host.current() == null ? null : viewWithText(host.current().getWindow().getDecorView(), text);
    }

    /** The first shown view under root with this text, or null. */
    protected static View viewWithText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest clickable view holding it (a list row, say). */
    protected void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.settle(200);
    }
}
