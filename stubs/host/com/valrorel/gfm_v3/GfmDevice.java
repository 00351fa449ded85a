/*
 * Stand-in for the GFM 3.0 gas-flow meter on the far side of the Bluetooth socket. It reads the
 * app's 16-byte frames, checks 0xBB, the XOR of bytes 1..13 and 0xEE, and answers each good frame
 * with one 512-byte frame. It keeps the host, thermostat and FFT register blocks laid into the
 * frame at bases 32, 160 and 224, echoes every register write, reports flow from the set-point
 * while running and makes the gas signal from the gas that the running pump draws: the leak gas
 * while the leak pump (H1) runs, the background gas otherwise.
 */
package com.valrorel.gfm_v3;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GfmDevice extends Thread {
    static final int HOST = 32, THERMOSTAT = 160, FFT = 224;

    /** Gas concentrations in %, the stand-in's inputs. */
    public volatile double leakGas = 2.5, backgroundGas = 0.0;
    /** Thermostat set-point where F_2div1_F100 peaks. */
    public volatile int peakSetPoint = 503;
    public volatile int errorFlags = 0;
    /** Every good frame received from the app, in order. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();

    private final byte[] frame = new byte[512];
    private final InputStream in;
    private final OutputStream out;

    public GfmDevice(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
        setDaemon(true);
        setName("GfmDevice");
        putFloat(16, 101320f);
        putFloat(20, 21.0f);
        putFloat(24, 40f);
        put16(8, 87);
        put16(38, 3);
        put16(reg(THERMOSTAT, 0x18), 500);
        put16(reg(FFT, 10), 10000);
        put16(reg(FFT, 11), 100);
        put16(reg(FFT, 13), 1000);
        putFloat(256, 0.01f);
        put16(reg(FFT, 0x18), 210);
        put16(reg(FFT, 0x19), 10132);
    }

    static int reg(int base, int register) {
        return base + 2 * register;
    }

    public synchronized int register(int base, int register) {
        int offset = reg(base, register);
        return (short) ((frame[offset] & 0xFF) | (frame[offset + 1] << 8));
    }

    public synchronized void set(int base, int register, int value) {
        put16(reg(base, register), value);
    }

    /** Frames of type 0x36 that wrote the given register, as their values. */
    public int[] writes(int block, int register) {
        return received.stream().filter(f -> f[3] == 0x36 && f[4] == block && f[6] == register)
                .mapToInt(f -> (short) ((f[8] & 0xFF) | (f[9] << 8))).toArray();
    }

    public long count(int type) {
        return received.stream().filter(f -> f[3] == type).count();
    }

    @Override
    public void run() {
        DataInputStream data = new DataInputStream(in);
        byte[] command = new byte[16];
        try {
            while (true) {
                // A piped stream's reader wakes only once a second unless the writer flushes, and
                // the app does not flush: look every few milliseconds, as a radio link delivers.
                while (in.available() < command.length) Thread.sleep(5);
                data.readFully(command);
                byte xor = command[1];
                for (int i = 2; i <= 13; i++) xor ^= command[i];
                if (command[0] != (byte) 0xBB || command[15] != (byte) 0xEE || command[14] != xor) continue;
                received.add(command.clone());
                out.write(answer(command));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the link, or the host ended
        }
    }

    private synchronized byte[] answer(byte[] command) {
        if (command[3] == 0x36) {
            int base = command[4] == 1 ? HOST : command[4] == 9 ? THERMOSTAT : command[4] == 7 ? FFT : -1;
            if (base >= 0) {
                frame[reg(base, command[6])] = command[8];
                frame[reg(base, command[6]) + 1] = command[9];
            }
        }
        int pumps = register(HOST, 4);
        boolean running = register(HOST, 9) == 2 && (pumps & 6) != 0;
        put16(reg(HOST, 12), running ? register(HOST, 11) / 10 : 0);
        put16(2, errorFlags);
        double gas = (pumps & 2) != 0 ? leakGas : backgroundGas;
        putFloat(280, (float) (100 * gas));
        putFloat(276, 1000f - 20f * Math.abs(register(THERMOSTAT, 0x18) - peakSetPoint));
        byte[] reply = frame.clone();
        reply[0] = (byte) 0xAA;
        byte xor = reply[1];
        for (int i = 2; i <= 509; i++) xor ^= reply[i];
        reply[510] = xor;
        reply[511] = (byte) 0xFE;
        return reply;
    }

    private void put16(int offset, int value) {
        frame[offset] = (byte) value;
        frame[offset + 1] = (byte) (value >> 8);
    }

    private void putFloat(int offset, float value) {
        ByteBuffer.wrap(frame, offset, 4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value);
    }
}
