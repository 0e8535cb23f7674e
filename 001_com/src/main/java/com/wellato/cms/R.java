package com.wellato.cms;

/**
 * This class holds all the public and static variables to be used by the application. Add any new public static variable here for use within application code.
 */
public final class R {
	
	private R() {}
	
	/**
	 * Do not add any constants here
	 */
	public static final class string {
		/**
		 * Application name
		 */
		public static final int app_name = 0x7f0a0048;
		
		private string() {}
	}
}
