package com.ui.quanmeiapp.cityselect;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application: the city shown first, the device position (LocationManager, with the city
 * name from Geocoder) and the activities that exit() closes when the account changes.
 */
public class CityApplication extends Application {

	/** City label FirstActivity starts with; "全国" means every city. */
	public static String cityName = "全国";
	/** Last known position, 0 until the device reports one. */
	public static double mLatitude, mLongitude;
	/** City of the last known position, null until known. */
	public static String gpsName;
	public static List<Activity> activityGroup = new ArrayList<Activity>();
	public static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		if (checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				setLocation(location);
			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
			}
			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			for (String provider : lm.getProviders(true)) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null) {
					setLocation(last);
				}
				lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/** Keeps the position and looks its city up off the main thread. */
	private void setLocation(final Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		new Thread() {
			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(CityApplication.this, Locale.CHINA)
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
						gpsName = list.get(0).getLocality();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Finishes the listed activities (e.g. on an account switch); the process stays alive. */
	public static void exit() {
		for (Activity activity : activityGroup) {
			activity.finish();
		}
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityGroup.clear();
		activityList.clear();
	}
}
