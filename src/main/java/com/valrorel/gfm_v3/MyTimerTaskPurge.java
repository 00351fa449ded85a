/*
 * Runs a purge sequence as a state machine that advances once per timer tick. It sends the
 * FFT-mode frame with value 0 and waits for modeFFT 0, then sets mode 2 and a fixed flow speed. It
 * then starts the back pump set and alternates between the back and leak sets every measureTime
 * ticks. On each tick of the pump cycle it copies concentrationCalibration into GFM_workData's
 * static concentrationBack or concentrationLeak, matching the set that is running. Frames go out
 * on the local "send-on-click-data-event" broadcast, and every wait retries after maxCounterError
 * failed ticks and broadcasts the stop event after maxRetry retries.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

public class MyTimerTaskPurge extends TimerTask {

    public static final String TAG = "ALGORITHM_PURGE";

    GFM_workData gfmWorkData;
    Context context;

    /**
     * Starts at step 0, so the first tick sends setSinL.
     */
    public MyTimerTaskPurge(GFM_workData gfmWorkData, Context context){
        this.gfmWorkData = gfmWorkData;
        this.context = context;
    }

    public MyTimerTaskPurge(GFM_workData gfmWorkData, Context context, boolean delay){
        this.gfmWorkData = gfmWorkData;
        this.context = context;
        this.delay = delay;
        step = -1;
    }


    boolean delay = false;
    /**
     * step: 0 send FFT mode 0, 1 await modeFFT 0, 2 send mode, 3 await mode 2, 4 send speed, 5
     * await the speed echo, 6 pump cycle. Within step 6, stepPumps: 0 start the back set, 1 await
     * bitsOnOffReg[2], 2 first window, 3 alternate sets.
     */
    int step = 0;
    int stepPumps = 0;

    /**
     * counterError and retryError reset only when a wait succeeds, so one wait gets 4 retries of
     * 10 failed polls before the stop event.
     */
    int counterError = 0;
    int maxCounterError = 10;

    int counter = 0;
    /**
     * measureTime is 50 ticks per window. counter is not reset when stepPumps 2 ends, so it
     * carries 50 into stepPumps 3.
     */
    int measureTime = 50;
    boolean flagCheckPumps = false;
    /**
     * Parity selects the set: even is the back set (frame value 4, bitsOnOffReg[2]) and odd is the
     * leak set (frame value 2, bitsOnOffReg[1]). It starts at 0 to match startPump.
     */
    int enabledPumps = 0;

    int retryError = 0;
    int maxRetry = 4;

    int counterDelay = 0;

    public void setMode(){

        byte [] command = new byte [16];
        command[0] = (byte)0xbb;
        command[1] = (byte)0x75;
        command[2] = (byte)1;
        command[3] = (byte)54;
        command [4] = (byte)1;
        command [5] = (byte)0;
        command [6] = (byte)9;
        command [7] = (byte)0;
        command [8] = (byte)2;
        command[9] = (byte)0;
        command[10] = (byte)0;
        command[11] = (byte)0;
        command[12] = (byte)0;
        command[13] = (byte)0;
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte)0xee;

        Intent intent_send_command = new Intent("send-on-click-data-event");
        intent_send_command.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent_send_command);

    }

    int valueToSet;

    /**
     * Always sends the same two speed bytes, whatever the flow setting. valueToSet is rebuilt from
     * bytes 9 and 8 and logged, so step 5 can compare speedPidHost against what was sent.
     */
    public void setSpeedOfFlow(){

        byte [] command = new byte [16];
        command[0] = (byte)0xbb;
        command[1] = (byte)0x75;
        command[2] = (byte)1;
        command[3] = (byte)54;
        command [4] = (byte)1;
        command [5] = (byte)0;
        command [6] = (byte)11;
        command [7] = (byte)0;

        command [8] = (byte)0xd0;
        command [9] = (byte)0x07;

        valueToSet = gfmWorkData.get2Bytes(command[9],command[8]);
        Log.d(TAG,"Value to set " + String.valueOf(valueToSet));

        command[10] = (byte)0;
        command[11] = (byte)0;
        command[12] = (byte)0;
        command[13] = (byte)0;
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte)0xee;

        Intent intent_send_command = new Intent("send-on-click-data-event");
        intent_send_command.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent_send_command);

    }

    /**
     * Sends the same value-4 frame that changePumps sends for even enabledPumps, which is why step
     * 6 confirms it on bitsOnOffReg[2] and sets enabledPumps to 0.
     */
    public void startPump(){

        Log.d(TAG,"Enable H2 (Back)");
        byte[] command2 = new byte[16];
        command2[0] = (byte) 0xbb;
        command2[1] = (byte) 0x75;
        command2[2] = (byte) 1;
        command2[3] = (byte) 54;
        command2[4] = (byte) 1;
        command2[5] = (byte) 0;
        command2[6] = (byte) 4;
        command2[7] = (byte) 0;
        command2[8] = (byte) 4;
        command2[9] = (byte) 0;
        command2[10] = (byte) 0;
        command2[11] = (byte) 0;
        command2[12] = (byte) 0;
        command2[13] = (byte) 0;
        command2[14] = gfmWorkData.XOR(command2);
        command2[15] = (byte) 0xee;

        Intent intent_send_command2 = new Intent("send-on-click-data-event");
        intent_send_command2.putExtra("command", command2);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent_send_command2);

    }

    /**
     * Parity is read after run() increments enabledPumps: 0 to 1 sends value 2 (leak set), and 1
     * to 2 sends value 4 (back set). Retries resend the frame for the unchanged parity.
     */
    public void changePumps(){

        if(enabledPumps % 2 == 0) {

            Log.d(TAG,"Enable H2 (Back)");

            byte[] command = new byte[16];
            command[0] = (byte) 0xbb;
            command[1] = (byte) 0x75;
            command[2] = (byte) 1;
            command[3] = (byte) 54;
            command[4] = (byte) 1;
            command[5] = (byte) 0;
            command[6] = (byte) 4;
            command[7] = (byte) 0;
            command[8] = (byte) 4;
            command[9] = (byte) 0;
            command[10] = (byte) 0;
            command[11] = (byte) 0;
            command[12] = (byte) 0;
            command[13] = (byte) 0;
            command[14] = gfmWorkData.XOR(command);
            command[15] = (byte) 0xee;

            Intent intent_send_command = new Intent("send-on-click-data-event");
            intent_send_command.putExtra("command", command);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent_send_command);

        }else {

            Log.d(TAG, "Enable H1 (Leak)");

            byte[] command = new byte[16];
            command[0] = (byte) 0xbb;
            command[1] = (byte) 0x75;
            command[2] = (byte) 1;
            command[3] = (byte) 54;
            command[4] = (byte) 1;
            command[5] = (byte) 0;
            command[6] = (byte) 4;
            command[7] = (byte) 0;
            command[8] = (byte) 2;
            command[9] = (byte) 0;
            command[10] = (byte) 0;
            command[11] = (byte) 0;
            command[12] = (byte) 0;
            command[13] = (byte) 0;
            command[14] = gfmWorkData.XOR(command);
            command[15] = (byte) 0xee;

            Intent intent_send_command = new Intent("send-on-click-data-event");
            intent_send_command.putExtra("command", command);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent_send_command);

        }

    }

    /**
     * Pairs each parity with the register bit of the frame changePumps sent: even checks index 2,
     * odd checks index 1.
     */
    public boolean checkPumps(){

        boolean flagCheck = false;

        if(enabledPumps % 2 == 0){

            if(gfmWorkData.bitsOnOffReg[2] == 1){
                flagCheck = true;
            }


        }else{

            if(gfmWorkData.bitsOnOffReg[1] == 1){
                flagCheck = true;
            }

        }

        return flagCheck;

    }

    /**
     * Sends 0 in byte 8 of the byte-4-equals-7 frame, and step 1 takes gfmWorkData.modeFFT reading
     * 0 as confirmation.
     */
    public void setSinL(){

        byte [] command = new byte [16];
        command[0] = (byte)0xbb;
        command[1] = (byte)0x75;
        command[2] = (byte)1;
        command[3] = (byte)54;
        command [4] = (byte)7;
        command [5] = (byte)0;
        command [6] = (byte)4;
        command [7] = (byte)0;
        command [8] = (byte)0;
        command[9] = (byte)0;
        command[10] = (byte)0;
        command[11] = (byte)0;
        command[12] = (byte)0;
        command[13] = (byte)0;
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte)0xee;

        Intent intent_send_command = new Intent("send-on-click-data-event");
        intent_send_command.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent_send_command);

    }

    /**
     * The blocks are separate ifs, so a step that advances falls into the next block in the same
     * tick, and each poll first runs right after its frame is broadcast. There is no final step:
     * after reaching stepPumps 3 it keeps switching sets until the task is cancelled, because
     * stopProcess only broadcasts.
     */
    @Override
    public void run() {

        if(step == 0) {
            setSinL();
            step += 1;
        }

        if(step == 1){

            if (gfmWorkData.modeFFT == 0) {
                step += 1;
                counterError = 0;
                retryError = 0;
            }else{
                counterError = counterError + 1;
            }

            // A retry sets step to 0, whose block has already passed in this call, so setSinL is
            // resent on the next tick. The stop event goes out once, when retryError reaches 4,
            // and resends continue after that.
            if(counterError == maxCounterError){
                Log.d("ALGORITHM_MOS", "Error mode");
                retryError = retryError + 1;
                counterError = 0;
                step = 0;

                if(retryError == maxRetry){
                    Log.d("ALGORITHM_MOS","step 1 --- need to stop process");
                    stopProcess();
                }

            }

        }

        if (step == 2) {
            Log.d(TAG,"setMode()");
            setMode();
            step += 1;
        }

        if (step == 3) {

            if (gfmWorkData.mode == 2) {
                step += 1;
                counterError = 0;
                retryError = 0;

            }else{
                counterError = counterError + 1;
            }

            // The retry goes back to step 2, so setMode is resent on the next tick rather than
            // setSinL.
            if(counterError == maxCounterError){
                Log.d(TAG, "Error mode");
                retryError = retryError + 1;
                counterError = 0;
                step = 2;

                if(retryError == maxRetry){
                    Log.d(TAG,"step 1 --- need to stop process");
                    stopProcess();
                }

            }

        }

        if (step == 4) {
            Log.d(TAG,"setSpeedOfFlow()");
            setSpeedOfFlow();
            step += 1;
        }

        if (step == 5) {

            if (gfmWorkData.speedPidHost == valueToSet) {
                step += 1;
                counterError = 0;
                retryError = 0;
            }else{
                counterError = counterError + 1;
            }

            // The retry goes back to step 4, so the speed frame is resent on the next tick.
            if(counterError == maxCounterError){
                Log.d(TAG, "Error speed");
                Log.d(TAG, String.valueOf(gfmWorkData.speedPidHost));
                Log.d(TAG, String.valueOf(valueToSet));

                retryError = retryError + 1;
                counterError = 0;
                step = 4;

                if(retryError == maxRetry){
                    Log.d(TAG,"step 3 --- need to stop process");
                    stopProcess();
                }

            }

        }

        if(step == 6){

            if(stepPumps == 0){
                startPump();
                stepPumps = stepPumps + 1;
            }

            if(stepPumps == 1){

                // Setting enabledPumps to 0 makes its even parity match the back set startPump
                // turned on. A retry resets stepPumps to 0, so startPump is resent on the next
                // tick.
                if(gfmWorkData.bitsOnOffReg[2] == 1){
                    enabledPumps = 0;
                    stepPumps = stepPumps + 1;
                    counterError = 0;
                    retryError = 0;
                }else{
                    counterError = counterError + 1;
                }

                if(counterError == maxCounterError){
                    Log.d(TAG, "Error set pumps");

                    retryError = retryError + 1;
                    counterError = 0;
                    stepPumps = 0;

                    if(retryError == maxRetry){
                        Log.d(TAG,"step 4 stepPumps 1 --- need to stop process");
                        stopProcess();
                    }

                }
            }

            if(stepPumps == 2){

                // The window ends on the tick after counter reaches 50. That tick falls into
                // stepPumps 3 with counter still at 50, so the leak set is switched on in that
                // same tick.
                if(counter == measureTime){
                    Log.d(TAG,"End of measure time");
                    stepPumps = stepPumps + 1;
                }

                if(counter < measureTime){
                    counter += 1;
                }

                GFM_workData.concentrationBack = GFM_workData.concentrationCalibration;
            }

            if(stepPumps == 3){

                // The copy runs on every tick, including while a switch waits for confirmation. It
                // comes before the increment below, so the switch tick still writes the slot of
                // the set that was running.
                if(enabledPumps % 2 == 0) {
                    GFM_workData.concentrationBack = GFM_workData.concentrationCalibration;
                }else{
                    GFM_workData.concentrationLeak = GFM_workData.concentrationCalibration;
                }

                if(!flagCheckPumps){

                    // On a switch, counter restarts at 0 and the increment below raises it to 1 in
                    // the same tick. It then stays put while flagCheckPumps waits, so confirmation
                    // ticks lengthen the window rather than shorten it.
                    if(counter == measureTime){

                        enabledPumps = enabledPumps + 1;

                        changePumps();

                        counter = 0;
                        flagCheckPumps = true;
                    }

                    if(counter < measureTime){
                        counter += 1;
                    }

                }

                if(flagCheckPumps){

                    if(checkPumps()){
                        flagCheckPumps = false;
                        counterError = 0;
                        retryError = 0;
                    }else{
                        counterError = counterError + 1;
                    }

                    // After ten failed polls, the frame for the current parity is resent. At the
                    // fourth retry the stop event is broadcast once, and polling and resending go
                    // on.
                    if(counterError == maxCounterError){
                        Log.d(TAG, "Error start pumps");

                        retryError = retryError + 1;
                        counterError = 0;

                        changePumps();

                        if(retryError == maxRetry){
                            Log.d(TAG,"step 4 stepPumps 3 --- need to stop process");
                            stopProcess();
                        }
                    }

                }

            }

        }

    }

    /**
     * Broadcasts "stop-process-event" with a "stopProcess" extra; step, the counters and the
     * schedule are left unchanged.
     */
    public void stopProcess(){
        Intent intent = new Intent("stop-process-event");
        intent.putExtra("stopProcess", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Adds nothing to TimerTask.cancel; a cancelled TimerTask cannot be scheduled again.
     */
    @Override
    public boolean cancel() {
        return super.cancel();
    }

}
