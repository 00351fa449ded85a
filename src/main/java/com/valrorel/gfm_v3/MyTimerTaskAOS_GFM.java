/*
 * A timer-driven state machine runs a gas leak measurement: each run() call is one tick that
 * advances the integer step, sends 16-byte command frames by local broadcast on
 * "send-on-click-data-event", and polls fields of the shared GFM_workData (modeFFT, mode,
 * speedPidHost, bitsOnOffReg, concentration, pressure, temperature, speed) for the device's
 * answer. The order is: select low sine, set mode, set speed 250, run the back pump and take a
 * baseline concentration, run the leak pump and average the leak concentration, pick a flow speed
 * from that average, then repeat back and leak passes for the configured number of cycles while
 * calculate() records leakage. A check stage that keeps failing resends its command and, after
 * maxRetry resends, broadcasts stopProcess. Progress text goes out on "aos-event" and the final
 * arrays on "command-aos-event".
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Each Timer tick calls run() once, and all progress lives in instance fields that are never
 * reset, so a new instance is needed for each measurement.
 */
public class MyTimerTaskAOS_GFM extends TimerTask {

    Context context;
    GFM_workData gfmWorkData;
    /**
     * step selects the stage of run(); counterError counts consecutive failed polls in a check
     * stage; counter counts ticks in wait and measure stages; stepTmp is the sub-stage inside step
     * 17. The delays are tick counts, not milliseconds: the stage messages pair 75 with 15 s, 100
     * with 20 s and 150 with 30 s.
     */
    int step=0,  valueToSet, counterError = 0, maxCounterError = 10, counter = 0,
            stepTmp = 0, backPumpDelay = 75, leakPumpDelay = 100, measureTimeLeak = 200, averagePercentDelay = 150, speedChangeDelay = 100;
    /**
     * retryError counts how often a check stage timed out and resent its command; cycles is read
     * from the config, cyclesCounter counts finished back-plus-leak passes, and stepCycle is 0 for
     * the back pass, 1 for the leak pass and 2 for a finished pass.
     */
    int retryError = 0, maxRetry = 4, cycles, cyclesCounter = 0, stepCycle = 0;
    /**
     * previousMode is the last sine setting the device confirmed, modeToCheck the one just
     * requested, and counterSetMode the ticks spent waiting for that confirmation.
     */
    int previousMode = 0, modeToCheck = 0, counterSetMode = 0;
    boolean flagSetMode = false;

    /**
     * Average leak-minus-background concentration from step 13, used by step 14 to pick the flow
     * speed.
     */
    double percentConcentration;
    List<Double> percentConcentrationArray = new ArrayList<>();
    /**
     * Config words: index 0 holds the unit text tested with contains(), and the first character of
     * index 1 is the cycle count.
     */
    String[] wordsConfig;
    ConfigFile_1 configFile_1;
    GFMWriteSdFullService gfmWriteSdFullService;

    /**
     * One entry per calculate() call goes into each of the three lists, so they always have the
     * same length and index i of each belongs to the same tick.
     */
    List<Double> totalLeak = new ArrayList<>(), totalLeakStandard = new ArrayList<>(), totalSpeedOfFlow = new ArrayList<>();
    /**
     * Standard pressure in pascals, the divisor of pressureRatio in calculate().
     */
    int pressurePaStandard = 101325;
    float densityCurrent = 0, densityStandard = 0, densityCurrentWithoutCorrection = 0, densityStandardWithoutCorrection = 0;

    double density, speedOfFlowCurrent, speedOfFlowCurrentWithoutCorrection;
    /**
     * "+" makes calculate() use the gas density passed to the constructor, "-" uses the fixed
     * 0.68; any other text leaves leakage at 0.0 in each recorded entry.
     */
    String densityCorrection;

