/*
 * Sends a recording request for one recording id and, when the load ends without an error, marks
 * that recording through DELETERecordingLoader.setProgramRecording. An HTTP 406 reply is parsed
 * into a POSTRecordingError kept in the public error field, which counts as an error in isError
 * and is cleared and copied along with the base flags.
 */
package cz.eldelor.loader;

import android.content.Context;

import cz.eldelor.App;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.POSTRecordingError;
import cz.eldelor.rest.CuckooRestIface;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class POSTRecordingLoader extends BaseCuckooRestLoader<String> {
    private int recordingId;
    public POSTRecordingError error;

    @Override
    public String callApi(CuckooRestIface cuckooRestIface) {
        return cuckooRestIface.postRecording(recordingId);
    }

    @Override
    public String handleCustomAPIError(RetrofitError error) {
        return parseRecordingError(error);
    }

    @Override
    public String loadInBackground() {
        // The base load runs the request, its retries and error handling; only a result with no
        // flag and no parsed error set marks the recording.
        String data = super.loadInBackground();
        if (!isError())
            DELETERecordingLoader.setProgramRecording(recordingId, true);
        return data;
    }

    public POSTRecordingLoader(Context context, int recordingId) {
        super(context, true, true);
        this.recordingId = recordingId;
    }

    @Override
    public boolean isError() {
        return super.isError() || error != null;
    }

    @Override
    public void clearErrors() {
        super.clearErrors();
        error = null;
    }

    @Override
    public void copyErrors(BaseCuckooRestLoader loader) {
        super.copyErrors(loader);
        if (loader instanceof POSTRecordingLoader) {
            error = ((POSTRecordingLoader) loader).error;
        }
    }

    private String parseRecordingError(RetrofitError error) {
        Response response = error.getResponse();

        switch (response.getStatus()) {
            // The 406 body is converted with the App's gson; on success null is returned and only
            // the error field marks the failure. If conversion throws, control falls through to
            // the default branch and the base retry handling applies.
            case 406:
                try {
                    GsonConverter converter = new GsonConverter(App.getInstance().gson);
                    this.error = (POSTRecordingError) converter.fromBody(response.getBody(), POSTRecordingError.class);
                    return null;
                }
                catch (Exception ignored) {
                }
            default:
                return super.handleCustomAPIError(error);
        }
    }

}
