/*
 * Keeps one shared Android LocationManager listener that caches the most recent location fix.
 * requestLocationUpdates registers the instance for updates, onLocationChanged stores each new
 * fix, and getLocation returns it. getLocation returns null until the first fix arrives. remove
 * unregisters the listener and drops the shared instance, so the next instance(context) call
 * builds a new one.
 */
package com.evrerio.utility;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * @class LocationUtil
 *         Android location SDK類別。
 *         The method of location fetching.
 */
public final class LocationUtil implements LocationListener{
	private static LocationUtil sharedInstance = null;				// LocationUtil's instance
	private LocationManager locationManager = null;				//for sdk method
	private Location location = null;
	
	/**
	 * LocationUtil constructor
	 */
	private LocationUtil(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	
	private void stopUpdates() {
		locationManager.removeUpdates(this);
	}
	
	public void requestLocationUpdates() {

        // Registration happens only when GPS or network location is enabled; otherwise nothing is
        // registered and getLocation keeps returning what it held before, null at first.
        if ( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            try{
                Criteria criteria = new Criteria();
                String provider = locationManager.getBestProvider(criteria, true);
                // Asks for an update at most every 2000 ms, and only after a move of at least 10
                // metres.
                locationManager.requestLocationUpdates(provider, 2000, 10, this);
            }
            catch (Exception e){
                e.printStackTrace();
            }
   
        }
	}
	
	/**
	 * LocationUtil shared instance
	 * @return LocationUtil shared instance
	 */
	public final static LocationUtil instance(Context context) {
		// The context is used only when the instance is created; later calls ignore it until
		// remove clears the instance.
		if (sharedInstance == null)
			sharedInstance = new LocationUtil(context);
		return sharedInstance;
	}
	
	public void remove() {
		stopUpdates();
		sharedInstance = null;
	}
	
	public Location getLocation() {
		return location;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onProviderDisabled(String provider) {		
	}

	@Override
	public void onProviderEnabled(String provider) {		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {		
	}
	
}