    /**
     * The config file is read here, so a config problem shows up at construction, not on the first
     * tick.
     */
    public MyTimerTaskAOS_GFM(Context context, GFM_workData gfmWorkData_, ConfigFile_1 configFile_1_, GFMWriteSdFullService gfmWriteSdFullService_, double density_, String densityCorrection_) {
        this.context = context;
        gfmWorkData = gfmWorkData_;
        configFile_1 = configFile_1_;
        gfmWriteSdFullService = gfmWriteSdFullService_;
        wordsConfig = configFile_1.readConfigFile();
        // Only one character is parsed, so cycles is 0 to 9: "3" or "35" both give 3, and a
        // non-digit throws NumberFormatException. With 0, step 17 ends after its first tick and no
        // leakage is recorded.
        cycles = Integer.parseInt(wordsConfig[1].substring(0,1));
        density = density_;
        densityCorrection = densityCorrection_;
    }

    public void setMode(){
        // All senders in this class build the same frame: 0xBB 0x75 header, fields in bytes 2 to
        // 9, zeros in 10 to 13, a checksum in 14 and 0xEE in 15; the frames differ only in bytes
        // 4, 6, 8 and 9.
        byte[] command = new byte[16];
        command[0] = (byte) 0xBB;
        command[1] = (byte) 0x75;
        command[2] = 1;
        command[3] = 0x36;
        command[4] = 1;
        command[5] = 0;
        command[6] = 9;
        command[7] = 0;
        command[8] = 2;
        command[9] = 0;
        // XOR runs while bytes 14 and 15 are still zero, so setting the terminator first would
        // change the checksum if XOR reads byte 15.
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte) 0xEE;

        // The frame leaves only as an Intent extra through LocalBroadcastManager, which reaches
        // receivers in this app process registered for this action.
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setSpeedOfFlow(int value){
        byte[] command = new byte[16];
        command[0] = (byte) 0xBB;
        command[1] = (byte) 0x75;
        command[2] = 1;
        command[3] = 0x36;
        command[4] = 1;
        command[5] = 0;
        command[6] = 11;
        command[7] = 0;
        // Read with byte 9 as the high byte, the pairs are 0x0DAC=3500, 0x09C4=2500, 0x05DC=1500
        // and 0x02BC=700; any other value leaves bytes 8 and 9 at zero.
        if(value == 350){ command[8] = (byte) 0xAC; command[9] = 13;}
        else if(value == 250){ command[8] = (byte) 0xC4; command[9] = 9;}
        else if(value == 150){ command[8] = (byte) 0xDC; command[9] = 5;}
        else if(value == 70){ command[8] = (byte) 0xBC; command[9] = 2;}
        // The encoded value is kept so steps 5 and 15 can compare it with the speedPidHost the
        // device reports.
        valueToSet = gfmWorkData.get2Bytes(command[9],command[8]);
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte) 0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Differs from startLeakPump only in byte 8 (4 here, 2 there); success is seen as
     * bitsOnOffReg[2] == 1.
     */
    public void startBackPump(){
        byte[] command = new byte[16];
        command[0] = (byte) 0xBB;
        command[1] = (byte) 0x75;
        command[2] = 1;
        command[3] = 0x36;
        command[4] = 1;
        command[5] = 0;
        command[6] = 4;
        command[7] = 0;
        command[8] = 4;
        command[9] = 0;
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte) 0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Success is seen as bitsOnOffReg[1] == 1.
     */
    public void startLeakPump(){
        byte[] command = new byte[16];
        command[0] = (byte) 0xBB;
        command[1] = (byte) 0x75;
        command[2] = 1;
        command[3] = 0x36;
        command[4] = 1;
        command[5] = 0;
        command[6] = 4;
        command[7] = 0;
        command[8] = 2;
        command[9] = 0;
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte) 0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * setSinH and setSinL differ only in byte 8 (1 or 0), and the device's answer is read back as
     * modeFFT with the same value.
     */
    public void setSinH(){
        byte[] command = new byte[16];
        command[0] = (byte) 0xBB;
        command[1] = (byte) 0x75;
        command[2] = 1;
        command[3] = 0x36;
        command[4] = 7;
        command[5] = 0;
        command[6] = 4;
        command[7] = 0;
        command[8] = 1;
        command[9] = 0;
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte) 0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setSinL(){
        byte[] command = new byte[16];
        command[0] = (byte) 0xBB;
        command[1] = (byte) 0x75;
        command[2] = 1;
        command[3] = 0x36;
        command[4] = 7;
        command[5] = 0;
        command[6] = 4;
        command[7] = 0;
        command[8] = 0;
        command[9] = 0;
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte) 0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Called on each measuring tick: it sends at most one sine request while none is pending and
     * then waits up to 10 calls for modeFFT to confirm it.
     */
    public void checkSinLowHigh(){
        // check mode leak and set mode low 0 -- high 1
        if(counterSetMode == 0){
            // The gap between the two thresholds stops the setting from flipping on every tick: at
            // 2.8 neither branch runs, and the sine stays as it is until the reading reaches 3.0
            // or drops to 2.5.
            if(gfmWorkData.concentrationLeakBack >= 3.0){
                // A request goes out only when the wanted setting differs from the last confirmed
                // one, so a steady reading sends nothing.
                if(! (previousMode == 1)){
                    // need to set one
                    setSinH();
                    modeToCheck = 1;
                    flagSetMode = true;
                }
            }else if(gfmWorkData.concentrationLeakBack <= 2.5){
                if(! (previousMode == 0)){
                    setSinL();
                    modeToCheck = 0;
                    flagSetMode = true;
                }
            }
        }
        if(flagSetMode){
            // The count starts on the same call that sent the request, so a modeFFT that already
            // matches is confirmed at once.
            counterSetMode++;

            if(gfmWorkData.modeFFT == modeToCheck){
                flagSetMode = false;
                counterSetMode = 0;
                previousMode = modeToCheck;
            }

            // After 10 calls without confirmation the request is dropped without updating
            // previousMode, so a later call with the same reading sends it again.
            if(counterSetMode == 10){
                flagSetMode = false;
                counterSetMode = 0;
            }
        }
    }

