/*
 * Returns the device's last known location, trying GPS before the network provider, and returns
 * null when neither gives one. Each provider is queried only if its permission is granted. The
 * location manager is looked up again on every call. getLastKnownLocation reads a cached fix, so
 * no new location request is made.
 */
package com.solsalio.Public;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {
	private Context context;
	private LocationManager locationManager;
	
	public LocationHelper(Context context) {
		this.context = context;
	}
	
	public Location getLocation() {
		Location location = null;
		Location gpsLocation = null;
		Location networkLocation = null;
		
		
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// GPS is tried first and wins when present; an app granted only coarse permission
			// skips straight to the network provider.
			if (DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
				gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(gpsLocation != null){
					location = gpsLocation;
					Logger.info(ExchangeConstants.LOG_TAG, "get location from gps:"+location.getLatitude()+","+location.getLongitude());
					return location;
				}
			}
			
			if (DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(networkLocation != null){
					location = networkLocation;
					Logger.info(ExchangeConstants.LOG_TAG, "get location from network:"+location.getLatitude()+","+location.getLongitude());
					return location;
				}
			}
			
			// Reached when permissions are missing or both providers have no cached fix; location
			// is still null here.
			Logger.info(ExchangeConstants.LOG_TAG, "Could not get location from GPS or Cell-id, lack ACCESS_COARSE_LOCATION or ACCESS_COARSE_LOCATION permission?");
		} catch (Exception e) {
			// Any exception, such as a SecurityException from the provider, is logged and turns
			// into a null result.
			Logger.error(ExchangeConstants.LOG_TAG, e.getMessage());
			location = null;
		}
		return location;
	}
	
}
