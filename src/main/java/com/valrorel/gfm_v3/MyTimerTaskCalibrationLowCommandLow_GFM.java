/*
 * Writes four values to the device, one register per stage, and saves them: K2 from the entered
 * number (register 0x0A), K3 from F_2div1_F1000 (0x0B), temperature in tenths (0x18) and pressure
 * divided by 10 (0x19). Each write is followed by a check that gfmWorkData reports the sent value
 * back, and the step field moves through the stages across timer ticks. After all four match it
 * sends the save frame, waits 20 ticks and broadcasts "currentFinish" on "command-low-event", or
 * "stopProcess" on that action after 4 failed attempts.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.TimerTask;

public class MyTimerTaskCalibrationLowCommandLow_GFM extends TimerTask {
    Context context;
    GFM_workData gfmWorkData;
    boolean flagAutomaticPurge;
    /**
     * step runs 0 to 10: even values up to 6 send, odd values up to 7 verify, 8 saves, 9 waits and
     * 10 reports; 11 and above do nothing.
     */
    int step = 0;
    /**
     * Each valueToSet field keeps the number last sent, so its verify step compares against
     * exactly that and not a fresh reading.
     */
    int valueToSetK2;
    int valueToSetK3;
    int valueToSetTemperature;
    int valueToSetPressure;
    /**
     * One counterError and retryError pair is shared by all four verify steps; each success resets
     * both.
     */
    int counterError = 0;
    int maxCounterError = 10;
    int retryError = 0;
    int maxRetry = 4;

    /**
     * counterDelay starts at 0 and is never reset, so the wait in step 9 happens once per task and
     * ends on the tick where it equals 20.
     */
    int counterDelay = 0;
    int delay = 20;

    EditText etCalibrationLow;


    public MyTimerTaskCalibrationLowCommandLow_GFM(Context context, GFM_workData gfmWorkData, boolean flagAutomaticPurge, EditText etCalibrationLow){
        this.context = context;
        this.gfmWorkData = gfmWorkData;
        this.flagAutomaticPurge = flagAutomaticPurge;
        this.etCalibrationLow = etCalibrationLow;
    }

    public void setK2(){
        // An entry emptied or changed to text during the run stops the process. Example: 0.0123 *
        // 10000 = 123, which is sent as low byte 123 and high byte 0; the product is rounded.
        try {
            valueToSetK2 = Math.round(Float.parseFloat(String.valueOf(etCalibrationLow.getText()))*10000);
        } catch (NumberFormatException e) {
            stopProcess();
            return;
        }
        Log.d("ALGORITHM_CHECK",String.valueOf(valueToSetK2));
        // The / and % split keeps the full value only from 0 to 65535, that is entries from 0 to
        // 6.5535; above that the byte casts drop the higher bits.
        int value1 = valueToSetK2 /256;
        int value2 = valueToSetK2 %256;
        byte[] command = {(byte) 0xBB,   //0 - header
                0x75,    //1 - data
                0x01,    //2 - source
                0x36,    //3 - destination
                0x07,    //4 - command
                0x00,    //5 - last up
                0x0A,    //6 - reg address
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
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte)0xEE;
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setK3(){
        // K3 is truncated toward zero, not rounded as K2 is: 1234.9 is sent as 1234, which is high
        // byte 4 and low byte 210.
        valueToSetK3 = (int)(gfmWorkData.F_2div1_F1000);
        int value1 = valueToSetK3 /256;
        int value2 = valueToSetK3 %256;
        byte[] command = {(byte) 0xBB,   //0 - header
                0x75,    //1 - data
                0x01,    //2 - source
                0x36,    //3 - destination
                0x07,    //4 - command
                0x00,    //5 - last up
                0x0B,    //6 - reg address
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
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte)0xEE;
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setTemperature(){
        // Sent in tenths of a degree: 23.47 °C becomes 234, as a two's-complement pair, so -5.0 °C
        // is sent as 0xFF, 0xCE.
        valueToSetTemperature = (int)(gfmWorkData.temperatureCelsius*10);
        // With / and %, -50 would give a high byte of 0 instead of 0xFF; the shift and mask keep
        // the sign in the high byte.
        int value1 = valueToSetTemperature >> 8;
        int value2 = valueToSetTemperature & 0xFF;
        byte[] command = {(byte) 0xBB,   //0 - header
                0x75,    //1 - data
                0x01,    //2 - source
                0x36,    //3 - destination
                0x07,    //4 - command
                0x00,    //5 - last up
                0x18,    //6 - reg address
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
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte)0xEE;
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setPressure(){
        // Integer division truncates: 101325 Pa becomes 10132, sent as low byte 148 (0x94) and
        // high byte 39 (0x27).
        valueToSetPressure = (gfmWorkData.pressurePa / 10);
        int value1 = valueToSetPressure /256;
        int value2 = valueToSetPressure %256;
        byte[] command = {(byte) 0xBB,   //0 - header
                0x75,    //1 - data
                0x01,    //2 - source
                0x36,    //3 - destination
                0x07,    //4 - command
                0x00,    //5 - last up
                0x19,    //6 - reg address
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
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte)0xEE;
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Writes 1 to register 0x03; nothing is read back for it, only the step 9 delay follows.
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
            setK2();
            step++;
        }
        if(step == 1){
            // K2 is only compared here; this task never writes it, so a match needs gfmWorkData to
            // be updated between ticks.
            if(gfmWorkData.K2 == valueToSetK2){
                step++;
                counterError = 0;
                retryError = 0;
            }
            else{
                counterError++;
            }

            if(counterError == maxCounterError){
                Log.d("ALGORITHM_CHECK", "Error set K2");
                retryError++;
                counterError = 0;
                // A failure in this or any later verify stage returns to step 0, so the chain
                // restarts from K2 and re-reads the entry.
                step = 0;

                if(retryError == maxRetry){
                    Log.d("ALGORITHM_CHECK","step "+String.valueOf(1) + " --- need to stop process");
                    stopProcess();
                }
            }
        }
        if(step == 2){
            setK3();
            step++;
        }
        if(step == 3){
            if(gfmWorkData.K3 == valueToSetK3){
                step++;
                counterError = 0;
                retryError = 0;
            }
            else{
                counterError++;
            }

            if(counterError == maxCounterError){
                Log.d("ALGORITHM_CHECK", "Error set K3");
                retryError++;
                counterError = 0;
                // As in the K2 stage, a miss goes back to step 0, so K2 is sent and checked again
                // before K3 is resent.
                step = 0;

                if(retryError == maxRetry){
                    Log.d("ALGORITHM_CHECK","step "+String.valueOf(1) + " --- need to stop process");
                    stopProcess();
                }
            }
        }
        if(step == 4){
            setTemperature();
            step++;
        }
        if(step == 5){
            // The tenths value is compared, so -5.0 °C must read back as -50.
            if(gfmWorkData.calibrationTemperature == valueToSetTemperature){
                step++;
                counterError = 0;
                retryError = 0;
            }
            else{
                counterError++;
            }

            if(counterError == maxCounterError){
                Log.d("ALGORITHM_CHECK", "Error set Temperature");
                retryError++;
                counterError = 0;
                step = 0;

                if(retryError == maxRetry){
                    Log.d("ALGORITHM_CHECK","step "+String.valueOf(1) + " --- need to stop process");
                    stopProcess();
                }
            }
        }
        if(step == 6){
            setPressure();
            step++;
        }
        if(step == 7){
            // calibrationPressure must equal the Pa/10 value computed when the frame was sent, not
            // one from a newer reading.
            if(gfmWorkData.calibrationPressure == valueToSetPressure){
                step++;
                counterError = 0;
                retryError = 0;
            }
            else{
                counterError++;
            }

            if(counterError == maxCounterError){
                Log.d("ALGORITHM_CHECK", "Error set Pressure");
                retryError++;
                counterError = 0;
                step = 0;

                if(retryError == maxRetry){
                    Log.d("ALGORITHM_CHECK","step "+String.valueOf(1) + " --- need to stop process");
                    stopProcess();
                }
            }
        }
        if(step == 8){
            setSaveEEPROM();
            step++;
        }
        if (step == 9){
            if(counterDelay == delay){
                step++;
            }
            counterDelay++;
        }
        if(step == 10){
            Intent intent = new Intent("command-low-event");
            intent.putExtra("command", "currentFinish");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            // No branch handles step 11, so later ticks send nothing.
            step++;
        }
    }

    /**
     * Only broadcasts on the same action as the finish message; step is unchanged and this task is
     * not cancelled here.
     */
    public void stopProcess(){
        Intent intent = new Intent("command-low-event");
        intent.putExtra("command", "stopProcess");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
