/*
 * Application singleton holding shared services and session state: Gson instances, an HTTP client,
 * the latest register response and small persisted flags. On entering the foreground it measures
 * how far the device clock is from the server's by reading the Date header of a HEAD request,
 * retrying until one arrives; entering the background stops that. Register responses move between
 * registerResponse and cachedRegisterResponse. isAgeRestrictionAllowed reads them and falls back
 * to the filter saved in preferences.
 */
package cz.eldelor;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.hawk.Hawk;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import cz.eldelor.model.rest.response.POSTRegister;
import cz.mibebex.application.Application;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class App extends Application {

    /**
     * Set in onCreate; null before the application is created.
     */
    private static App instance;
    public String sessionToken;
    /**
     * Built lazily in onPostExecute, which runs on the main thread, so the shared format is never
     * used concurrently.
     */
    private SimpleDateFormat serverDateFormat = null;
    /** Difference between the device time and the server time in milliseconds. Device = Server + ServerTimeShift */
    public long serverTimeShift = 0;
    /** fetches the server time */
    private TimeSyncHandler timeSyncHandler;

    public static App getInstance() {
        return instance;
    }

    public Gson gson;
    public Gson gsonSerializeNulls;

    /** latest register response, null after invalidateRegisterResponse() */
    public POSTRegister registerResponse;
    /** register response kept by invalidateRegisterResponse() */
    public POSTRegister cachedRegisterResponse;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Fabric.with(this, new Crashlytics());
        Crashlytics.setString("Build Type", "release");

        // Both serialize only fields marked @Expose; the second also writes null fields instead of
        // leaving them out.
        gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        gsonSerializeNulls = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .serializeNulls()
                .create();

        // The shared client follows redirects; the time-sync client below does not.
        httpClient = new OkHttpClient();
        httpClient.setFollowRedirects(true);

        // Created on the main thread, so its messages are handled on the main looper.
        timeSyncHandler = new TimeSyncHandler();

        // Storage is encrypted with Conceal; where Conceal cannot start, Hawk falls back to
        // NoEncryption (Base64).
        Hawk.init(this).build();
    }


    public OkHttpClient httpClient;

    /**
     * refresh server/device date diff
     */
    @Override
    public final void onEnterForeground() {
        // Message 100 starts a sync; handleMessage drops any queued duplicates first.
        timeSyncHandler.sendMessage(timeSyncHandler.obtainMessage(100));
    }

    @Override
    public final void onEnterBackground() {
        // Also cancels pending sync retries and the request in flight, so none run in the
        // background.
        timeSyncHandler.removeCallbacksAndMessages(null);
        if (timeSyncHandler.task != null) {
            timeSyncHandler.task.cancel(true);
        }
    }

    /**
     * Static, so it holds no reference to App; it reaches the app through getInstance.
     */
    private static class TimeSyncHandler extends Handler {

        private OkHttpClient client = new OkHttpClient();
        /** The sync request started last; a cancelled one neither retries nor sets the shift. */
        private AsyncTask<Void, Void, String> task;

        public TimeSyncHandler() {
            // With redirects off, a redirect response is returned as it is, and its own Date
            // header is read.
            client.setFollowSslRedirects(false);
            client.setFollowRedirects(false);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    // A sync already queued, such as a pending retry, is dropped in favour of this
                    // one.
                    removeMessages(100);

                    task = new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void[] params) {
                            return fetchServerDate();
                        }

                        @Override
                        protected void onPostExecute(String serverDateStr) {
                            // Null or empty means the request failed or had no Date header; that
                            // case retries 100 ms later, with no limit on attempts.
                            if (!TextUtils.isEmpty(serverDateStr)) {
                                App app = App.getInstance();
                                if (app.serverDateFormat == null) {
                                    // Locale.US, so English day and month names in the header
                                    // parse whatever the device locale.
                                    app.serverDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
                                }
                                try {
                                    Date serverDate = app.serverDateFormat.parse(serverDateStr);
                                    // Device minus server: device 1,000,005,000 ms and server
                                    // 1,000,000,000 ms give 5000, device ahead by 5 s; header
                                    // dates carry whole seconds, so the sub-second part and
                                    // request time land in the shift.
                                    app.serverTimeShift = System.currentTimeMillis() - serverDate.getTime();
                                } catch (ParseException e) {
                                    // An unparseable header resets the shift instead of keeping an
                                    // old one.
                                    app.serverTimeShift = 0;
                                }

                                String msg = String.format("New server time shift: %d ms", app.serverTimeShift);
                            } else {
                                // re-try
                                sendMessageDelayed(obtainMessage(100), 100);
                            }
                        }

                        // HEAD request to the server, returns its Date header
                        private String fetchServerDate() {
                            try {
                                Request.Builder request = new Request.Builder()
                                        .method("HEAD", null)
                                        .url(config.ApiConfig.TIME_URL);
                                // HEAD fetches headers only; header returns null when Date is
                                // absent.
                                return client.newCall(request.build()).execute().header("date");
                            } catch (Exception e) {
                                // Any failure becomes null, and so a retry.
                                return null;
                            }
                        }
                    };
                    task.execute();
                }
            }
        }
    }

    /**
     * A new response replaces the current one and clears the cached one.
     */
    public final void setRegisterResponse(POSTRegister response) {
        if (response == null) {
            throw new IllegalStateException("Use invalidatePostRegisterResponse() instead of passing in null.");
        }

        registerResponse = response;
        cachedRegisterResponse = null;

        SharedPreferences sharedPreferences = getSharedPreferences("cz.cuckoo", MODE_PRIVATE);
        // The filter is persisted so isAgeRestrictionAllowed still has a value when no response is held.
        sharedPreferences.edit().putInt("ageRestriction", response.agerestriction_filter).apply();
    }

    public final void invalidateRegisterResponse() {
        // The session key is dropped, but the rest is kept for age checks.
        if (registerResponse == null) return;
        // This clears session_key on the same object that becomes the cached response.
        registerResponse.session_key = null;
        cachedRegisterResponse = registerResponse;
        registerResponse = null;
    }


    public final void setLastChannel(long channelId, int agerestriction) {
        SharedPreferences sharedPreferences = getSharedPreferences("cz.cuckoo", MODE_PRIVATE);
        sharedPreferences.edit()
                .putLong("lastChannel", channelId)
                .putInt("lastChannelAgeRestriction", agerestriction)
                .apply();
    }

    public final long getLastChannel() {
        SharedPreferences sharedPreferences = getSharedPreferences("cz.cuckoo", MODE_PRIVATE);
        // -1 when no channel was saved.
        return sharedPreferences.getLong("lastChannel", -1L);
    }

    public final void setUserLoggedIn(boolean loggedIn) {
        SharedPreferences sharedPreferences = getSharedPreferences("cz.cuckoo", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("userLoggedIn", loggedIn).apply();
    }

    public final boolean isUserLoggedIn() {
        SharedPreferences sharedPreferences = getSharedPreferences("cz.cuckoo", MODE_PRIVATE);
        return sharedPreferences.getBoolean("userLoggedIn", false);
    }

    public final void setAgeRestrictionLocked(boolean locked) {
        SharedPreferences sharedPreferences = getSharedPreferences("cz.cuckoo", MODE_PRIVATE);
        // commit writes synchronously, unlike apply in the other setters.
        sharedPreferences.edit().putBoolean("KEY_AGE_RESTRICTION_LOCKED", locked).commit();
    }

    public final boolean isAgeRestrictionLocked() {
        SharedPreferences sharedPreferences = getSharedPreferences("cz.cuckoo", MODE_PRIVATE);
        return sharedPreferences.getBoolean("KEY_AGE_RESTRICTION_LOCKED", false);
    }

    /**
     * Content is allowed unless the lock is on and the filter is at most the content's
     * restriction, e.g. filter 15 blocks 15 and 18 but allows 12. The filter comes from the
     * current response, then the cached one, then the saved value, whose default 0 blocks every
     * non-negative restriction.
     */
    public final boolean isAgeRestrictionAllowed(int ageRestriction) {
        boolean allowed = true;
        if (isAgeRestrictionLocked()) {
            POSTRegister response = registerResponse;
            if (response == null) {
                response = cachedRegisterResponse;
            }
            // no response (e.g. no net), the value is taken from prefs
            int ageRestrictionFilter = response != null
                    ? response.agerestriction_filter
                    : getSharedPreferences("cz.cuckoo", MODE_PRIVATE).getInt("ageRestriction", 0);
            if (ageRestrictionFilter <= ageRestriction) {
                allowed = false;
            }
        }
        return allowed;
    }


}
