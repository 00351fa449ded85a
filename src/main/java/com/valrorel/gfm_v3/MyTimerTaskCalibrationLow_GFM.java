/*
 * Runs a mode-then-start sequence one step per timer tick: it writes 0 to register 0x04 with
 * command 0x07 and waits for gfmWorkData.modeFFT to read 0, then sends command 0x01 with value 4
 * to the same register and waits for bitsOnOffReg[2] to read 1. Each wait tolerates 10 misses
 * before resending and 4 resends before broadcasting "stopProcess" on "stop-process-event". When
 * stepPumps reaches 4 the task goes idle without any finish broadcast.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

public class MyTimerTaskCalibrationLow_GFM extends TimerTask {
    Context context;
    GFM_workData gfmWorkData;
    boolean flagAutomaticPurge;
    /**
     * stepPumps: 0 sends the mode frame, 1 checks it, 2 sends the start frame, 3 checks the pump
     * bit, 4 is idle.
     */
    int stepPumps = 0;
    int counterError = 0;
    int maxCounterError = 10;
    int retryError = 0;
    int maxRetry = 4;

    boolean flagSetMode = false;
    int counterSetMode = 0;

    public MyTimerTaskCalibrationLow_GFM(Context context, GFM_workData gfmWorkData, boolean flagAutomaticPurge){
        this.context = context;
        this.gfmWorkData = gfmWorkData;
        this.flagAutomaticPurge = flagAutomaticPurge;
    }

    public void startPumps(){
        byte[] command = {(byte) 0xBB,   //0 - header
                0x75,    //1 - data
                0x01,    //2 - source
                0x36,    //3 - destination
                0x01,    //4 - command
                0x00,    //5 - last up
                0x04,    //6 - reg address
                0x00,    //7 - upper
                0x04,    //8 - value
                0x00,    //9 - value



                0x00,    //10
                0x00,    //11
                0x00,    //12
                0x00,    //13
                0x00,    //14
                0x00,    //15
        };
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte)0xEE;
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Byte 8 is 0 in this frame, and step 1 then expects modeFFT to read 0.
     */
    public void setMode(){
        byte[] command = {(byte) 0xBB,   //0 - header
                0x75,    //1 - data
                0x01,    //2 - source
                0x36,    //3 - destination
                0x07,    //4 - command
                0x00,    //5 - last up
                0x04,    //6 - reg address
                0x00,    //7 - upper
                0x00,    //8 - value
                0x00,    //9 - value



                0x00,    //10
                0x00,    //11
                0x00,    //12
                0x00,    //13
                0x00,    //14
                0x00,    //15
        };
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte)0xEE;
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void run() {
        if(stepPumps == 0){
            setMode();
            stepPumps++;
        }
        if(stepPumps == 1){
            // If modeFFT already reads 0, the check in the tick that sent the frame passes at
            // once; otherwise it waits for gfmWorkData to change between ticks.
            if(gfmWorkData.modeFFT == 0){
                stepPumps++;
                counterError = 0;
                // Both counters reset here, so the pump-bit wait starts with its own full 10
                // checks and 4 resends.
                retryError = 0;
            }
            else{
                counterError++;
            }

            if(counterError == maxCounterError){
                Log.d("ALGORITHM_CHECK", "Error set pumps");
                retryError++;
                counterError = 0;
                // Returning to 0 resends the mode frame on the next tick; the start frame has not
                // been sent yet.
                stepPumps = 0;

                if(retryError == maxRetry){
                    Log.d("ALGORITHM_CHECK","stepPumps "+String.valueOf(1) + " --- need to stop process");
                    stopProcess();
                }
            }
        }
        if(stepPumps == 2){
            startPumps();
            stepPumps++;
        }
        if(stepPumps == 3){
            // Checks only element 2 of bitsOnOffReg, which must equal 1; this task never writes
            // it.
            if(gfmWorkData.bitsOnOffReg[2] == 1){
                stepPumps++;
                counterError = 0;
                retryError = 0;
            }
            else{
                counterError++;
            }

            if(counterError == maxCounterError){
                Log.d("ALGORITHM_CHECK", "Error set pumps");
                retryError++;
                counterError = 0;
                // A pump-bit miss goes back to step 2 only, so the confirmed mode is kept and only
                // the start frame is resent.
                stepPumps = 2;

                if(retryError == maxRetry){
                    Log.d("ALGORITHM_CHECK","stepPumps "+String.valueOf(1) + " --- need to stop process");
                    stopProcess();
                }
            }
        }
    }

    /**
     * Broadcasts only; this task is not cancelled here and goes on resending on later ticks until
     * it is cancelled.
     */
    public void stopProcess(){
        Intent intent = new Intent("stop-process-event");
        intent.putExtra("stopProcess", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public boolean cancel() {
        return super.cancel();
    }
}
