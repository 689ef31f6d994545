/*
 * Registration response from JSON with the session key, playback limits, registration links,
 * public IP, pubsub key and a state of OK, NOT_REGISTERED or OK_FREE.
 */
package cz.eldelor.model.rest.response;

import com.google.gson.annotations.Expose;

public class POSTRegister {
	
	@Expose
	public String session_key;
	
	@Expose
	public int max_bitrate;
	
	@Expose
	public int agerestriction_filter;
	
	@Expose
	public boolean ott_play_license;
	
	@Expose
	public String registration_url;
	
	@Expose
	public String free_registration_url;

	@Expose
	public State state;

    @Expose
    public String public_ip;
    
    @Expose
    public String pubsub_key;
	
	public enum State {
	    OK, NOT_REGISTERED, OK_FREE
	}
}
