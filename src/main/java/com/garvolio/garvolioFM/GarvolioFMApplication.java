package com.garvolio.garvolioFM;

import android.app.Application;

/**
 * The app's Application (named in the manifest). It holds whether the main
 * screen is running: GarvolioFM sets it on start, and the exit paths clear it.
 */
public class GarvolioFMApplication extends Application {

	/**
	 * Static, so it outlives every activity; only a new process or code that clears it sets it
	 * back to false.
	 */
	public static boolean applictionRuning = false;

}
