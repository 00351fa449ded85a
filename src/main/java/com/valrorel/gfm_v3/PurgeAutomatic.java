/*
 * Runs an automatic purge cycle on a static Timer: start creates a MyTimerTaskPurge from the work
 * data and context and runs it at once and then every 200 ms, and stop ends it. The shared active
 * flag pairs the calls, so a repeated start adds no second timer and stop does nothing unless a
 * cycle is running. On stop, two fixed 16-byte command packets are broadcast locally before the
 * task and timer are cancelled.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;

public class PurgeAutomatic {
    static boolean active=false;

    static Timer timerPurge;
    static MyTimerTaskPurge myTimerTaskPurge;

    /**
     * Returns without effect while a cycle is active, so the first timer and task are kept rather
     * than replaced.
     */
    static void start(Context context, GFM_workData gfm_workData){
        if(!active){
            active=true;

//        ==========================================================================================
//                timerPurge
//        ==========================================================================================
            {
                timerPurge = new Timer();
                myTimerTaskPurge = new MyTimerTaskPurge(gfm_workData,context);
                // Zero delay runs the first tick immediately; later ticks follow every 200 ms on
                // the Timer's own background thread, not the caller's.
                timerPurge.schedule(myTimerTaskPurge, 0, 200);
            }
        }
    }

    /**
     * Differs from the other start only by passing rejectAutozero to the task's constructor.
     */
    static void start(Context context, GFM_workData gfm_workData, boolean rejectAutozero){
        if(!active){
            active=true;
            Log.d("ALGORITHM_PURGE","start with delay");
//        ==========================================================================================
//                timerPurge
//        ==========================================================================================
            {
                timerPurge = new Timer();

                myTimerTaskPurge = new MyTimerTaskPurge(gfm_workData,context,rejectAutozero);

                timerPurge.schedule(myTimerTaskPurge, 0, 200);
            }
        }
    }

    static void stop(Context context, GFM_workData gfm_workData){
        if(active) {
            active = false;
            {
                Log.d("PurgeAutomatic", "send mode 0");
                // This packet and the next differ only in byte 6, 0x09 here and 0x04 there, and
                // each stop sends both in that order.
                byte[] packet = new byte[16];
                packet[0] = (byte) 0xBB;
                packet[1] = (byte) 0x75;
                packet[2] = (byte) 0x01;
                packet[3] = (byte) 0x36;
                packet[4] = (byte) 0x01;
                packet[5] = (byte) 0x00;
                packet[6] = (byte) 0x09;
                packet[7] = (byte) 0x00;
                packet[8] = (byte) 0x00;
                packet[9] = (byte) 0x00;
                packet[10] = (byte) 0x00;
                packet[11] = (byte) 0x00;
                packet[12] = (byte) 0x00;
                packet[13] = (byte) 0x00;
                // XOR is called before bytes 14 and 15 are set, so the array it receives still
                // holds zeros there.
                packet[14] = gfm_workData.XOR(packet);
                packet[15] = (byte) 0xEE;

                // The packet travels as the command extra of a local broadcast; whichever receiver
                // listens for this action does the actual sending.
                Intent intent = new Intent("send-on-click-data-event");
                intent.putExtra("command", packet);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            {
                byte[] packet = new byte[16];
                packet[0] = (byte) 0xBB;
                packet[1] = (byte) 0x75;
                packet[2] = (byte) 0x01;
                packet[3] = (byte) 0x36;
                packet[4] = (byte) 0x01;
                packet[5] = (byte) 0x00;
                packet[6] = (byte) 0x04;
                packet[7] = (byte) 0x00;
                packet[8] = (byte) 0x00;
                packet[9] = (byte) 0x00;
                packet[10] = (byte) 0x00;
                packet[11] = (byte) 0x00;
                packet[12] = (byte) 0x00;
                packet[13] = (byte) 0x00;
                packet[14] = gfm_workData.XOR(packet);
                packet[15] = (byte) 0xEE;

                Intent intent = new Intent("send-on-click-data-event");
                intent.putExtra("command", packet);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

        // Cancelling the Timer ends future ticks; the fields keep their old objects until the next
        // start replaces them.
        if (myTimerTaskPurge != null){
            Log.d("PurgeAutomatic", "destroy myTimerTaskPurge");
            myTimerTaskPurge.cancel();
        }
        if (timerPurge != null){
            Log.d("PurgeAutomatic", "destroy timerPurge");
            timerPurge.cancel();
        }
        }
    }
}
