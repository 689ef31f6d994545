/*
 * Carries the detail text of an error response body.
 */
package cz.eldelor.model.rest.response;

import com.google.gson.annotations.Expose;

public class BaseErrorResponse {
	
	@Expose
	public String detail;
	
}
