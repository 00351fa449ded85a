/*
 * Drives a fixed measurement sequence on a connected device, one tick per TimerTask run. Each step
 * sends a 16-byte command frame as a local broadcast, then polls fields of a shared GFM_workData
 * until the device confirms. run advances a state machine: it selects sin-L, waits for modeFFT 0,
 * sets mode 2, sets a flow speed chosen from maximumFlow, then starts a pump and alternates back
 * and leak measurement windows. In those windows it copies GFM_workData.concentrationCalibration
 * into the static concentrationBack or concentrationLeak and reports progress as "mos-event"
 * broadcasts. Each wait resends its command and, after repeated failures, broadcasts a stop
 * request.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

/**
 * A TimerTask can be scheduled only once, so each run of the sequence needs a new instance. All
 * progress lives in the fields below and only run changes it.
 */
public class MyTimerTaskMOSTime_GFM extends TimerTask {
    Context context;
    /**
     * run reads modeFFT, mode, speedPidHost and bitsOnOffReg from this object every tick, but this
     * class never writes them.
     */
    GFM_workData gfmWorkData;
    /**
     * Matched by substring in setSpeedOfFlow, so any string containing "250", such as "2500",
     * picks the 250 entry.
     */
    String maximumFlow;

    boolean flagAutomaticPurge;

    /**
     * Main state: 0 send sin-L, 1 await modeFFT 0, 2 send mode, 3 await mode 2, 4 send speed, 5
     * await speed, 6 measure. The blocks in run are separate ifs, so a step advanced by one block
     * is handled by the next block in the same tick.
     */
    int step = 0;
    /**
     * Sub-state of step 6: 0 start pump, 1 await it, 2 first back window, 3 switch to leak, 4
     * await the switched pump, 5 leak window, 6 back window.
     */
    int stepPumps = 0;
    /**
     * Failed polls of the current wait, shared by every wait. It is reset on success and on
     * reaching maxCounterError, so each attempt gets 10 ticks.
     */
    int counterError = 0;
    int maxCounterError = 10;
    /**
     * Ticks spent in the current measurement window; it never grows past that window's length.
     */
    int counter = 0;
    /**
     * The back window lasts 150 ticks, and concentrationBack is refreshed only in the last 75
     * (counter 76 to 150).
     */
    int measureTimeBack = 150;
    int selectionMeasureTimeBack = 75;
    /**
     * The leak window lasts 300 ticks. Its last 200 (counter 101 to 300) are reported as "leak",
     * and earlier ticks as "leak delay".
     */
    int measureTimeLeak = 300;
    int selectionMeasureTimeLeak = 200;
    /**
     * Speed value derived from the bytes last sent by setSpeedOfFlow, which step 5 compares
     * against speedPidHost.
     */
    int valueToSet;

    /**
     * Only its parity matters: even selects the leak frame and bitsOnOffReg[1], odd selects the
     * back frame and bitsOnOffReg[2]. It is incremented at each switch.
     */
    int enabledPumps = 1;
    /**
     * Counts resends of the current command and is reset when a wait succeeds. When it reaches
     * maxRetry (4), stopProcess is called, so one wait gives up after 4 × 10 = 40 failed polls.
     */
    int retryError = 0;
    int maxRetry = 4;
    /**
     * Last sin setting the device confirmed, 0 for L and 1 for H. It starts at 0 because steps 0
     * and 1 send and confirm sin-L.
     */
    int previousMode = 0;
    /**
     * Setting just sent by the automatic choice, which modeFFT must report before previousMode is
     * updated.
     */
    int modeToCheck = 0;
    /**
     * Pending-confirmation state of the automatic sin choice: flagSetMode is true while a sent
     * setting is unconfirmed, and counterSetMode counts those ticks up to 10.
     */
    int counterSetMode=0;
    boolean flagSetMode=false;

    public MyTimerTaskMOSTime_GFM(Context context, GFM_workData gfmWorkData, boolean flagAutomaticPurge, String maximumFlow) {
        this.context = context;
        this.gfmWorkData = gfmWorkData;
        this.flagAutomaticPurge = flagAutomaticPurge;
        this.maximumFlow = maximumFlow;
    }

