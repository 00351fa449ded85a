/*
 * Opens an RFCOMM socket to one Bluetooth device on its own thread and reports the outcome to the
 * Handler as a Message whose what is a status constant, arg1 the id, arg2 the position and obj the
 * view. For id 1, a successful connect also starts a ThreadConnected reader on the socket and a
 * Timer that runs a MyTimerTask with that reader, then queues a 16-byte date-and-time command on
 * the task. cancel() closes the socket and timer, then starts a fresh instance with the same
 * arguments, so a dropped link is retried at once.
 */
package com.valrorel.gfm_v3;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

public class ThreadConnectBluetoothDevice extends Thread {
    private static final String TAG = "DEBUG_LIST_VIEW";
    int id;
    BluetoothDevice device;
    UUID uuid;
    View view;
    Context context;
    Handler handler;
    Message msg;
    BluetoothService bluetoothService;
    int position;
    Timer mTimer;
    MyTimerTask mMyTimerTask;

    /**
     * These are the Message.what values the receiving Handler uses to tell the outcomes apart.
     */
    final int STATUS_NO_CONNECTION = 0;
    final int STATUS_CONNECTED = 1;
    final int STATUS_CLOSE = 2;
    final int STATUS_CLOSE_LASER_BATTERY = 4;

    public BluetoothSocket bluetoothSocket;

    /**
     * Only the socket for the given service UUID is created here; no connection is attempted until
     * run().
     */
    public ThreadConnectBluetoothDevice(int id, BluetoothDevice bluetoothDevice, UUID uuid, View view, Context context, Handler handler, BluetoothService bluetoothService, int position) {
        this.id = id;
        this.device = bluetoothDevice;
        this.uuid = uuid;
        this.view = view;
        this.context = context;
        this.handler = handler;
        this.bluetoothService = bluetoothService;
        this.position = position;

        // If socket creation throws, bluetoothSocket stays null and run() reports no connection.
        BluetoothSocket tmp = null;
        try {
            tmp = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bluetoothSocket = tmp;
    }

    @Override
    @SuppressLint("MissingPermission")
    public synchronized void run() {
        if (bluetoothSocket == null) {
            msg = handler.obtainMessage(STATUS_NO_CONNECTION, id, position, view);
            handler.sendMessage(msg);
            return;
        }
        try {
            // connect() blocks this thread until the link is up or fails; on failure the socket is
            // closed so it is not left half-open, and no retry is made here.
            bluetoothSocket.connect();
        } catch (IOException e) {
            e.printStackTrace();

            msg = handler.obtainMessage(STATUS_NO_CONNECTION, id, position, view);
            handler.sendMessage(msg);

            try {
                bluetoothSocket.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            return;
        }

        if (bluetoothSocket.isConnected()) {

            if (id == 1) {
                // With this pattern the string holds 14 digits: 0-2 hour, 2-4 minute, 4-6 second,
                // 6-8 month, 8-10 day, 10-14 year; substring(12, 14) keeps only the last two year
                // digits so each part fits in a byte (at most 59 or 99).
                SimpleDateFormat s = new SimpleDateFormat("HHmmssMMddyyyy", Locale.getDefault());
                String stringDate = s.format(new Date());
                byte hour = Byte.parseByte(stringDate.substring(0, 2));
                byte minute = Byte.parseByte(stringDate.substring(2, 4));
                byte second = Byte.parseByte(stringDate.substring(4, 6));

                byte day = Byte.parseByte(stringDate.substring(8, 10));
                byte month = Byte.parseByte(stringDate.substring(6, 8));
                byte year = Byte.parseByte(stringDate.substring(12, 14));

                Log.i("HOUR --- ", hour + ":" + minute + ":" + second + "   " + day + "." + month + "." + year
                        + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                // The reader is given this instance so that its write() failures can call
                // cancel().
                ThreadConnected threadConnected = new ThreadConnected(id, bluetoothSocket, device.getName(), context, this);
                threadConnected.start();

                mTimer = new Timer();
                mMyTimerTask = new MyTimerTask("Bluetooth", threadConnected);
                // Timer.schedule(task, 1000, 200) runs the task first after 1000 ms and then every
                // 200 ms, on the Timer's own thread.
                mTimer.schedule(mMyTimerTask, 1000, 200);

                Log.d(TAG, "Connect to device" + device);

                // Indexes 7 and 11 to 13 stay zero; index 14 is filled by mMyTimerTask.XOR over
                // the array as built so far, while index 15 is still zero.
                byte[] command_date_time = new byte[16];
                command_date_time[0] = (byte) 0xBB;
                command_date_time[1] = (byte) 0x75;
                command_date_time[2] = (byte) 0x01;
                command_date_time[3] = (byte) 0x03;
                command_date_time[4] = hour;
                command_date_time[5] = minute;
                command_date_time[6] = second;
                command_date_time[8] = month;
                command_date_time[9] = day;
                command_date_time[10] = year;
                command_date_time[14] = mMyTimerTask.XOR(command_date_time);
                command_date_time[15] = (byte) 0xEE;
                // Arrays.toString gives the bracketed, comma-separated signed values; the
                // substring drops the brackets, leaving the string form that linkList holds.
                String command_date_time_to_array_list = Arrays.toString(command_date_time);
                command_date_time_to_array_list = command_date_time_to_array_list.substring(1, command_date_time_to_array_list.length() - 1);

                //команда даты и времени ставится в очередь трижды
                mMyTimerTask.linkList.add(command_date_time_to_array_list);
                mMyTimerTask.linkList.add(command_date_time_to_array_list);
                mMyTimerTask.linkList.add(command_date_time_to_array_list);
            }

            // STATUS_CONNECTED is sent for every id once connected, including ids other than 1,
            // for which no reader or timer is started.
            msg = handler.obtainMessage(STATUS_CONNECTED, id, position, view);
        } else {
            msg = handler.obtainMessage(STATUS_NO_CONNECTION, id, position, view);
        }
        handler.sendMessage(msg);
    }

    /**
     * Also called from ThreadConnected.write when sending fails; STATUS_CLOSE is posted before the
     * socket is closed.
     */
    public void cancel() {
        msg = handler.obtainMessage(STATUS_CLOSE, id, position, view);
        handler.sendMessage(msg);

        try {
            bluetoothSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // mTimer is only created for id 1 after a connect in run().
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (id == 1 && mMyTimerTask != null) {
            mMyTimerTask.cancel();
        }

        //после того как разорвано соединение --- сразу пытаемся восстановить его
        ThreadConnectBluetoothDevice threadBluetoothDevice = new ThreadConnectBluetoothDevice(id, device, uuid, view, context, handler, bluetoothService, position);
        threadBluetoothDevice.start();
        if (id == 1) {
            bluetoothService.setThreadConnectBluetoothDevice(threadBluetoothDevice);
        }
    }
}
