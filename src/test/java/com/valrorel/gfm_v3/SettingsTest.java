/*
 * Tests of the settings screen, judged by the main config file it writes. The first test saves a
 * unit, a density and the switch by pressing back. It then checks that rows written to the full
 * log afterwards use those values, and that the write service's work data has the density flag
 * set. The second test checks that an out-of-range density is refused and that toggling the switch
 * alone rewrites the file.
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Host host;
    Menu_GFM menu;
    /**
     * The main config that the menu wrote on its first start.
     */
    File config;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        menu = host.openMenu();
        config = host.file("GFM 3.0/files/configs/configMainGFM/config.txt");
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    Settings_GFM open() {
        menu.onClickGoToSettings(null);
        return host.<Settings_GFM>follow(menu).get();
    }

    String content() throws Exception {
        return new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unitAndDensityAreSavedAndTheFullLogFollowsThem() throws Exception {
        Settings_GFM settings = open();
        settings.radioButton2.setChecked(true);
        // Lets the radio button's listener run before the density is typed.
        host.run(100);
        settings.etNumberDensity.setText("0.68");
        settings.switchButton.setChecked(true);
        // Pressing back saves the settings and finishes the screen when the values are valid.
        settings.onBackPressed();
        assertEquals("lpm (l/min)#1 cycle#350 l/min#1000#0.68#true", content());
        assertTrue(settings.isFinishing());

        File log = host.file("GFM 3.0/files/12345/data/GFM_data/" + new SimpleDateFormat("dd_MM_yyyy").format(new Date())
                + "/unknown_object/TextFiles/TextDataFull.txt");
        // The line count is taken once the file exists. The test then needs two more rows than
        // that, so the last row was surely written after the save and reflects the new unit, sign,
        // range and density.
        assertTrue(host.await(log::exists, 5000));
        int before = MenuTest.lines(log).size();
        assertTrue(host.await(() -> MenuTest.lines(log).size() > before + 1, 5000));
        List<String> lines = MenuTest.lines(log);
        String[] row = lines.get(lines.size() - 1).split("#", -1);
        assertEquals("LPM", row[20]);
        assertEquals("+", row[21]);
        assertEquals("350", row[23]);
        assertEquals("0.68", row[24]);
        assertTrue(host.service(GFMWriteSdFullService.class).gfmWorkData.flagDensityMode);
    }

    @Test
    public void densityOutOfRangeIsRefused() throws Exception {
        Settings_GFM settings = open();
        String before = content();
        settings.etNumberDensity.setText("5");
        // A density of 5 is out of range: back shows a toast, leaves the file as it was, and keeps
        // the screen open.
        settings.onBackPressed();
        assertEquals(settings.getString(R.string.pleaseEnterValidValueDensity), ShadowToast.getTextOfLatestToast());
        assertEquals(before, content());
        assertFalse(settings.isFinishing());

        settings.etNumberDensity.setText("");
        settings.switchButton.toggle();
        // Toggling the switch rewrites the file by itself, and the empty density becomes an empty
        // field between 1000 and true.
        assertTrue(content().endsWith("#1000##true"));
    }
}