    /**
     * The latest calibrated reading becomes the baseline subtracted by averagePercent() and
     * calculate(); step 9 calls this each tick, so the value left is the last reading, not an
     * average.
     */
    public void backConcentration(){
        gfmWorkData.concentrationBack = gfmWorkData.concentrationCalibration;
    }

    /**
     * Appends one leak-minus-baseline sample; the list is never cleared, so every sample since
     * construction feeds the average.
     */
    public void averagePercent(){
        gfmWorkData.concentrationLeak = gfmWorkData.concentrationCalibration;
        double tmp = gfmWorkData.concentrationLeak - gfmWorkData.concentrationBack;
        // without of calibration tank
        if(tmp <= 0.003){
            // Differences at or below 0.003, negatives included, count as no leak: leak 4.2 with
            // baseline 0.5 adds 3.7, leak 0.502 with baseline 0.5 adds 0.
            tmp = 0;
        }
        percentConcentrationArray.add(tmp);
    }

    public double calculateAverage(List <Double> percentConcentration) {
        double sum = 0;
        for (double tmpValue: percentConcentration) {
            sum += tmpValue;
        }
        Log.d(TAG, "Sum of Array " + sum);
        // Plain arithmetic mean; an empty list gives 0.0/0, which is NaN.
        return sum / percentConcentration.size();
    }

    /**
     * The unit is taken from wordsConfig[0], not from the unit argument.
     */
    public double getLeak(double concentration, double flow, String unit){
        float temperatureCelsius = gfmWorkData.temperatureCelsius;
        // "lpm" is tested first, so text containing several unit names resolves to lpm. With
        // concentration 2 and flow 250 the result is 5.0 lpm, 0.176575 cfm or 176.575 g/h;
        // unmatched text gives 0.0.
        if(wordsConfig[0].contains("lpm")){
            //lpm
            return concentration * flow / 100.0;
        }else if(wordsConfig[0].contains("cfm")){
            //cfm
            return concentration * flow * 0.035315 / 100.0;
        }else if(wordsConfig[0].contains("g/h")){
            //g/h
            return concentration * flow * 0.035315 / 100.0 * 1000.0;
        }
        return 0.0;
    }

