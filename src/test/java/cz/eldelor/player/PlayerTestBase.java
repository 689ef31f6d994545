package cz.eldelor.player;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Pattern;

import cz.eldelor.App;
import cz.eldelor.AppTestBase;
import cz.eldelor.R;
import cz.eldelor.activity.base.VideoActivity;
import cz.eldelor.player.proxy.HlsProxyServer;
import stubserver.StubServer;

/** What the player tests do as a user: log in, switch this phone's licence on, tap texts, watch requests. */
public abstract class PlayerTestBase extends AppTestBase {

    /** The local proxy outlives its screens (as in the app's process): stopped, so no stream runs on into the next test. */
    @After
    public void stopProxy() {
        host.close();
        HlsProxyServer.getInstance().shutdown();
    }

    /** Logs in and switches this phone's OTT licence on: Settings, Devices, this phone, the switch. */
    protected void loginWithLicence() {
        loginAsNewUser();
        switchLicenceOn();
    }

    protected void switchLicenceOn() {
        tap("Settings");
        tap("Devices");
        tap("Access to TV: no (this device)");
        host.waitFor("the licence switch", () -> view(R.id.license_toggle) != null, 10000);
        click(R.id.license_toggle);
        host.waitFor("the licence", () -> App.getInstance().registerResponse.ott_play_license, 10000);
    }

    /** Taps the view showing the text (a dialog's first), or the row or clickable view holding it. */
    protected void tap(String text) {
        tapMatching(Pattern.quote(text));
    }

    /** Taps the view whose text matches the pattern, as tap does. */
    protected void tapMatching(String pattern) {
        host.waitFor("'" + pattern + "' on screen", () -> find(pattern) != null, 10000);
        View view = find(pattern);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        host.settle(300);
    }

    /** The shown view whose text matches the pattern, in the top dialog first. */
    protected View find(String pattern) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                View found = find(dialogs.get(i).getWindow().getDecorView(), pattern);
                if (found != null) {
                    return found;
                }
            }
        }
        return host.current() == null ? null : find(host.current().getWindow().getDecorView(), pattern);
    }

    protected static View find(View view, String pattern) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().matches(pattern)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), pattern);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected View view(int id) {
        return host.current().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
    }

    /** Taps TV, Watch and waits for the live stream; returns the mark before. */
    protected int watchLive() {
        tap("TV");
        int mark = mark();
        tap("Watch");
        waitForPlayback(mark);
        return mark;
    }

    /** Taps the button (matching, if any), chooses this device and waits for the stream; returns the mark before. */
    protected int playHere(String button) {
        int mark = mark();
        if (button != null) {
            tapMatching(button);
        }
        tap("This device");
        waitForPlayback(mark);
        return mark;
    }

    /** Waits until the video screen plays a stream asked for since the mark: a segment served, the decoder playing. */
    protected void waitForPlayback(int mark) {
        host.waitFor("playback", () -> host.current() instanceof VideoActivity && request(mark, ".ts") != null
                && view(R.id.btn_info).isEnabled() && !view(R.id.progress_bar).isShown(), 20000);
    }

    /** Drags the seek bar's thumb from where it is to the progress, as a finger would. */
    protected void drag(SeekBar bar, int progress) {
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax();
        float to = bar.getPaddingLeft() + width * progress / bar.getMax();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], i == 0 ? from : to, bar.getHeight() / 2f, 0));
        }
        host.settle(300);
    }

    /** Number of requests the server has seen, to look at the later ones with requestsSince. */
    protected static int mark() {
        return StubServer.requests().size();
    }

    protected static List<String> requestsSince(int mark) {
        List<String> all = StubServer.requests();
        return all.subList(mark, all.size());
    }

    /** Waits for a request (since the mark) containing the text and returns it. */
    protected String waitForRequest(int mark, String text) {
        host.waitFor("a request with " + text, () -> request(mark, text) != null, 20000);
        return request(mark, text);
    }

    /** The last request (since the mark) containing the text, or "". */
    protected static String last(int mark, String text) {
        String found = "";
        for (String request : requestsSince(mark)) {
            found = request.contains(text) ? request : found;
        }
        return found;
    }

    /** The number after name= (or name/) in the request, -1 without. */
    protected static long number(String request, String name) {
        java.util.regex.Matcher matcher = Pattern.compile(name + "[=/](\\d+)").matcher(request);
        return matcher.find() ? Long.parseLong(matcher.group(1)) : -1;
    }

    protected static String request(int mark, String text) {
        for (String request : requestsSince(mark)) {
            if (request.contains(text)) {
                return request;
            }
        }
        return null;
    }
}
