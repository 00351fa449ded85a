/*
 * Runs as a foreground service that listens to both the GPS and network location providers and
 * keeps the latest fix as latitude and longitude strings. onCreate posts the ongoing notification,
 * gets the LocationManager and registers one listener per provider, and onDestroy unregisters
 * them. Clients bind through MyBinder2 to get the service object itself and read the two string
 * fields directly. onStartCommand promotes the service to the foreground again on Android O and
 * later and asks to be restarted if the system kills it.
 */
package com.valrorel.gfm_v3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class GeoService extends Service {
    private static final String TAG = "TESTGPS";
    private LocationManager mLocationManager = null;
    private static final int LOCATION_INTERVAL = 0;
    private static final float LOCATION_DISTANCE = 0;

    /**
     * onBind returns this single binder to every client, and its getService gives the running
     * instance.
     */
    MyBinder2 binder = new MyBinder2();

    /**
     * These stay empty strings until the first fix arrives; both listeners write to them, so the
     * latest fix from either provider replaces the previous one.
     */
    String latitude = "";
    String longitude = "";

    class MyBinder2 extends Binder {
        GeoService getService(){
            return GeoService.this;
        }
    }

    private class LocationListener implements android.location.LocationListener {
        Location mLastLocation;
        public LocationListener(String provider){
            Log.e(TAG, "LocationListener " + provider);
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location){
            Log.e(TAG, "onLocationChanged: " + location);
            mLastLocation.set(location);
            // String.format uses the default locale, so the decimal separator follows the device
            // locale; five decimals keep coordinates to about one metre.
            latitude = String.format("%1$.5f", location.getLatitude());
            longitude = String.format("%1$.5f", location.getLongitude());
        }

        @Override
        public void onProviderDisabled(String provider){
            Log.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider){
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){
            Log.e(TAG, "onStatusChanged: " + provider);
        }
    }

    /**
     * onCreate depends on this order: index 0 is GPS and index 1 is network.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    @Override
    public IBinder onBind(Intent arg0){
        return binder;
    }

    private void startForegroundService(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager);
        }
        // This builder adds FOREGROUND_SERVICE_IMMEDIATE, which the notification built in onCreate
        // lacks; both use id 1339, so the later post replaces the earlier notification.
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle("Geo Service")
                .setSmallIcon(R.drawable.ic__639822_fence_geo_icon)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .build();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            // On Q and later the foreground type is declared as location.
            startForeground(1339, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                startForeground(1339, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(1339, notification);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService();
        }
        // START_STICKY makes the system recreate the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        Log.e(TAG, "onCreate");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager);
        }
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setContentTitle("Geo Service")
                .setSmallIcon(R.drawable.ic__639822_fence_geo_icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Here only Android 14 (UPSIDE_DOWN_CAKE) and later pass the location foreground type,
        // unlike startForegroundService, which also passes it from Q onward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            startForeground(1339, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        }
        else
            startForeground(1339, notification);

        initializeLocationManager();

        // Each provider is registered in its own try block, so a missing permission or an absent
        // provider for one still lets the other register; with interval 0 and distance 0, every
        // update the provider sends is delivered.
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[1]);
        }catch (java.lang.SecurityException ex){
            Log.i(TAG, "fail to request location update, ignore", ex);
        }catch (IllegalArgumentException ex){
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }
        try{
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (java.lang.SecurityException ex){
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex){
            Log.d(TAG, "gps provider does not exist " + ex.getMessage());
        }
    }

    private String createNotificationChannel(NotificationManager notificationManager){
        // The channel is built with IMPORTANCE_HIGH but set to IMPORTANCE_NONE before
        // registration, so it is registered with NONE; NotificationChannel needs API 26, and both
        // callers check for it.
        NotificationChannel channel = new NotificationChannel("my_service_channel_id", "Foreground Service", NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return "my_service_channel_id";
    }

    @Override
    public void onDestroy(){
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        // The null check covers a destroy before initializeLocationManager ran, and each listener
        // is removed in its own try block, so one failure does not skip the other.
        if(mLocationManager != null){
            for(int i = 0; i < mLocationListeners.length; i++){
                try{
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex){
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    private void initializeLocationManager(){
        Log.e(TAG, "initializeLocationManager");
        if(mLocationManager == null){
            // Created only once, from the application context, so repeated calls keep the same
            // manager.
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
}