    /**
     * Turns the current leak-minus-baseline percentage and the measured flow into one leakage
     * value, one value scaled to standard conditions and one flow value, and appends them to the
     * three lists.
     */
    public void calculate(){
        gfmWorkData.concentrationLeak = gfmWorkData.concentrationCalibration;
        double calculation = gfmWorkData.concentrationLeak - gfmWorkData.concentrationBack;
        if(calculation <= 0.003){
            calculation = 0.0;
        }
        // The mix density weights air at 1.204 and the gas by percentage: with calculation 10 and
        // density 0.68, 0.9*1.204 + 0.1*0.68 = 1.1516.
        densityStandard = (float) (((100 - calculation)/100 * 1.204) + (calculation/100 * density));
        densityStandardWithoutCorrection = (float) (((100 - calculation)/100 * 1.204) + (calculation/100 * 0.68));
        // ratios of current pressure and temperature to standard conditions
        double pressureRatio = (double) gfmWorkData.pressurePa / pressurePaStandard;
        // At 20 °C the ratio is 1; warmer gas gives a ratio below 1 and lowers densityCurrent.
        double temperatureRatio = (double) 293.15F / (float) (gfmWorkData.temperatureCelsius + 273.15);
        // The mix density is scaled to the current pressure and temperature; at 101325 Pa and 20
        // °C both ratios are 1 and densityCurrent equals densityStandard.
        densityCurrent = (float) ((densityStandard*pressureRatio)*temperatureRatio);
        densityCurrentWithoutCorrection = (float) ((densityStandardWithoutCorrection*pressureRatio)*temperatureRatio);

        // The measured flow is scaled by the square root of air density over mix density: with
        // densityCurrent 1.1516, sqrt(1.204/1.1516) ≈ 1.0225, so 250 becomes about 255.6.
        speedOfFlowCurrent = gfmWorkData.speedOfFlow * Math.sqrt(1.204 / densityCurrent);
        speedOfFlowCurrentWithoutCorrection = gfmWorkData.speedOfFlow * Math.sqrt(1.204 / densityCurrentWithoutCorrection);

        double leakage = 0.0, leakageStandard = 0.0;

        // The sign picks which flow feeds the leakage; in every matched branch leakageStandard is
        // leakage times both ratios.
        if(densityCorrection.equals("+")){
            if(wordsConfig[0].contains("lpm")){
                //lpm
                leakage = calculation * speedOfFlowCurrent / 100;
                leakageStandard = pressureRatio * leakage * temperatureRatio;
            }else if(wordsConfig[0].contains("cfm")){
                //cfm
                leakage = calculation * speedOfFlowCurrent * 0.035315 / 100;
                leakageStandard = pressureRatio * leakage * temperatureRatio;
                // For cfm the recorded flow is converted too, so totalSpeedOfFlow uses the same
                // unit as totalLeak.
                speedOfFlowCurrent = speedOfFlowCurrent * 0.035315;
            }else if(wordsConfig[0].contains("g/h")){
                //g/h
                leakage = calculation * speedOfFlowCurrent / 100 * 60 * 0.68;
                leakageStandard = pressureRatio * leakage * temperatureRatio;
            }
        }else if(densityCorrection.equals("-")){
            if(wordsConfig[0].contains("lpm")){
                //lpm
                leakage = calculation * speedOfFlowCurrentWithoutCorrection / 100;
                leakageStandard = pressureRatio * leakage * temperatureRatio;
                // Without correction the uncorrected flow replaces speedOfFlowCurrent, so the
                // recorded flow matches the leakage it produced.
                speedOfFlowCurrent = speedOfFlowCurrentWithoutCorrection;
            }else if(wordsConfig[0].contains("cfm")){
                //cfm
                leakage = calculation * speedOfFlowCurrentWithoutCorrection * 0.035315 / 100;
                leakageStandard = pressureRatio * leakage * temperatureRatio;
                speedOfFlowCurrent = speedOfFlowCurrentWithoutCorrection * 0.035315;
            }else if(wordsConfig[0].contains("g/h")){
                //g/h
                leakage = calculation * speedOfFlowCurrentWithoutCorrection / 100 * 60 * 0.68;
                leakageStandard = pressureRatio * leakage * temperatureRatio;
                speedOfFlowCurrent = speedOfFlowCurrentWithoutCorrection ;
            }
        }
        // All three lists are appended together even when no unit or sign matched, which keeps
        // them the same length.
        totalLeak.add(leakage);
        totalLeakStandard.add(leakageStandard);
        totalSpeedOfFlow.add(speedOfFlowCurrent);
    }

