/*
 * Robolectric tests for MainActivity's start-up, Bluetooth connection and location broadcasts, run
 * against the device and socket held by Host. They cover the first start: the saved folder, the
 * default global config and the paired-device list. They also cover a connect that polls until the
 * socket is closed, a refused connect, service calls made with no connection, a denied camera
 * permission, a declined Bluetooth prompt, a paired device with no name, and geo broadcasts that
 * stop once the activity is destroyed.
 */
package com.valrorel.gfm_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Host host;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void firstStartSavesThePickedFolderAndWritesTheGlobalConfig() throws Exception {
        main = host.startMain().get();
        // The app_data preferences must hold the tree URI picked through FolderDocumentsProvider.
        assertEquals(FolderDocumentsProvider.treeUri().toString(),
                main.getSharedPreferences("app_data", 0).getString("selected_folder_uri", null));
        // The defaults are dd/MM/yyyy and HH:mm:ss, an empty object and operator, purge false, and
        // three true fields.
        assertEquals("dd/MM/yyyy#HH:mm:ss###false#true#true#true", new String(Files.readAllBytes(
                host.file("GFM 3.0/files/configs/globalConfigGFM/config.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, main.list_view_paired_device_1.getCount());
        // The device's row shows its name and MAC on two lines.
        assertTrue(Host.texts(host.row(main)).contains("GFM3.0:12345\n" + Host.MAC));
    }

    @Test
    public void connectSendsTheClockThenPollsAndShowsTheButtons() throws Exception {
        main = host.startMain().get();
        host.connect(main);
        assertEquals(3, host.device.count(0x03));
        assertTrue(host.device.count(0x00) >= 2);
        assertEquals(View.VISIBLE, main.button_go_to_GFM.getVisibility());
        assertEquals(View.VISIBLE, main.btnGoToGfmSettings.getVisibility());
        // the row that the list shows once the bottom buttons appear
        View row = host.row(main);
        assertEquals(View.VISIBLE, row.findViewById(R.id.linearLayoutButtonsList).getVisibility());

        // Clicking the row that is already connected must be refused rather than open a second
        // connection.
        main.list_view_paired_device_1.performItemClick(row, 0, 0);
        assertEquals(main.getString(R.string.cannot_connect_to_gfm_twice), ShadowToast.getTextOfLatestToast());

        // Once button28 closes the socket, polling must stop, so the poll count stays the same
        // over another second.
        row.findViewById(R.id.button28).performClick();
        host.run(300);
        assertEquals(main.getString(R.string.closing_the_bluetooth_socket), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.button_go_to_GFM.getVisibility());
        assertTrue(!host.socket.isConnected());
        long polls = host.device.count(0x00);
        host.run(1000);
        assertEquals(polls, host.device.count(0x00));
    }

    @Test
    public void refusedConnectToastsAndKeepsTheButtonsHidden() throws Exception {
        host.refuseConnect();
        main = host.startMain().get();
        host.connect(main);
        assertEquals(main.getString(R.string.no_connection_check_the_bluetooth_device_you_want_to_connect_to),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.button_go_to_GFM.getVisibility());
        // With the connect refused, the device must receive no bytes at all.
        assertEquals(0, host.device.received.size());
    }

    /**
     * This test has no asserts: it passes if stopping a connection that never existed and
     * broadcasting a 16-byte command throw nothing.
     */
    @Test
    public void serviceCallsBeforeAnyConnectionAreHarmless() throws Exception {
        main = host.startMain().get();
        BluetoothService service = host.service(BluetoothService.class);
        service.stopConnection(1);
        Intent command = new Intent("send-on-click-data-event").putExtra("command", new byte[16]);
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(command);
        host.run(100);
    }

    @Test
    public void deniedPermissionOrDeclinedBluetoothEndCleanly() throws Exception {
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> denied = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // A denied CAMERA result for request code 1 must finish the activity.
        denied.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.get().isFinishing());
        denied.pause().stop().destroy();

        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = host.startMain();
        main = controller.get();
        // With Bluetooth off, a resume must ask to enable it; after the prompt is cancelled, a
        // further resume must not ask again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        controller.pause().resume();
        Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(main).receiveResult(enable, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        host.run(300);
        // Each remaining started activity is checked, so none of them may be another enable
        // request.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, next.intent.getAction());
        }
    }

    @Test
    public void pairedDeviceWithoutANameIsLeftOut() throws Exception {
        // A device made from an address alone has no name, so the list still holds only the named
        // device.
        BluetoothDevice nameless = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        Set<BluetoothDevice> paired = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        paired.add(nameless);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        main = host.startMain().get();
        assertEquals(1, main.list_view_paired_device_1.getCount());
    }

    @Test
    public void locationFixReachesTheGeoBroadcast() throws Exception {
        List<String> geo = new ArrayList<>();
        ActivityController<MainActivity> controller = host.startMain();
        main = controller.get();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                geo.add(intent.getStringExtra("geoData"));
            }
        }, new IntentFilter("geo-data-event"));
        host.location(55.75, 37.62);
        host.run(500);
        // Latitude and longitude are joined with #, and the pattern allows extra digits after
        // each.
        assertTrue(geo.toString(), geo.stream().anyMatch(g -> g.matches("55\\.75\\d*#37\\.62\\d*")));

        // the screen's one geo timer ends with it
        controller.pause().stop().destroy();
        // After destroy, 300 ms let anything still pending arrive before the list is cleared; the
        // next 500 ms must then bring nothing.
        host.run(300);
        geo.clear();
        host.run(500);
        assertEquals(Collections.emptyList(), geo);
    }
}
