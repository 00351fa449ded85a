/*
 * Tests of the data browser and of the row viewer it opens. Each test writes a day folder and data
 * files under the serial's GFM_data folder, then opens the browser from the menu. They check the
 * folder list and the back limit, that one page is built per data row, and which fields each page
 * shows for AOS and MOS rows. They also check that an empty file gives no pages and that a page
 * survives the activity being recreated.
 */
package com.valrorel.gfm_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * 37 '#'-separated column names, matching the row length the menu test checks in the full log.
     */
    static final String HEADER = "Date#Time#Date pattern#Time pattern#Latitude#Longitude#Asset location#Operator name"
            + "#Battery#Temperature Celsius#Temperature Fahrenheit#Pressure (mmHg)#Pressure (Pa)#Measurement type#Active"
            + "#Photo name#Barcode data#Comment#Leak rate units#Flow rate#Selected flow rate#Concentration leak#Leakage rate"
            + "#Standard leakage rate#Average value back#Average leakage value for the first minute"
            + "#Average leakage value for the second minute#Average leakage value for the third minute#Percentage"
            + "#Average flow rate#Average leakage value for three minutes#Min. leakage rate#Max. leakage rate"
            + "#Avg. leakage rate#Min. standard leakage rate#Max. standard leakage rate#Avg. standard leakage rate";
    /**
     * The first 13 fields, up to pressure in Pa, plus a trailing '#', so the text appended to it
     * starts at column 13, the measurement type.
     */
    static final String COMMON = "13/12/2026#10:00:00#dd/MM/yyyy#HH:mm:ss#55.75#37.62#Plant#Ivanov#87#21.00#69.80#760.0#101320#";
    Host host;
    Menu_GFM menu;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        menu = host.openMenu();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Opens the browser and walks from GFM_data down to the file, tapping each name. */
    static Viewer_GFM open(Host host, Menu_GFM menu, String... path) {
        return openController(host, menu, path).get();
    }

    /**
     * Each name is tapped at its index in the browser's current list, so every name must be
     * present at that level. Tapping the file starts the viewer, and the 500 ms run lets its pager
     * create the first page.
     */
    static ActivityController<Viewer_GFM> openController(Host host, Menu_GFM menu, String... path) {
        menu.onClickGoToViewingData(null);
        ChooseFile_GFM browser = host.<ChooseFile_GFM>follow(menu).get();
        for (String name : path) {
            browser.listDir.performItemClick(null, browser.ArrayDir.indexOf(name), 0);
        }
        ActivityController<Viewer_GFM> viewer = host.follow(browser);
        host.run(500);
        return viewer;
    }

    static String shown(Viewer_GFM viewer, int id) {
        // FragmentStateAdapter tags its fragments "f" plus the item id, which by default is the
        // position, so this finds the page currently shown.
        Fragment page = viewer.getSupportFragmentManager().findFragmentByTag("f" + viewer.pager.getCurrentItem());
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static int visibility(Viewer_GFM viewer, int id) {
        Fragment page = viewer.getSupportFragmentManager().findFragmentByTag("f" + viewer.pager.getCurrentItem());
        return page.getView().findViewById(id).getVisibility();
    }

    @Test
    public void browserReachesTheDataAndTheViewerPagesThroughTheRows() throws Exception {
        // Builds the day and Plant folders with both TextFiles and Pictures, plus a full-log file
        // that is only a placeholder.
        File day = host.file("GFM 3.0/files/12345/data/GFM_data/13_12_2026/Plant");
        new File(day, "TextFiles").mkdirs();
        new File(day, "Pictures").mkdirs();
        Files.write(new File(day, "TextFiles/TextDataFull.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        List<String> rows = new ArrayList<>();
        rows.add(HEADER);
        rows.add(COMMON + "AOS#STOPPED#jpg_1.jpg#INV-1##LPM#---#350#---#---#---#---#---#---#---#---#---#---"
                + "#0.120#0.150#0.135#0.110#0.140#0.125");
        rows.add(COMMON + "MOS#RUNNING##INV-2#check#LPM#350#350#2.000#7.000#6.900#---#---#---#---#---#---#---#---#---#---#---#---#---");
        Files.write(new File(day, "TextFiles/TextData.txt").toPath(), rows, StandardCharsets.UTF_8);

        menu.onClickGoToViewingData(null);
        ChooseFile_GFM browser = host.<ChooseFile_GFM>follow(menu).get();
        // The browser starts in GFM_data, where the only entry is the day folder.
        assertEquals(List.of("13_12_2026"), browser.ArrayDir);
        browser.listDir.performItemClick(null, 0, 0);
        // Two taps enter the day folder, then Plant; only TextFiles is listed there, even though
        // Pictures exists.
        browser.listDir.performItemClick(null, 0, 0);
        assertEquals(List.of("TextFiles"), browser.ArrayDir);
        browser.onClickBackDir(null);
        assertEquals(List.of("Plant"), browser.ArrayDir);
        browser.onClickBackDir(null);
        // The first of these two backs returns to GFM_data; the second tries to go above it and is
        // refused with a toast.
        browser.onClickBackDir(null);
        assertEquals(browser.getString(R.string.cannot_str), ShadowToast.getTextOfLatestToast());

        Viewer_GFM viewer = open(host, menu, "13_12_2026", "Plant", "TextFiles", "TextData.txt");
        // The header is not a page, so the two data rows give two pages.
        assertEquals(2, viewer.pager.getAdapter().getItemCount());
        assertEquals("AOS", shown(viewer, R.id.textViewMeasurementModeViewingData));
        // 0.135 is the AOS row's Avg. leakage rate column; the first leak field is hidden for AOS
        // rows.
        assertEquals("0.135", shown(viewer, R.id.textViewLeakAverageViewingData));
        assertEquals("INV-1", shown(viewer, R.id.textViewBarcodeViewingData));
        assertEquals(View.GONE, visibility(viewer, R.id.textViewLeak1ViewingData));

        viewer.onClickNextButton(null);
        host.run(800);
        assertEquals("MOS", shown(viewer, R.id.textViewMeasurementModeViewingData));
        // In the MOS row, column 22 (7.000) fills the first leak field and column 21 (2.000) fills
        // the recalculated concentration.
        assertEquals("7.000", shown(viewer, R.id.textViewLeak1ViewingData));
        assertEquals("2.000", shown(viewer, R.id.textViewRecalculatedConcentrationCH4_0BDouble1IzmViewingData));

        viewer.onClickPreviousButton(null);
        host.run(800);
        assertEquals("AOS", shown(viewer, R.id.textViewMeasurementModeViewingData));
    }

    @Test
    public void emptyFileHasNoPagesAndAPageOutlivesRecreation() throws Exception {
        File text = host.file("GFM 3.0/files/12345/data/GFM_data/13_12_2026/Plant/TextFiles");
        text.mkdirs();
        Files.write(new File(text, "Empty.txt").toPath(), new byte[0]);
        Files.write(new File(text, "TextData.txt").toPath(), List.of(HEADER, COMMON
                + "MOS#RUNNING##INV-2#check#LPM#350#350#2.000#7.000#6.900#---#---#---#---#---#---#---#---#---#---#---#---#---"),
                StandardCharsets.UTF_8);
        // A file with no bytes gives a pager with no pages.
        assertEquals(0, open(host, menu, "13_12_2026", "Plant", "TextFiles", "Empty.txt").pager.getAdapter().getItemCount());

        ActivityController<Viewer_GFM> viewer = openController(host, menu, "13_12_2026", "Plant", "TextFiles", "TextData.txt");
        // Recreating the viewer must restore its page, which still shows the row's 7.000 leak.
        viewer.recreate();
        host.run(500);
        assertEquals("7.000", shown(viewer.get(), R.id.textViewLeak1ViewingData));
    }
}
