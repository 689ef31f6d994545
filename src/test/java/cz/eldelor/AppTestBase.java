package cz.eldelor;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import cz.eldelor.activity.LoginActivity;
import cz.eldelor.activity.MainActivity;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.HomeFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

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

    /**
     * The app's background work ends with its test, as with its process: a loader or EPG update
     * still running would hold the pools' threads while the next test's wait behind them, and a
     * query it made after Robolectric reset the content resolver would create the next test's
     * provider with no context.
     */
    @After
    public void closeApp() throws Exception {
        host.close();
        Field loaderPool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        awaitIdle((ThreadPoolExecutor) loaderPool.get(null));
        awaitIdle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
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

    /**
     * Opens a screen with the server down, waits for its error view, then starts the server again
     * and taps Retry.
     */
    protected void openOfflineThenRetry(Runnable open) throws Exception {
        StubServer.stop();
        open.run();
        host.waitFor("the error view", () -> host.current().findViewById(R.id.retryButton) != null
                && host.current().findViewById(R.id.retryButton).isShown(), 10000);
        StubServer.start(Integer.getInteger("stub.port", StubServer.DEFAULT_PORT));
        click(host.current().findViewById(R.id.retryButton));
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

    /** The fragment the current screen shows, or null. */
    protected Fragment fragment() {
        return host.current() instanceof BaseActivity ? ((BaseActivity) host.current()).getCurrentFragment() : null;
    }

    /** A shown view of the latest dialog with exactly this text, or null. */
    protected static View dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : viewWithText(dialog.getWindow().getDecorView(), text);
    }

    /** Taps the row or button with this text in the dialog shown last. */
    protected void tapInDialog(final String text) {
        host.waitFor("a dialog with " + text, () -> dialogText(text) != null, 10000);
        tap(dialogText(text));
    }

    /** Taps a list's row holding this view, or else the nearest clickable view holding it. */
    protected void tap(View view) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            host.settle(200);
        } else {
            click(view);
        }
    }

    /** A call to the replacement server with this session key, as another client or a test's setup makes it; gives the answer. */
    protected static String call(String key, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.port() + path).openConnection(Proxy.NO_PROXY);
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
}
