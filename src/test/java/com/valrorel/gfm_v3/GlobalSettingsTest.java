/*
 * Robolectric tests for the global settings screen and the #-separated config file it saves when
 * back is pressed. Each test opens the screen from MainActivity, edits fields, presses back and
 * reads the file. A refused object name must leave the file unchanged and the screen open, and an
 * empty file must be rewritten with the defaults.
 */
package com.valrorel.gfm_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsTest {
    Host host;
    MainActivity main;
    File config;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        main = host.startMain().get();
        config = host.file("GFM 3.0/files/configs/globalConfigGFM/config.txt");
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    GlobalSettingsGFM open() {
        main.onClickGoToGFMSettings(null);
        return host.<GlobalSettingsGFM>follow(main).get();
    }

    String content() throws Exception {
        return new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void savesFormatNamesAndPurgeKeepingThePromptFields() throws Exception {
        GlobalSettingsGFM settings = open();
        // Item 3 of the date spinner is dd.MM.yyyy, the first field saved.
        settings.spinnerDateFormat.setSelection(3);
        // The spinner gets 100 ms to deliver its selection before back is pressed.
        host.run(100);
        settings.etObjectName.setText("Plant 7");
        settings.etOperatorName.setText("Ivanov");
        settings.switchPurge.setChecked(true);
        settings.onBackPressed();
        // Against the defaults, the fifth field changes from false to true with the purge switch,
        // and the last three stay true.
        assertEquals("dd.MM.yyyy#HH:mm:ss#Plant 7#Ivanov#true#true#true#true", content());

        GlobalSettingsGFM again = open();
        assertEquals("dd.MM.yyyy", again.spinnerDateFormat.getSelectedItem());
        assertEquals("Plant 7", again.etObjectName.getText().toString());
        assertEquals(true, again.switchPurge.isChecked());
    }

    @Test
    public void refusedNameToastsAndIsNotSaved() throws Exception {
        GlobalSettingsGFM settings = open();
        String before = content();
        // The slash in a/b makes the name one that the screen refuses.
        settings.etObjectName.setText("a/b");
        settings.onBackPressed();
        assertEquals(settings.getString(R.string.please_enter_valid_name_of_object_str), ShadowToast.getTextOfLatestToast());
        assertEquals(before, content());
        // isFinishing false shows that back did not close the screen.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void emptyFileOpensWithTheDefaults() throws Exception {
        // An empty file yields the defaults, which opening the screen writes back.
        Files.write(config.toPath(), new byte[0]);
        GlobalSettingsGFM settings = open();
        assertEquals("dd/MM/yyyy", settings.spinnerDateFormat.getSelectedItem());
        assertEquals("dd/MM/yyyy#HH:mm:ss###false#true#true#true", content());
    }
}
