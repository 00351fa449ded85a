/*
 * One test runs the manual test screen from the menu's first-start cfm config. Start must write
 * the pump, mode and range registers once, and show the full range as the flow with the background
 * gas as the leak. Stop must clear registers 4 and 9 on the host.
 */
package com.valrorel.gfm_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TestManualTest {
    Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void startRunsTheDeviceAtTheMaximumFlowAndStopSwitchesItOff() throws Exception {
        // the menu's first-start config: cfm, range 12.360 cfm (350 l/min)
        Menu_GFM menu = host.openMenu();
        // Expected back on screen as a leak of 1.250.
        host.device.backgroundGas = 1.25;
        menu.onClickGoToTestManual(null);
        TestManual test = host.<TestManual>follow(menu).get();

        test.onClickStartTestManual(null);
        // The flow shows the full range, 12.36, in CFM, and register 11 receives 3500, the same
        // value the MOS screen writes for 350 l/min.
        assertTrue(host.await(() -> "12.36".equals(test.tvFlowTestManual.getText().toString()), 8000));
        assertEquals("CFM", test.tvFlowUnitsTestManual.getText().toString());
        assertEquals(0, host.device.writes(7, 4)[0]);
        assertEquals(2, host.device.writes(1, 9)[0]);
        assertEquals(3500, host.device.writes(1, 11)[0]);
        assertEquals(4, host.device.writes(1, 4)[0]);
        assertEquals("1.250", test.tvLeakTestManual.getText().toString());
        host.run(2500);
        // After 2.5 s more, register 4 has still been written just once, so starting does not
        // repeat the pump switch.
        assertEquals(1, host.device.writes(1, 4).length);

        test.onClickStopTestManual(null);
        assertTrue(host.await(() -> host.device.register(GfmDevice.HOST, 4) == 0
                && host.device.register(GfmDevice.HOST, 9) == 0, 3000));
    }
}
