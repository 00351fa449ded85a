/*
 * Drives the device through two confirmed steps, advancing on each timer tick. First it broadcasts
 * a mode frame and waits until the shared GFM_workData reports modeFFT equal to the requested
 * mode. Then it broadcasts a pump frame and waits until bitsOnOffReg[2] reads 1. Confirmation
 * comes only from gfmWorkData fields that other code refreshes. Too many failed attempts end in a
 * stop-process-event broadcast.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

public class MyTimerTaskCheck_GFM extends TimerTask{
    Context context;
    GFM_workData gfmWorkData;

    boolean flagAutomaticPurge;
    int mode;

    public MyTimerTaskCheck_GFM(Context context, GFM_workData gfmWorkData, boolean flagAutomaticPurge, int mode){
        this.context = context;
        this.gfmWorkData = gfmWorkData;
        this.flagAutomaticPurge = flagAutomaticPurge;
        this.mode = mode;
        Log.d("ALGORITHM_CHECK", "Mode: "+mode);
    }

    /**
     * Current step: 0 sends the mode frame, 1 waits for the mode, 2 sends the pump frame, 3 waits
     * for the pumps, and at 4 run() does nothing more.
     */
    int stepPumps = 0;
    int counterError = 0;
    /**
     * Ticks allowed per attempt and attempts allowed per step: with 10 and 4, a step gives up
     * after 40 unconfirmed ticks.
     */
    int maxCounterError = 10;
    int retryError = 0;
    int maxRetry = 4;
    boolean flagSetMode = false;

    int counterSetMode = 0;

    public void startPumps(){
        // Frame layout is 16 bytes: fixed leading bytes, payload in bytes 4 to 9, bytes 10 to 13
        // left zero, the gfmWorkData.XOR checksum in byte 14 and a closing 0xEE.
        byte arrayCommand[] = new byte[16];
        arrayCommand[0] = (byte) 0xBB;
        arrayCommand[1] = (byte) 0x75;
        arrayCommand[2] = (byte) 0x01;
        arrayCommand[3] = (byte) 0x36;
        arrayCommand[4] = (byte) 0x01;
        arrayCommand[5] = (byte) 0x00;
        arrayCommand[6] = (byte) 0x04;

        arrayCommand[7] = (byte) 0x00;
        arrayCommand[8] = (byte) 0x04;
        arrayCommand[9] = (byte) 0x00;
        arrayCommand[14] = gfmWorkData.XOR(arrayCommand);
        arrayCommand[15] = (byte) 0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", arrayCommand);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setMode(){
        byte arrayCommand[] = new byte[16];
        arrayCommand[0] = (byte) 0xBB;
        arrayCommand[1] = (byte) 0x75;
        arrayCommand[2] = (byte) 0x01;
        arrayCommand[3] = (byte) 0x36;
        arrayCommand[4] = (byte) 0x07;
        arrayCommand[5] = (byte) 0x00;
        arrayCommand[6] = (byte) 0x04;
        arrayCommand[7] = (byte) 0x00;
        // Mode 0 puts 0 and 0 in bytes 8 and 9, and mode 1 puts 1 and 0. Any other mode leaves
        // both at zero, the same as mode 0.
        if (mode == 0){
            arrayCommand[8] = (byte) 0x00;
            arrayCommand[9] = (byte) 0x00;
        }
        else if(mode == 1) {
            arrayCommand[8] = (byte) 0x01;
            arrayCommand[9] = (byte) 0x00;
        }

        arrayCommand[14] = gfmWorkData.XOR(arrayCommand);
        arrayCommand[15] = (byte) 0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", arrayCommand);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void run() {
        // These are separate ifs rather than else-if, so the tick that sends a frame also checks
        // for its confirmation.
        if (stepPumps == 0){
            setMode();
            stepPumps++;
        }
        if (stepPumps == 1){
            if (gfmWorkData.modeFFT == mode){
                stepPumps++;
                counterError = 0;
                retryError = 0;
            } else{
                counterError++;
            }
            // Ten unconfirmed ticks send the task back to step 0, so the next tick resends the
            // mode frame. The fourth failed attempt also broadcasts a stop.
            if (counterError == maxCounterError){
                Log.d("ALGORITHM_CHECK", "Error set pumps");
                retryError++;
                counterError = 0;
                stepPumps = 0;
                if (retryError == maxRetry){
                    Log.d("ALGORITHM_CHECK", "stepPumps 1 --- need to stop process");
                    stopProcess();
                }
            }
        }

        if (stepPumps == 2){
            startPumps();
            stepPumps++;
        }
        if (stepPumps == 3){
            if (gfmWorkData.bitsOnOffReg[2] == 1){
                stepPumps++;
                counterError = 0;
                retryError = 0;
            } else {
                counterError++;
            }
            if (counterError == maxCounterError){
                Log.d("ALGORITHM_CHECK", "Error set pumps");
                retryError++;
                counterError = 0;
                // A pump failure falls back to step 2 and resends only the pump frame, not the
                // mode frame.
                stepPumps = 2;
                if (retryError == maxRetry){
                    Log.d("ALGORITHM_CHECK", "stepPumps 1 --- need to stop process");
                    stopProcess();
                }
            }
        }
    }

    public void stopProcess(){
        Intent stopProcess = new Intent("stop-process-event");
        stopProcess.putExtra("stopProcess", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(stopProcess);
    }

    @Override
    public boolean cancel() {
        return super.cancel();
    }
}
