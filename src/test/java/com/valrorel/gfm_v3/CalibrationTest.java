/*
 * Robolectric tests for the calibration screens reached from the menu: the low screen's zero and
 * low-point commands, and the high screen's high-point command. Each test presets registers and
 * gas on the test device and starts the screen. It then waits for registers and on-screen readings
 * to reach their expected values, and reads the rows appended to calibrations.txt. The low test
 * also checks that an out-of-range concentration is refused with a toast and leaves the written
 * value unchanged.
 */
package com.valrorel.gfm_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    Host host;
    Calibration calibration;
    File rows;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Menu_GFM menu = host.openMenu();
        menu.onClickGoToCalibration(null);
        calibration = host.<Calibration>follow(menu).get();
        // Only the low or high command creates this file; the zero command does not, as the low
        // test asserts.
        rows = host.file("GFM 3.0/files/12345/calibrations/calibrations.txt");
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void zeroAndLowPointsWriteTheLinearCoefficients() throws Exception {
        calibration.findViewById(R.id.buttonCalibrationLow).performClick();
        ActivityController<Calibration_Low_GFM> controller = host.follow(calibration);
        Calibration_Low_GFM low = controller.get();
        // Register 9 starts nonzero so that the zero command can be seen clearing it.
        host.device.set(GfmDevice.FFT, 9, 30);
        host.device.backgroundGas = 0;
        low.findViewById(R.id.buttonStartCalibrationLow).performClick();
        assertTrue(host.await(() -> host.device.register(GfmDevice.HOST, 4) == 4, 5000));
        // The pause and resume cycle must leave the writer service in CALIBRATION_LOW mode.
        controller.pause().resume();
        assertEquals("CALIBRATION_LOW", host.service(GFMWriteSdFullService.class).typeMesuaring);

        low.btnCalibrationLowCommandZero.performClick();
        assertTrue(host.await(() -> low.btnCalibrationLowCommandZero.isEnabled(), 8000));
        assertEquals(0, host.device.register(GfmDevice.FFT, 9));
        assertFalse(rows.exists());

        host.device.backgroundGas = 2.5;
        low.etCalibrationLow.setText("2.5");
        low.btnCalibrationLowCommandLow.performClick();
        assertTrue(host.await(() -> low.btnCalibrationLowCommandLow.isEnabled(), 15000));
        // The entered 2.5 appears as 25000 in register 10 and 250 in register 11.
        assertEquals(25000, host.device.register(GfmDevice.FFT, 10));
        assertEquals(250, host.device.register(GfmDevice.FFT, 11));
        assertEquals(210, host.device.register(GfmDevice.FFT, 0x18));
        assertEquals(10132, host.device.register(GfmDevice.FFT, 0x19));
        assertEquals(2, host.device.writes(7, 3).length);
        assertTrue(MenuTest.lines(rows).get(1).contains(";SET LOW;2.5;"));
        host.run(600);
        assertEquals("2.500", low.tvLeakCalibrationLow.getText().toString());

        low.etCalibrationLow.setText("5");
        low.btnCalibrationLowCommandLow.performClick();
        // 5 lies above the 3.0 limit, so the command is refused and register 10 still holds 25000
        // after 600 ms.
        assertEquals("Please, enter the valid value. Valid value from 1.5 to 3.0.", ShadowToast.getTextOfLatestToast());
        host.run(600);
        assertEquals(25000, host.device.register(GfmDevice.FFT, 10));

        // leaving the screen hands the device back to the automatic purge
        low.flagAutomaticPurge = true;
        low.onBackPressed();
        assertTrue(PurgeAutomatic.active);
    }

    @Test
    public void highPointWritesTheCubicScaleAndItsRow() throws Exception {
        calibration.findViewById(R.id.buttonCalibrationHigh).performClick();
        ActivityController<Calibration_High_GFM> controller = host.follow(calibration);
        Calibration_High_GFM high = controller.get();
        // Register 13 starts at 500 so that the 50 command's write of 1000 can be seen.
        host.device.set(GfmDevice.FFT, 13, 500);
        host.device.backgroundGas = 50;
        high.findViewById(R.id.buttonStartCalibrationHigh).performClick();
        controller.pause().resume();
        GFMWriteSdFullService writer = host.service(GFMWriteSdFullService.class);
        assertEquals("CALIBRATION_HIGH", writer.typeMesuaring);
        assertEquals("RUNNING", writer.active);
        assertTrue(host.await(() -> "25.000".equals(high.tvLeakCalibrationHigh.getText().toString()), 8000));
        assertEquals(1, host.device.register(GfmDevice.FFT, 4));

        high.etCalibrationHigh.setText("50");
        high.btnCalibrationHighCommandHigh.performClick();
        // Both the register write and the rows file must be present in the same poll.
        assertTrue(host.await(() -> host.device.register(GfmDevice.FFT, 13) == 1000 && rows.exists(), 8000));
        host.run(600);
        assertEquals("50.000", high.tvLeakCalibrationHigh.getText().toString());
        List<String> lines = MenuTest.lines(rows);
        // Calibration rows are separated by semicolons, unlike the # of the measurement data rows.
        assertEquals("Date;Time;Date pattern;Time pattern;Command;Test gas concentration;Concentration", lines.get(0));
        // The row itself is the failure message, so a mismatch shows the whole row.
        assertTrue(lines.get(1), lines.get(1).contains(";SET HIGH;50;"));
    }
}
