/*
 * Robolectric tests of the menu screen, each run against a fresh Host that starts the main screen,
 * connects it, and is closed afterwards. A test opens the menu by clicking the main screen's
 * button and following the activity it started. It then checks the files written under the GFM 3.0
 * folder, the intents the menu sends, or the values the simulated device received.
 */
package com.valrorel.gfm_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    Host host;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        main = host.startMain().get();
        host.connect(main);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /**
     * Needs setUp to have run, since it clicks a button on the main screen that the host already
     * connected; returns the menu activity that the click started.
     */
    Menu_GFM openMenu() {
        main.button_go_to_GFM.performClick();
        return host.<Menu_GFM>follow(main).get();
    }

    @Test
    public void menuCreatesTheMainConfigAndTheServiceLogsTheDeviceEverySecond() throws Exception {
        // Sets a device register before the menu opens, so the service the menu starts reads it
        // from its first poll onwards.
        host.device.set(GfmDevice.FFT, 0x18, 215);
        Menu_GFM menu = openMenu();
        // On first start the menu writes a default main config as one line of six '#'-separated
        // fields.
        assertEquals("cfm (cubic feet/min)#1 cycle#12.360 cfm#1000#0.77#false", new String(Files.readAllBytes(
                host.file("GFM 3.0/files/configs/configMainGFM/config.txt").toPath()), StandardCharsets.UTF_8));
        // The folder is built from serial 12345, today's date as dd_MM_yyyy and unknown_object, so
        // a run that crosses midnight looks in the wrong day's folder.
        File log = host.file("GFM 3.0/files/12345/data/GFM_data/" + new SimpleDateFormat("dd_MM_yyyy").format(new Date())
                + "/unknown_object/TextFiles/TextDataFull.txt");
        // Waits for three lines, the header and two rows, so that the row checked below is one
        // written after the first poll.
        assertTrue(host.await(() -> log.exists() && lines(log).size() >= 3, 8000));
        List<String> lines = lines(log);
        assertTrue(lines.get(0).startsWith("Date#Time#Date pattern#Time pattern#Latitude"));
        // The limit of -1 keeps trailing empty fields, so the length of 37 counts empty columns at
        // the end too.
        String[] row = lines.get(2).split("#", -1);
        assertEquals(37, row.length);
        assertEquals("87", row[8]);
        assertEquals("21.50", row[9]);
        assertEquals("101320", row[10]);
        assertEquals("21.00", row[11]);
        assertEquals("101320", row[14]);
        assertEquals("CFM", row[20]);
        assertTrue(menu.btnAOS.isEnabled());
    }

    @Test
    public void eachMenuButtonOpensItsScreenWithTheSerial() throws Exception {
        Menu_GFM menu = openMenu();
        // the ninth button, below the screen's edge, is scrolled to and pressed
        View last = menu.findViewById(R.id.buttonTestManual);
        // Passing true asks the scrolling parent to jump at once; the 200 ms run lets the scroll
        // and layout settle before visibility is measured.
        last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
        host.run(200);
        Rect shown = new Rect();
        assertTrue(last.getGlobalVisibleRect(shown));
        // Comparing against the full height proves the button is wholly on screen, not just
        // partly.
        assertEquals(last.getHeight(), shown.height());
        last.performClick();
        // Robolectric records started activities instead of launching them, so the intent can be
        // inspected directly.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(TestManual.class.getName(), intent.getComponent().getClassName());
        assertEquals("12345", intent.getStringExtra("deviceSerialNumber"));
    }

    @Test
    public void purgeFlagDrivesThePurgeSequenceOnTheDevice() throws Exception {
        // Written before the menu opens, so the menu reads these flags when it is created.
        Files.write(host.file("GFM 3.0/files/configs/globalConfigGFM/config.txt").toPath(),
                "dd/MM/yyyy#HH:mm:ss###true#true#true#true".getBytes(StandardCharsets.UTF_8));
        openMenu();
        // writes(unit, register) is used as the list of values written, in order; [0] below is the
        // first write.
        assertTrue(host.await(() -> host.device.writes(1, 4).length > 0, 8000));
        assertArrayEquals(new int[]{0}, host.device.writes(7, 4));
        assertEquals(2, host.device.writes(1, 9)[0]);
        assertEquals(2000, host.device.writes(1, 11)[0]);
        assertEquals(4, host.device.writes(1, 4)[0]);
    }

    @Test
    public void screensCloseCleanlyWithoutTheirConfigOrFolder() throws Exception {
        openMenu();
        // With the main config gone, every screen in the list must finish itself while being
        // created.
        assertTrue(host.file("GFM 3.0/files/configs/configMainGFM/config.txt").delete());
        for (Class<? extends Activity> screen : List.of(Calibration_High_GFM.class, Calibration_Low_GFM.class,
                Test_GFM.class, Purge_GFM.class, AOS_GFM.class, Settings_GFM.class)) {
            closesCleanly(screen);
        }
        // Removing the saved folder URI leaves the menu and calibration screens with no folder,
        // which must also make them finish.
        main.getSharedPreferences("app_data", 0).edit().remove("selected_folder_uri").commit();
        closesCleanly(Menu_GFM.class);
        closesCleanly(Calibration.class);
    }

    /**
     * Only create() runs, so the screen must call finish during onCreate; the class name becomes
     * the failure message, and destroy releases the controller.
     */
    void closesCleanly(Class<? extends Activity> screen) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
                new Intent(main, screen).putExtra("deviceSerialNumber", Host.SERIAL)).create();
        assertTrue(screen.getSimpleName(), controller.get().isFinishing());
        controller.destroy();
    }

    /**
     * Turns the checked IOException into an unchecked one, so the method can be called inside the
     * lambdas passed to host.await.
     */
    static List<String> lines(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
