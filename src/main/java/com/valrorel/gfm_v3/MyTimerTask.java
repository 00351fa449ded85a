/*
 * Sends one frame per timer tick through ThreadConnected. When linkList is empty it sends a fixed
 * 16-byte frame with a checksum. Otherwise it sends the oldest entry of linkList, parsed from
 * comma-separated decimal bytes. One entry goes out per tick.
 */
package com.valrorel.gfm_v3;

import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

public class MyTimerTask extends TimerTask {
    String device_type;
    ThreadConnected threadConnected;
    byte[] myByteSendArr = new byte[16];
    byte[] myByteSendArrCommand = new byte[16];
    List<String> linkList = new LinkedList<>();

    public MyTimerTask(String device_type, ThreadConnected threadConnected) {
        this.device_type = device_type;
        this.threadConnected = threadConnected;
    }

    @Override
    public void run () {
        if (linkList.isEmpty()) {
            // Only bytes 0 to 3, 14 and 15 are set; bytes 4 to 13 stay zero from array creation,
            // and the same array is reused on every tick.
            myByteSendArr[0] = (byte) 0xBB;
            myByteSendArr[1] = (byte) 0x75;
            myByteSendArr[2] = (byte) 0x01;
            myByteSendArr[3] = (byte) 0x00;
            // XOR
            myByteSendArr[14] = XOR(myByteSendArr);
            myByteSendArr[15] = (byte) 0xEE;

            threadConnected.write(myByteSendArr);
        }
        else {
            // Each field must be a decimal in -128..127 or Byte.parseByte throws; for example
            // "-69, 117" becomes bytes BB 75, and the frame length is the field count.
            String[] words = this.linkList.get(0).split(",");
            byte[] myByteSendArr = new byte[words.length];
            for (int i = 0; i < words.length; i++) {
                String item = words[i].trim();
                myByteSendArr[i] = Byte.parseByte(item);
            }
            Log.d("DATA_TO_SEND_COMMAND", Arrays.toString(myByteSendArr));
            Log.d("DATA_TO_SEND_COMMAND", bytesToHex(myByteSendArr));

            threadConnected.write(myByteSendArr);
            // The entry is removed only after write returns, so the head of the list is always the
            // entry being sent.
            linkList.remove(0);
        }
    }

    /**
     * Masking with 0xFF maps negative bytes to 0..255 so each prints as two hex digits, e.g.
     * (byte) 0xBB gives "BB " rather than a sign-extended value; a space follows every byte.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Преобразуем каждое значение в шестнадцатеричное представление
            hexString.append(String.format("%02X", b & 0xFF)).append(" ");
        }
        return hexString.toString();
    }

    /**
     * Starts with index 1 and folds in indexes 2 through 13, so index 0 and the last two slots are
     * left out; the array needs at least 14 bytes.
     */
    public byte XOR(byte[] arr_for_xor) {
        byte xor_temp = arr_for_xor[1];
        for (int i = 2; i <= 13; i++) {
            xor_temp = (byte)(xor_temp ^ arr_for_xor[i]);
        }
        return xor_temp;
    }

}
