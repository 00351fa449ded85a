/*
 * Robolectric tests for the check screen, which compares the measured concentration with a
 * reference entered in a dialog. start presses the check button and confirms, enters the reference
 * into the dialog's EditText, then confirms again. The first test checks the saved
 * gas-concentration config, the live readings and the row appended to tests.txt, then stops the
 * run. The second checks that a reference outside the low channel is refused before anything
 * reaches the device.
 */
package com.valrorel.gfm_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckTestScreenTest {
    Host host;
    Test_GFM test;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Menu_GFM menu = host.openMenu();
        menu.onClickGoToTest(null);
        test = host.<Test_GFM>follow(menu).get();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    void start(String reference) {
        test.findViewById(R.id.buttonStartCheck).performClick();
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        Ui.find(Ui.dialog().getWindow().getDecorView(), EditText.class).setText(reference);
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void checkAgainstTheReferenceShowsTheDeviationAndSavesTheRow() throws Exception {
        host.device.backgroundGas = 2.5;
        start("2.5");
        assertEquals("2.5#50.0", new String(Files.readAllBytes(
                host.file("GFM 3.0/files/configs/configGasConcentration/config.txt").toPath()), StandardCharsets.UTF_8).trim());
        // The reading equals the 2.5 reference, so the deviation must look like 0.01 or -0.03: two
        // decimals with a leading 0.0.
        assertTrue(host.await(() -> test.tvDifferenceLeakCheck.getText().toString().matches("-?0\\.0\\d"), 8000));
        assertEquals("2.500", test.tvLeakCheck.getText().toString());
        assertEquals("87", test.tvBatteryCheck.getText().toString());
        assertEquals("101320", test.tvPressurePaCheck.getText().toString());
        assertEquals(0, host.device.register(GfmDevice.FFT, 4));

        test.onClickSaveCheck(null);
        List<String> rows = Files.readAllLines(host.file("GFM 3.0/files/12345/tests/tests.txt").toPath());
        assertEquals("Date;Time;Date pattern;Time pattern;Test gas concentration;Concentration leak;Difference leak channel", rows.get(0));
        // The reference is written with a decimal comma, 2,5, while the measured leak keeps a
        // point, 2.500; the row must end with the deviation shown on screen.
        assertTrue(rows.get(1), rows.get(1).endsWith(";2,5;2.500;" + test.tvDifferenceLeakCheck.getText()));

        test.findViewById(R.id.buttonStopCheck).performClick();
        assertTrue(host.await(() -> host.device.register(GfmDevice.HOST, 4) == 0, 3000));
    }

    @Test
    public void referenceOutOfTheLowChannelIsRefused() throws Exception {
        start("5");
        assertEquals("Invalid concentration value!", ShadowToast.getTextOfLatestToast());
        host.run(1000);
        // No recorded writes after a full second show that the refused reference never started the
        // device.
        assertEquals(0, host.device.writes(1, 4).length);
    }
}
