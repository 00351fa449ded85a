/*
 * Robolectric tests for the automatic two-stage (AOS) screen, driven against the device held by
 * Host. Setup writes a main config, moves from the menu to the AOS screen and sets background gas
 * 0.5 and leak gas 2.5. The run tests start the measurement through dialogs, a photo and a barcode
 * scan, wait on screen text and device registers, then check the row written under today's folder.
 * A third test checks the grams-per-hour formula of the AOS and EPA timer tasks directly.
 */
package com.valrorel.gfm_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AosTest {
    Host host;
    AOS_GFM aos;
    /**
     * Today's folder for the object unknown_object, dated dd_MM_yyyy as the screen files its
     * output.
     */
    File day;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Menu_GFM menu = host.openMenu();
        // Fields are #-separated; the last three match the GFM_workData(1000, 1.5, false) that the
        // grams-per-hour test builds from its own config.
        host.mainConfig("lpm (l/min)#1 cycle#350 l/min#1000#0.77#false");
        menu.onClickGoToAOS(null);
        aos = host.<AOS_GFM>follow(menu).get();
        day = host.file("GFM 3.0/files/12345/data/GFM_data/" + new SimpleDateFormat("dd_MM_yyyy").format(new Date()) + "/unknown_object");
        host.device.backgroundGas = 0.5;
        host.device.leakGas = 2.5;
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * The photo comes after the first positive answer and the scan after the second, so these
     * steps must keep this order to match the screen's prompts.
     */
    void start() throws Exception {
        aos.findViewById(R.id.buttonStartAutomaticTwoStage).performClick();
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        host.takePhoto(aos);
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        host.scan(aos, "INV-0042");
        Ui.answer(DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void automaticRunMeasuresTheLeakAndWritesItsRow() throws Exception {
        start();
        assertEquals("INV-0042", aos.tvBarcodeAutomaticTwoStage.getText().toString());
        // Exactly one picture, the photo taken in start, must be stored under Pictures, and it
        // must not be empty.
        File[] pictures = new File(day, "Pictures").listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".jpg") && pictures[0].length() > 0);

        // 2.000 is the leak gas 2.5 less the background gas 0.5.
        assertTrue(host.await(() -> "2.000".equals(aos.tvLeakAutomaticTwoStage.getText().toString()), 120000));
        host.run(400);
        assertEquals(2.0, aos.yArrLeakAutomaticTwoStage[149], 0.01);
        assertTrue(host.await(() -> aos.writeSDAutomaticTwoStageBtn.isEnabled(), 300000));
        assertEquals(View.VISIBLE, aos.tvLeakAverageAutomaticTwoStage.getVisibility());
        int[] setPoints = host.device.writes(1, 11);
        assertEquals(700, setPoints[setPoints.length - 1]);
        assertTrue(aos.tvFlowAverageAutomaticTwoStage.getText().toString().startsWith("70."));
        assertTrue(host.await(() -> host.device.register(GfmDevice.HOST, 4) == 0, 3000));

        aos.writeSDAutomaticTwoStageBtn.performClick();
        // Row 0 is the header and row 1 the measurement just written; limit -1 keeps trailing
        // empty fields, so the column indices stay fixed.
        List<String> rows = MenuTest.lines(new File(day, "TextFiles/TextData.txt"));
        assertTrue(rows.get(0).startsWith("Date#Time#Date pattern#Time pattern#Latitude"));
        String[] row = rows.get(1).split("#", -1);
        // Columns 13, 15, 16 and 33 carry the mode, photo name, barcode and average leak.
        assertEquals("AOS", row[13]);
        assertEquals(pictures[0].getName(), row[15]);
        assertEquals("INV-0042", row[16]);
        assertEquals(aos.tvLeakAverageAutomaticTwoStage.getText().toString(), row[33]);
    }

    @Test
    public void emptyScanToastsAndAStopRequestEndsTheRun() throws Exception {
        aos.findViewById(R.id.buttonStartAutomaticTwoStage).performClick();
        Ui.answer(DialogInterface.BUTTON_NEUTRAL);
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // A null scan must raise the no_results toast, yet the start still goes on after the
        // neutral button.
        host.scan(aos, null);
        assertEquals(aos.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
        Ui.answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(host.await(() -> host.device.register(GfmDevice.HOST, 4) != 0, 8000));

        // The stop is requested on the running task itself; after 300 ms the Stopped process
        // dialog must show and start must be enabled again.
        aos.myTimerTaskAOS_gfm.stopProcess();
        host.run(300);
        assertEquals("Stopped process", shadowOf(Ui.dialog()).getTitle().toString());
        assertTrue(aos.startAutomaticTwoStageBtn.isEnabled());
        assertTrue(host.await(() -> host.device.register(GfmDevice.HOST, 4) == 0
                && host.device.register(GfmDevice.HOST, 9) == 0, 3000));
    }

    @Test
    public void gramsPerHourWithoutDensityCorrectionUseTheUncorrectedFlow() throws Exception {
        host.mainConfig("gph (g/h)#1 cycle#350 l/min#1000#1.5#false");
        GFM_workData data = new GFM_workData(1000, 1.5, false, host.app);
        data.speedOfFlow = 100;
        data.pressurePa = 101325;
        data.temperatureCelsius = 20;
        // These two fields are static, so both tasks below read them, as does any later test in
        // the same JVM.
        GFM_workData.concentrationCalibration = 10.5f;
        GFM_workData.concentrationBack = 0.5f;
        MyTimerTaskAOS_GFM aosTask = new MyTimerTaskAOS_GFM(host.app, data, aos.configFile_1,
                host.service(GFMWriteSdFullService.class), 1.5, "-");
        aosTask.calculate();
        // The concentration difference is 10.5 - 0.5 = 10; if the uncorrected flow were 100, the
        // expected leak would be 10 * 100 / 100 * 60 * 0.68 = 408.
        assertEquals(10 * aosTask.speedOfFlowCurrentWithoutCorrection / 100 * 60 * 0.68, aosTask.totalLeak.get(0), 1e-6);

        MyTimerTaskEPA2_GFM epaTask = new MyTimerTaskEPA2_GFM(host.app, data, false, "HH:mm:ss",
                aos.configFile_1.readConfigFile(), 1.5, "-");
        List<Double> leak = new ArrayList<>();
        epaTask.calculate(leak, new ArrayList<>());
        assertEquals(10 * epaTask.speedOfFlowCurrentWithoutCorrection / 100 * 60 * 0.68, leak.get(0), 1e-6);
    }
}
