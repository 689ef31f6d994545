/*
 * Models a device's reported state as nested objects: a power flag, audio mute and volume, and
 * player details with playback position, now-playing ids and subtitle and audio track choices.
 */
package cz.eldelor.model.rest.response;

import com.google.gson.annotations.Expose;

public class GETDeviceState {
	
	@Expose
	public GETDetailMoviePlayer player;
	
	@Expose
	public GETDetailMovieAudio audio;
	
	@Expose
	public boolean power;
	
	/**
	 * Declared as non-static inner classes, so each instance is tied to an enclosing
	 * GETDeviceState or GETDetailMoviePlayer object.
	 */
	public class GETDetailMovieAudio {
		
		@Expose
		public boolean mute;
		
		@Expose
		public int volume;
		
	}
	
	public class GETDetailMoviePlayer {
		
		@Expose
		public String playing;
		
		@Expose
		public String playSubtype;
		
		@Expose
		public long position;
		
		@Expose
		public boolean paused;
		
		@Expose
		public GETDetailMovieNowPlaying nowplaying;
		
		@Expose
		public GETDetailMoviePlayerSubtitles subtitles;
		
		@Expose
		public GETDetailMoviePlayerAudio audio;
		
		public class GETDetailMovieNowPlaying {
			
			@Expose
			public long vodId;
			
			@Expose
			public long channelId;
			
		}
		
		public class GETDetailMoviePlayerSubtitles {
			
			@Expose
			public String[] available;
			
			@Expose
			public String selected;
			
		}
		
		public class GETDetailMoviePlayerAudio {
			
			@Expose
			public String[] available;
			
			@Expose
			public String selected;
			
		}
		
	}
	
}
