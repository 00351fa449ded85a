/*
 * Reads from a connected Bluetooth socket on its own thread and, for id 1, assembles incoming
 * chunks into 512-byte frames. Each frame's closing byte and XOR checksum are checked, and each
 * valid frame is broadcast locally as a GFM_data extra on a send-data-event intent. write() sends
 * raw bytes on the same socket; if sending fails, it asks the ThreadConnectBluetoothDevice that
 * created this reader to cancel and reconnect. The read loop ends when a read throws an
 * IOException.
 */
package com.valrorel.gfm_v3;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ThreadConnected extends Thread {
    int id;
    private final InputStream connectedInputStream;
    private final OutputStream connectedOutputStream;
    byte[] byteReceiveArray;
    byte[] bufferRxByteTmp;
    byte[] bufferRxByteBL;
    /**
     * countAll is the number of bytes collected in bufferRxByteBL for the frame being built;
     * countDop and countDopAll count accepted frames.
     */
    int countAll = 0;
    int countDop = 0;
    int countDopAll = 0;
    String device_number;
    Context context;
    ThreadConnectBluetoothDevice threadConnectBluetoothDevice;

    public ThreadConnected(int id, BluetoothSocket bluetoothSocket, String device_number, Context context, ThreadConnectBluetoothDevice threadConnectBluetoothDevice) {
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            tmpIn = bluetoothSocket.getInputStream();
            tmpOut = bluetoothSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        connectedInputStream = tmpIn;
        connectedOutputStream = tmpOut;

        this.id = id;
        // Buffer sizes depend on id: bufferRxByteBL collects chunks into a frame and
        // byteReceiveArray holds the last accepted frame.
        if (id == 1) {
            this.byteReceiveArray = new byte[512];
            this.bufferRxByteTmp = new byte[1024];
            this.bufferRxByteBL = new byte[1024];
        } else if (id == 2) {
            this.byteReceiveArray = new byte[61];
            this.bufferRxByteTmp = new byte[122];
            this.bufferRxByteBL = new byte[122];
        }

        this.device_number = device_number;
        this.context = context;
        this.threadConnectBluetoothDevice = threadConnectBluetoothDevice;
    }

    @Override
    public synchronized void run() {
        while (true) {

            if (id == 1) {
                try {
                    // read() blocks until bytes arrive and returns how many were stored, or -1 at
                    // end of stream, in which case the copy loop below does nothing.
                    int readMessageParameter = connectedInputStream.read(bufferRxByteTmp);
                    // A chunk whose first byte is -86 starts a new frame and drops anything
                    // collected; String.valueOf of a byte is its signed decimal, so only -86
                    // matches.
                    if (String.valueOf(bufferRxByteTmp[0]).contains("-86")) {
                        countAll = 0;
                    }
                    // The copy stops at the buffer's length, so a long chunk is cut off instead of
                    // overflowing.
                    for (int i = 0; i <= readMessageParameter - 1 && countAll < bufferRxByteBL.length; i++) {
                        bufferRxByteBL[countAll] = bufferRxByteTmp[i];
                        countAll++;
                    }

                    // Example: 500 bytes collected plus a 20-byte chunk gives 520, which is
                    // dropped. After a valid frame countAll stays at 512, so a following chunk
                    // that does not start with -86 pushes it past 512 and is discarded as well.
                    if (countAll > 512) { //удаляем ошибочные данные
                        countAll = 0;
                    }
                    /**
                     * ПРИШЛА ПОСЫЛКА РАЗМЕРОМ 512 БАЙТ
                     */
                    if (countAll == 512) {
                        // -2 is the signed value of 0xFE, the closing byte.
                        if (bufferRxByteBL[511] == -2) {
                            // The checksum covers bytes 1 to 509, leaving out byte 0 and the
                            // checksum and closing bytes at 510 and 511.
                            byte checksumXOR = bufferRxByteBL[1];
                            for (int i = 2; i <= 509; i++) {
                                checksumXOR ^= bufferRxByteBL[i];
                            }
                            if (checksumXOR == bufferRxByteBL[510]) { //концовка посылки + сумма (xor, check sum)
                                System.arraycopy(bufferRxByteBL, 0, byteReceiveArray, 0, 512);
                                Log.d("DATA GENERAL", (device_number + " --- " + Arrays.toString(byteReceiveArray)));

                                Intent sendGFM_data = new Intent("send-data-event");
                                GFM_data gfm_data = new GFM_data(byteReceiveArray);
                                sendGFM_data.putExtra("GFM_data", gfm_data);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(sendGFM_data);

                                countDop++;
                                countDopAll++;
                            }
                        }
                    }
                } catch (IOException e) {
                    break;
                }
            }
        }
    }

    public void write(byte[] buffer) {
        try {
            Log.d("DATA_TO_SEND", Arrays.toString(buffer));
            connectedOutputStream.write(buffer);
        } catch (IOException e) {
            // cancel() closes the shared socket, which also makes the blocked read in run() throw
            // and end this thread, and then starts a new connection attempt.
            threadConnectBluetoothDevice.cancel();
            e.printStackTrace();
        }
    }
}
