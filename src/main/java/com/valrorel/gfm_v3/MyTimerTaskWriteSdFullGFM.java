/*
 * Timer task that, on each run, calls `writeSdFull()` on the service passed to its constructor and
 * then logs a debug line.
 */
package com.valrorel.gfm_v3;

import android.util.Log;

import java.util.TimerTask;

public class MyTimerTaskWriteSdFullGFM extends TimerTask {

    GFMWriteSdFullService gfmWriteSdFullService;

    public MyTimerTaskWriteSdFullGFM(GFMWriteSdFullService gfmWriteSdFullService ) {
        this.gfmWriteSdFullService = gfmWriteSdFullService;
    }

    @Override
    public void run() {
        gfmWriteSdFullService.writeSdFull();
        Log.d("DEBUG_LIST_VIEW", "timer write");
    }
}
