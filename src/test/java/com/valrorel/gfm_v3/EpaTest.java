/*
 * Robolectric test of the automatic EPA measurement under the menu's first-start configuration. It
 * answers the start dialogs, scans a barcode and waits through the back channel and the three
 * minute averages. It then writes the data and reopens it in the viewer. The row checks tie the
 * screen's fields to fixed columns of the 37-field TextData row, and the viewer must show the same
 * values read back from that row.
 */
package com.valrorel.gfm_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpaTest {
    Host host;
    EPA_Automatic_GFM epa;
    Menu_GFM menu;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // the menu's first-start config: cfm, range 12.360 cfm
        menu = host.openMenu();
        // Time passes on the menu before the EPA screen is opened from it.
        host.run(1500);
        menu.findViewById(R.id.buttonEPAAutomatic).performClick();
        epa = host.<EPA_Automatic_GFM>follow(menu).get();
        host.device.backgroundGas = 0.5;
        host.device.leakGas = 2.5;
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void epaRunShowsTheMinuteAveragesAndWritesAnEpaRow() throws Exception {
        epa.btnStartEPA.performClick();
        Ui.answer(DialogInterface.BUTTON_NEUTRAL);
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        host.scan(epa, "EPA-1");
        Ui.answer(DialogInterface.BUTTON_NEUTRAL);
        // A tvInfo text starting with back channel marks the first phase, which comes before the
        // leak readings.
        assertTrue(host.await(() -> epa.tvInfo.getText().toString().startsWith("back channel"), 10000));

        assertTrue(host.await(() -> epa.tvAverageValueBackEPA.getText().length() > 0, 120000));
        assertTrue(host.await(() -> "2.000".equals(epa.tvLeakEPA.getText().toString()), 60000));
        assertTrue(host.await(() -> epa.btnWriteSD_EPA.isEnabled(), 400000));
        double first = Double.parseDouble(epa.tvAverageValueFirstMinuteLeakEPA.getText().toString());
        assertTrue(first > 0);
        // The gas levels stay fixed, so the first and third minute averages must agree within 5%.
        assertEquals(first, Double.parseDouble(epa.tvAverageValueThirdMinuteLeakEPA.getText().toString()), first * 0.05);
        // the average gas concentration of the three minutes: leak gas less background gas
        assertEquals("2.00", epa.tvPercentageEPA.getText().toString());
        // The flow units follow the first-start config's cfm, shown as CFM.
        assertEquals("CFM", ((TextView) epa.findViewById(R.id.textViewAverageValueFlowUnitsEPA)).getText().toString());
        assertTrue(host.await(() -> host.device.register(GfmDevice.HOST, 4) == 0, 3000));

        epa.findViewById(R.id.buttonWriteSD_EPA).performClick();
        File data = host.file("GFM 3.0/files/12345/data/GFM_data/" + new SimpleDateFormat("dd_MM_yyyy").format(new Date())
                + "/unknown_object/TextFiles/TextData.txt");
        // Limit -1 keeps trailing empty fields, so the row keeps all 37 columns.
        String[] row = MenuTest.lines(data).get(1).split("#", -1);
        assertEquals(37, row.length);
        assertEquals("EPA", row[13]);
        assertEquals("EPA-1", row[16]);
        // The back average, the second-minute leak, the percentage and the three-minute leak land
        // in columns 24, 26, 28 and 30.
        assertEquals(epa.tvAverageValueBackEPA.getText().toString(), row[24]);
        assertEquals(epa.tvAverageValueSecondMinuteLeakEPA.getText().toString(), row[26]);
        assertEquals(epa.tvPercentageEPA.getText().toString(), row[28]);
        assertEquals(epa.tvAverageValueThreeMinutesLeakEPA.getText().toString(), row[30]);
        List<String> full = MenuTest.lines(new File(data.getParentFile(), "TextDataFull.txt"));
        // Full rows end in a field and a phase label; both the 15 s background label and the
        // second-minute label must appear.
        assertTrue(full.stream().anyMatch(line -> line.endsWith("#-#bcd 15s")));
        assertTrue(full.stream().anyMatch(line -> line.endsWith("#+#second minute")));

        // Back closes the EPA screen so that the viewer can be opened from the menu.
        epa.onBackPressed();
        Viewer_GFM viewer = ViewerTest.open(host, menu, new SimpleDateFormat("dd_MM_yyyy").format(new Date()),
                "unknown_object", "TextFiles", "TextData.txt");
        assertEquals("EPA", ViewerTest.shown(viewer, R.id.textViewMeasurementModeViewingData));
        // The viewer must take the first-minute leak from column 25 of the same row.
        assertEquals(row[25], ViewerTest.shown(viewer, R.id.textViewAverageValueFirstMinuteLeakViewingData));
        assertEquals(row[28], ViewerTest.shown(viewer, R.id.textViewPercentageViewingData));
        assertEquals("%", ViewerTest.shown(viewer, R.id.textViewPercentageUnitsViewingData));
        assertEquals(View.VISIBLE, ViewerTest.visibility(viewer, R.id.textViewAverageFlowRateViewingData));
    }
}
