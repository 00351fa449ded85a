/*
 * Writes K1, taken from F_2div1_F1000 truncated to an int, to register 0x09, checks on timer ticks
 * that gfmWorkData.K1 reports it, then sends the save frame (register 0x03 set to 1) and
 * broadcasts "currentFinish" on "command-zero-event". After 10 unmatched checks the value is
 * resent, and on the fourth resend stopProcess sends "stopProcess" on the same action. No tick
 * delay follows the save: the finish broadcast goes out in the same tick.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

public class MyTimerTaskCalibrationLowCommandZero_GFM extends TimerTask {
    Context context;
    GFM_workData gfmWorkData;
    boolean flagAutomaticPurge;
    int step = 0;
    /**
     * valueToSet keeps the number sent, so step 1 compares against it even if F_2div1_F1000
     * changes meanwhile.
     */
    int valueToSet;
    int counterError = 0;
    int maxCounterError = 10;
    int retryError = 0;
    int maxRetry = 4;
    public MyTimerTaskCalibrationLowCommandZero_GFM(Context context, GFM_workData gfmWorkData, boolean flagAutomaticPurge){
        this.context = context;
        this.gfmWorkData = gfmWorkData;
        this.flagAutomaticPurge = flagAutomaticPurge;
    }

    public void setK1(){
        valueToSet = (int)(gfmWorkData.F_2div1_F1000);
        // Example: 700.8 truncates to 700, giving value1 2 and value2 188, so bytes 8 and 9 are
        // 188 and 2.
        int value1 = valueToSet /256;
        int value2 = valueToSet %256;
        byte[] command = {(byte) 0xBB,   //0 - header
                0x75,    //1 - data
                0x01,    //2 - source
                0x36,    //3 - destination
                0x07,    //4 - command
                0x00,    //5 - last up
                0x09,    //6 - reg address
                0x00,    //7 - upper
                (byte) value2,    //8 - value
                (byte) value1,    //9 - value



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

    public void setSaveEEPROM(){
        byte[] command = {(byte) 0xBB,   //0 - header
                0x75,    //1 - data
                0x01,    //2 - source
                0x36,    //3 - destination
                0x07,    //4 - command
                0x00,    //5 - last up
                0x03,    //6 - reg address
                0x00,    //7 - upper
                0x01,    //8 - value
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
        if(step == 0){
            setK1();
            step++;
        }
        if(step == 1){
            // The first compare runs in the tick that sent the frame; each miss adds 1 to
            // counterError.
            if(gfmWorkData.K1 == valueToSet){
                step++;
                counterError = 0;
                retryError = 0;
            }
            else{
                counterError++;
            }

            if(counterError == maxCounterError){
                Log.d("ALGORITHM_CHECK", "Error set K1");
                retryError++;
                counterError = 0;
                // Back to step 0, so the next tick recomputes and resends K1; retryError reaches
                // maxRetry on the fourth such reset.
                step = 0;

                if(retryError == maxRetry){
                    Log.d("ALGORITHM_CHECK","step "+String.valueOf(1) + " --- need to stop process");
                    stopProcess();
                }
            }
        }
        // Steps 2 and 3 run in one tick, so the save frame and the finish broadcast are sent
        // together; step 4 and above do nothing.
        if(step == 2){
            setSaveEEPROM();
            step++;
        }
        if(step == 3){
            Intent intent = new Intent("command-zero-event");
            intent.putExtra("command", "currentFinish");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            step++;
        }
    }

    public void stopProcess(){
        Intent intent = new Intent("command-zero-event");
        intent.putExtra("command", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
