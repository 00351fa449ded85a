/*
 * Runs an automatic setpoint sweep as a state machine that the Timer advances on each call of run,
 * sending 16-byte device frames as local broadcasts on "send-on-click-data-event" and reading
 * device state back from the shared GFM_workData. A mode command and a pump start are each
 * confirmed by polling with retries, followed by fixed delay and purge waits. It then lowers the
 * thermal setpoint by 100 units and raises it one unit at a time, watching an amplitude reading
 * until it stops rising. If such a maximum is found it steps back to it, waits and stops the pump;
 * otherwise it stops the pump and restores the original setpoint, reporting each outcome as a
 * "command" string on "command-auto-long-event".
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

public class MyTimerTaskAutoLong_GFM extends TimerTask {

    public static final String TAG = "ALGORITHM_AUTO";
    /**
     * State of run, 0 to 22; the step blocks are separate ifs in ascending order, so a block that
     * moves step forward lets the following blocks run in the same call, while a jump back waits
     * for the next call.
     */
    int step = 0;

    /**
     * Counts failed polls within one confirmation step; at maxCounterError the command is resent
     * and retryError grows, so stopProcess is broadcast after 4 * 10 = 40 failed polls.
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
     * Half-width of the sweep: step 6 starts steps units below the setpoint and allows 2*steps
     * one-unit increments, so a setpoint of 1500 is swept from 1400 up to 1600.
     */
    int steps = 100;

    boolean flagPH2;
    boolean flagAmp;
    boolean flagMaxAmp;
    /**
     * Amplitude F_2div1_F100 saved at the previous setpoint; step 8 compares the new reading with
     * it.
     */
    float Max_F_1000 = 0;
    /**
     * Setpoint captured at step 6 and sent again in step 20 when no maximum is found.
     */
    int rememberedValue;
    int tUstavTherm;
    /**
     * Remaining one-unit increments; step 9 decrements it and step 8 leaves the sweep when it
     * reaches 0.
     */
    int kUstavTherm;

    Context context;
    GFM_workData gfmWorkData;
    boolean flagAutomaticPurge;

    /**
     * context serves every LocalBroadcastManager lookup, and gfmWorkData supplies both the
     * readings polled each tick and the XOR helper used for each frame.
     */
    public MyTimerTaskAutoLong_GFM(Context context, GFM_workData gfmWorkData, boolean flag) {
        this.context = context;
        this.gfmWorkData = gfmWorkData;
        this.flagAutomaticPurge = flag;
    }

    /**
     * Differs from offPump only in byte 8 (0x04 here, 0x00 there); step 3 then waits for
     * bitsOnOffReg[2] to read 1. Bytes 10 to 13 stay zero, and byte 14 is computed from the array
     * while byte 15 is still zero.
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
     * Packs t low byte first into bytes 8 and 9, e.g. t = 1400 gives 120 and 5, since 5 * 256 +
     * 120 = 1400.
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
     * Sent at step 0; step 1 then waits for gfmWorkData.modeFFT to read 0.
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
     * Called once per timer tick with no loop of its own, so every wait below is counted in calls
     * of run.
     */
    @Override
    public void run() {
        if (step == 0) {
            setSinL();
            step++;
        }
        // Any tick where modeFFT is not 0 counts as an error; at 10 errors step returns to 0, and
        // setSinL is resent on the next call.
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
        // Same retry scheme as step 1, but waiting for bitsOnOffReg[2] to read 1 and returning to
        // step 2 to resend startPump.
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
            // counterDelay is compared before it is incremented, so step 4 spans 21 calls with
            // counterDelay 0 to 20, and step 5 starts within the 21st.
            if (counterDelay == delay) {
                step++;
            }
            counterDelay++;
        }

        //ПРОДУВКА
        if (step == 5) {
            // The purge likewise spans 51 calls, counterTimePurge 0 to 50, and step 6 runs in the
            // call that ends it.
            if (counterTimePurge >= timePurge) {
                step++;
            }
            counterTimePurge++;
        }

        // With ustavTherm 1500 this gives rememberedValue 1500, tUstavTherm 1400 and kUstavTherm
        // 200.
        if(step == 6){
            rememberedValue = gfmWorkData.ustavTherm;
            tUstavTherm =  gfmWorkData.ustavTherm - steps;
            kUstavTherm = 2*steps;
            setTemperature(tUstavTherm);
            step++;
        }

        if(step == 7){

            // Needs at least timeFree ticks and the device-reported ustavTherm equal to the
            // commanded value; counterTimeFree is not reset before this step, and since it keeps
            // counting past 30, stopProcess fires only on the tick it equals 30.
            if(counterTimeFree >= timeFree && gfmWorkData.ustavTherm == tUstavTherm) {
                step++;
                // Zeroed so the first comparison in step 8 has no earlier reading to beat.
                Max_F_1000 = 0;
            }
            else if (counterTimeFree == 30) {
                stopProcess();
            }
            counterTimeFree++;
        }

        if(step == 8){
            // The flags ask for phase within 30 of phaseOut, amplitude above a third of K1, and
            // the earlier reading at least as large as this one; on the first pass flagMaxAmp
            // holds only if the current reading is not above 0.
            flagPH2 = Math.abs(gfmWorkData.PH2 - gfmWorkData.phaseOut) <= 30;
            flagAmp = gfmWorkData.F_2div1_F100 > gfmWorkData.K1/3;
            flagMaxAmp = Max_F_1000 >= gfmWorkData.F_2div1_F100;

            // With all three, step 11 runs in this same call and steps 9 and 10 are skipped;
            // otherwise step 9 runs at once.
            if(flagMaxAmp && flagPH2 && flagAmp) step = 11;
            else step++;

            // Once all 2*steps increments are used up without a maximum, the no-maximum path is
            // taken.
            if(kUstavTherm == 0 && step != 11) step = 18;
        }

        // Keeps the current amplitude as the reference and moves one unit up; starting from 1400,
        // the last increment, made at kUstavTherm 1, reaches 1600.
        if(step == 9){
            Max_F_1000 = gfmWorkData.F_2div1_F100;
            tUstavTherm++;
            setTemperature(tUstavTherm);
            kUstavTherm--;
            step++;
            counterTimeFree = 0;
        }

        if (step == 10){
            // counterTimeFree was reset in step 9; on success control returns to step 8 in the
            // next call, because that block sits above this one.
            if((counterTimeFree >= timeFree) && (gfmWorkData.ustavTherm == tUstavTherm)) {
                step = 8;
            }
            else if (counterTimeFree == 30) {
                stopProcess();
            }
            counterTimeFree++;
        }

        // Goes back to the setpoint where Max_F_1000 was read: if the reading at 1406 is not above
        // the one saved at 1405, 1405 is sent.
        if(step == 11){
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

        // Resets the counter so step 14 holds 16 more calls, counterTimeFree 0 to 15, without
        // checking the setpoint.
        if(step == 13){
            step++;
            counterTimeFree = 0;
        }

        if(step == 14){
            if(counterTimeFree >= timeFree) step++;
            counterTimeFree++;
        }

        if(step == 15){
            offPump();
            step++;
        }

        // Waits for bitsOnOffReg[2] to read 0, resending offPump through step 15 after each 10
        // failed polls.
        if(step == 16){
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

        // step is not advanced here, so every later call of run repeats this broadcast.
        if(step == 17){
            Intent intent = new Intent("command-auto-long-event");
            intent.putExtra("command", "currentFinish");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // Reached from step 8 when the increments are used up without a maximum.
        if(step == 18){
            offPump();
            step++;
        }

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

        // Sends the setpoint captured in step 6; step 21 waits until the device reports it back.
        if(step == 20){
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

        // As with step 17, step stays at 22, so this broadcast repeats on every later call.
        if(step == 22){
            Intent intent = new Intent("command-auto-long-event");
            intent.putExtra("command", "maxNotOk");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Only sends the broadcast; step and the counters are left as they are.
     */
    public void stopProcess() {
        Intent intent = new Intent("command-auto-long-event");
        intent.putExtra("command", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Delegates to TimerTask.cancel, which stops further scheduled calls of run.
     */
    @Override
    public boolean cancel() {
        return super.cancel();
    }
}
