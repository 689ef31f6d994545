/*
 * Play-token response that adds a sign string and its expires value to BaseErrorResponse.
 */
package cz.eldelor.model.rest.response;

import com.google.gson.annotations.Expose;

public class POSTPlayToken extends BaseErrorResponse {
	
	@Expose
	public String sign;
	
	@Expose
	public long expires;

}
