/*
 * Drives a device through a fixed start-up sequence on each timer tick, then keeps switching it
 * between two modes as the measured concentration changes. Each command is a 16-byte frame sent
 * through a local broadcast. Success is never read from a reply; `run()` instead polls fields of
 * the shared `GFM_workData` on later ticks. Those fields are updated outside this class. `step`
 * and `stepPumps` carry progress between ticks. A stage that goes unconfirmed for
 * `maxCounterError` ticks is resent. After `maxRetry` resends, a stop-process broadcast is sent.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

public class MyTimerTaskTestManual extends TimerTask {

    /**
     * Set once by the constructor. `gfmWorkData` is both the frame helper (checksum, byte join)
     * and the source of the status fields polled in `run()`.
     */
    Context context;
    GFM_workData gfmWorkData;
    boolean flagAutomaticPurge;
    String maximumFlow;

    public MyTimerTaskTestManual(Context context, GFM_workData gfmWorkData, boolean flagAutomaticPurge, String maximumFlow) {
        this.context = context;
        this.gfmWorkData = gfmWorkData;
        this.flagAutomaticPurge = flagAutomaticPurge;
        this.maximumFlow = maximumFlow;
    }

    /**
     * Current stage of the sequence, 0 to 6. Even stages send a command and odd stages wait for it
     * to be confirmed, except stage 6, which never leaves.
     */
    int step = 0;
    int stepPumps = 0;
    /**
     * Counts consecutive unconfirmed ticks in the current waiting stage. It is reset on success
     * and on each resend, so 10 failed polls trigger one resend.
     */
    int counterError = 0;
    int maxCounterError = 10;

    // for set new values for speed
    int valueToSet;

    // for set SinH SinL
    int counter = 0;
    int measureTimeBack = 150;
    int selectionMeasureTimeBack = 75;
    int measureTimeLeak = 300;
    int selectionMeasureTimeLeak = 200;

    // for set pumps
    int enabledPumps = 1;

    // for step to stop process
    int retryError = 0;
    /**
     * `retryError` is compared with `==` against this value. The stop broadcast therefore goes out
     * on the 4th resend of a single stage, and success resets the count.
     */
    int maxRetry = 4;

    /**
     * Last mode that `modeFFT` confirmed during stage 6. It starts at 0, which matches the low
     * mode that stages 0–1 set and confirm.
     */
    int previousMode = 0;
    int modeToCheck = 0;
    /**
     * Ticks spent waiting for a stage-6 mode switch. While it is nonzero, no new switch is sent.
     */
    int counterSetMode = 0;
    boolean flagSetMode = false;

    public void setMode() {

        // Bytes 10–13 are left at zero. The value occupies bytes 8–9.
        byte[] command = new byte[16];
        command[0] = (byte) 0xBB; // Preamble
        command[1] = (byte) 0x75; // CMD1
        command[2] = (byte) 1; // CMD2 Host
        command[3] = (byte) 54; // Dest
        command[4] = (byte) 1; // CMD3
        command[5] = (byte) 0; // Direction
        command[6] = (byte) 9; // CMD1_REG
        command[7] = (byte) 0; // Start Register
        command[8] = (byte) 2; // value
        command[9] = (byte) 0;
        // The checksum is computed from the frame as filled so far, so it must follow every
        // payload byte.
        command[14] = gfmWorkData.XOR(command); // checksum
        command[15] = (byte) 0xEE; // Postambule

        // send broadcast command
        Intent intent = new Intent("send-on-click-data-event");
        // Sending does not wait for any acknowledgement. Stage 3 confirms this command by reading
        // `gfmWorkData.mode == 2`.
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setSpeedOfFlow() {
        byte[] command = new byte[16];
        command[0] = (byte) 0xBB; // Preamble
        command[1] = (byte) 0x75; // CMD1
        command[2] = (byte) 1; // CMD2 Host
        command[3] = (byte) 54; // Dest
        command[4] = (byte) 1; // CMD3
        command[5] = (byte) 0; // Direction
        command[6] = (byte) 0xB; // CMD1_REG
        command[7] = (byte) 0; // Start Register

        // These are substring tests tried in this order. If no pattern matches, bytes 8–9 stay
        // zero and `valueToSet` is built from zeros.
        if (maximumFlow.contains("350")) {
            command[8] = (byte) 0xAC; // value
            command[9] = (byte) 0x0D;
        } else if (maximumFlow.contains("250")) {
            command[8] = (byte) 0xC4; // value
            command[9] = (byte) 0x9;
        } else if (maximumFlow.contains("150")) {
            command[8] = (byte) 0xDC; // value
            command[9] = (byte) 0x5;
        } else if (maximumFlow.contains("70")) {
            command[8] = (byte) 0xBC; // value
            command[9] = (byte) 0x2;
        }
        // Keeps the value just sent, so that stage 5 can compare it with `speedPidHost`.
        valueToSet = gfmWorkData.get2Bytes(command[9], command[8]);
        command[14] = gfmWorkData.XOR(command); // checksum
        command[15] = (byte) 0xEE; // Postambule

        // send broadcast command
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Confirmed in stage 6 through `bitsOnOffReg[2] == 1`.
     */
    public void startPump() {
        byte[] command = new byte[16];
        command[0] = (byte) 0xBB; // Preamble
        command[1] = (byte) 0x75; // CMD1
        command[2] = (byte) 1; // CMD2 Host
        command[3] = (byte) 54; // Dest
        command[4] = (byte) 1; // CMD3
        command[5] = (byte) 0; // Direction
        command[6] = (byte) 4; // CMD1_REG
        command[7] = (byte) 0; // Start Register
        command[8] = (byte) 4; // value
        command[9] = (byte) 0;
        command[14] = (byte) gfmWorkData.XOR(command); // checksum
        command[15] = (byte) 0xEE; // Postambule

        // send broadcast command
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Differs from `setSinL` only in value byte 8 (1 instead of 0). Stage 6 expects `modeFFT` to
     * become 1 afterwards.
     */
    public void setSinH(){
        byte[] command = new byte[16];
        command[0] = (byte) 0xBB; // Preamble
        command[1] = (byte) 0x75; // CMD1
        command[2] = (byte) 1; // CMD2 Host
        command[3] = (byte) 54; // Dest
        command[4] = (byte) 7; // CMD3
        command[5] = (byte) 0; // Direction
        command[6] = (byte) 4; // CMD1_REG
        command[7] = (byte) 0; // Start Register
        command[8] = (byte) 1; // value
        command[9] = (byte) 0;
        command[14] = (byte) gfmWorkData.XOR(command); // checksum
        command[15] = (byte) 0xEE; // Postambule

        // send broadcast command
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sent at start-up and whenever concentration falls to 2.5 or below. Success is expected to
     * show as `modeFFT == 0`.
     */
    public void setSinL(){
        byte[] command = new byte[16];
        command[0] = (byte) 0xBB; // Preamble
        command[1] = (byte) 0x75; // CMD1
        command[2] = (byte) 1; // CMD2 Host
        command[3] = (byte) 54; // Dest
        command[4] = (byte) 7; // CMD3
        command[5] = (byte) 0; // Direction
        command[6] = (byte) 4; // CMD1_REG
        command[7] = (byte) 0; // Start Register
        command[8] = (byte) 0; // value
        command[9] = (byte) 0;
        command[14] = (byte) gfmWorkData.XOR(command); // checksum
        command[15] = (byte) 0xEE; // Postambule

        // send broadcast command
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The stage checks are separate `if`s, not `else if`s, so one tick can send a command and
     * immediately test its confirmation. That first test usually fails and simply costs one
     * `counterError` tick.
     */
    @Override
    public void run() {

        // Init SinL
        if(step == 0){
            setSinL();
            step++;
        }

        // check mode
        if (step == 1) {
            if (gfmWorkData.modeFFT == 0) {
                step++;
                counterError = 0;
                retryError = 0;
            } else
                counterError++;

            // After 10 unconfirmed ticks, `step` goes back to 0 so the frame is resent on the next
            // pass.
            if (counterError == maxCounterError) {
                Log.d("ALGORITHM_MOS", "Error mode");
                retryError++;
                counterError = 0;
                step = 0;

                // check for error -> stop process
                if (retryError == maxRetry) {
                    Log.d("ALGORITHM_MOS", "step 1 --- need to stop process");
                    stopProcess();
                }
            }
        }

        // Set mode
        if(step == 2){
            setMode();
            step++;
        }

        // check mode
        if (step == 3) {
            if (gfmWorkData.mode == 2) {
                step++;
                counterError = 0;
                retryError = 0;
            } else
                counterError++;

            // Same retry pattern as stage 1, but it rewinds to stage 2 so that only `setMode` is
            // resent.
            if (counterError == maxCounterError) {
                Log.d("ALGORITHM_MOS", "Error mode");
                retryError++;
                counterError = 0;
                step = 2;

                // check for error -> stop process
                if (retryError == maxRetry) {
                    Log.d("ALGORITHM_MOS", "step 1 --- need to stop process");
                    stopProcess();
                }
            }
        }

        // set speed of flow
        if (step == 4){
            setSpeedOfFlow();
            step++;
        }

        // check speed of flow
        if (step == 5) {
            // The comparison uses the exact value computed from the bytes last sent. Any other
            // reading counts as a failed tick.
            if (gfmWorkData.speedPidHost == valueToSet) {
                step++;
                counterError = 0;
                retryError = 0;
            } else
                counterError++;

            // The readback and the expected value are logged before the resend, to show the
            // mismatch.
            if (counterError == maxCounterError) {
                Log.d("ALGORITHM_MOS", "Error speed");
                Log.d("ALGORITHM_MOS", String.valueOf(gfmWorkData.speedPidHost));
                Log.d("ALGORITHM_MOS", String.valueOf(valueToSet));
                retryError++;
                counterError = 0;
                step = 4;

                // check for error -> stop process
                if (retryError == maxRetry) {
                    Log.d("ALGORITHM_MOS", "step 3 --- need to stop process");
                    stopProcess();
                }
            }
        }

        // Stage 6 is final. `step` is never advanced past it, so every later tick runs this block.
        if (step == 6) {

            if (stepPumps == 0) {
                startPump();
                stepPumps++;
            }

            if (stepPumps == 1) {

                // `enabledPumps` is set here, but `run()` never reads it.
                if (gfmWorkData.bitsOnOffReg[2] == 1) {
                    enabledPumps = 1;
                    stepPumps++;
                    counterError = 0;
                    retryError = 0;
                }else
                    counterError++;

                if (counterError == maxCounterError){
                    Log.d("ALGORITHM_MOS", "Error set pumps");
                    retryError++;
                    counterError = 0;
                    // retry starting the pump
                    stepPumps = 0;

                    if (retryError == maxRetry) {
                        Log.d("ALGORITHM_MOS", "step 4 stepPumps 1 --- need to stop process");
                        stopProcess();
                    }
                }
            }

            if (stepPumps == 2) {
                // `counter` counts ticks spent in the regulating phase.
                Log.d("ALGORITHM_MOS", "Last second counter: " + counter);
                counter++;

                // switch SinH / SinL depending on concentration
                GFM_workData.concentrationLeakBack = GFM_workData.concentration;
                // New switches are sent only when no earlier switch is pending. The two thresholds
                // form a band: a reading of 2.7 sends nothing and keeps the current mode.
                if(counterSetMode == 0){
                    if (GFM_workData.concentrationLeakBack >= 3){
                        // Comparing with `previousMode` stops the same mode from being resent on
                        // every tick while concentration stays above 3.
                        if(previousMode != 1){
                            setSinH();
                            modeToCheck = 1;
                            flagSetMode = true;
                        }
                    }else if(GFM_workData.concentrationLeakBack <= 2.5){
                        if(previousMode != 0) {
                            setSinL();
                            modeToCheck = 0;
                            flagSetMode = true;
                        }
                    }
                }

                if(flagSetMode){
                    counterSetMode++;
                    // `previousMode` changes only once `modeFFT` confirms the switch. If no
                    // confirmation arrives, the next idle tick sends the same switch again.
                    if(gfmWorkData.modeFFT == modeToCheck) {
                        flagSetMode = false;
                        counterSetMode = 0;
                        previousMode = modeToCheck;
                    }
                    // After 10 ticks with no confirmation, the wait is dropped without changing
                    // `previousMode`. The following tick can then retry the same switch.
                    if(counterSetMode == 10){
                        flagSetMode = false;
                        counterSetMode = 0;
                    }
                }

            }
        }
    }

    /**
     * Only broadcasts the request. It neither cancels this task nor resets `step`, so ticks keep
     * running after it is sent.
     */
    public void stopProcess() {
        Intent intent = new Intent("stop-process-event");
        intent.putExtra("stopProcess", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public boolean cancel() {
        // Delegates unchanged to `TimerTask.cancel()`.
        return super.cancel();
    }
}
