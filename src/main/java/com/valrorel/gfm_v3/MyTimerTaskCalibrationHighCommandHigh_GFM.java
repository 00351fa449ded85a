/*
 * Runs a calibration write one step per timer tick: it sends a 16-byte frame setting register 0x0D
 * to a value scaled from the entered number, waits until gfmWorkData reports that value in KPM,
 * sends a save frame, waits a fixed count of ticks and then broadcasts "currentFinish" on
 * "command-high-event". The step field carries progress between ticks, and because each step is a
 * separate if block, a send and its first check run in the same tick.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

public class MyTimerTaskCalibrationHighCommandHigh_GFM extends TimerTask {
    Context context;
    GFM_workData gfmWorkData;
    boolean flagAutomaticPurge;
    int step = 0;
    int valueToSet;
    /**
     * counterError counts unmatched checks in the current attempt; at maxCounterError (10) the
     * value is resent, and retryError counts those resends, with stopProcess broadcast when it
     * reaches maxRetry (4).
     */
    int counterError = 0;
    int maxCounterError = 10;
    int retryError = 0;
    int maxRetry = 4;

    /**
     * counterDelay is checked before it is incremented, so step 4 is reached 20 ticks after the
     * tick that sent the save frame.
     */
    int counterDelay = 0;
    int delay = 20;

    EditText etCalibrationHigh;

    public MyTimerTaskCalibrationHighCommandHigh_GFM(Context context, GFM_workData gfmWorkData, boolean flagAutomaticPurge, EditText etCalibrationHigh){
        this.context = context;
        this.gfmWorkData = gfmWorkData;
        this.flagAutomaticPurge = flagAutomaticPurge;
        this.etCalibrationHigh = etCalibrationHigh;
    }

    public void setKPM(){
        float f = gfmWorkData.F_2div1_F1000;
        // p5 is a cubic in f with coefficients KP3 to KP0; with KP1 = 1, the others 0 and f = 100,
        // p5 is 100.
        float p5 = (float)(gfmWorkData.KP3 * Math.pow(f,3) + gfmWorkData.KP2 * Math.pow(f,2) + gfmWorkData.KP1 * f + gfmWorkData.KP0);
        // An entry emptied or changed to text during the run stops the process. Example: entry 2.5
        // with p5 = 100 gives 2.5*1000/100 = 25.
        try {
            valueToSet = (int)(Float.parseFloat(String.valueOf(etCalibrationHigh.getText()))*1000/p5);
        } catch (NumberFormatException e) {
            stopProcess();
            return;
        }
        // The frame carries the low byte first; 300 gives value1 1 and value2 44, so bytes 8 and 9
        // are 44 and 1. This / and % split keeps the value whole only from 0 to 65535.
        int value1 = valueToSet /256;
        int value2 = valueToSet %256;
        byte[] command = {(byte) 0xBB,   //0 - header
                0x75,    //1 - data
                0x01,    //2 - source
                0x36,    //3 - destination
                0x07,    //4 - command
                0x00,    //5 - last up
             0x0D,    //6 - reg address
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
        // XOR is called while bytes 14 and 15 are still 0; its result goes to byte 14 and 0xEE
        // closes the frame at byte 15.
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte)0xEE;
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Writes 1 to register 0x03 with command 0x07; nothing is read back for it, only the tick
     * delay of step 3 follows.
     */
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
            setKPM();
            step++;
        }
        if(step == 1){
            // The first compare runs in the tick that sent the frame, before gfmWorkData can have
            // changed between ticks.
            if(gfmWorkData.KPM == valueToSet){
                step++;
                counterError = 0;
                retryError = 0;
            }
            else{
                counterError++;
            }

            if(counterError == maxCounterError){
                Log.d("ALGORITHM_CHECK", "Error set KPM");
                retryError++;
                counterError = 0;
                // Going back to step 0 recomputes and resends on the next tick. stopProcess only
                // broadcasts; it does not cancel this task.
                step = 0;

                if(retryError == maxRetry){
                    Log.d("ALGORITHM_CHECK","step "+String.valueOf(1) + " --- need to stop process");
                    stopProcess();
                }
            }
        }
        if(step == 2){
            setSaveEEPROM();
            step++;
        }
        if (step == 3){
            if(counterDelay == delay){
                step++;
            }
            counterDelay++;
        }
        if(step == 4){
            Intent intent = new Intent("command-high-event");
            intent.putExtra("command", "currentFinish");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // No branch handles step 5, so later ticks do nothing.
            step++;
        }
    }

    /**
     * Failure goes out on the same action as the finish message and differs only in the "command"
     * extra.
     */
    public void stopProcess(){
        Intent intent = new Intent("command-high-event");
        intent.putExtra("command", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
