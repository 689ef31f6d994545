/*
 * Runs one REST call on a loader background thread, first making sure a usable session key is
 * stored, and turns failures into three error flags with a null result. loadInBackground, under
 * the App instance's lock, registers through POSTRegisterLoader when needed, builds a Retrofit
 * adapter whose interceptor adds the session key header and calls the subclass's callApi. Failures
 * go through handleAPIError, which may rerun the whole load after a 403 or as a retry. onReset
 * clears flags, cache and counters before each new load.
 */
package cz.eldelor.loader.base;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.google.gson.Gson;

import config.ApiConfig;

import cz.eldelor.App;
import cz.eldelor.loader.POSTRegisterLoader;
import cz.eldelor.model.rest.response.POSTRegister;
import cz.eldelor.rest.CuckooRestIface;
import cz.eldelor.util.RetrofitOkClient;
import cz.eldelor.util.Utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.RejectedExecutionException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public abstract class BaseCuckooRestLoader<D> extends AsyncTaskLoader<D> {
    public boolean authorizationError, unknownError;
    protected boolean networkError;
    public abstract D callApi(CuckooRestIface cuckooRestIface);
    /**
     * Taken from the first type argument of the direct generic superclass, so a subclass must
     * extend this class with a concrete type; a Void argument makes the load drop callApi's
     * result.
     */
    protected final Type genericType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    /**
     * authRetry and retryCount bound the reruns of one load: one after a 403, up to three after
     * other failures.
     */
    protected boolean authRetry;
    protected int retryCount;
    /**
     * Each retry waits retryCount seconds first, so 1000, 2000 and 3000 ms, 6 s in all before the
     * unknown error.
     */
    protected static final int MAX_RETRY_COUNT = 3;
    private static final int DEFAULT_RETRY_DELAY = 1000;
    protected D cachedData;
    protected boolean loading;
    /** Whether the running load's result has arrived; until then its error flags are still being set. */
    protected boolean finished;
    /** Whether the user was logged in when the last request was sent. */
    public boolean sentLoggedIn;
    protected final boolean sessionKeyRequired;
    protected final boolean registrationRequired;

    public BaseCuckooRestLoader(Context context, boolean sessionKeyRequired, boolean registrationRequired) {
        super(context);
        this.sessionKeyRequired = sessionKeyRequired;
        this.registrationRequired = registrationRequired;
        onReset();
    }

    // ERROR HANDLING
    public boolean isError() {
        return authorizationError || unknownError || networkError;
    }

    public void clearErrors() {
        authorizationError = unknownError = networkError = false;
    }

    public void copyErrors(BaseCuckooRestLoader loader) {
        authorizationError = loader.isAuthorizationError();
        unknownError = loader.isUnknownError();
        networkError = loader.isNetworkError();
    }

    /**
     * Resets, then runs the load on the calling thread and caches the result; requestSessionKey
     * uses it to register inside the caller's own load.
     */
    public D loadInForeground() {
        onReset();
        cachedData = loadInBackground();
        return cachedData;
    }

    /**
     * Registers synchronously and reports whether a session key came back; the register loader
     * stores its reply in App itself. Its errors are copied here; a state other than OK or OK_FREE
     * is an authorization error when registration is required, and an empty key or null reply an
     * unknown error.
     */
    private boolean requestSessionKey() {
        BaseCuckooRestLoader loader = new POSTRegisterLoader(getContext());
        POSTRegister response = (POSTRegister) loader.loadInForeground();

        if (loader.isError()) {
            copyErrors(loader);
            return false;
        }
        else if (response != null) {
            if (registrationRequired && (response.state == null || response.state != POSTRegister.State.OK && response.state != POSTRegister.State.OK_FREE)) {
                makeAuthorizationError();
                return false;
            }
            if (!TextUtils.isEmpty(response.session_key))
                return true;
            else {
                makeUnknownError();
                return false;
            }
        }
        else makeUnknownError();
        return false;
    }

    protected void onIntercept(RequestInterceptor.RequestFacade request) {
        if (sessionKeyRequired || registrationRequired) {
            App app = App.getInstance();
            POSTRegister registerResponse = app.registerResponse;

            if (registerResponse != null)
                request.addHeader("X-SessionKey", registerResponse.session_key);
        }
    }


    /**
     * Null or a response-less failure is an unknown error, a network failure a network error. The
     * first 403 of a load drops App's registration and reruns the load, which registers again; a
     * second 403 is an authorization error. Other statuses go to handleCustomAPIError.
     */
    private D handleAPIError(RetrofitError error) {
        if (error == null)
            return makeUnknownError();
        else if (error.isNetworkError())
            return makeNetworkError();
        else {
            Response response = error.getResponse();
            if (response == null)
                return makeUnknownError();
            switch (response.getStatus()) {
                case 403:
                    if (!authRetry) {
                        authRetry = true;
                        App.getInstance().invalidateRegisterResponse();
                        return loadInBackground();
                    }
                    else return makeAuthorizationError();
                default:
                    return handleCustomAPIError(error);
            }
        }
    }

    public D handleCustomAPIError(RetrofitError error) {
        return makeRetry();
    }

    private D makeUnknownError() {
        // without connectivity the failure is reported as a network error
        if (Utils.isNetworkAvailable()) {
            unknownError = true;
            return null;
        }
        else return makeNetworkError();
    }

    private D makeNetworkError() {
        networkError = true;
        return null;
    }

    private D makeAuthorizationError() {
        authorizationError = true;
        return null;
    }

    /**
     * Reruns loadInBackground recursively, so the last attempt's result and flags become this
     * load's. Example: the fourth failing call finds retryCount at 3 and reports an unknown error;
     * an interrupted sleep does too.
     */
    protected D makeRetry() {
        try {
            if (retryCount < MAX_RETRY_COUNT) {
                retryCount++;
                Thread.sleep(retryCount * DEFAULT_RETRY_DELAY);
                return loadInBackground();
            }
            else return makeUnknownError();
        }
        catch (Exception e) {
            return makeUnknownError();
        }
    }

    public Gson getGson() {
        return App.getInstance().gson;
    }

    /**
     * Marks the load finished even when nothing is delivered because the loader is reset or
     * stopped; delivered data is cached for later starts.
     */
    @Override
    public void deliverResult(D data) {
        finished = true;
        if (isReset() || !isStarted())
            return;
        super.deliverResult(data);
        cachedData = data;
    }

    @Override
    protected void onStartLoading() {
        // Cached data or the error state of a finished load is delivered at once. A new load starts
        // unless one has finished: a start must not send a finished request again, forceLoad does.
        if (cachedData != null || finished && isError())
            deliverResult(cachedData);
        if (!finished)
            forceLoad();
    }

    @Override
    public synchronized void forceLoad() {
        // A load still running is not delivered early: its error flags may be set before its
        // result, which would then be lost.
        if (cachedData != null || finished && isError())
            deliverResult(cachedData);
        // A running load is not restarted, a finished one is. Starting one first clears the cache
        // and errors.
        if (!loading || finished) {
            onReset();
            super.forceLoad();
            loading = true;
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        clearErrors();
        cachedData = null;
        retryCount = 0;
        authRetry = false;
        loading = false;
        finished = false;
    }

    /**
     * If the executor refuses the task, the load finishes at once with a null result and an
     * unknown or network error instead of throwing.
     */
    @Override
    protected void onForceLoad() {
        try {
            super.onForceLoad();
        }
        catch (RejectedExecutionException e) {
            deliverResult(makeUnknownError());
        }
    }

    /**
     * A cancelled load's result is dropped and the loader returns to its initial state.
     */
    @Override
    public void onCanceled(D data) {
        onReset();
    }

    @Override
    public D loadInBackground() {
        App app = App.getInstance();
        // The whole request runs under the App instance's lock, so these loads run one after
        // another and only one registers at a time; the nested register loader takes the same lock
        // again on this thread.
        synchronized (App.getInstance()) {
            sentLoggedIn = app.isUserLoggedIn();
            if (sessionKeyRequired || registrationRequired) {
                POSTRegister registerResponse = app.registerResponse;

                // A new session key is requested unless the stored registration has a non-empty
                // key and, when registration is required, an OK or OK_FREE state; a failed request
                // leaves its flags set and returns null.
                if (TextUtils.isEmpty(registerResponse != null && !TextUtils.isEmpty(registerResponse.session_key)
                        && (!registrationRequired || registerResponse.state != null && (registerResponse.state == POSTRegister.State.OK || registerResponse.state == POSTRegister.State.OK_FREE))
                        ?
                        registerResponse.session_key : null))
                    if (!requestSessionKey())
                        return null;
            }

            GsonConverter converter = new GsonConverter(getGson());

            CuckooRestIface cuckooRestService = new RestAdapter.Builder()
                    .setConverter(converter)
                    .setEndpoint(ApiConfig.API_URL)
                    .setClient(new RetrofitOkClient(app.httpClient))
                    .setLogLevel(ApiConfig.LOG_LEVEL)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            onIntercept(request);
                        }
                    })
                    .build().create(CuckooRestIface.class);

            try {
                if (!genericType.equals(Void.class))
                    return callApi(cuckooRestService);
                else {
                    callApi(cuckooRestService);
                    return null;
                }
            }
            catch (RetrofitError error) {
                return handleAPIError(error);
            }
            catch (Exception e) {
                // Any other exception from the call becomes an unknown error, or a network error
                // without connectivity.
                return makeUnknownError();
            }
        }
    }

    public boolean isAuthorizationError() {
        return authorizationError;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    public boolean isUnknownError() {
        return unknownError;
    }
}
