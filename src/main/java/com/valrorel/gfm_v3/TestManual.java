/*
 * Runs a manual test at a fixed maximum flow and shows live flow and concentration. onCreate reads
 * both configs, sets the flow units, builds GFM_workData and registers three local receivers; each
 * "send-data-event" packet updates the flow, in cfm when configured, and the concentration. Start
 * stops automatic purge if set and schedules MyTimerTaskTestManual every 200 ms with the maximum
 * from getMaxFlow. Stop, Back and a matching "stop-process-event" all go through stopProcess,
 * which cancels the task and resets the device through register writes framed by sendHostRegister.
 */
package com.valrorel.gfm_v3;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;

/**
 * Manual test: runs MyTimerTaskTestManual at the configured maximum flow and shows the live flow
 * and concentration until Stop.
 */
public class TestManual extends AppCompatActivity {
    String deviceSerialNumber = "";
    GFM_workData gfmWorkData;
    ConfigFile_1 configFile_1;
    GlobalConfigFileGFM globalConfigFileGFM;
    String[] wordsConfig, globalConfigArr;
    TextView tvFlowTestManual, tvLeakTestManual, tvFlowUnitsTestManual;
    MyTimerTaskTestManual myTimerTaskTestManual;
    Timer timerTestManual;
    boolean flagAutomaticPurge = false;
    /**
     * True only while a test runs, so stopProcess writes the registers once even when Stop and
     * Back are both pressed.
     */
    public boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_manual);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        deviceSerialNumber = getIntent().getStringExtra("deviceSerialNumber");
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, deviceSerialNumber));

        WorkWithFiles workWithFiles = new WorkWithFiles();
        SharedPreferences sharedPref = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        DocumentFile documentDir = DocumentFile.fromTreeUri(this, Uri.parse(sharedPref.getString("selected_folder_uri", null)));
        ContentResolver contentResolver = getContentResolver();
        DocumentFile configFile = workWithFiles.findFile(documentDir, "GFM 3.0", "files", "configs", "configMainGFM", "config.txt");
        DocumentFile globalConfigFile = workWithFiles.findFile(documentDir, "GFM 3.0", "files", "configs", "globalConfigGFM", "config.txt");
        // Without both configs the screen closes before any receiver is registered.
        if (configFile == null || !configFile.exists() || globalConfigFile == null || !globalConfigFile.exists()) {
            finish();
            return;
        }
        configFile_1 = new ConfigFile_1(configFile, contentResolver);
        wordsConfig = configFile_1.readConfigFile();
        globalConfigFileGFM = new GlobalConfigFileGFM(globalConfigFile, contentResolver);
        globalConfigArr = globalConfigFileGFM.readConfigFile();
        // trim() is needed because parseBoolean accepts only the exact text "true", ignoring case.
        flagAutomaticPurge = Boolean.parseBoolean(globalConfigArr[4].trim());

        tvFlowTestManual = findViewById(R.id.textViewFlowTestManual);
        tvLeakTestManual = findViewById(R.id.textViewLeakTestManual);
        tvFlowUnitsTestManual = findViewById(R.id.textViewFlowUnitsTestManual);
        // As on the sibling screens, the flow is shown in cfm for a cfm setting, otherwise in lpm.
        tvFlowUnitsTestManual.setText(getString(wordsConfig[0].equals(getString(R.string.cfm_str))
                ? R.string.cfm_short_str : R.string.lpm_short_str));

        // Built the same way as on the EPA screen: config index 3, the density at index 4 and the
        // density flag at index 5.
        gfmWorkData = new GFM_workData(Integer.parseInt(wordsConfig[3]), Double.parseDouble(wordsConfig[4]),
                Boolean.parseBoolean(wordsConfig[5].trim()), getApplicationContext());
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity, new IntentFilter("event-close-activity"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGFMData, new IntentFilter("send-data-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverStopProcess, new IntentFilter("stop-process-event"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGFMData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverStopProcess);
    }

    private final BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("FINISH".equals(intent.getStringExtra("FINISH"))) {
                finish();
            }
        }
    };

    private final BroadcastReceiver mMessageReceiverGFMData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GFM_data gfm_data = intent.getParcelableExtra("GFM_data");
            gfmWorkData.setValue(gfm_data.value);
            if (wordsConfig[0].equals(getString(R.string.cfm_str))) {
                // Converts l/min to cfm with 0.035315, so 100 l/min shows as 3.53; this screen
                // shows the plain concentration rather than the leak-minus-back value.
                tvFlowTestManual.setText(String.format("%1$.2f", gfmWorkData.speedOfFlow * 0.035315));
            } else {
                tvFlowTestManual.setText(String.valueOf(gfmWorkData.speedOfFlow));
            }
            tvLeakTestManual.setText(String.format("%1$.3f", GFM_workData.concentration));
        }
    };

    private final BroadcastReceiver mMessageReceiverStopProcess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops only when the "stopProcess" extra holds exactly "stopProcess".
            if ("stopProcess".equals(intent.getStringExtra("stopProcess"))) {
                stopProcess();
            }
        }
    };

    public void onClickStartTestManual(View view) {
        // A non-null Timer means a test is running, so repeated Start presses are ignored.
        if (timerTestManual == null) {
            if (flagAutomaticPurge) PurgeAutomatic.stop(getApplicationContext(), gfmWorkData);
            active = true;
            timerTestManual = new Timer();
            myTimerTaskTestManual = new MyTimerTaskTestManual(getApplicationContext(), gfmWorkData, flagAutomaticPurge, getMaxFlow());
            timerTestManual.schedule(myTimerTaskTestManual, 0, 200);
        }
    }

    public void onClickStopTestManual(View view) {
        stopProcess();
    }

    @Override
    public void onBackPressed() {
        stopProcess();
        super.onBackPressed();
    }

    /**
     * Cancels the task and, when a test runs, sets mode 0 and switches the pumps off; automatic
     * purge starts again when it is on.
     */
    public void stopProcess() {
        if (myTimerTaskTestManual != null) {
            myTimerTaskTestManual.cancel();
        }
        // The Timer is nulled because a cancelled Timer cannot be reused; the next Start creates a
        // new one.
        if (timerTestManual != null) {
            timerTestManual.cancel();
            timerTestManual = null;
        }
        if (active) {
            sendHostRegister(this, gfmWorkData, (byte) 0x09);
            sendHostRegister(this, gfmWorkData, (byte) 0x04);
            active = false;
            if (flagAutomaticPurge) PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }
    }

    /**
     * Maps the configured range (index 2 of the main config, in any unit) to the l/min maximum
     * that MyTimerTaskTestManual sets, by its place in the three range arrays.
     */
    public String getMaxFlow() {
        // The three arrays and maxFlows are matched by position, so each array needs at least four
        // entries in the same order; the first range that config index 2 contains wins.
        String[] flow_lpm_range_values = getResources().getStringArray(R.array.config_flow_lpm_str);
        String[] flow_cfm_range_values = getResources().getStringArray(R.array.config_flow_cfm_str);
        String[] flow_gph_range_values = getResources().getStringArray(R.array.config_flow_gph_str);
        String[] maxFlows = {"350", "250", "150", "70"};
        for (int i = 0; i < maxFlows.length; i++) {
            if (wordsConfig[2].contains(flow_cfm_range_values[i]) || wordsConfig[2].contains(flow_lpm_range_values[i])
                    || wordsConfig[2].contains(flow_gph_range_values[i])) {
                // If config index 2 contains the second entry of any of the three arrays, the
                // maximum is "250"; when nothing matches, an empty string is returned.
                return maxFlows[i];
            }
        }
        return "";
    }

    /** Writes 0 to a host register: 0x09 the mode, 0x04 the pumps. EPA_Automatic_GFM uses it too. */
    static void sendHostRegister(Context context, GFM_workData gfmWorkData, byte register) {
        // The frame is 16 bytes; bytes left unset stay 0, which carries the written value 0.
        byte[] command = new byte[16];
        command[0] = (byte) 0xBB;
        command[1] = (byte) 0x75;
        command[2] = (byte) 0x01;
        command[3] = (byte) 0x36;
        command[4] = (byte) 0x01;
        // Byte 6 selects the register to write.
        command[6] = register;
        // The checksum is computed only after every other field is filled, so it covers the
        // finished frame; byte 15 ends it.
        command[14] = gfmWorkData.XOR(command);
        command[15] = (byte) 0xEE;
        Intent intent = new Intent("send-on-click-data-event");
        intent.putExtra("command", command);
        // The frame is not sent here directly but broadcast on "send-on-click-data-event" for
        // whichever component sends commands to the device.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