    /**
     * The stage blocks are separate ifs, not else-ifs, so a stage that advances step lets the next
     * block run in the same tick; step 0 sends the frame and step 1 already polls for the answer.
     */
    @Override
    public void run() {

        if(step == 0){
            // берем отсчеты!!!!
            // set Sin -- save data 0
            setSinL();
            step++;
        }
        // Each check stage works the same way: a match resets both error counters and moves on; 10
        // misses in a row resend by stepping back one stage; after maxRetry resends stopProcess is
        // broadcast. stopProcess itself does not change step or cancel the task.
        if(step == 1){
            // check Sin
            // read test or fft - 0
            if(gfmWorkData.modeFFT == 0){
                step++;
                counterError = 0;
                retryError = 0;
            }else {
                counterError++;
            }
            // maybe sin don't clear
            if(counterError == maxCounterError){
                Log.d(TAG,"Error mode");
                retryError++;
                counterError = 0;
                step = 0;
                if(retryError == maxRetry){
                    Log.d(TAG,"step 1 --- need to stop process");
                    stopProcess();
                }
            }
        }
        // Mode 2 is what step 3 waits for in gfmWorkData.mode.
        if(step == 2){
            // set mode aos
            setMode();
            step++;
        }
        if(step == 3){
            // check mode aos -- 2
            if(gfmWorkData.mode == 2){
                step++;
                counterError = 0;
                retryError = 0;
            }else {
                counterError++;
            }
            if(counterError == maxCounterError){
                Log.d(TAG,"Error mode");
                retryError++;
                counterError = 0;
                step = 2;
                if(retryError == maxRetry){
                    Log.d(TAG,"step 3 --- need to stop process");
                    stopProcess();
                }
            }
        }
        // 250 is set before measuring so that step 14 can keep it, with no new command, for
        // readings of 10 to 50 percent.
        if(step == 4){
            // set speed 250 l/min
            // speed 250
            setSpeedOfFlow(250);
            step++;
        }
        if(step == 5){
            // check speed
            if(gfmWorkData.speedPidHost == valueToSet){
                step++;
                counterError = 0;
                retryError = 0;
            }else {
                counterError++;
            }
            if(counterError == maxCounterError){
                Log.d(TAG,"Error speed");
                Log.d(TAG,String.valueOf(gfmWorkData.speedPwmHost));
                Log.d(TAG,String.valueOf(valueToSet));
                retryError++;
                counterError = 0;
                step = 4;
                if(retryError == maxRetry){
                    Log.d(TAG,"step 5 --- need to stop process");
                    stopProcess();
                }
            }
        }
        // The back pump runs first so the background concentration is known before the leak
        // channel is sampled.
        if(step == 6){
            startBackPump();
            step++;
        }
        if(step == 7){
            // check pump back 0-fft,1-pump
            if(gfmWorkData.bitsOnOffReg[2] == 1){
                step++;
                counterError = 0;
                retryError = 0;
            }else {
                counterError++;
            }

            if(counterError == maxCounterError){
                Log.d(TAG,"Error set pumps");
                retryError++;
                counterError = 0;
                step = 6;
                if(retryError == maxRetry){
                    Log.d(TAG,"step 7 --- need to stop process");
                    stopProcess();
                }
            }
        }
        // The state text is broadcast on each tick of the wait, not only on entry, and the wait
        // ends once counter reaches backPumpDelay.
        if(step == 8){
            Intent intent = new Intent("aos-event");
            intent.putExtra("state", "back channel delay 15s");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // delay 15s
            if(counter == backPumpDelay){
                counter = 0;
                step++;
            }
            if(counter < backPumpDelay){
                counter++;
            }
        }
        // Each tick refreshes the baseline and runs the sine check, which reads
        // concentrationLeakBack.
        if(step == 9){
            Intent intent = new Intent("aos-event");
            intent.putExtra("state", "back channel check concentration for 15 seconds");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            //check concentration for 15 s - back, get back concentration
            if(counter == backPumpDelay){
                Log.d(TAG,"End of measure time back concentration");
                step++;
                counter = 0;
                // set back concentration from sensor
                backConcentration();
            }
            if(counter < backPumpDelay){
                backConcentration();
                checkSinLowHigh();
                counter++;
            }
        }
        // "none" clears the status text before the leak pump command.
        if(step == 10){
            Intent intent = new Intent("aos-event");
            intent.putExtra("state", "none");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            startLeakPump();
            step++;
        }
        if(step == 11){
            // check pump leak 0-fft,1-pump
            if(gfmWorkData.bitsOnOffReg[1] == 1){
                step++;
                counterError = 0;
                retryError = 0;
            }else {
                counterError++;
            }

            if(counterError == maxCounterError){
                Log.d(TAG,"Error set pumps");
                retryError++;
                counterError = 0;
                step = 10;
                if(retryError == maxRetry){
                    Log.d(TAG,"step 10 --- need to stop process");
                    stopProcess();
                }
            }
        }
        // Settling time on the leak channel before sampling starts, counted against leakPumpDelay.
        if(step == 12){
            Intent intent = new Intent("aos-event");
            intent.putExtra("state", "leak channel delay 20s");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // delay 20s
            if(counter == leakPumpDelay){
                counter = 0;
                step++;
            }
            if(counter < leakPumpDelay){
                counter++;
            }
        }
        // Samples are collected each tick until counter reaches averagePercentDelay; the closing
        // tick adds one more sample and then stores the mean in percentConcentration.
        if(step == 13){
            Intent intent = new Intent("aos-event");
            intent.putExtra("state", "leak channel check average concentration 30s");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // check concentration for 30s - leak
            if(counter == averagePercentDelay){
                Log.d(TAG,"End of measure time average percent");
                averagePercent();
                // get average of collected values -- percent gas
                percentConcentration = calculateAverage(percentConcentrationArray);
                counter = 0;
                step++;
            }
            if(counter < averagePercentDelay){
                averagePercent();
                checkSinLowHigh();
                counter++;
            }
        }
        // Boundaries go to the higher band: exactly 50.0 sets 350, exactly 10.0 keeps 250, exactly
        // 2.5 sets 150, and 2.4 sets 70. When 250 is kept, steps 15 and 16 are skipped.
        if(step == 14){
            Intent intent = new Intent("aos-event");
            intent.putExtra("state", "none");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // choose speed -
            // high leak speed 350 if 50 and upper
            // high medium leak speed 250 if 10-50 %
            // medium leak speed 150 if 2.5-10 %
            // low leak speed 70 if below 2.5 %
            if(percentConcentration >= 50.0){
                // set speed 350
                setSpeedOfFlow(350);
                step++;
            }else if(percentConcentration >= 10.0 && percentConcentration < 50.0){
                // don't do anything stay speed 250 l/min
                // set counter cycles simple
                step = 17;
            }else if(percentConcentration >= 2.5 && percentConcentration < 10.0){
                // set speed 150
                setSpeedOfFlow(150);
                step++;
            }else if(percentConcentration < 2.5){
                // set speed 70
                setSpeedOfFlow(70);
                step++;
            }
        }
        // A resend goes back to step 14, which reuses the stored average and so sends the same
        // speed again.
        if(step == 15){
            // check speed
            if(gfmWorkData.speedPidHost == valueToSet){
                step++;
                counterError = 0;
                retryError = 0;
            }else {
                counterError++;
            }
            if(counterError == maxCounterError){
                Log.d(TAG,"Error speed");
                Log.d(TAG,String.valueOf(gfmWorkData.speedPwmHost));
                Log.d(TAG,String.valueOf(valueToSet));
                retryError++;
                counterError = 0;
                step = 14;
                if(retryError == maxRetry){
                    Log.d(TAG,"step 5 --- need to stop process");
                    stopProcess();
                }
            }
        }
        // Settling time after a speed change, counted against speedChangeDelay, before the cycles
        // start.
        if(step == 16){
            // delay after 20s
            Intent intent = new Intent("aos-event");
            intent.putExtra("state", "delay after set new speed 20s");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            if(counter == speedChangeDelay){
                counter = 0;
                step++;
            }
            if(counter < speedChangeDelay){
                counter++;
            }
        }
        // Repeats a back pass (stepCycle 0, sub-stages like steps 6 to 9) and a leak pass
        // (stepCycle 1, like steps 10 to 12 plus measurement) until cyclesCounter equals cycles.
        // Failed checks here resend by resetting stepTmp to 0 rather than step.
        if(step == 17){
            if(stepCycle == 0){
                if(stepTmp == 0){
                    Intent intent = new Intent("aos-event");
                    intent.putExtra("state", "none");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    startBackPump();
                    stepTmp++;
                }
                if(stepTmp == 1){
                    // check pump back 0-fft,1-pump
                    if(gfmWorkData.bitsOnOffReg[2] == 1){
                        stepTmp++;
                        counterError = 0;
                        retryError = 0;
                    }else {
                        counterError++;
                    }

                    if(counterError == maxCounterError){
                        Log.d(TAG,"Error set pumps");
                        retryError++;
                        counterError = 0;
                        stepTmp = 0;
                        if(retryError == maxRetry){
                            Log.d(TAG,"step 7 --- need to stop process");
                            stopProcess();
                        }
                    }
                }
                if(stepTmp == 2){
                    Intent intent = new Intent("aos-event");
                    intent.putExtra("state", "back channel delay 15s");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    // delay 15s
                    if(counter == backPumpDelay){
                        counter = 0;
                        stepTmp++;
                    }
                    if(counter < backPumpDelay){
                        counter++;
                    }
                }
                if(stepTmp == 3){
                    Intent intent = new Intent("aos-event");
                    intent.putExtra("state", "back channel check concentration for 15 seconds");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    //check concentration for 15 s - back, get back concentration
                    if(counter == backPumpDelay){
                        Log.d(TAG,"End of measure time back concentration");
                        stepTmp = 0;
                        counter = 0;
                        stepCycle++;
                        // set back concentration from sensor
                        backConcentration();
                    }
                    if(counter < backPumpDelay){
                        backConcentration();
                        checkSinLowHigh();
                        counter++;
                    }
                }
            }

            // Entered in the same tick the back pass finishes, because stepCycle is checked again
            // right after being incremented.
            if(stepCycle == 1){
                if(stepTmp == 0){
                    Intent intent = new Intent("aos-event");
                    intent.putExtra("state", "none");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    startLeakPump();
                    stepTmp++;
                }
                if(stepTmp == 1){
                    // check pump leak 0-fft,1-pump
                    if(gfmWorkData.bitsOnOffReg[1] == 1){
                        stepTmp++;
                        counterError = 0;
                        retryError = 0;
                    }else {
                        counterError++;
                    }

                    if(counterError == maxCounterError){
                        Log.d(TAG,"Error set pumps");
                        retryError++;
                        counterError = 0;
                        stepTmp = 0;
                        if(retryError == maxRetry){
                            Log.d(TAG,"step 10 --- need to stop process");
                            stopProcess();
                        }
                    }
                }
                if(stepTmp == 2){
                    Intent intent = new Intent("aos-event");
                    intent.putExtra("state", "leak channel delay 20s");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    // delay 20s
                    if(counter == leakPumpDelay){
                        counter = 0;
                        stepTmp++;
                    }
                    if(counter < leakPumpDelay){
                        counter++;
                    }
                }
                if(stepTmp == 3){
                    Intent intent = new Intent("aos-event");
                    // The cycle number shown is 1-based: during the first pass cyclesCounter is 0
                    // and the text reads "cycle 1".
                    intent.putExtra("state", "cycle " + (cyclesCounter + 1));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    // Each tick of this measurement calls calculate(), so every pass adds about
                    // measureTimeLeak entries to each result list.
                    if(counter == measureTimeLeak){
                        Log.d(TAG,"End of measure time first minute");
                        stepTmp = 0;
                        counter = 0;
                        // calculate leakage
                        calculate();
                        stepCycle++;
                    }
                    if(counter < measureTimeLeak){
                        calculate();
                        checkSinLowHigh();
                        counter++;
                    }
                }
            }
            // A finished pass resets stepCycle so the next tick starts another back pass, unless
            // the count check below ends step 17. With cycles 3, three back-plus-leak passes run
            // and then step 18 starts.
            if(stepCycle == 2){
                stepCycle = 0;
                cyclesCounter++;
            }
            if(cyclesCounter == cycles){
                step++;
            }
        }
        // step 18 - end and send results
        if(step == 18){
            // step is never advanced past 18, so the result arrays are built and broadcast again
            // on every later tick while the task keeps running.
            Intent intent = new Intent("aos-event");
            intent.putExtra("state", "none");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Intent intent_command = new Intent("command-aos-event");
            intent_command.putExtra("command", "currentFinish");
            // The Double lists are unboxed into double[] because the Intent extras carry primitive
            // arrays; the three arrays have equal length since calculate() fills the lists
            // together.
            double[] totalLeakDimensionArr = new double[totalLeak.size()];
            for(int i=0;i<totalLeak.size();i++) {
                totalLeakDimensionArr[i] = totalLeak.get(i);
            }
            intent_command.putExtra("totalLeakDimensionArr", totalLeakDimensionArr);

            double[] totalLeakDimensionArrStandard = new double[totalLeakStandard.size()];
            for(int i=0;i<totalLeakStandard.size();i++) {
                totalLeakDimensionArrStandard[i] = totalLeakStandard.get(i);
            }
            intent_command.putExtra("totalLeakDimensionArrStandard", totalLeakDimensionArrStandard);

            double[] totalFlowRateDimensionArr = new double[totalSpeedOfFlow.size()];
            for(int i=0;i<totalSpeedOfFlow.size();i++) {
                totalFlowRateDimensionArr[i] = totalSpeedOfFlow.get(i);
            }
            intent_command.putExtra("totalFlowRateDimensionArr", totalFlowRateDimensionArr);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent_command);
        }
    }

    /**
     * Only broadcasts the request; the Timer and this task keep running until someone cancels
     * them.
     */
    public void stopProcess(){
        Log.d(TAG, "stop process");
        Intent intent = new Intent("command-aos-event");
        intent.putExtra("command", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Log tag used by every Log call in this class.
     */
    public static final String TAG = "ALGORITHM_AOS";


    /**
     * Delegates to TimerTask.cancel, which stops future runs and returns true only if it prevented
     * at least one scheduled run.
     */
    @Override
    public boolean cancel() {
        return super.cancel();
    }
}
