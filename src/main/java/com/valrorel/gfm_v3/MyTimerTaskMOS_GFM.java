/*
 * Runs a measurement cycle as a state machine that advances once per timer tick. Each run() call
 * either broadcasts a 16-byte command frame or polls fields of gfmWorkData until the device
 * reports the expected state. The order is mode, then flow speed, then starting the pumps; after
 * that it alternates two pump sets every measureTime ticks. At each window end it copies
 * concentrationCalibration into GFM_workData's static leak or back slot and picks an FFT mode from
 * concentrationLeakBack. A wait that fails maxCounterError ticks in a row resends its frame, and
 * maxRetry resends broadcast the stop event.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

public class MyTimerTaskMOS_GFM extends TimerTask {

    GFM_workData gfmWorkData;
    Context context;

    /**
     * maximumFlow must be non-null by the time step 2 runs, because setSpeedOfFlow calls contains
     * on it.
     */
    public MyTimerTaskMOS_GFM(Context context, GFM_workData gfmWorkData, boolean flagAutomaticPurge, String maximumFlow){
        this.context = context;
        this.gfmWorkData = gfmWorkData;
        this.flagAutomaticPurge = flagAutomaticPurge;
        this.maximumFlow = maximumFlow;
    }

    /**
     * step is the outer state: 0 send mode, 1 await mode 2, 2 send speed, 3 await the speed echo,
     * 4 pump cycle. stepPumps is the inner state of step 4: 0 start pumps, 1 await the pump bit, 2
     * first window, 3 measure and switch, 4 await the FFT mode.
     */
    int step = 0;
    int stepPumps = 0;

    /**
     * counterError counts failed polls in the current wait, and retryError counts resends. Both
     * reset only when a wait succeeds, so one wait gets 4 retries of 10 polls, 40 failed ticks,
     * before the stop event.
     */
    int counterError = 0;
    int maxCounterError = 10;

    /**
     * counter counts ticks in the current window and is capped at measureTime (75). With
     * selectionMeasureTime 6, the log condition covers counter 70 through 75.
     */
    int counter = 0;
    int measureTime = 75;
    int selectionMeasureTime = 6;
    /**
     * True from a pump switch until checkPumps confirms it; while it is true, stepPumps 3 does not
     * advance counter.
     */
    boolean flagCheckPumps = false;
    /**
     * Parity selects the pump set. Odd is the back set (frame value 4, confirmed by
     * bitsOnOffReg[2]); even is the leak set (frame value 2, confirmed by bitsOnOffReg[1]). It is
     * incremented before each switch.
     */
    int enabledPumps = 1;

    boolean flagAutomaticPurge;

    int retryError = 0;
    int maxRetry = 4;

    String maximumFlow;
    /**
     * Set when the step-2 window ends, so the first step-3 window end skips its counter-75 log
     * line; it is cleared there.
     */
    boolean startPumpsAfterCheckConcentration = false;
    /**
     * modeToCheck holds the FFT mode value (1 or 0) sent at the last window end. counterSetMode
     * counts the ticks spent in stepPumps 4 waiting for gfmWorkData.modeFFT to match it.
     */
    int counterSetMode = 0;
    int modeToCheck = 0;

    /**
     * Sends value 2 in byte 8 of the byte-6-equals-9 frame, and step 1 waits for gfmWorkData.mode
     * to read 2. XOR is called before indexes 14 and 15 are set, so it sees zeros there.
     */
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

        // The tests run in the order 350, 250, 150, 70 and the first substring match wins; for
        // example "250" fails the first test and takes the second byte pair. If nothing matches,
        // bytes 8 and 9 keep their zero initial values.
        if(maximumFlow.contains("350")){
            command [8] = (byte)0xAC;
            command [9] = (byte)0x0D;
        }else if(maximumFlow.contains("250")){
            command [8] = (byte)0xC4;
            command [9] = (byte)0x09;
        }else if(maximumFlow.contains("150")){
            command [8] = (byte)0xDC;
            command [9] = (byte)0x05;
        }else if(maximumFlow.contains("70")) {
            command[8] = (byte) 0xBC;
            command[9] = (byte) 0x02;
        }

        // valueToSet is rebuilt from the same bytes 9 and 8 that are sent, so step 3 compares the
        // echoed speed with exactly what went out.
        valueToSet = gfmWorkData.get2Bytes(command[9],command[8]);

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
     * Sends the same value-4 frame that changePumps sends for odd enabledPumps, which is why
     * stepPumps 1 confirms it on bitsOnOffReg[2] and then sets enabledPumps to 1.
     */
    public void startPump(){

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
     * Call this after enabledPumps is incremented, because the new parity chooses the frame: going
     * from 1 to 2 sends value 2 (leak set), and 2 to 3 sends value 4 (back set). Retries call it
     * without incrementing, which resends the same frame.
     */
    public void changePumps(){

        if(enabledPumps % 2 == 0) {

            Log.d("ALGORITHM_MOS","Enable H4 H1 (Leak)");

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

        }else {

            Log.d("ALGORITHM_MOS", "Enable H2 H1 (Back)");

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

        }

    }

    /**
     * Reads the register bit paired with the frame changePumps sent for the current parity: index
     * 1 when even, index 2 when odd.
     */
    public boolean checkPumps(){

        boolean flagCheck = false;

        if(enabledPumps % 2 == 0){

            if(gfmWorkData.bitsOnOffReg[1] == 1){
                flagCheck = true;
            }


        }else{

            if(gfmWorkData.bitsOnOffReg[2] == 1){
                flagCheck = true;
            }

        }

        return flagCheck;

    }

    /**
     * The blocks are separate ifs, not else-if, so a step that advances falls into the next block
     * in the same tick: each poll first runs right after its frame is broadcast. There is no final
     * state, and stopProcess only broadcasts, so ticks keep coming until the task is cancelled.
     */
    @Override
    public void run() {

        if (step == 0) {
            setMode();
            step += 1;
        }

        if (step == 1) {

            if (gfmWorkData.mode == 2) {
                step += 1;
                counterError = 0;
                retryError = 0;

            }else{
                counterError = counterError + 1;
            }

            // After a retry, step 0 runs on the next tick, because its block has already passed in
            // this call. Since retryError only grows until a success, the stop event goes out
            // once, when it equals maxRetry, and resends continue after that.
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
            setSpeedOfFlow();
            step += 1;
        }

        if (step == 3) {

            // A retry sets step back to 2, so setSpeedOfFlow is resent on the next tick and
            // valueToSet is rebuilt.
            if (gfmWorkData.speedPidHost == valueToSet) {
                step += 1;
                counterError = 0;
                retryError = 0;
            }else{
                counterError = counterError + 1;
            }

            if(counterError == maxCounterError){
                Log.d("ALGORITHM_MOS", "Error speed");
                Log.d("ALGORITHM_MOS", String.valueOf(gfmWorkData.speedPwmHost));
                Log.d("ALGORITHM_MOS", String.valueOf(valueToSet));

                retryError = retryError + 1;
                counterError = 0;
                step = 2;

                if(retryError == maxRetry){
                    Log.d("ALGORITHM_MOS","step 3 --- need to stop process");
                    stopProcess();
                }

            }

        }

        if(step == 4){

            if(stepPumps == 0){
                startPump();
                stepPumps = stepPumps + 1;
            }

            if(stepPumps == 1){

                // Setting enabledPumps to 1 keeps its parity in step with the back set that
                // startPump turned on. A retry resets stepPumps to 0, so startPump is resent on
                // the next tick.
                if(gfmWorkData.bitsOnOffReg[2] == 1){
                    enabledPumps = 1;
                    stepPumps = stepPumps + 1;
                    counterError = 0;
                    retryError = 0;
                }else{
                    counterError = counterError + 1;
                }

                if(counterError == maxCounterError){
                    Log.d("ALGORITHM_MOS", "Error set pumps");

                    retryError = retryError + 1;
                    counterError = 0;
                    stepPumps = 0;

                    if(retryError == maxRetry){
                        Log.d("ALGORITHM_MOS","step 4 stepPumps 1 --- need to stop process");
                        stopProcess();
                    }

                }
            }

            // concentrationBack mirrors the calibration reading on every tick of this window. The
            // end check comes before the increment, so the window closes on the tick after counter
            // reaches 75. That tick resets counter and falls into stepPumps 3, which raises
            // counter to 1.
            if(stepPumps == 2){

                if(counter == measureTime){
                    Log.d("ALGORITHM_MOS","End of measure time");
                    stepPumps = stepPumps + 1;
                    counter = 0;
                    startPumpsAfterCheckConcentration = true;
                }

                // Logs counter 70 to 74 only, because the end branch above resets counter before
                // this check sees 75.
                if (counter > (measureTime - selectionMeasureTime)
                        && counter <= measureTime) {
                    Log.d("ALGORITHM_MOS", "Last second counter: " + counter);
                }

                if(counter < measureTime){
                    counter += 1;
                }

                GFM_workData.concentrationBack = GFM_workData.concentrationCalibration;
            }

            if(stepPumps == 3){

                if(!flagCheckPumps){

                    // At the window end, the reading goes into the slot of the set that ran during
                    // the window: odd enabledPumps stores concentrationBack and even stores
                    // concentrationLeak. The switch comes after.
                    if(counter == measureTime){

                        if(!startPumpsAfterCheckConcentration) {

                            Log.d("ALGORITHM_MOS", "Last second counter: " + counter);

                        }else{
                            startPumpsAfterCheckConcentration = false;
                        }

                        if(enabledPumps % 2 == 0) {
                            GFM_workData.concentrationLeak = GFM_workData.concentrationCalibration;
                        }else{
                            GFM_workData.concentrationBack = GFM_workData.concentrationCalibration;
                        }

                        // At 3 or above, value 1 is sent in byte 8 of the byte-4-equals-7 frame
                        // and modeFFT 1 is expected; at 2.5 or below, value 0 is sent and 0 is
                        // expected. A reading in between, such as 2.7, sends nothing and leaves
                        // stepPumps at 3.
                        if(GFM_workData.concentrationLeakBack >= 3){

                            byte [] command = new byte [16];
                            command[0] = (byte)0xbb;
                            command[1] = (byte)0x75;
                            command[2] = (byte)1;
                            command[3] = (byte)54;
                            command [4] = (byte)7;
                            command [5] = (byte)0;
                            command [6] = (byte)4;
                            command [7] = (byte)0;
                            command [8] = (byte)1;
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

                            stepPumps = 4;
                            modeToCheck = 1;

                        }else if(GFM_workData.concentrationLeakBack <= 2.5){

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

                            stepPumps = 4;
                            modeToCheck = 0;

                        }

                        // The increment flips the parity before changePumps, so the other set is
                        // switched on; at the first window end, for example, 1 becomes 2 and the
                        // leak-set frame goes out. counter then restarts, and the increment below
                        // raises it to 1 in this same tick.
                        enabledPumps = enabledPumps + 1;

                        changePumps();

                        counter = 0;
                        flagCheckPumps = true;
                    }

                    if (counter > (measureTime - selectionMeasureTime)
                            && counter <= measureTime) {
                        Log.d("ALGORITHM_MOS", "Last second counter: " + counter);
                    }

                    if(counter < measureTime){
                        counter += 1;
                    }

                }

                // This also runs on the switch tick, so the first confirmation poll is immediate.
                // If stepPumps was just set to 4, the next poll waits until the FFT mode is
                // confirmed and stepPumps returns to 3. A retry resends the frame for the
                // unchanged parity.
                if(flagCheckPumps){

                    if(checkPumps()){
                        flagCheckPumps = false;
                        counterError = 0;
                        retryError = 0;
                    }else{
                        counterError = counterError + 1;
                    }

                    if(counterError == maxCounterError){
                        Log.d("ALGORITHM_MOS", "Error start pumps");

                        retryError = retryError + 1;
                        counterError = 0;

                        changePumps();

                        if(retryError == maxRetry){
                            Log.d("ALGORITHM_MOS","step 4 stepPumps 3 --- need to stop process");
                            stopProcess();
                        }
                    }

                }

            }

            // Waits at least two ticks after the mode frame and until modeFFT equals modeToCheck.
            // counter keeps increasing meanwhile, up to measureTime, so the next measure window in
            // step 3 is shortened by those ticks. A mode not confirmed within maxRetry *
            // maxCounterError ticks stops the process.
            if(stepPumps == 4){

                if((counterSetMode >= 2) && (gfmWorkData.modeFFT == modeToCheck)){
                    stepPumps = 3;
                    counterSetMode = 0;
                }

                if(counter < measureTime){
                    counter++;
                }
                counterSetMode++;
                if(counterSetMode == maxRetry * maxCounterError){
                    Log.d("ALGORITHM_MOS","step 4 stepPumps 4 --- need to stop process");
                    stopProcess();
                }

            }

        }

    }

    /**
     * Broadcasts "stop-process-event" with a "stopProcess" string extra; it leaves step, the
     * counters and the task's schedule unchanged.
     */
    public void stopProcess(){
        Intent intent = new Intent("stop-process-event");
        intent.putExtra("stopProcess", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Adds nothing to TimerTask.cancel; the fields keep their values, and a cancelled TimerTask
     * cannot be scheduled again.
     */
    @Override
    public boolean cancel() {
        return super.cancel();
    }

}
