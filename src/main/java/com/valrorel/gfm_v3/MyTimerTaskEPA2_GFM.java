/*
 * Runs a timed measurement sequence on a gas flow meter as a TimerTask whose run() advances a step
 * counter once or more per tick. On each tick it sends 16-byte command frames as
 * "send-on-click-data-event" local broadcasts and waits until the matching gfmWorkData fields
 * confirm them, retrying on timeouts. It then samples a background concentration from the back
 * channel, samples the leak channel, picks a flow speed from that concentration, and records three
 * minutes of leak and flow values. Progress goes out as "epa-event" broadcasts and results as
 * "command-epa-event" broadcasts. The background must be sampled first because the leak
 * calculations subtract the static GFM_workData.concentrationBack that backConcentration writes.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

public class MyTimerTaskEPA2_GFM extends TimerTask {
    Context context;
    private static final String TAG = "ALGORITHM_EPA";
    GFM_workData gfmWorkData;
    /**
     * Current stage, from 0 to 20. run() tests the stages in ascending order with separate ifs,
     * not else-if, so one tick can finish a stage and start the next.
     */
    int step = 0;
    /**
     * Counts ticks spent waiting for one confirmation. When it reaches maxCounterError (10), the
     * stage that sent the command runs again.
     */
    int counterError = 0;
    int maxCounterError = 10;
    /**
     * Tick counter shared by every delay and sampling stage. Each of those stages resets it to 0
     * when it advances, so the next stage starts counting from zero.
     */
    int counter = 0;
    /**
     * Number of counted ticks per sampling window for the back channel and for each of the three
     * leak minutes.
     */
    int measureTimeBack = 300;
    int measureTimeLeak = 300;
    int backPumpDelay = 75; // 15 sec
    int leakPumpDelay = 100; // 20 sec

    int averagePercentDelay = 150; // 30 sec for calculate average concentration
    int speedChangeDelay = 100; // 20 sec

    double percentConcentration;
    /**
     * Expected confirmation value, taken from the bytes of the last speed frame. Stages 5 and 15
     * compare gfmWorkData.speedPidHost against it.
     */
    int valueToSet;
    /**
     * Timed-out waits in a row. Every successful confirmation resets it to 0, and stopProcess is
     * broadcast when it equals maxRetry.
     */
    int retryError = 0;
    int maxRetry = 4;
    boolean flagAutomaticPurge = false;
    /**
     * Background samples from stage 9. They are only averaged for the "back" broadcast.
     */
    List<Double> backValues = new ArrayList<>();
    /**
     * One leak value per tick for stages 17, 18 and 19. Each list is averaged when its own minute
     * ends.
     */
    List<Double> firstMinute = new ArrayList<>();
    List<Double> secondMinute = new ArrayList<>();
    List<Double> thirdMinute = new ArrayList<>();
    /**
     * Values gathered across all three minutes, in tick order, and sent as arrays in the final
     * "thirdMinute" broadcast.
     */
    List<Double> totalSpeedOfFlow = new ArrayList<>();
    List<Double> totalConcentration = new ArrayList<>();
    List<Double> totalLeak = new ArrayList<>();

    /**
     * Counterparts of the per-minute lists, holding each leak value scaled by the pressure and
     * temperature ratios.
     */
    List<Double> firstMinuteStandard = new ArrayList<>();
    List<Double> secondMinuteStandard = new ArrayList<>();
    List<Double> thirdMinuteStandard = new ArrayList<>();


    /**
     * Leak-channel concentration samples from stage 13. Their mean decides the flow speed chosen
     * in stage 14.
     */
    List<Double> percentConcentrationArray = new ArrayList<>();

    /**
     * Density of the measured gas, used in the corrected mixture density in place of the fixed
     * 0.68.
     */
    double density;
    /**
     * "+" selects the corrected density path and "-" the path with the fixed 0.68. Any other value
     * leaves the leak at 0 in calculate and keeps the corrected flow in addFlow.
     */
    String densityCorrection = "";

    String timePattern;
    String startTime;
    String endTime;
    /**
     * Only element 0 is read. The substrings "lpm", "cfm" and "g/h" are tested in that order, and
     * the first match chooses the unit formula.
     */
    String[] wordsConfig;

    double speedOfFlowCurrent;
    /**
     * State for checkSinLowHigh: the last confirmed mode, the mode just requested, ticks spent
     * waiting for it, and whether a request is pending.
     */
    int previousMode = 0;
    int modeToCheck = 0;
    int counterSetMode = 0;
    boolean flagSetMode = false;
    int pressurePaStandard = 101325;
    /**
     * Written by calculate and addFlow on every call, so they hold the values from the most recent
     * sample.
     */
    float densityCurrent = 0;
    float densityStandard = 0;

    float densityCurrentWithoutCorrection = 0;
    float densityStandardWithoutCorrection = 0;


    double speedOfFlowCurrentWithoutCorrection;

    public MyTimerTaskEPA2_GFM(Context context, GFM_workData gfm, boolean flagAutomaticPurge, String timePattern,
                              String[] wordsConfig, double density, String densityCorrection) {
        this.context = context;
        this.gfmWorkData = gfm;
        this.flagAutomaticPurge = flagAutomaticPurge;
        this.timePattern = timePattern;
        this.wordsConfig = wordsConfig;
        // Create a DateFormat and format the Date object
        SimpleDateFormat formatter = new SimpleDateFormat(timePattern, Locale.getDefault());
        // Date as a string
        this.startTime = formatter.format(new Date()); // Format as date-time
        this.density = density;
        this.densityCorrection = densityCorrection;
    }
    /**
     * All frame builders share one layout: 16 bytes, bytes 10 to 13 left zero, byte 14 taken from
     * gfmWorkData.XOR and byte 15 a fixed value. Stage 3 treats gfmWorkData.mode == 2 as
     * confirmation of this frame.
     */
    public void setMode() {
        byte [] commandArray = new byte[16];
        commandArray[0]=(byte)0xBB;
        commandArray[1]=(byte)0x75;
        commandArray[2]=(byte)0x01;
        commandArray[3]=(byte)0x36;
        commandArray[4]=(byte)0x01;
        commandArray[5]=(byte)0x00;
        commandArray[6]=(byte)0x09;
        commandArray[7]=(byte)0x00;
        commandArray[8]=(byte)0x02;
        commandArray[9]=(byte)0x00;
        // XOR runs before bytes 14 and 15 are written, so it sees both as zero. Setting byte 15
        // first would change what XOR is given.
        commandArray[14]=gfmWorkData.XOR(commandArray);
        commandArray[15]=(byte)0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", commandArray);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Only 350, 250, 150 and 70 are recognised. Any other value leaves bytes 8 and 9 at zero.
     */
    public void setSpeedOfFlow(int needValue) {
        byte [] commandArray = new byte[16];
        commandArray[0]=(byte)0xBB;
        commandArray[1]=(byte)0x75;
        commandArray[2]=(byte)0x01;
        commandArray[3]=(byte)0x36;
        commandArray[4]=(byte)0x01;
        commandArray[5]=(byte)0x00;
        commandArray[6]=(byte)0x0B;
        commandArray[7]=(byte)0x00;
        if(needValue==350) {
            commandArray[8]=(byte)0xAC;
            commandArray[9]=(byte)0x0D;
        } else if(needValue==250) {
            commandArray[8]=(byte)0xC4;
            commandArray[9]=(byte)0x09;
        } else if(needValue==150) {
            commandArray[8]=(byte)0xDC;
            commandArray[9]=(byte)0x05;
        } else if(needValue==70) {
            commandArray[8]=(byte)0xBC;
            commandArray[9]=(byte)0x02;
        }
        // valueToSet comes from the same bytes that are sent, so the expected confirmation always
        // matches the frame, including the all-zero case for an unrecognised value.
        valueToSet = gfmWorkData.get2Bytes(commandArray[9], commandArray[8]);
        commandArray[14]=gfmWorkData.XOR(commandArray);
        commandArray[15]=(byte)0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", commandArray);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Differs from startLeakPump only in byte 8. Stage 7 confirms it through
     * gfmWorkData.bitsOnOffReg[2].
     */
    public void startBackPump() {
        byte [] commandArray = new byte[16];
        commandArray[0]=(byte)0xBB;
        commandArray[1]=(byte)0x75;
        commandArray[2]=(byte)0x01;
        commandArray[3]=(byte)0x36;
        commandArray[4]=(byte)0x01;
        commandArray[5]=(byte)0x00;
        commandArray[6]=(byte)0x04;
        commandArray[7]=(byte)0x00;
        commandArray[8]=(byte)0x04;
        commandArray[9]=(byte)0x00;
        commandArray[14]=gfmWorkData.XOR(commandArray);
        commandArray[15]=(byte)0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", commandArray);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Stage 11 confirms this frame through gfmWorkData.bitsOnOffReg[1].
     */
    public void startLeakPump() {
        byte [] commandArray = new byte[16];
        commandArray[0]=(byte)0xBB;
        commandArray[1]=(byte)0x75;
        commandArray[2]=(byte)0x01;
        commandArray[3]=(byte)0x36;
        commandArray[4]=(byte)0x01;
        commandArray[5]=(byte)0x00;
        commandArray[6]=(byte)0x04;
        commandArray[7]=(byte)0x00;
        commandArray[8]=(byte)0x02;
        commandArray[9]=(byte)0x00;
        commandArray[14]=gfmWorkData.XOR(commandArray);
        commandArray[15]=(byte)0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", commandArray);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Differs from setSinL only in byte 8. Confirmation is gfmWorkData.modeFFT == 1 here and
     * modeFFT == 0 for setSinL, checked in checkSinLowHigh and in stage 1.
     */
    public void setSinH() {
        byte [] commandArray = new byte[16];
        commandArray[0]=(byte)0xBB;
        commandArray[1]=(byte)0x75;
        commandArray[2]=(byte)0x01;
        commandArray[3]=(byte)0x36;
        commandArray[4]=(byte)0x07;
        commandArray[5]=(byte)0x00;
        commandArray[6]=(byte)0x04;
        commandArray[7]=(byte)0x00;
        commandArray[8]=(byte)0x01;
        commandArray[9]=(byte)0x00;
        commandArray[14]=gfmWorkData.XOR(commandArray);
        commandArray[15]=(byte)0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", commandArray);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    public void setSinL() {
        byte [] commandArray = new byte[16];
        commandArray[0]=(byte)0xBB;
        commandArray[1]=(byte)0x75;
        commandArray[2]=(byte)0x01;
        commandArray[3]=(byte)0x36;
        commandArray[4]=(byte)0x07;
        commandArray[5]=(byte)0x00;
        commandArray[6]=(byte)0x04;
        commandArray[7]=(byte)0x00;
        commandArray[8]=(byte)0x00;
        commandArray[9]=(byte)0x00;
        commandArray[14]=gfmWorkData.XOR(commandArray);
        commandArray[15]=(byte)0xEE;

        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", commandArray);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Because sum is a double, an empty list gives 0.0 / 0, which is NaN rather than an exception.
     * A null element throws NullPointerException when unboxed. For example, [1.0, 2.0, 4.0] gives
     * 7 / 3 ≈ 2.333.
     */
    public double calculateAverage(List<Double> values) {
        double sum = 0;
        for (Double value : values) {
            sum += value;
        }
        Log.d(TAG, "Sum of Array " + sum);
        return sum / values.size();
    }
    /**
     * The unit branch is chosen from wordsConfig[0]. For example, with flow 10 and concentration
     * 2, "lpm" gives 10 * 2 / 100 = 0.2 and "cfm" gives 0.007063. When no unit matches, the result
     * is 0.
     */
    public double getLeak(double speedOfFlowCurrentLeak, double concentration, String words) {
        float temp = gfmWorkData.temperatureCelsius;
        double result;
        if(wordsConfig[0].contains("lpm")) {
            result = speedOfFlowCurrentLeak * concentration;
        }
        else if(wordsConfig[0].contains("cfm")) {
            result = speedOfFlowCurrentLeak * concentration * 0.035315;
        }
        else if(wordsConfig[0].contains("g/h")) {
            // This branch returns early and skips the final division by 100. With flow 10 and
            // concentration 2 it gives 10 * 2 * 0.035315 / 100 * 1000 = 7.063.
            return speedOfFlowCurrentLeak * concentration * 0.035315 / 100 * 1000;
        }
        else result = 0;
        return result/100;
    }

    /**
     * Computes one leak sample from the current concentration above background, a
     * density-corrected flow and the chosen unit. It appends the concentration to
     * totalConcentration, the leak to both the given list and totalLeak, and the scaled leak to
     * leakStandard. Every list therefore grows by one entry per call, at the same index.
     */
    public void calculate(List<Double> leak, List<Double> leakStandard) {
        // Copies the latest calibrated reading into the static concentrationLeak before the
        // background held in concentrationBack is subtracted.
        GFM_workData.concentrationLeak = GFM_workData.concentrationCalibration;
        double concentrationLeakBack = (GFM_workData.concentrationLeak - GFM_workData.concentrationBack);

        // Negative differences and small ones clamp to 0. For example, 0.002 becomes 0, and so
        // does -0.5.
        if(concentrationLeakBack<=0.003) {
            concentrationLeakBack = 0;
        }

        // Mixes 1.204 for the air share with the gas density for the gas share. With concentration
        // 10 and density 0.68 this is 1.204 * 0.9 + 0.1 * 0.68 = 1.1516.
        double densityOfGasMix = 1.204 * (100.0 - concentrationLeakBack) / 100 + concentrationLeakBack / 100 * density;
        densityStandard = (float)densityOfGasMix;
        double densityOfGasMixWithoutCorrection = 1.204 * (100.0 - concentrationLeakBack) / 100 + concentrationLeakBack / 100 * 0.68;
        densityStandardWithoutCorrection = (float)densityOfGasMixWithoutCorrection;
        // At 101325 Pa and 20 °C both ratios are 1, so the current density equals the standard
        // one. Higher pressure or lower temperature raises it.
        float temperatureKelvin = (float) (273.15 + gfmWorkData.temperatureCelsius);
        float temperatureStandard = 293.15F;

        // If pressurePa is 0, densityCurrent becomes 0 and 1.204 / densityCurrent below becomes
        // infinite.
        int pressureActual = gfmWorkData.pressurePa;
        int pressureStandard = 101325;

        float pressureStandardFloat = (float)pressureStandard;
        float pressureActualFloat = (float)pressureActual;


        double ratioPressure = (double)pressureActualFloat / (double) pressureStandardFloat;
        double ratioTemp = (double)temperatureStandard / (double) temperatureKelvin;

        densityCurrent = (float)(densityStandard * ratioPressure * ratioTemp);
        densityCurrentWithoutCorrection = (float)(densityStandardWithoutCorrection * ratioPressure * ratioTemp);
        // Scales the raw flow by sqrt(1.204 / density). With density 1.1516 and unit ratios, a raw
        // flow of 100 becomes about 102.25.
        speedOfFlowCurrent = gfmWorkData.speedOfFlow * Math.sqrt(1.204/densityCurrent);
        speedOfFlowCurrentWithoutCorrection = gfmWorkData.speedOfFlow * Math.sqrt(1.204/densityCurrentWithoutCorrection);


        double measure = 0;
        double measureStandard = 0;

        // Continuing the example, "+" with "lpm" gives 102.25 * 10 / 100 ≈ 10.2. The "-" branch
        // computes the same from the 0.68-based flow and also stores that flow in
        // speedOfFlowCurrent.
        if(densityCorrection.equals("+")) {
            if(wordsConfig[0].contains("lpm")) {
                measure = speedOfFlowCurrent * concentrationLeakBack / 100;
                measureStandard = ratioPressure * ratioTemp * measure;
            }
            else if(wordsConfig[0].contains("cfm")) {
                measure = speedOfFlowCurrent * concentrationLeakBack * 0.035315 / 100;
                measureStandard = ratioPressure * ratioTemp * measure;
            }
            else if(wordsConfig[0].contains("g/h")) {
                measure = 0.68 * (speedOfFlowCurrent * concentrationLeakBack / 100 * 60);
                measureStandard = ratioPressure * ratioTemp * measure;
            }
        }
        else if(densityCorrection.equals("-")) {
            if(wordsConfig[0].contains("lpm")) {
                measure = speedOfFlowCurrentWithoutCorrection * concentrationLeakBack / 100;
                measureStandard = ratioPressure * ratioTemp * measure;
                speedOfFlowCurrent = speedOfFlowCurrentWithoutCorrection;
            }
            else if(wordsConfig[0].contains("cfm")) {
                measure = speedOfFlowCurrentWithoutCorrection * concentrationLeakBack * 0.035315 / 100;
                measureStandard = ratioPressure * ratioTemp * measure;
                speedOfFlowCurrent = speedOfFlowCurrentWithoutCorrection * 0.035315;
            }
            else if(wordsConfig[0].contains("g/h")) {
                measure = 0.68 * (speedOfFlowCurrentWithoutCorrection * concentrationLeakBack / 100 * 60);
                measureStandard = ratioPressure * ratioTemp * measure;
                speedOfFlowCurrent = speedOfFlowCurrentWithoutCorrection;
            }
        }
        // Runs even when no branch matched, so the lists stay in step with a 0 leak for that tick.
        totalConcentration.add(concentrationLeakBack);
        leak.add(measure);
        leakStandard.add(measureStandard);
        totalLeak.add(measure);
    }
    /**
     * Repeats the density and flow correction from calculate and stores only the flow, converted
     * for the unit in wordsConfig[0], as one entry of totalSpeedOfFlow.
     */
    public void addFlow() {
        GFM_workData.concentrationLeak = GFM_workData.concentrationCalibration;
        double concentrationLeakBack = (GFM_workData.concentrationLeak - GFM_workData.concentrationBack);

        if(concentrationLeakBack<=0.003) {
            concentrationLeakBack = 0;
        }

        double densityOfGasMix = 1.204 * (100.0 - concentrationLeakBack) / 100 + concentrationLeakBack / 100 * density;
        densityStandard = (float)densityOfGasMix;
        double densityOfGasMixWithoutCorrection = 1.204 * (100.0 - concentrationLeakBack) / 100 + concentrationLeakBack / 100 * 0.68;
        densityStandardWithoutCorrection = (float)densityOfGasMixWithoutCorrection;
        float temperatureKelvin = (float) (273.15 + gfmWorkData.temperatureCelsius);
        float temperatureStandard = 293.15F;

        int pressureActual = gfmWorkData.pressurePa;
        int pressureStandard = 101325;

        float pressureStandardFloat = (float)pressureStandard;
        float pressureActualFloat = (float)pressureActual;


        double ratioPressure = (double)pressureActualFloat / (double) pressureStandardFloat;
        double ratioTemp = (double)temperatureStandard / (double) temperatureKelvin;

        densityCurrent = (float)(densityStandard * ratioPressure * ratioTemp);
        densityCurrentWithoutCorrection = (float)(densityStandardWithoutCorrection * ratioPressure * ratioTemp);
        speedOfFlowCurrent = gfmWorkData.speedOfFlow * Math.sqrt(1.204/densityCurrent);
        speedOfFlowCurrentWithoutCorrection = gfmWorkData.speedOfFlow * Math.sqrt(1.204/densityCurrentWithoutCorrection);

        // Under "+", only "cfm" converts the flow with 0.035315, and "lpm" and "g/h" keep the
        // corrected value. Under "-", the 0.68-based flow is used, and "cfm" converts it with the
        // same factor.
        if(densityCorrection.equals("+")) {
            if(wordsConfig[0].contains("cfm")) {
                speedOfFlowCurrent = speedOfFlowCurrent * 0.035315;
            }
        }
        else if(densityCorrection.equals("-")) {
            if(wordsConfig[0].contains("lpm")) {
                speedOfFlowCurrent = speedOfFlowCurrentWithoutCorrection;
            }
            else if(wordsConfig[0].contains("cfm")) {
                speedOfFlowCurrent = speedOfFlowCurrentWithoutCorrection * 0.035315;
            }
            else if(wordsConfig[0].contains("g/h")) {
                speedOfFlowCurrent = speedOfFlowCurrentWithoutCorrection;
            }
        }
        totalSpeedOfFlow.add(speedOfFlowCurrent);
    }
    /**
     * Switches the measuring mode with a gap between the two thresholds. It asks for mode 1 at 3.0
     * or above and mode 0 at 2.5 or below, and sends nothing in between. A new request is sent
     * only when no earlier one is pending and the mode differs from the last confirmed one.
     */
    public void checkSinLowHigh() {
        if(counterSetMode == 0) {
            if(GFM_workData.concentrationLeakBack>=3.0) {
                if(previousMode != 1) {
                    setSinH();
                    modeToCheck = 1;
                    flagSetMode = true;
                }
            }
            else if(GFM_workData.concentrationLeakBack<=2.5) {
                if(previousMode != 0) {
                    setSinL();
                    modeToCheck = 0;
                    flagSetMode = true;
                }
            }
        }
        // The request is counted from the tick it was sent. If modeFFT matches, previousMode is
        // updated. After 10 ticks without a match the request is dropped and previousMode is left
        // as it was, so a later call sends it again.
        if(flagSetMode) {
            counterSetMode++;
            if(gfmWorkData.modeFFT == modeToCheck) {
                flagSetMode = false;
                counterSetMode = 0;
                previousMode = modeToCheck;
            }
            if(counterSetMode == 10) {
                flagSetMode = false;
                counterSetMode = 0;
            }
        }
    }
    /**
     * concentrationBack is overwritten with every sample, so the background that later stages
     * subtract is the last reading, not the average of backValues.
     */
    public void backConcentration() {
        GFM_workData.concentrationBack = GFM_workData.concentrationCalibration;
        backValues.add((double)GFM_workData.concentrationCalibration);
    }
    /**
     * Stores the same clamped concentration above background that calculate uses, but adds no leak
     * or flow values.
     */
    public void averagePercent() {
        GFM_workData.concentrationLeak = GFM_workData.concentrationCalibration;
        double concentrationLeakBack = (GFM_workData.concentrationLeak - GFM_workData.concentrationBack);

        if(concentrationLeakBack<=0.003) {
            concentrationLeakBack = 0;
        }
        percentConcentrationArray.add(concentrationLeakBack);
        Log.d(TAG, "concentrationLeakBack: "+concentrationLeakBack);
    }
    @Override
    public void run() {
        // State machine: each tick checks the current step and advances it when its condition is met
        if(step==0) {
            // Stage 0 sends the mode-0 frame and moves on, so stage 1 checks for confirmation on
            // the same tick.
            setSinL();
            step++;
        }
        // Each wait stage follows the same pattern. On confirmation it advances and resets both
        // error counters. After 10 ticks without confirmation it goes back to the sending stage
        // and counts one retry.
        if(step==1) {
            if(gfmWorkData.modeFFT==0) {
                step++;
                counterError = 0;
                retryError = 0;
            }
            else {
                counterError++;
            }
            if(counterError==maxCounterError) {
                Log.d(TAG, "Error mode");
                counterError = 0;
                retryError++;
                step = 0;
                // stopProcess only sends a broadcast, and step has already been set back, so ticks
                // go on. Because retryError keeps rising past maxRetry, the equality test sends
                // stopProcess only once per run of failures.
                if(retryError==maxRetry) {
                    Log.d(TAG, "step 1 --- need to stop process");
                    stopProcess();
                }
            }
        }
        if (step == 2) {
            // The frame is sent and stage 3 checks for it on the same tick.
            setMode();
            step++;
        }
        if(step==3) {
            if(gfmWorkData.mode==2) {
                step++;
                counterError = 0;
                retryError = 0;
            }
            else {
                counterError++;
            }
            if(counterError==maxCounterError) {
                Log.d(TAG, "Error mode");
                counterError = 0;
                retryError++;
                step = 2;
                if(retryError==maxRetry) {
                    Log.d(TAG, "step 3 --- need to stop process");
                    stopProcess();
                }
            }
        }
        if (step==4) {
            // The starting speed is 250. Stage 14 keeps it when the leak-channel concentration is
            // between 10 and 50.
            int defaultSpeed = 250;
            setSpeedOfFlow(defaultSpeed);
            step++;
        }
        if(step==5) {
            if(gfmWorkData.speedPidHost==valueToSet) {
                step++;
                counterError = 0;
                retryError = 0;
            }
            else {
                counterError++;
            }
            if(counterError==maxCounterError) {
                Log.d(TAG, "Error speed");
                Log.d(TAG, String.valueOf(gfmWorkData.speedPwmHost));
                Log.d(TAG, String.valueOf(valueToSet));
                counterError = 0;
                retryError++;
                step = 4;
                if(retryError==maxRetry) {
                    Log.d(TAG, "step 5 --- need to stop process");
                    stopProcess();
                }
            }
        }
        if(step==6) {
            startBackPump();
            step++;
        }
        if(step==7) {
            // Confirmation is element 2 of the register bits being 1.
            if(gfmWorkData.bitsOnOffReg[2]==1) {
                step++;
                counterError = 0;
                retryError = 0;
            }
            else {
                counterError++;
            }
            if(counterError==maxCounterError) {
                Log.d(TAG, "Error set pumps");
                counterError = 0;
                retryError++;
                step = 6;
                if(retryError==maxRetry) {
                    Log.d(TAG, "step 7 --- need to stop process");
                    stopProcess();
                }
            }
        }
        if(step==8) {
            Intent intent = new Intent("epa-event");
            intent.putExtra("state", "back channel delay 15s");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // The counter rises from 0 to 75, and the tick that finds 75 advances, so this stage
            // lasts 76 ticks. The state broadcast repeats on every tick.
            if(counter==backPumpDelay) {
                counter = 0;
                step++;
            }
            else if(counter<backPumpDelay) {
                counter++;
            }
        }
        if(step==9) {
            Intent intent = new Intent("epa-event");
            intent.putExtra("state", "back channel check concentration for 1 minute");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // 300 samples are taken while counting and one more on the closing tick, so backValues
            // holds 301 entries when it is averaged.
            if(counter==measureTimeBack) {
                Log.d(TAG, "End of measure time back concentration");
                step++;
                counter = 0;
                // This closing sample also updates concentrationBack one last time. It becomes the
                // background subtracted in every later stage.
                backConcentration();
                Log.d(TAG, "Count of back Array " + backValues.size());
                double average = calculateAverage(backValues);
                Intent intent1 = new Intent("command-epa-event");
                intent1.putExtra("command", "back");
                intent1.putExtra("value", average);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

            }
            // Skipped on the closing tick, so no sample is added after the average and the next
            // step starts from counter 0.
            else if(counter<measureTimeBack) {
                backConcentration();
                checkSinLowHigh();
                counter++;
            }
        }
        if(step==10) {
            Intent intent = new Intent("epa-event");
            intent.putExtra("state", "none");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // Stage 11 sends control back here on a timeout, so the "none" state and the pump
            // frame are both sent again.
            startLeakPump();
            step++;
        }
        if(step==11) {
            // Confirmation is element 1 of the register bits being 1.
            if(gfmWorkData.bitsOnOffReg[1]==1) {
                step++;
                counterError = 0;
                retryError = 0;
            }
            else {
                counterError++;
            }
            if(counterError==maxCounterError) {
                Log.d(TAG, "Error set pumps");
                counterError = 0;
                retryError++;
                step = 10;
                if(retryError==maxRetry) {
                    Log.d(TAG, "step 10 --- need to stop process");
                    stopProcess();
                }
            }
        }
        if(step==12) {
            Intent intent = new Intent("epa-event");
            intent.putExtra("state", "leak channel delay 20s");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // Same counting as the back-channel delay: 101 ticks, including the advancing one.
            if(counter==leakPumpDelay) {
                counter = 0;
                step++;
            }
            else if(counter<leakPumpDelay) {
                counter++;
            }
        }
        if(step==13) {
            Intent intent = new Intent("epa-event");
            intent.putExtra("state", "leak channel check average concentration 30s");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // 150 samples plus one on the closing tick give 151 entries, whose mean becomes
            // percentConcentration.
            if(counter==averagePercentDelay) {
                Log.d(TAG, "End of measure time average percent");
                averagePercent();
                percentConcentration = calculateAverage(percentConcentrationArray);
                counter = 0;
                step++;
            }
            else if(counter<averagePercentDelay) {
                averagePercent();
                checkSinLowHigh();
                counter++;
            }
        }
        if(step==14) {
            Intent intent = new Intent("epa-event");
            intent.putExtra("state", "none");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // Bounds are inclusive on the lower side. For example, 50 selects 350, 25 jumps
            // straight to stage 17 at the 250 speed set in stage 4, 5 selects 150, and 2.4 selects
            // 70.
            if(percentConcentration>=50) {
                setSpeedOfFlow(350);
                step++;
            }
            else if(percentConcentration<50 && percentConcentration>=10) {
                step = 17;
            }
            else if(percentConcentration<10 && percentConcentration>=2.5) {
                setSpeedOfFlow(150);
                step++;
            }
            else if(percentConcentration<2.5) {
                setSpeedOfFlow(70);
                step++;
            }
        }
        if(step==15) {
            // On a timeout this goes back to stage 14. percentConcentration has not changed, so
            // the same speed is requested again.
            if(gfmWorkData.speedPidHost==valueToSet) {
                step++;
                counterError = 0;
                retryError = 0;
            }
            else {
                counterError++;
            }
            if(counterError==maxCounterError) {
                Log.d(TAG, "Error speed");
                Log.d(TAG, String.valueOf(gfmWorkData.speedPwmHost));
                Log.d(TAG, String.valueOf(valueToSet));
                counterError = 0;
                retryError++;
                step = 14;
                if(retryError==maxRetry) {
                    Log.d(TAG, "step 5 --- need to stop process");
                    stopProcess();
                }
            }
        }
        if(step==16) {
            Intent intent = new Intent("epa-event");
            intent.putExtra("state", "delay after set new speed 20s");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // Gives the new speed 101 ticks to settle before the first minute starts.
            if(counter==speedChangeDelay) {
                counter = 0;
                step++;
            }
            else if(counter<speedChangeDelay) {
                counter++;
            }
        }
        if(step==17) {
            Intent intent = new Intent("epa-event");
            intent.putExtra("state", "first minute");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // addFlow and calculate both run on every tick of the minute, including the closing
            // one, so the totals get measureTimeLeak + 1 entries each per minute.
            addFlow();
            if(counter==measureTimeLeak) {
                Log.d(TAG, "End of measure time first minute");
                step++;
                counter = 0;
                calculate(firstMinute, firstMinuteStandard);
                Log.d(TAG, "Count of firstMinute Array " + firstMinute.size());
                // The mean covers all entries, including the one calculate just added on the
                // closing tick. valueStandard is averaged separately from firstMinuteStandard.
                double average = calculateAverage(firstMinute);
                Intent intent1 = new Intent("command-epa-event");
                intent1.putExtra("command", "firstMinute");
                intent1.putExtra("value", average);
                intent1.putExtra("valueStandard", calculateAverage(firstMinuteStandard));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
            }
            else if(counter<measureTimeLeak) {
                calculate(firstMinute, firstMinuteStandard);
                checkSinLowHigh();
                counter++;
            }
        }
        if(step==18) {
            Intent intent = new Intent("epa-event");
            intent.putExtra("state", "second minute");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            addFlow();
            if(counter==measureTimeLeak) {
                Log.d(TAG, "End of measure time second minute");
                step++;
                counter = 0;
                calculate(secondMinute, secondMinuteStandard);
                Log.d(TAG, "Count of secondMinute Array " + secondMinute.size());
                // The leak lists are separate per minute, so this average does not include
                // first-minute values.
                double average = calculateAverage(secondMinute);
                Intent intent1 = new Intent("command-epa-event");
                intent1.putExtra("command", "secondMinute");
                intent1.putExtra("value", average);
                intent1.putExtra("valueStandard", calculateAverage(secondMinuteStandard));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
            }
            else if(counter<measureTimeLeak) {
                calculate(secondMinute, secondMinuteStandard);
                checkSinLowHigh();
                counter++;
            }
        }
        if(step==19) {
            Intent intent = new Intent("epa-event");
            intent.putExtra("state", "third minute");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            addFlow();
            if(counter==measureTimeLeak) {
                Log.d(TAG, "End of measure time third minute");
                step++;
                counter = 0;
                calculate(thirdMinute, thirdMinuteStandard);
                Log.d(TAG, "Count of thirdMinute Array " + thirdMinute.size());
                double average = calculateAverage(thirdMinute);
                Intent intent1 = new Intent("command-epa-event");
                intent1.putExtra("command", "thirdMinute");

                intent1.putExtra("value", average);
                intent1.putExtra("valueStandard", calculateAverage(thirdMinuteStandard));

                // Intent extras take double[] rather than List<Double>, so each total is copied.
                // Each array holds entries from all three minutes in tick order.
                double [] totalFlowRateDimensionArr = new double[totalSpeedOfFlow.size()];
                for (int i = 0; i < totalSpeedOfFlow.size(); i++) {
                    totalFlowRateDimensionArr[i] = totalSpeedOfFlow.get(i);
                }
                intent1.putExtra("totalFlowRateDimensionArr", totalFlowRateDimensionArr);

                double [] totalLeakDimensionArr = new double[totalLeak.size()];
                for (int i = 0; i < totalLeak.size(); i++) {
                    totalLeakDimensionArr[i] = totalLeak.get(i);
                }
                intent1.putExtra("totalLeakDimensionArr", totalLeakDimensionArr);

                double [] totalCH4DimensionArr = new double[totalConcentration.size()];
                for (int i = 0; i < totalConcentration.size(); i++) {
                    totalCH4DimensionArr[i] = totalConcentration.get(i);
                }

                intent1.putExtra("totalCH4DimensionArr", totalCH4DimensionArr);
                // Uses the same pattern as startTime, so both strings share one format.
                SimpleDateFormat formatter = new SimpleDateFormat(timePattern, Locale.getDefault());
                // Date as a string
                this.endTime = formatter.format(new Date()); // Format as date-time

                intent1.putExtra("startTime", startTime);
                intent1.putExtra("endTime", endTime);


                LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
            }
            else if(counter<measureTimeLeak) {
                calculate(thirdMinute, thirdMinuteStandard);
                checkSinLowHigh();
                counter++;
            }
        }
        // step is never advanced past 20, so every later tick repeats both broadcasts.
        if(step==20) {
            Intent intent = new Intent("epa-event");
            intent.putExtra("state", "none");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            Intent intent1 = new Intent("command-epa-event");
            intent1.putExtra("command", "currentFinish");

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
        }

    }

    /**
     * Only broadcasts the "stopProcess" command. Nothing in this class cancels the timer or
     * changes step here.
     */
    public void stopProcess() {
        Intent intent1 = new Intent("command-epa-event");
        intent1.putExtra("command", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
    }

}
