/*
 * Tests of the MOS screen and of its two timer tasks. setUp opens the menu and rewrites the main
 * config to lpm with a 350 l/min range. It then follows the menu into the MOS screen and sets the
 * simulated background and leak gases. The task test calls run() by hand on tasks it builds
 * itself, so each call is one tick with no timer involved.
 */
package com.valrorel.gfm_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MosTest {
    Host host;
    MOS_GFM mos;
    ActivityController<MOS_GFM> controller;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Menu_GFM menu = host.openMenu();
        host.mainConfig("lpm (l/min)#1 cycle#350 l/min#1000#0.77#false");
        menu.onClickGoToMOS(null);
        controller = host.follow(menu);
        mos = controller.get();
        // The first test expects a leak reading of 2.000 from these two gas values.
        host.device.backgroundGas = 0.5;
        host.device.leakGas = 2.5;
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Each Ui.answer clicks a button on the dialog on top and idles the main looper, so the next
     * dialog is already showing when the next step runs. The order is: neutral, positive, a scan
     * of INV-7, the comment "first", then positive.
     */
    void start() {
        mos.findViewById(R.id.buttonStartManualOneStage).performClick();
        Ui.answer(DialogInterface.BUTTON_NEUTRAL);
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        host.scan(mos, "INV-7");
        Ui.find(Ui.dialog().getWindow().getDecorView(), EditText.class).setText("first");
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void leakWindowShowsTheLeakAndWriteSdWritesTheRow() throws Exception {
        start();
        // Pausing and resuming the screen must leave the write service running.
        controller.pause().resume();
        assertEquals("RUNNING", host.service(GFMWriteSdFullService.class).active);
        // The write button is enabled only once the measurement window has ended, hence the long
        // 120 s bound.
        assertTrue(host.await(() -> mos.btnWriteSDManualOneStage.isEnabled(), 120000));
        host.run(400);
        assertEquals("2.000", mos.tvLeakManualOneStage.getText().toString());
        assertEquals("350", mos.tvFlowManualOneStage.getText().toString());
        // With the 350 l/min range, register 11 receives 3500; the purge screen writes 2000 under
        // the same range.
        assertEquals(3500, host.device.writes(1, 11)[0]);

        mos.btnWriteSDManualOneStage.performClick();
        File data = host.file("GFM 3.0/files/12345/data/GFM_data/" + new SimpleDateFormat("dd_MM_yyyy").format(new Date())
                + "/unknown_object/TextFiles/TextData.txt");
        // Index 0 holds the header, so index 1 is the row this click wrote. Fields 16 and 17 hold
        // the scan and the comment, and field 22 holds the leak.
        String[] row = MenuTest.lines(data).get(1).split("#", -1);
        assertEquals("MOS", row[13]);
        assertEquals("INV-7", row[16]);
        assertEquals("first", row[17]);
        assertEquals(mos.tvLeak1ManualOneStage.getText().toString(), row[22]);

        mos.findViewById(R.id.buttonStopManualOneStage).performClick();
        // Stopping the measurement must bring the host's register 4 back to 0.
        assertTrue(host.await(() -> host.device.register(GfmDevice.HOST, 4) == 0, 3000));

        // a second run without scan and comment saves neither of the first run's
        mos.findViewById(R.id.buttonStartManualOneStage).performClick();
        Ui.answer(DialogInterface.BUTTON_NEUTRAL);
        Ui.answer(DialogInterface.BUTTON_NEUTRAL);
        Ui.answer(DialogInterface.BUTTON_NEUTRAL);
        mos.onClickWriteSDManualOneStage(null);
        row = MenuTest.lines(data).get(2).split("#", -1);
        assertEquals("", row[16]);
        assertEquals("", row[17]);
    }

    @Test
    public void deviceErrorShowsTheErrorInRed() throws Exception {
        // A nonzero error flag makes the device report an error; 600 ms gives the screen time to
        // poll it.
        host.device.errorFlags = 1;
        host.run(600);
        assertEquals(mos.getString(R.string.error_str), mos.tvFlowManualOneStage.getText().toString());
        assertEquals(mos.getColor(R.color.red), ((ColorDrawable) mos.tvFlowManualOneStage.getBackground()).getColor());
    }

    @Test
    public void stepsWaitForTheirConfirmationAndASuccessClearsTheRetries() throws Exception {
        // The work data is built directly rather than through the service; only index 1 of the
        // eight on/off bits is set.
        GFM_workData data = new GFM_workData(1000, 0.77, false, host.app);
        data.bitsOnOffReg = new int[8];
        data.bitsOnOffReg[1] = 1;

        MyTimerTaskMOSTime_GFM timed = new MyTimerTaskMOSTime_GFM(host.app, data, false, "350");
        // Five ticks advance the task to step 3, where it stays until the device reports mode 2.
        for (int i = 0; i < 5; i++) timed.run();
        assertEquals(3, timed.step);
        data.mode = 2;
        timed.run();
        assertTrue(timed.step > 3);
        // The task is set straight to a pump-check step with three retries pending; one confirmed
        // tick must reset the retries to 0.
        timed.step = 6;
        timed.stepPumps = 4;
        timed.enabledPumps = 2;
        timed.retryError = 3;
        timed.run();
        assertEquals(0, timed.retryError);

        MyTimerTaskMOS_GFM cycled = new MyTimerTaskMOS_GFM(host.app, data, false, "350");
        cycled.step = 4;
        cycled.stepPumps = 3;
        cycled.flagCheckPumps = true;
        cycled.enabledPumps = 2;
        cycled.retryError = 3;
        cycled.run();
        assertEquals(0, cycled.retryError);

        // a mode that the device never reports ends the run instead of waiting past the window
        List<String> stops = new ArrayList<>();
        // Collects every stop-process broadcast, so the test can check that exactly one was sent.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stops.add(intent.getStringExtra("stopProcess"));
            }
        }, new IntentFilter("stop-process-event"));
        // The task waits for mode 1 while the device keeps reporting 0. After 100 ticks the
        // counter must not have passed measureTime, meaning the task gave up inside the window.
        cycled.stepPumps = 4;
        cycled.modeToCheck = 1;
        data.modeFFT = 0;
        for (int i = 0; i < 100; i++) cycled.run();
        assertTrue(cycled.counter <= cycled.measureTime);
        // LocalBroadcastManager delivers broadcasts through a main-thread handler, so the looper
        // must run before the receiver sees the stop.
        host.run(100);
        assertEquals(List.of("stopProcess"), stops);
    }
}
