/*
 * Add-device response that extends BaseErrorResponse with a message and an OK or FAILED state.
 */
package cz.eldelor.model.rest.response;

import com.google.gson.annotations.Expose;

public class POSTAddDevice extends BaseErrorResponse{
    
    @Expose
    public String message;
    
    @Expose
    public State state;
    
    public enum State {
        OK, FAILED
    }
}
