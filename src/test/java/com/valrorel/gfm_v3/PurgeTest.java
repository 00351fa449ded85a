/*
 * Tests of the purge screen with an lpm config and a 350 l/min range. They check what starting
 * writes to the device and what the screen shows, that stopping clears the registers, and that
 * destroying the screen ends its task. They also check that a gph unit still shows LPM, that auto
 * short leaves the thermostat at the peak set point, and that a confirmed pump switch resets the
 * retry count.
 */
package com.valrorel.gfm_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class PurgeTest {
    Host host;
    Purge_GFM purge;
    ActivityController<Purge_GFM> controller;
    Menu_GFM menu;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        menu = host.openMenu();
        host.mainConfig("lpm (l/min)#1 cycle#350 l/min#1000#0.77#false");
        menu.onClickGoToPurge(null);
        controller = host.follow(menu);
        purge = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void purgeRunsTheDeviceAndShowsItsFlow() throws Exception {
        purge.findViewById(R.id.buttonStartBlowdown).performClick();
        // Purge shows a flow of 200 and writes 2000 to register 11, regardless of the 350 range
        // set in the config.
        assertTrue(host.await(() -> "200".equals(purge.tvSpeedOfFlowBlowdown.getText().toString()), 8000));
        assertEquals("LPM", purge.tvFlowUnitsBlowdown.getText().toString());
        assertEquals(2, host.device.writes(1, 9)[0]);
        assertEquals(2000, host.device.writes(1, 11)[0]);
        assertEquals(4, host.device.writes(1, 4)[0]);
        assertEquals("21.00", purge.tvTemperatureCelsiusPurge.getText().toString());

        purge.findViewById(R.id.buttonStopBlowdown).performClick();
        // Stop must clear both registers that start set, 9 and 4.
        assertTrue(host.await(() -> host.device.register(GfmDevice.HOST, 9) == 0
                && host.device.register(GfmDevice.HOST, 4) == 0, 3000));
    }

    @Test
    public void closingTheScreenEndsItsPurgeTask() throws Exception {
        purge.findViewById(R.id.buttonStartBlowdown).performClick();
        assertTrue(host.await(() -> "200".equals(purge.tvSpeedOfFlowBlowdown.getText().toString()), 8000));
        // Once the screen is destroyed, 12 s of runtime must add no writes to register 4; a task
        // still scheduled would keep switching pumps.
        controller.pause().stop().destroy();
        int pumpWrites = host.device.writes(1, 4).length;
        host.run(12000);
        assertEquals(pumpWrites, host.device.writes(1, 4).length);
    }

    @Test
    public void gramsPerHourShowTheFlowInLitresPerMinute() throws Exception {
        // The config is rewritten after setUp, so the purge screen is reopened from the same menu
        // to pick up the gph unit.
        host.mainConfig("gph (g/h)#1 cycle#350 l/min#1000#0.77#false");
        menu.onClickGoToPurge(null);
        Purge_GFM gph = host.<Purge_GFM>follow(menu).get();
        gph.findViewById(R.id.buttonStartBlowdown).performClick();
        assertTrue(host.await(() -> "200".equals(gph.tvSpeedOfFlowBlowdown.getText().toString()), 8000));
        assertEquals("LPM", gph.tvFlowUnitsBlowdown.getText().toString());
    }

    @Test
    public void autoShortFindsTheThermostatSetPointOfTheMaximum() throws Exception {
        // The simulated device peaks at set point 491; auto short must end with the thermostat
        // register holding 491, and may take up to 60 s.
        host.device.peakSetPoint = 491;
        purge.findViewById(R.id.buttonAutoShort).performClick();
        assertTrue(host.await(() -> Ui.dialog() != null && "Max found!".equals(
                shadowOf(Ui.dialog()).getMessage().toString()), 60000));
        assertEquals(491, host.device.register(GfmDevice.THERMOSTAT, 0x18));
        assertTrue(purge.btnStart.isEnabled());
    }

    @Test
    public void aConfirmedPumpSwitchClearsTheRetries() throws Exception {
        GFM_workData data = new GFM_workData(1000, 0.77, false, host.app);
        data.bitsOnOffReg = new int[8];
        data.bitsOnOffReg[2] = 1;
        // The task's run() is called once by hand, with no timer, from a pump-check state that has
        // three retries pending.
        MyTimerTaskPurge task = new MyTimerTaskPurge(data, host.app);
        task.step = 6;
        task.stepPumps = 3;
        task.flagCheckPumps = true;
        task.enabledPumps = 2;
        task.retryError = 3;
        task.run();
        assertEquals(0, task.retryError);
    }
}
