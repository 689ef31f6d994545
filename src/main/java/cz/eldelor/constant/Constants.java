package cz.eldelor.constant;

public class Constants {


	/**
	 * Callers rely on this order, with the highest bitrate at index 0.
	 */
	public static class Video {

		/**
		 * Video bitrates, from the highest to the lowest.
		 */
		public static final int[] bitrates = 
				new int[]{
					5000000,
					3000000,
					1500000
				};
				
					
	}
	
}