    /**
     * Sends the command that step 3 confirms by waiting for gfmWorkData.mode to equal 2. Bytes 10
     * to 13 stay 0. Byte 14 comes from gfmWorkData.XOR(data), called while bytes 14 and 15 are
     * still 0, so it must follow every payload byte.
     */
    public void setMode() {
        byte[] data = new byte[16];
        data[0] = (byte) 0xBB;
        data[1] = (byte) 0x75;
        data[2] = (byte) 0x1;
        data[3] = (byte) 0x36;
        data[4] = (byte) 0x1;
        data[5] = (byte) 0x0;
        data[6] = (byte) 0x9;
        data[7] = (byte) 0x0;
        data[8] = (byte) 0x2;
        data[9] = (byte) 0x0;

        data[14] = gfmWorkData.XOR(data);
        data[15] = (byte) 0xEE;

        // Frames leave this class only through this local broadcast action, with the frame under
        // "command"; every sender below ends the same way.
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Bytes 8 and 9 come from the first substring of maximumFlow that matches, checked in the
     * order "350", "250", "150", "70". If none matches, both bytes stay 0.
     */
    public void setSpeedOfFlow() {
        byte[] data = new byte[16];
        data[0] = (byte) 0xBB;
        data[1] = (byte) 0x75;
        data[2] = (byte) 0x1;
        data[3] = (byte) 0x36;
        data[4] = (byte) 0x1;
        data[5] = (byte) 0x0;
        data[6] = (byte) 0xB;
        data[7] = (byte) 0x0;

        if (maximumFlow.contains("350")) {
            data[8] = (byte) 0xAC;
            data[9] = (byte) 0xD;
        } else if (maximumFlow.contains("250")) {
            data[8] = (byte) 0xC4;
            data[9] = (byte) 0x9;
        } else if (maximumFlow.contains("150")) {
            data[8] = (byte) 0xDC;
            data[9] = (byte) 0x5;
        } else if (maximumFlow.contains("70")) {
            data[8] = (byte) 0xBC;
            data[9] = (byte) 0x2;
        }

        // Derived from the very bytes sent, so step 5 compares speedPidHost with what the device
        // received. For example, a maximumFlow of "150" sends 0xDC and 0x05, and valueToSet
        // becomes get2Bytes(0x05, 0xDC).
        valueToSet = gfmWorkData.get2Bytes(data[9], data[8]);

        data[14] = gfmWorkData.XOR(data);
        data[15] = (byte) 0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends the same frame as the odd branch of changePumps. That is why step 6 then waits on
     * bitsOnOffReg[2] and sets enabledPumps to 1.
     */
    public void startPump() {
        byte[] data = new byte[16];
        data[0] = (byte) 0xBB;
        data[1] = (byte) 0x75;
        data[2] = (byte) 0x1;
        data[3] = (byte) 0x36;
        data[4] = (byte) 0x1;
        data[5] = (byte) 0x0;
        data[6] = (byte) 0x4;
        data[7] = (byte) 0x0;

        data[8] = (byte) 0x4;
        data[9] = (byte) 0x0;

        data[14] = gfmWorkData.XOR(data);
        data[15] = (byte) 0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends the frame for the pump selected by the parity of enabledPumps. Callers increment
     * enabledPumps first to switch pumps, or call this unchanged to resend.
     */
    public void changePumps() {
        if (enabledPumps % 2 == 0) {
            Log.d("ALGORITHM_MOS", "Enable H1 (Leak)");
            byte[] data = new byte[16];
            data[0] = (byte) 0xBB;
            data[1] = (byte) 0x75;
            data[2] = (byte) 0x1;
            data[3] = (byte) 0x36;
            data[4] = (byte) 0x1;
            data[5] = (byte) 0x0;
            data[6] = (byte) 0x4;
            data[7] = (byte) 0x0;

            data[8] = (byte) 0x2;
            data[9] = (byte) 0x0;

            data[14] = gfmWorkData.XOR(data);
            data[15] = (byte) 0xEE;

            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", data);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            Log.d("ALGORITHM_MOS", "Enable H2 (Back)");
            byte[] data = new byte[16];
            data[0] = (byte) 0xBB;
            data[1] = (byte) 0x75;
            data[2] = (byte) 0x1;
            data[3] = (byte) 0x36;
            data[4] = (byte) 0x1;
            data[5] = (byte) 0x0;
            data[6] = (byte) 0x4;
            data[7] = (byte) 0x0;

            data[8] = (byte) 0x4;
            data[9] = (byte) 0x0;

            data[14] = gfmWorkData.XOR(data);
            data[15] = (byte) 0xEE;

            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", data);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * True when the bitsOnOffReg entry for the selected pump reads 1 (index 1 when enabledPumps is
     * even, index 2 when odd). Any other value returns false.
     */
    public boolean checkPumps() {
        if (enabledPumps % 2 == 0) {
            if (gfmWorkData.bitsOnOffReg[1] == 0x1) {
                return true;
            }
        } else {
            if (gfmWorkData.bitsOnOffReg[2] == 0x1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Differs from setSinL only in byte 8 (1 instead of 0). The automatic choice in run confirms
     * it by waiting for modeFFT to equal modeToCheck 1.
     */
    public void setSinH() {
        byte[] data = new byte[16];
        data[0] = (byte) 0xBB;
        data[1] = (byte) 0x75;
        data[2] = (byte) 0x1;
        data[3] = (byte) 0x36;
        data[4] = (byte) 0x7;
        data[5] = (byte) 0x0;
        data[6] = (byte) 0x4;
        data[7] = (byte) 0x0;

        data[8] = (byte) 0x1;
        data[9] = (byte) 0x0;

        data[14] = gfmWorkData.XOR(data);
        data[15] = (byte) 0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sent at step 0 and by the automatic choice; both treat it as confirmed once modeFFT reads 0.
     */
    public void setSinL() {
        byte[] data = new byte[16];
        data[0] = (byte) 0xBB;
        data[1] = (byte) 0x75;
        data[2] = (byte) 0x1;
        data[3] = (byte) 0x36;
        data[4] = (byte) 0x7;
        data[5] = (byte) 0x0;
        data[6] = (byte) 0x4;
        data[7] = (byte) 0x0;

        data[8] = (byte) 0x0;
        data[9] = (byte) 0x0;

        data[14] = gfmWorkData.XOR(data);
        data[15] = (byte) 0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void run() {
        // Runs once per timer tick. Step 0 has no wait of its own: step becomes 1 and the check
        // below runs in this same tick, so the first poll happens in the tick that sent the
        // command.
        if (step == 0) {
            setSinL();

            step++;
        }


        //********************* STEP 1 MODE *****************************
        if (step == 1) {
            if (gfmWorkData.modeFFT == 0) {
                step++;
                counterError = 0;
                retryError = 0;
            } else {
                counterError++;
            }

            // After 10 failed polls, step returns to 0 so sin-L is resent. For example, 10 ticks
            // of modeFFT != 0 give retryError 1, and the fourth such round calls stopProcess.
            if (counterError == maxCounterError) {
                Log.d("ALGORITHM_MOS", "Error mode");
                retryError++;

                counterError = 0;
                step = 0;

                if (retryError == maxRetry) {
                    Log.d("ALGORITHM_MOS", "step 1 --- need to stop process");
                    // stopProcess only broadcasts. step is already 0 here, and the task keeps
                    // ticking until it is cancelled.
                    stopProcess();
                }
            }


        }
        //********************* END STEP 1 MODE ************************



        if (step == 2) {
            setMode();

            step++;
        }

        //********************* STEP 1 MODE *****************************
        if (step == 3) {
            // Waits for the mode sent in step 2. After 10 failures it goes back to step 2, so
            // setMode is resent rather than sin-L.
            if (gfmWorkData.mode == 2) {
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
                step = 2;

                if (retryError == maxRetry) {
                    Log.d("ALGORITHM_MOS", "step 1 --- need to stop process");
                    stopProcess();
                }
            }


        }
        //********************* END STEP 1 MODE ***************************



        if (step == 4) {
            // valueToSet is recomputed on every resend from step 5's fallback.
            setSpeedOfFlow();

            step++;
        }

        //********************* STEP 2 SPEED *******************************************************
        if (step == 5) {
            // While this check fails, it resends setSpeedOfFlow every maxCounterError ticks by
            // returning to step 4.
            if (gfmWorkData.speedPidHost == valueToSet) {
                step++;
                counterError = 0;
                retryError = 0;
            } else {
                counterError++;
            }

            if (counterError == maxCounterError) {
                Log.d("ALGORITHM_MOS", "Error speed");
                Log.d("ALGORITHM_MOS", String.valueOf(gfmWorkData.speedPwmHost));
                Log.d("ALGORITHM_MOS", String.valueOf(valueToSet));
                retryError++;
                counterError = 0;
                step = 4;

                if (retryError == maxRetry) {
                    Log.d("ALGORITHM_MOS", "step 3 --- need to stop process");
                    stopProcess();
                }
            }
        }
        //********************* END STEP 2 SPEED *************************************************************


        //**************************** STEP 3 MEASUREMENT ****************************************************
        if (step == 6) {

            // startPump is sent once. stepPumps then becomes 1, and the confirmation poll below
            // runs in the same tick.
            if (stepPumps == 0) {
                startPump();

                stepPumps++;
            }

            // Waits for bitsOnOffReg[2]. enabledPumps is set to 1 so later parity switches start
            // from the back pump that startPump enabled. After 10 failures stepPumps returns to 0,
            // which resends startPump.
            if (stepPumps == 1) {

                //********* FOR BACK AND LEAK OPTION *************************************
                if (gfmWorkData.bitsOnOffReg[2] == 0x1) {
                    enabledPumps = 1;
                    stepPumps++;
                    counterError = 0;
                    retryError = 0;
                } else {
                    counterError++;
                }
                //********* END FOR BACK AND LEAK OPTION *****************************************



                if (counterError == maxCounterError) {
                    Log.d("ALGORITHM_MOS", "Error set pumps");

                    retryError++;
                    counterError = 0;
                    stepPumps = 0;

                    if (retryError == maxRetry) {
                        Log.d("ALGORITHM_MOS", "step 4 stepPumps 1 --- need to stop process");
                        stopProcess();
                    }
                }
            }

            //********** FOR BACK OPTION *********************************************
            if (stepPumps == 2) {
                // Every tick of the first back window broadcasts "back".
                Intent intent = new Intent("mos-event");
                intent.putExtra("channel", "back");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


                // Checked before the increment, so the window ends on the tick after counter
                // reaches 150, with one last copy of concentrationCalibration.
                if (counter == measureTimeBack) {
                    Log.d("ALGORITHM_MOS", "End of measure time");
                    stepPumps++;
                    counter = 0;
                    GFM_workData.concentrationBack = GFM_workData.concentrationCalibration;
                    Log.d("TEST_MOS", "gfmWorkData.concentrationBack: " + GFM_workData.concentrationBack);

                }

                // Copies the calibration value each tick from counter 76 to 150, so
                // concentrationBack ends as the reading of the window's last tick.
                if (counter > measureTimeBack - selectionMeasureTimeBack && counter <= measureTimeBack) {
                    Log.d("ALGORITHM_MOS", "Last second counter: " + counter);
                    GFM_workData.concentrationBack = GFM_workData.concentrationCalibration;
                    Log.d("TEST_MOS", "gfmWorkData.concentrationBack: " + GFM_workData.concentrationBack);
                }

                if (counter < measureTimeBack) {
                    counter++;
                }

            }
            //********** END FOR BACK OPTION *****************************************


            if (stepPumps == 3) {
                // Reached in the same tick that stepPumps 2 ended. counter is reset here because
                // that block already moved it from 0 to 1. enabledPumps becomes 2, so changePumps
                // sends the leak frame.
                Intent intent = new Intent("mos-event");
                intent.putExtra("channel", "none");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                enabledPumps++;
                changePumps();
                counter = 0;

                stepPumps = 4;
            }

            //***************** CHECK ONLY FOR LEAK AND BACK OPTION *****************************
            if (stepPumps == 4) {
                // Waits for the switched pump via checkPumps and routes by parity: even goes to
                // the leak window (5), odd to the back window (6). Each window returns here after
                // incrementing enabledPumps, so leak and back keep alternating.
                Intent intent = new Intent("mos-event");
                intent.putExtra("channel", "none");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                if (checkPumps()) {
                    if (enabledPumps % 2 == 0) {
                        stepPumps = 5;
                    } else {
                        stepPumps = 6;
                    }

                    counterError = 0;
                    retryError = 0;
                } else {
                    counterError++;
                }


                // After 10 failures, changePumps is resent with enabledPumps unchanged. The log
                // prints step - 1 and stepPumps - 1, which are 5 and 3.
                if (counterError == maxCounterError) {
                    Log.d("ALGORITHM_MOS", "Error start pumps");
                    Log.d("ALGORITHM_MOS", "EnabledPumps " + enabledPumps);
                    changePumps();

                    retryError++;
                    counterError = 0;

                    if (retryError == maxRetry) {
                        Log.d("ALGORITHM_MOS", "step " + (step - 1) + " stepPumps " + (stepPumps - 1) + " --- need to stop process");
                        stopProcess();
                    }
                }
            }
            //***************** END CHECK ONLY FOR LEAK AND BACK OPTION *****************************



            //*********** FOR LEAK OPTION *******************************
            if (stepPumps == 5) {
                // End of the 300-tick leak window. It takes the final reading, broadcasts "leak"
                // and clears any pending sin setting, then makes enabledPumps odd so changePumps
                // switches to the back pump.
                if (counter == measureTimeLeak) {
                    Log.d("ALGORITHM_MOS", "End of measure time LEAK");
                    enabledPumps++;
                    stepPumps = 4;
                    counter = 0;
                    counterSetMode=0;
                    flagSetMode=false;
                    GFM_workData.concentrationLeak = GFM_workData.concentrationCalibration;
                    Log.d("TEST_MOS", "gfmWorkData.concentrationLeak: " + GFM_workData.concentrationLeak);

                    Intent intent = new Intent("mos-event");
                    intent.putExtra("channel", "leak");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    changePumps();
                }

                // During the last 200 ticks, each tick copies concentrationCalibration into
                // concentrationLeak, broadcasts "leak" and runs the automatic sin choice.
                if (counter > measureTimeLeak - selectionMeasureTimeLeak && counter <= measureTimeLeak) {
                    Log.d("ALGORITHM_MOS", "Last second counter: " + counter);
                    GFM_workData.concentrationLeak = GFM_workData.concentrationCalibration;
                    Log.d("TEST_MOS", "gfmWorkData.concentrationLeak: " + GFM_workData.concentrationLeak);


                    Intent intent = new Intent("mos-event");
                    intent.putExtra("channel", "leak");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    //*************** CHOOSE SIN_L OR SIN_H AUTOMATICALLY *********************************
                    if(counterSetMode==0) {
                        if (GFM_workData.concentrationLeakBack >= 3) {
                            if (previousMode != 1) {
                                setSinH();
                                modeToCheck = 1;
                                flagSetMode=true;
                            }
                        } else if (GFM_workData.concentrationLeakBack <= 2.5) {
                            if (previousMode != 0) {
                                setSinL();
                                modeToCheck = 0;
                                flagSetMode=true;
                            }
                        }
                    }

                    // counterSetMode is at least 1 while a setting is pending, so the block above
                    // does not resend it. previousMode changes only when modeFFT confirms. On
                    // timeout it is left as it was, so the next tick in the window sends the same
                    // setting again.
                    if(flagSetMode){
                        counterSetMode++;

                        if(gfmWorkData.modeFFT==modeToCheck){
                            flagSetMode=false;
                            counterSetMode=0;
                            previousMode=modeToCheck;
                        }

                        // give up waiting for the mode confirmation after 10 ticks
                        if(counterSetMode==10){
                            flagSetMode=false;
                            counterSetMode=0;
                        }
                    }
                    //*************** END CHOOSE SIN_L OR SIN_H AUTOMATICALLY*********************

                } else {
                    // Earlier ticks of the leak window only broadcast "leak delay" and leave
                    // concentrationLeak unchanged.
                    Intent intent = new Intent("mos-event");
                    intent.putExtra("channel", "leak delay");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                if (counter < measureTimeLeak) {
                    counter++;
                }
            }
            //*********** END FOR LEAK OPTION ***********************************





            //********* FOR BACK OPTION *****************************************
            if (stepPumps == 6) {
                // Back window of the alternating cycle. It has the same 150-tick length and
                // 75-tick selection as stepPumps 2, but also runs the automatic sin choice.
                Intent intent = new Intent("mos-event");
                intent.putExtra("channel", "back");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                // On the final tick enabledPumps becomes even, so changePumps sends the leak frame
                // and stepPumps 4 then waits on bitsOnOffReg[1].
                if (counter == measureTimeBack) {
                    Log.d("ALGORITHM_MOS", "End of measure time BACK");
                    enabledPumps++;
                    stepPumps = 4;
                    counter = 0;
                    counterSetMode=0;
                    flagSetMode=false;

                    GFM_workData.concentrationBack = GFM_workData.concentrationCalibration;
                    Log.d("TEST_MOS", "gfmWorkData.concentrationBack: " + GFM_workData.concentrationBack);

                    changePumps();
                }

                // Uses the same selection logic as the leak window and shares counterSetMode,
                // flagSetMode and previousMode with it. Both window ends clear the pending flags,
                // so an unconfirmed setting never carries into the next window.
                if (counter > measureTimeBack - selectionMeasureTimeBack && counter <= measureTimeBack) {
                    Log.d("ALGORITHM_MOS", "Last second counter: " + counter);
                    GFM_workData.concentrationBack = GFM_workData.concentrationCalibration;
                    Log.d("TEST_MOS", "gfmWorkData.concentrationBack: " + GFM_workData.concentrationBack);

                    //*************** CHOOSE SIN_L OR SIN_H AUTOMATICALLY *********************************
                    if(counterSetMode==0) {
                        if (GFM_workData.concentrationLeakBack >= 3) {
                            if (previousMode != 1) {
                                setSinH();
                                modeToCheck = 1;
                                flagSetMode=true;
                            }
                        } else if (GFM_workData.concentrationLeakBack <= 2.5) {
                            if (previousMode != 0) {
                                setSinL();
                                modeToCheck = 0;
                                flagSetMode=true;
                            }
                        }
                    }

                    if(flagSetMode){
                        counterSetMode++;

                        if(gfmWorkData.modeFFT==modeToCheck){
                            flagSetMode=false;
                            counterSetMode=0;
                            previousMode=modeToCheck;
                        }

                        // give up waiting for the mode confirmation after 10 ticks
                        if(counterSetMode==10){
                            flagSetMode=false;
                            counterSetMode=0;
                        }
                    }
                    //*************** END CHOOSE SIN_L OR SIN_H AUTOMATICALLY*********************
                }

                if (counter < measureTimeBack) {
                    counter++;
                }
            }
            //********* END FOR BACK OPTION *************************************
        }
        //**************************** END STEP 3 MEASUREMENT ****************************************************

    }

    /**
     * Only broadcasts "stop-process-event" with "stopProcess" under the "stopProcess" key. It
     * neither cancels this task nor resets its counters.
     */
    public void stopProcess() {
        Intent intent = new Intent("stop-process-event");
        intent.putExtra("stopProcess", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Delegates to TimerTask.cancel, which prevents future runs; a run already in progress still
     * finishes.
     */
    @Override
    public boolean cancel() {
        return super.cancel();
    }
}
