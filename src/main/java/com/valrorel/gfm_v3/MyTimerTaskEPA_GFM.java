/*
 * Runs a timed leak measurement, one step per timer tick, reading GFM_workData fields that other
 * code keeps updating. It averages 60 background readings and sends a frame whose period depends
 * on the current CH4 reading. Next comes an optional wait of about 30 ticks, then leak, flow and
 * CH4 sampling over 60, 60 and 61 ticks. Each phase end publishes its average on timer-end-event.
 * The last phase also sends the joined 181-sample arrays with start and end times, sends a closing
 * frame, marks the write service STOPPED and cancels the task. The phase flags and the single
 * shared counter carry the state between ticks.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

public class MyTimerTaskEPA_GFM extends TimerTask {

    Context context;
    GFM_workData gfmWorkData;
    ConfigFile_1 configFile_1;
    GFMWriteSdFullService gfmWriteSdFullService;
    String[] wordsConfig;
    boolean flagAutomaticPurge;
    String timePattern;

    public MyTimerTaskEPA_GFM(Context context, GFM_workData gfmWorkData, ConfigFile_1 configFile_1,
                              GFMWriteSdFullService gfmWriteSdFullService,
                              boolean flagAutomaticPurge, String timePattern){
        this.context = context;
        this.gfmWorkData = gfmWorkData;
        this.configFile_1 = configFile_1;
        this.gfmWriteSdFullService = gfmWriteSdFullService;
        // The unit string is read once here, so every leak sample uses the unit configured at
        // construction.
        wordsConfig = configFile_1.readConfigFile();
        this.flagAutomaticPurge = flagAutomaticPurge;
        this.timePattern = timePattern;
        // startTime marks the construction of the task, not its first tick.
        startTime = new SimpleDateFormat(this.timePattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Ticks spent in the current phase; every phase change resets it to 0.
     */
    int counter = 0;
    boolean flagFirstDimension = true;
    boolean flagSecondDimension = false;
    boolean flagThirdDimension = false;
    boolean flagFoursDimension = false;
    int timeCounter = 180;
    boolean flagPause = false;

    /**
     * The third-minute buffers hold 61 entries because the last phase samples counter values 0 to
     * 60.
     */
    double [] backArr = new double[60];
    double [] firstMinuteLeakArr = new double[60];
    double [] secondMinuteLeakArr = new double[60];
    double [] thirdMinuteLeakArr = new double[61];

    double [] firstMinuteFlowArr = new double[60];
    double [] secondMinuteFlowArr = new double[60];
    double [] thirdMinuteFlowArr = new double[61];

    double [] firstMinuteCH4Arr = new double[60];
    double [] secondMinuteCH4Arr = new double[60];
    double [] thirdMinuteCH4Arr = new double[61];


    /**
     * The length is 181 = 60 + 60 + 61, the three minutes laid end to end. These arrays are filled
     * only when the last phase finishes.
     */
    double [] totalLeakDimensionArr = new double[181];
    double [] totalFlowRateDimensionArr = new double[181];
    double [] totalCH4DimensionArr = new double[181];

    String startTime;
    String endTime;

    @Override
    public void run() {

        // Background phase: ticks with counter 0 to 59 store concFonaManual. The tick where
        // counter reaches 60 averages all 60 entries instead of sampling.
        if (flagFirstDimension){
            if (counter == 60){

                double backSum = 0;
                for (double el : backArr) backSum += el;
                double background = backSum / backArr.length;

                Log.d("EPA COMMAND", "backArr.length " + backArr.length);

                Intent timerData = new Intent("timer-end-event");
                timerData.putExtra("command", "backData");
                timerData.putExtra("data", background);
                LocalBroadcastManager.getInstance(context).sendBroadcast(timerData);

                byte arrayCommandLedOn [] = new byte[16];

                // Above 50 gives 3500 with a pause, below 10 gives 1500 with a pause, and 10 to 50
                // gives 2500 with no pause. A NaN reading fails every test and leaves the period
                // at 0.
                int periodCommand = 0;
                if (gfmWorkData.recalculatedConcentrationCH4_0BDouble > 50) {
                    periodCommand = 3500;
                    flagPause = true;
                } else if (gfmWorkData.recalculatedConcentrationCH4_0BDouble <= 50) {
                    if (gfmWorkData.recalculatedConcentrationCH4_0BDouble < 10) {
                        periodCommand = 1500;
                        flagPause = true;
                    } else if (gfmWorkData.recalculatedConcentrationCH4_0BDouble >= 10) {
                        periodCommand = 2500;
                    }
                }

                // Low byte goes to byte 8 and high byte to byte 9: 3500 gives 3500 % 256 = 172 and
                // 3500 / 256 = 13.
                int periodCommand_1 = periodCommand / 256;
                int periodCommand_0 = periodCommand % 256;

                arrayCommandLedOn[0] = (byte) 0xBB;
                arrayCommandLedOn[1] = (byte) 0x75;
                arrayCommandLedOn[2] = (byte) 0x01;
                arrayCommandLedOn[3] = (byte) 0xCB;
                arrayCommandLedOn[4] = (byte) 0x00;
                arrayCommandLedOn[5] = (byte) 0x00;
                arrayCommandLedOn[6] = (byte) 0x00;
                arrayCommandLedOn[7] = (byte) 0x00;
                arrayCommandLedOn[8] = (byte) periodCommand_0;
                arrayCommandLedOn[9] = (byte) periodCommand_1;
                arrayCommandLedOn[14] = gfmWorkData.XOR(arrayCommandLedOn);
                arrayCommandLedOn[15] = (byte) 0xEE;
                Intent intent = new Intent("send-on-click-data-event");
                intent.putExtra("command", arrayCommandLedOn);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                counter = 0;

                // Without a pause, the second-minute block below runs in this same tick with
                // counter 0, so its first sample is taken at once.
                if (flagPause){
                    flagFirstDimension = false;
                } else {
                    flagFirstDimension = false;
                    flagSecondDimension = true;
                    flagThirdDimension = false;
                    flagFoursDimension = false;
                }

            }
            else if(counter < 60){
                backArr[counter] = gfmWorkData.concFonaManual;
            }


            // This guard stops the counter from being bumped right after the phase ended and reset
            // it to 0.
            if (flagFirstDimension){
                counter++;
            }
        }

        // The pause starts on the tick the background ends, where counter goes from 0 to 1. It
        // counts up to 30, then starts the second minute, whose block also runs in that same tick
        // with counter 0.
        if (flagPause){
            if (counter == 30){

                flagPause = false;
                flagSecondDimension = true;
                flagThirdDimension = false;
                flagFoursDimension = false;
                counter = 0;
            } else if (counter < 30){
                counter++;
            }
        }

        if (flagSecondDimension){
            // Same pattern as the background phase: 60 samples at counter 0 to 59, averaged on the
            // tick where counter is 60.
            if (counter == 60){

                double firstMinuteSum = 0;
                for (double el : firstMinuteLeakArr) firstMinuteSum += el;
                double firstMinuteLeakDimension = firstMinuteSum / firstMinuteLeakArr.length;

                Log.d("EPA COMMAND", "firstMinuteLeakArr.length " + firstMinuteLeakArr.length);

                Intent timerData = new Intent("timer-end-event");
                timerData.putExtra("command", "firstMinuteLeak");
                timerData.putExtra("data", firstMinuteLeakDimension);
                LocalBroadcastManager.getInstance(context).sendBroadcast(timerData);
                counter = 0;

                flagFirstDimension = false;
                flagSecondDimension = false;
                flagThirdDimension = true;
                flagFoursDimension = false;

            }
            else if(counter < 60){
                double leak = 0;
                // Leak is the concentration difference times flow. Difference 2 and flow 50 give
                // 1.0 for lpm, 2 * 50 * 0.035315 / 100 = 0.035315 for cfm, and 35.315 for g/h. The
                // stored flow is scaled for cfm but not for g/h. A unit string matching none of
                // these leaves leak and the flow entry at 0.
                if (wordsConfig[0].contains("lpm")){
                    leak = (gfmWorkData.concUtechkiManual - gfmWorkData.concFonaManual) * gfmWorkData.speedOfFlow / 100;
                    firstMinuteFlowArr[counter] = gfmWorkData.speedOfFlow;
                }
                else if (wordsConfig[0].contains("cfm")){
                    leak = (gfmWorkData.concUtechkiManual - gfmWorkData.concFonaManual) * gfmWorkData.speedOfFlow * 0.035315 / 100;
                    firstMinuteFlowArr[counter] = gfmWorkData.speedOfFlow * 0.035315;
                }
                else if (wordsConfig[0].contains("g/h")){
                    leak = (gfmWorkData.concUtechkiManual - gfmWorkData.concFonaManual) * gfmWorkData.speedOfFlow * 0.035315 / 100 * 1000;
                    firstMinuteFlowArr[counter] = gfmWorkData.speedOfFlow;
                }
                firstMinuteLeakArr[counter] = leak;
                // The CH4 series stores the raw concentration difference, whatever the unit.
                firstMinuteCH4Arr[counter] = (gfmWorkData.concUtechkiManual - gfmWorkData.concFonaManual);
            }


            if (flagSecondDimension)
                counter++;
        }

        // The switch into this phase and out of it to the last phase each happen in a single tick,
        // so the next phase records its index 0 sample in that same tick.
        if (flagThirdDimension){
            if (counter == 60){

                double secondMinuteSum = 0;
                for (double el : secondMinuteLeakArr) secondMinuteSum += el;
                double secondMinuteLeakDimension = secondMinuteSum / secondMinuteLeakArr.length;

                Log.d("EPA COMMAND", "secondMinuteLeakArr.length " + secondMinuteLeakArr.length);

                Intent timerData = new Intent("timer-end-event");
                timerData.putExtra("command", "secondMinuteLeak");
                timerData.putExtra("data", secondMinuteLeakDimension);
                LocalBroadcastManager.getInstance(context).sendBroadcast(timerData);
                counter = 0;

                flagFirstDimension = false;
                flagSecondDimension = false;
                flagThirdDimension = false;
                flagFoursDimension = true;
            }
            else if(counter < 60){
                double leak = 0;
                if (wordsConfig[0].contains("lpm")){
                    leak = (gfmWorkData.concUtechkiManual - gfmWorkData.concFonaManual) * gfmWorkData.speedOfFlow / 100;
                    secondMinuteFlowArr[counter] = gfmWorkData.speedOfFlow;
                }
                else if (wordsConfig[0].contains("cfm")){
                    leak = (gfmWorkData.concUtechkiManual - gfmWorkData.concFonaManual) * gfmWorkData.speedOfFlow * 0.035315 / 100;
                    secondMinuteFlowArr[counter] = gfmWorkData.speedOfFlow * 0.035315;
                }
                else if (wordsConfig[0].contains("g/h")){
                    leak = (gfmWorkData.concUtechkiManual - gfmWorkData.concFonaManual) * gfmWorkData.speedOfFlow * 0.035315 / 100 * 1000;
                    secondMinuteFlowArr[counter] = gfmWorkData.speedOfFlow;
                }
                secondMinuteLeakArr[counter] = leak;
                secondMinuteCH4Arr[counter] = (gfmWorkData.concUtechkiManual - gfmWorkData.concFonaManual);
            }


            if (flagThirdDimension)
                counter++;
        }

        if (flagFoursDimension){
            // The last phase takes one sample more: counter 0 to 60 fill 61 entries, and the
            // average at 61 divides by 61.
            if (counter == 61){

                double thirdMinuteSum = 0;
                for (double el : thirdMinuteLeakArr) thirdMinuteSum += el;
                double thirdMinuteLeakDimension = thirdMinuteSum / thirdMinuteLeakArr.length;

                Log.d("EPA COMMAND", "thirdMinuteLeakArr.length " + thirdMinuteLeakArr.length);

                // Copy order sets the layout of the sent arrays: first minute at 0 to 59, second
                // at 60 to 119, third at 120 to 180.
                for (int i = 0; i < firstMinuteLeakArr.length; i++){
                    totalLeakDimensionArr[i] = firstMinuteLeakArr[i];
                    totalFlowRateDimensionArr[i] = firstMinuteFlowArr[i];
                    totalCH4DimensionArr[i] = firstMinuteCH4Arr[i];
                }

                for (int i = 0; i < secondMinuteLeakArr.length; i++){
                    totalLeakDimensionArr[i+60] = secondMinuteLeakArr[i];
                    totalFlowRateDimensionArr[i+60] = secondMinuteFlowArr[i];
                    totalCH4DimensionArr[i+60] = secondMinuteCH4Arr[i];
                }

                for (int i = 0; i < thirdMinuteLeakArr.length; i++){
                    totalLeakDimensionArr[i+120] = thirdMinuteLeakArr[i];
                    totalFlowRateDimensionArr[i+120] = thirdMinuteFlowArr[i];
                    totalCH4DimensionArr[i+120] = thirdMinuteCH4Arr[i];
                }

                endTime = new SimpleDateFormat(timePattern, Locale.getDefault()).format(new Date());

                Intent timerData = new Intent("timer-end-event");
                timerData.putExtra("command", "thirdMinuteLeak");
                timerData.putExtra("data", thirdMinuteLeakDimension);
                timerData.putExtra("totalLeakDimensionArr", totalLeakDimensionArr);
                timerData.putExtra("totalFlowRateDimensionArr", totalFlowRateDimensionArr);
                timerData.putExtra("totalCH4DimensionArr", totalCH4DimensionArr);
                timerData.putExtra("startTime", startTime);
                timerData.putExtra("endTime", endTime);
                LocalBroadcastManager.getInstance(context).sendBroadcast(timerData);
                counter = 0;

                flagFirstDimension = false;
                flagSecondDimension = false;
                flagThirdDimension = false;
                // flagFoursDimension stays true, so the counter++ below still runs once after
                // cancel(). TimerTask.cancel lets the current run finish and only stops later
                // ticks.
                flagFoursDimension = true;

                byte arrayCommandLedOff [] = new byte[16];
                arrayCommandLedOff[0] = (byte) 0xBB;
                arrayCommandLedOff[1] = (byte) 0x75;
                arrayCommandLedOff[2] = (byte) 0x01;
                arrayCommandLedOff[3] = (byte) 0x32;
                arrayCommandLedOff[4] = (byte) 0x00;
                arrayCommandLedOff[5] = (byte) 0x00;
                arrayCommandLedOff[6] = (byte) 0x00;
                arrayCommandLedOff[7] = (byte) 0x00;
                arrayCommandLedOff[8] = (byte) 0x00;
                arrayCommandLedOff[9] = (byte) 0x00;
                arrayCommandLedOff[14] = gfmWorkData.XOR(arrayCommandLedOff);
                arrayCommandLedOff[15] = (byte) 0xEE;

                Intent intent3 = new Intent("send-on-click-data-event");
                intent3.putExtra("command", arrayCommandLedOff);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);

                // This frame is sent only when automatic purge was requested at construction, and
                // it follows the closing frame.
                if (flagAutomaticPurge){
                    byte arrayPumpsOn [] = new byte[16];
                    arrayPumpsOn[0] = (byte) 0xBB;
                    arrayPumpsOn[1] = (byte) 0x75;
                    arrayPumpsOn[2] = (byte) 0x01;
                    arrayPumpsOn[3] = (byte) 0x31;
                    arrayPumpsOn[4] = (byte) 0x00;
                    arrayPumpsOn[5] = (byte) 0x00;
                    arrayPumpsOn[6] = (byte) 0x00;
                    arrayPumpsOn[7] = (byte) 0x00;
                    arrayPumpsOn[8] = (byte) 0x78;
                    arrayPumpsOn[9] = (byte) 0x00;
                    arrayPumpsOn[14] = gfmWorkData.XOR(arrayPumpsOn);
                    arrayPumpsOn[15] = (byte) 0xEE;

                    Intent intent2 = new Intent("send-on-click-data-event");
                    intent2.putExtra("command", arrayPumpsOn);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                }

                // Marks the write service STOPPED and blanks its comment, photo name and barcode
                // before the task cancels itself.
                gfmWriteSdFullService.setActive("STOPPED");
                gfmWriteSdFullService.setComment("");
                gfmWriteSdFullService.setPhotoName("");
                gfmWriteSdFullService.setBarcode("");
                this.cancel();
            }
            else if(counter < 61){
                double leak = 0;
                if (wordsConfig[0].contains("lpm")){
                    leak = (gfmWorkData.concUtechkiManual - gfmWorkData.concFonaManual) * gfmWorkData.speedOfFlow / 100;
                    thirdMinuteFlowArr[counter] = gfmWorkData.speedOfFlow;
                }
                else if (wordsConfig[0].contains("cfm")){
                    leak = (gfmWorkData.concUtechkiManual - gfmWorkData.concFonaManual) * gfmWorkData.speedOfFlow * 0.035315 / 100;
                    thirdMinuteFlowArr[counter] = gfmWorkData.speedOfFlow * 0.035315;
                }
                else if (wordsConfig[0].contains("g/h")){
                    leak = (gfmWorkData.concUtechkiManual - gfmWorkData.concFonaManual) * gfmWorkData.speedOfFlow * 0.035315 / 100 * 1000;
                    thirdMinuteFlowArr[counter] = gfmWorkData.speedOfFlow;
                }
                thirdMinuteLeakArr[counter] = leak;
                thirdMinuteCH4Arr[counter] = (gfmWorkData.concUtechkiManual - gfmWorkData.concFonaManual);
                // Logs the whole third-minute array on every tick of this phase; entries not yet
                // filled read 0.
                Log.d("EPA COMMAND", Arrays.toString(thirdMinuteLeakArr));
            }

            counter++;
        }


    }
}
