/*
 * Reads the device position from the network provider and returns it as "latitude;longitude;"
 * text, or null when that provider is disabled.
 */
package com.calvitix.lover.common.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GetUserLocation {
	
	private Context context;
	
	private LocationManager locationManager;
	private double latitude;
	private double longitude;
	private String provider = LocationManager.NETWORK_PROVIDER;
	private String name = Context.LOCATION_SERVICE;
	
	public GetUserLocation(Context context) {
		this.context = context;
	}

	public String getPosition() {
		locationManager = (LocationManager) context.getSystemService(name);
		
		boolean isProviderEnable = locationManager.isProviderEnabled(provider);
		
		if (isProviderEnable) {
			// The last known fix is returned at once. The listener registered below fills the
			// fields only for later calls, so with no fix yet the first result is "0.0;0.0;".
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			
			// Each call registers a new listener with no time or distance limit. Each listener
			// unregisters itself after its first update.
			locationManager.requestLocationUpdates(provider, 0, 0, new NetWorkListener());
			return latitude + ";" + longitude + ";";
		} else {
			return null;
		}

	}
	private final class NetWorkListener implements LocationListener{

		@Override
		public void onLocationChanged(Location location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			
			locationManager.removeUpdates(this);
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
}
