/*
 * Runs as a foreground service that opens one Bluetooth connection on a worker thread and passes
 * commands to it. A client binds through MyBinder, then hands over the handler, view, position,
 * context and service reference with the setters. When onStartCommand receives ID_device 1 and a
 * MAC address, it builds the ThreadConnectBluetoothDevice from those fields, so the setters must
 * run before that start request. Commands that arrive as local broadcasts are queued on the
 * thread's timer task list. stopConnection and onDestroy close the socket and cancel the timer,
 * and status messages go back through mainHandler with the device ID as arg1 and the position as
 * arg2.
 */
package com.valrorel.gfm_v3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class BluetoothService extends Service {

    final String TAG = "BluetoothService";
    BluetoothAdapter bluetoothAdapter;
    /**
     * Gives a bound client the service instance itself, so it can call the setters and
     * stopConnection directly.
     */
    class MyBinder extends Binder {

        // Геттер, з допомогою якого отримуємо посилання на сервіс
        BluetoothService getService() { return BluetoothService.this;}
    }
    MyBinder binder = new MyBinder();
    /**
     * The single connection thread. onDestroy, stopConnection and the command receiver all act on
     * it, and setThreadConnectBluetoothDevice can replace it.
     */
    ThreadConnectBluetoothDevice threadConnectBluetoothDevice;
    /**
     * While this is non-null, createThreadConnectBluetoothDevice starts no new thread, so a
     * repeated start request is ignored until device is cleared again.
     */
    BluetoothDevice device;
    Handler mainHandler;
    int position;
    View view;
    BluetoothService bluetoothService;


    /**
     * Values for Message.what sent to mainHandler; the client's handler must switch on the same
     * numbers.
     */
    final int STATUS_NO_CONNECTION = 0;
    final int STATUS_CONNECTED     = 1;
    final int STATUS_CLOSE         = 2;
    final int STATUS_CLOSE_BUTTON  = 3;

    Context context;
    @Override
    public IBinder onBind(Intent arg0) {
        Log.d(TAG, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Registered here and unregistered in onDestroy, so commands reach the connection only
        // while the service exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCommand,
                new IntentFilter("send-on-click-data-event"));

        // Stays empty below API 26, where the compat builder ignores the channel ID.
        String CHANNEL_ID = "";
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = createNotificationChannel(service);
        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setContentTitle("Bluetooth Service")
                .setSmallIcon(R.drawable.ic__879870_audio_bluetooth_icon)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();

        // From API 34 startForeground takes an explicit service type; here it is the
        // connected-device type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1338, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground(1338, notification);
        }
    }

        /**
         * Creates the channel and returns its ID. Creating a channel whose ID already exists adds
         * no second channel, so this can run on every start.
         */
        private String createNotificationChannel(NotificationManager service) {
        NotificationChannel serviceChannel = new NotificationChannel(
                "my_service_channel_id",
                "Foreground Service",
                NotificationManager.IMPORTANCE_HIGH);

        serviceChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
        serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

         // создаем канал.
        service.createNotificationChannel(serviceChannel);

        String CHANNEL_ID = "my_service_channel_id";
        return CHANNEL_ID;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCommand);
        // The socket is closed before the timer is cancelled. Both belong to the thread object,
        // and a missing thread or socket skips both steps.
        if (threadConnectBluetoothDevice != null && threadConnectBluetoothDevice.bluetoothSocket != null) {
            try {
                threadConnectBluetoothDevice.bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (threadConnectBluetoothDevice.mTimer != null) threadConnectBluetoothDevice.mTimer.cancel();
        }
        Log.d(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // Repeats the foreground setup from onCreate on every start request, ahead of the
        // null-intent check, so even a start without an intent keeps the service in the
        // foreground.
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String CHANNEL_ID = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = createNotificationChannel(service);
        }

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setContentTitle("Bluetooth Service")
                .setSmallIcon(R.drawable.ic__879870_audio_bluetooth_icon)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1338, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground(1338, notification);
        }

        // The system passes a null intent when it recreates a sticky service; returning
        // START_NOT_STICKY here stops further automatic restarts.
        if (intent == null) {
            Log.e(TAG, "Received null intent in onStartCommand");
            return START_NOT_STICKY;
        }

        // ID_device defaults to 0, so a start without that extra only refreshes the notification;
        // only ID 1 opens a connection.
        int ID_device = intent.getIntExtra("ID_device", 0);
        String MAC_address;
        try {
            MAC_address = intent.getStringExtra("MAC_address");

        if (ID_device == 1) {
            Log.d("MAC_address", "1   " + MAC_address);
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which the
            // catch below reports as no connection.
            createThreadConnectBluetoothDevice(MAC_address);
        }

        } catch (IllegalArgumentException e) {
            Log.d("IllegalArgumentException", "IllegalArgumentException");
            // The failure is reported as STATUS_NO_CONNECTION, carrying the device ID, the list
            // position and the view, so the client can update that entry; with no handler set, it
            // is only logged.
            if (mainHandler != null) mainHandler.obtainMessage(STATUS_NO_CONNECTION, ID_device, position, view).sendToTarget();
        }

        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the connection thread from the fields the client set and starts it; the connecting
     * itself runs on that thread, not on the caller's.
     */
    public void createThreadConnectBluetoothDevice(String MAC_address) {
        Log.d(TAG, "createThreadConnectBluetoothDevice");

        if (device == null) {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // If MAC_address is malformed, getRemoteDevice throws before device is assigned, so
            // device stays null and a later request can try again.
            device = bluetoothAdapter.getRemoteDevice(MAC_address);
            threadConnectBluetoothDevice = new ThreadConnectBluetoothDevice(1, device, uuid, view, context, mainHandler, bluetoothService, position);
            threadConnectBluetoothDevice.start();
        }
    }

    /**
     * These values are passed to the thread constructor in createThreadConnectBluetoothDevice, so
     * they must be set before a start request carries ID_device 1.
     */
    public void setContext(Context context) {
        this.context = context;
    }
    public void setMainHandler(Handler handler) {
        Log.d("LIFECYCLE", "setMainHandler +++");

        this.mainHandler = handler;
    }
    /**
     * Setting null lets the next start request build a fresh thread.
     */
    public void setDevice_1(BluetoothDevice device) {
        this.device = device;
    }
    public void setView_1(View view) {
        this.view = view;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public void setBluetoothService(BluetoothService bluetoothService) {
        this.bluetoothService = bluetoothService;
    }

    /**
     * Sends STATUS_CLOSE_BUTTON to the client, then closes the socket and cancels the timer and
     * its task. mac_address_id must be 1, because the one-slot arrays are indexed by
     * mac_address_id - 1; for example, ID 1 reads slot 0.
     */
    public void stopConnection(int mac_address_id) {

        View[] view = new View[1];
        view[0]     = this.view;
        ThreadConnectBluetoothDevice[] threadConnectBluetoothDevice = new ThreadConnectBluetoothDevice[1];
        threadConnectBluetoothDevice[0] = this.threadConnectBluetoothDevice;

        // The close message goes out even when no thread exists, so the client's view updates
        // either way.
        if (mainHandler == null) {
            Log.d("LIFECYCLE", "mainHandler == null");
        } else {
                Message msg;
                msg = mainHandler.obtainMessage(STATUS_CLOSE_BUTTON, mac_address_id, position, view[mac_address_id - 1]);
                mainHandler.sendMessage(msg);
        }
        // Without a thread there is no socket or timer to stop.
        if (threadConnectBluetoothDevice[mac_address_id - 1] == null) return;

                try {
                    Log.d("Close bluetoothSocket", "Close bluetooth socket");
                    threadConnectBluetoothDevice[mac_address_id - 1].bluetoothSocket.close();
                    if (threadConnectBluetoothDevice[mac_address_id - 1].bluetoothSocket.isConnected()) {
                        threadConnectBluetoothDevice[mac_address_id - 1].bluetoothSocket.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (threadConnectBluetoothDevice[mac_address_id - 1].mTimer != null) {
                    threadConnectBluetoothDevice[mac_address_id - 1].mTimer.cancel();
                }

                if (threadConnectBluetoothDevice[mac_address_id - 1].mMyTimerTask != null && mac_address_id == 1) {
                    threadConnectBluetoothDevice[mac_address_id - 1].mMyTimerTask.cancel();
                }
    }

    /**
     * Lets the client install a thread it built itself; the command receiver, stopConnection and
     * onDestroy then act on that thread.
     */
    public void setThreadConnectBluetoothDevice(ThreadConnectBluetoothDevice threadConnectBluetoothDevice){
        this.threadConnectBluetoothDevice = threadConnectBluetoothDevice;
    }

    /**
     * Turns the command bytes into their decimal list text and queues it for the connection's
     * timer task.
     */
    private final BroadcastReceiver mMessageReceiverCommand = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            byte[] intentData     = intent.getByteArrayExtra("command");
            String str = Arrays.toString(intentData);
            // Arrays.toString gives text such as "[1, -2, 3]"; removing the brackets leaves "1,
            // -2, 3", which is the string that gets queued.
            String command = str.substring(1, str.length() - 1);
            Log.d("COMMAND", command);
            // With no running connection and timer task there is no queue, and the command is dropped.
            if (threadConnectBluetoothDevice != null && threadConnectBluetoothDevice.mMyTimerTask != null)
                threadConnectBluetoothDevice.mMyTimerTask.linkList.add(command);
        }
    };
}
