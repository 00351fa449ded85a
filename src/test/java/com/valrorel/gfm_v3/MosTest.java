package com.valrorel.gfm_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MosTest {
    Host host;
    MOS_GFM mos;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Menu_GFM menu = host.openMenu();
        host.mainConfig("lpm (l/min)#1 cycle#350 l/min#1000#0.77#false");
        menu.onClickGoToMOS(null);
        mos = host.<MOS_GFM>follow(menu).get();
        host.device.backgroundGas = 0.5;
        host.device.leakGas = 2.5;
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    void start() {
        mos.findViewById(R.id.buttonStartManualOneStage).performClick();
        Ui.answer(DialogInterface.BUTTON_NEUTRAL);
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        host.scan(mos, "INV-7");
        Ui.answer(DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void leakWindowShowsTheLeakAndWriteSdWritesTheRow() throws Exception {
        start();
        assertTrue(host.await(() -> mos.btnWriteSDManualOneStage.isEnabled(), 120000));
        host.run(400);
        assertEquals("2.000", mos.tvLeakManualOneStage.getText().toString());
        assertEquals("350", mos.tvFlowManualOneStage.getText().toString());
        assertEquals(3500, host.device.writes(1, 11)[0]);

        mos.btnWriteSDManualOneStage.performClick();
        File data = host.file("GFM 3.0/files/12345/data/GFM_data/" + new SimpleDateFormat("dd_MM_yyyy").format(new Date())
                + "/unknown_object/TextFiles/TextData.txt");
        String[] row = MenuTest.lines(data).get(1).split("#", -1);
        assertEquals("MOS", row[13]);
        assertEquals("INV-7", row[16]);
        assertEquals(mos.tvLeak1ManualOneStage.getText().toString(), row[22]);

        mos.findViewById(R.id.buttonStopManualOneStage).performClick();
        assertTrue(host.await(() -> host.device.register(GfmDevice.HOST, 4) == 0, 3000));
    }

    @Test
    public void deviceErrorShowsTheErrorInRed() throws Exception {
        host.device.errorFlags = 1;
        host.run(600);
        assertEquals(mos.getString(R.string.error_str), mos.tvFlowManualOneStage.getText().toString());
        assertEquals(mos.getColor(R.color.red), ((ColorDrawable) mos.tvFlowManualOneStage.getBackground()).getColor());
    }
}
