/*
 * Broadcasts the latitude and longitude currently held by a GeoService as one geo-data-event on
 * every timer tick.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

public class MyTimerTaskGeo extends TimerTask {

    GeoService geoService;
    Context context;

    public MyTimerTaskGeo(GeoService geoService, Context context){
        this.geoService = geoService;
        this.context = context;
    }

    @Override
    public void run() {
        String latitude = geoService.latitude;
        String longitude = geoService.longitude;

        // Sent as latitude and longitude joined by '#', so 1.5 and 2.5 become "1.5#2.5". Receivers
        // split on that character.
        String geoData = geoService.latitude + "#" + geoService.longitude;

        Intent intent = new Intent("geo-data-event");
        intent.putExtra("geoData", geoData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Log.d("LOCATION DATA", latitude + "    " + longitude);
    }
}
