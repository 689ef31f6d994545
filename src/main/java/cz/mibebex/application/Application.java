package cz.mibebex.application;

import android.os.Handler;
import android.os.Message;

/**
 * Basic android application implementation that enables simple handling of background to foreground transitions.
 */
public abstract class Application extends android.app.Application {

    private static Application instance;
    /**
     * Null until onCreate, so both static hooks do nothing before then.
     */
    protected static EventExtender eventExtender = null;

    protected static Thread mainThread = null;
    protected static Handler mainHandler = null;

    public abstract void onEnterForeground();

    public abstract void onEnterBackground();

    public void onCreate() {
        super.onCreate();
        instance = this;
        eventExtender = new EventExtender();
        mainThread = Thread.currentThread();
        mainHandler = new Handler();
    }

    private class EventExtender extends Handler {
        /**
         * A positive value means background has been reported: 3 at start, 1 or 2 afterwards. 0
         * means a delayed check is pending.
         */
        int idleCount = 3;

        @Override
        public void handleMessage(Message message) {
            // A call to activityStarted during the delay leaves -1, so no background event fires.
            if (idleCount == 0) {
                idleCount = 2;
                instance.onEnterBackground();
            }
            removeMessages(10);
        }
    }

    /**
     * Example: starting from 3, the first call reports foreground and leaves -1. A later
     * activityStopped then brings it to 0 and schedules the check.
     */
    public static void activityStarted() {
        if (eventExtender != null) {
            if (eventExtender.idleCount > 0) {
                new StringBuilder("Application resumed. State = ").append(eventExtender.idleCount);
                instance.onEnterForeground();
                eventExtender.idleCount = 0;
            }
            eventExtender.idleCount--;
        }
    }

    public static void activityStopped(boolean isBackground) {
        if (eventExtender != null) {
            eventExtender.idleCount++;
            // Reached only when the calls balance out. With isBackground true, the transition is
            // reported at once instead of after the delay.
            if (eventExtender.idleCount == 0) {
                if (isBackground) {
                    eventExtender.idleCount = 1;
                    instance.onEnterBackground();
                } else {
                    // give the next activity a second before reporting the background transition
                    eventExtender.sendEmptyMessageDelayed(10, 1000L);
                }
            }
        }
    }
}
