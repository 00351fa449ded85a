/*
 * Performs the same timer-driven sweep as the long variant, but only 10 units either side of the
 * current thermal setpoint, and reports on "command-auto-short-event". Each call of run moves
 * through a chain of numbered steps: mode command and pump start with polled confirmation, delay
 * and purge, then one-unit setpoint increments while an amplitude reading from GFM_workData is
 * compared with the previous one. A found maximum leads to stepping back one unit, a settle wait
 * and pump shutdown; an exhausted sweep leads to pump shutdown and the original setpoint being
 * restored. Device commands leave as 16-byte frames on "send-on-click-data-event".
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

public class MyTimerTaskAuto_GFM extends TimerTask {

    public static final String TAG = "ALGORITHM_AUTO";
    /**
     * Position in run, 0 to 22; since each step is its own if, checked in ascending order,
     * advancing step lets later blocks execute within the same call.
     */
    int step = 0;
    /**
     * Failed polls in the current confirmation step; 10 of them trigger a resend and one
     * retryError, and the fourth such round, 40 polls in all, broadcasts stopProcess.
     */
    int counterError = 0;
    int maxCounterError = 10;
    int retryError = 0;
    int maxRetry = 4;

    int counterDelay = 0;
    int delay = 20; //задержка между включением насоса и продувкой

    int timePurge = 50; //время продувки
    int counterTimePurge = 0;

    int timeFree = 15; //время выжидания пока тепмература стаемится к установленной
    int counterTimeFree = 0;

    /**
     * Sweep half-width: a setpoint of 1500 starts the sweep at 1490 with 20 increments, ending at
     * 1510.
     */
    int steps = 10;

    boolean flagPH2;
    boolean flagAmp;
    boolean flagMaxAmp;
    /**
     * Amplitude reading from the previous setpoint, used by step 8 to tell whether the reading has
     * stopped rising.
     */
    float Max_F_1000 = 0;
    /**
     * Setpoint taken at step 6, restored by step 20 when the sweep ends without a maximum.
     */
    int rememberedValue;
    int tUstavTherm;
    /**
     * Increments still allowed; decremented in step 9, and 0 sends step 8 to the no-maximum path.
     */
    int kUstavTherm;

    Context context;
    GFM_workData gfmWorkData;
    boolean flagAutomaticPurge;

    /**
     * context is used for each LocalBroadcastManager lookup; gfmWorkData is polled for readings on
     * every tick and provides XOR for each frame.
     */
    public MyTimerTaskAuto_GFM(Context context, GFM_workData gfmWorkData, boolean flag) {
        this.context = context;
        this.gfmWorkData = gfmWorkData;
        this.flagAutomaticPurge = flag;
    }

    /**
     * Only byte 8 distinguishes this frame from offPump (0x04 against 0x00); step 3 expects
     * bitsOnOffReg[2] to become 1 afterwards. Byte 14 is computed while byte 15 is still zero, and
     * bytes 10 to 13 stay zero.
     */
    public void startPump(){
        byte[] byteArray = new byte[16];
        byteArray[0] = (byte) 0xBB;
        byteArray[1] = (byte) 0x75;
        byteArray[2] = (byte) 0x01;
        byteArray[3] = (byte) 0x36;
        byteArray[4] = (byte) 0x01;
        byteArray[5] = (byte) 0x00;
        byteArray[6] = (byte) 0x04;
        byteArray[7] = (byte) 0x00;
        byteArray[8] = (byte) 0x04;
        byteArray[9] = (byte) 0x00;
        byteArray[14] = (byte) gfmWorkData.XOR(byteArray);
        byteArray[15] = (byte) 0xEE; //СТОП

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", byteArray);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void offPump(){
        byte[] byteArray = new byte[16];
        byteArray[0] = (byte) 0xBB;
        byteArray[1] = (byte) 0x75;
        byteArray[2] = (byte) 0x01;
        byteArray[3] = (byte) 0x36;
        byteArray[4] = (byte) 0x01;
        byteArray[5] = (byte) 0x00;
        byteArray[6] = (byte) 0x04;
        byteArray[7] = (byte) 0x00;
        byteArray[8] = (byte) 0x00;
        byteArray[9] = (byte) 0x00;
        byteArray[14] = (byte) gfmWorkData.XOR(byteArray);
        byteArray[15] = (byte) 0xEE; //СТОП

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", byteArray);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Splits t into a low byte at index 8 and a high byte at index 9, e.g. t = 1490 gives 210 and
     * 5, as 5 * 256 + 210 = 1490.
     */
    public void setTemperature(int t){
        byte[] byteArray = new byte[16];
        byteArray[0] = (byte) 0xBB;
        byteArray[1] = (byte) 0x75;
        byteArray[2] = (byte) 0x01;
        byteArray[3] = (byte) 0x36;
        byteArray[4] = (byte) 0x09;
        byteArray[5] = (byte) 0x00;
        byteArray[6] = (byte) 0x18;
        byteArray[7] = (byte) 0x00;
        byteArray[8] = (byte) (t % 256); //младший
        byteArray[9] = (byte) (t / 256); //старший
        byteArray[14] = (byte) gfmWorkData.XOR(byteArray);
        byteArray[15] = (byte) 0xEE; //СТОП

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", byteArray);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setSaveEEPROM(){
        byte[] byteArray = new byte[16];
        byteArray[0] = (byte) 0xBB;
        byteArray[1] = (byte) 0x75;
        byteArray[2] = (byte) 0x01;
        byteArray[3] = (byte) 0x36;
        byteArray[4] = (byte) 0x09;
        byteArray[5] = (byte) 0x00;
        byteArray[6] = (byte) 0x03;
        byteArray[7] = (byte) 0x00;
        byteArray[8] = (byte) 0x01;
        byteArray[9] = (byte) 0x00;
        byteArray[14] = (byte) gfmWorkData.XOR(byteArray);
        byteArray[15] = (byte) 0xEE; //СТОП

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", byteArray);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sent at step 0, after which step 1 polls gfmWorkData.modeFFT for 0.
     */
    public void setSinL() {

        byte[] byteArray = new byte[16];
        byteArray[0] = (byte) 0xBB;
        byteArray[1] = (byte) 0x75;
        byteArray[2] = (byte) 0x01;
        byteArray[3] = (byte) 0x36;
        byteArray[4] = (byte) 0x07;
        byteArray[5] = (byte) 0x00;
        byteArray[6] = (byte) 0x04;
        byteArray[7] = (byte) 0x00;
        byteArray[8] = (byte) 0x00;
        byteArray[9] = (byte) 0x00;
        byteArray[14] = (byte) gfmWorkData.XOR(byteArray);
        byteArray[15] = (byte) 0xEE; //СТОП

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", byteArray);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Invoked once per timer period; nothing loops inside, so durations below are counts of calls.
     */
    @Override
    public void run() {
        if (step == 0) {
            setSinL();
            step++;
        }
        // A nonzero modeFFT counts an error; after 10 the state returns to 0 and setSinL is sent
        // again on the following call.
        if (step == 1) {
            if (gfmWorkData.modeFFT == 0) {
                step++;
                counterError = 0;
                retryError = 0;
            } else {
                counterError++;
            }

            if (counterError == maxCounterError) {
                Log.d("ALGORITHM_MOS", "Error mode");
                retryError++;
                counterError = 0;
                step = 0;
                if (retryError == maxRetry) {
                    Log.d("ALGORITHM_MOS", "step 1 --- need to stop process");
                    stopProcess();
                }
            }
        }
        if (step == 2) {
            startPump();

            step++;
        }
        // Mirrors step 1: waits for bitsOnOffReg[2] to read 1 and, after 10 misses, falls back to
        // step 2 to send startPump again.
        if (step == 3) {
            if (gfmWorkData.bitsOnOffReg[2] == 1) {
                step++;
                counterError = 0;
                retryError = 0;
            } else {
                counterError++;
            }
            if (counterError == maxCounterError) {
                Log.d("ALGORITHM_CHECK", "Error set pumps");
                retryError++;
                counterError = 0;
                step = 2;
                if (retryError == maxRetry) {
                    Log.d("ALGORITHM_CHECK", "stepPumps 1 --- need to stop process");
                    stopProcess();
                }
            }
        }

        //задержка между включением насоса и продувкой
        if (step == 4) {
            // counterDelay is tested before being incremented, so this step takes 21 calls
            // (counterDelay 0 to 20), and the purge begins within the last of them.
            if (counterDelay == delay) {
                step++;
            }
            counterDelay++;
        }

        //ПРОДУВКА
        if (step == 5) {
            // The purge takes 51 calls, counterTimePurge 0 to 50, with step 6 executing in the
            // final one.
            if (counterTimePurge >= timePurge) {
                step++;
            }
            counterTimePurge++;
        }

        //first step
        if(step == 6){
            // For ustavTherm 1500: rememberedValue 1500, tUstavTherm 1490, kUstavTherm 20.
            rememberedValue = gfmWorkData.ustavTherm;
            tUstavTherm =  gfmWorkData.ustavTherm - steps;
            kUstavTherm = 2*steps;
            setTemperature(tUstavTherm);
            step++;
        }

        //wait to temperature stabilize
        if(step == 7){

            // Requires timeFree ticks and a reported ustavTherm matching the value sent;
            // counterTimeFree starts from its initial 0 here and keeps counting past 30, so
            // stopProcess goes out once, on the tick it reaches 30.
            if(counterTimeFree >= timeFree && gfmWorkData.ustavTherm == tUstavTherm) {
                step++;
                // Cleared so the first pass of step 8 has no earlier amplitude to compare against.
                Max_F_1000 = 0;
            }

            else if (counterTimeFree == 30) {
                stopProcess();
            }
            counterTimeFree++;
        }

        if(step == 8){
            // The checks are: phase within 30 of phaseOut, amplitude above a third of K1, and no
            // rise since the saved reading; with Max_F_1000 at 0 the last holds on the first pass
            // only if the reading is not above 0.
            flagPH2 = Math.abs(gfmWorkData.PH2 - gfmWorkData.phaseOut) <= 30;
            flagAmp = gfmWorkData.F_2div1_F100 > gfmWorkData.K1/3;
            flagMaxAmp = Max_F_1000 >= gfmWorkData.F_2div1_F100;

            // When all hold, step 11 executes in this call and steps 9 and 10 are passed over;
            // otherwise step 9 follows immediately.
            if(flagMaxAmp && flagPH2 && flagAmp) step = 11;
            else step++;

            // Once all 2*steps increments are used up without a maximum, the no-maximum path is
            // taken.
            if(kUstavTherm == 0 && step != 11) step = 18;

        }

        //next step
        if(step == 9){
            // Stores the current amplitude as the reference before moving one unit up; from 1490,
            // the increment made at kUstavTherm 1 reaches 1510.
            Max_F_1000 = gfmWorkData.F_2div1_F100;
            tUstavTherm++;
            setTemperature(tUstavTherm);
            kUstavTherm--;
            step++;
            counterTimeFree = 0;
        }

        if (step == 10){
            // Uses counterTimeFree as reset in step 9; success sends control back to step 8, which
            // runs on the next call since its block precedes this one.
            if((counterTimeFree >= timeFree) && (gfmWorkData.ustavTherm == tUstavTherm)) {
                step = 8;
            }
            else if (counterTimeFree == 30) {
                stopProcess();
            }
            counterTimeFree++;
        }

        //возврат на шаг назад к найденному максимуму
        if(step == 11){
            // Undoes the last increment: if the reading at 1496 did not exceed the one saved at
            // 1495, 1495 is sent.
            tUstavTherm--;
            setTemperature(tUstavTherm);
            step++;
            counterTimeFree = 0;
        }

        if(step == 12){
            if(counterTimeFree >= timeFree && gfmWorkData.ustavTherm == tUstavTherm) {
                step++;
            }
            else if (counterTimeFree == 30) {
                stopProcess();
            }
            counterTimeFree++;
        }

        // Counter reset for step 14, which then holds 16 calls (counterTimeFree 0 to 15) without
        // comparing setpoints.
        if(step == 13){
            step++;
            counterTimeFree = 0;
        }

        if(step == 14){
            if(counterTimeFree >= timeFree) step++;
            counterTimeFree++;
        }

        //выключение насоса
        if(step == 15){
            offPump();
            step++;
        }

        if(step == 16){
            // Polls for bitsOnOffReg[2] == 0, returning to step 15 to resend offPump after each 10
            // failures.
            if(gfmWorkData.bitsOnOffReg[2] == 0){
                step++;
                counterDelay = 0;
                counterError = 0;
                retryError = 0;
            }else{
                counterError++;
            }
            if(counterError == maxCounterError){
                Log.d("ALGORITHM_CHECK", "Error set pumps");
                retryError++;
                counterError = 0;
                step = 15;
                if(retryError == maxRetry){
                    Log.d("ALGORITHM_CHECK", "stepPumps 1 --- need to stop process");
                    stopProcess();
                }
            }
        }

        // step stays at 17, so this broadcast is sent again on every subsequent call of run.
        if(step == 17){
            Intent intent = new Intent("command-auto-short-event");
            intent.putExtra("command", "currentFinish");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        //максимум не найден: выключение насоса и возврат исходной уставки
        if(step == 18){
            offPump();
            step++;
        }

        // Same confirmation as step 16, but retries loop back to step 18.
        if(step == 19){
            if(gfmWorkData.bitsOnOffReg[2] == 0){
                step++;
                counterDelay = 0;
                counterError = 0;
                retryError = 0;
            }else{
                counterError++;
            }
            if(counterError == maxCounterError){
                Log.d("ALGORITHM_CHECK", "Error set pumps");
                retryError++;
                counterError = 0;
                step = 18;
                if(retryError == maxRetry){
                    Log.d("ALGORITHM_CHECK", "stepPumps 1 --- need to stop process");
                    stopProcess();
                }
            }
        }

        if(step == 20){
            // Sends the setpoint captured in step 6; step 21 waits for the device to report it
            // back.
            setTemperature(rememberedValue);
            step++;
            counterTimeFree = 0;
        }

        if(step == 21){
            if(counterTimeFree >= timeFree && gfmWorkData.ustavTherm == rememberedValue) {
                step++;
            }
            else if (counterTimeFree == 30) {
                stopProcess();
            }
            counterTimeFree++;
        }

        // step is not moved past 22, so every later call repeats this broadcast.
        if(step == 22){
            Intent intent = new Intent("command-auto-short-event");
            intent.putExtra("command", "maxNotOk");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    }

    /**
     * Sends the broadcast only; step and all counters keep their values.
     */
    public void stopProcess() {
        Intent intent = new Intent("command-auto-short-event");
        intent.putExtra("command", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Passes through to TimerTask.cancel, which prevents further scheduled calls of run.
     */
    @Override
    public boolean cancel() {
        return super.cancel();
    }
}
