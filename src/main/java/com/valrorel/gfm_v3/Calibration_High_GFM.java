/*
 * Runs the high-point calibration screen for a gas-measuring device. It reads two config files
 * from a document tree the user picked earlier, binds a recording service, and listens for local
 * broadcasts that carry readings, stop requests and results of the set-high command. Each reading
 * is stored in gfmWorkData, shown in the text views and pushed into a 150-sample graph. Start runs
 * a count-up clock and a 200 ms timer task; each stop path (button, broadcast, back) cancels them,
 * sends a 16-byte command only while active is true, and marks the service "STOPPED". The set-high
 * button checks the entered percentage, shows a progress dialog and runs a second 200 ms task,
 * whose outcome either saves the value to calibrations.txt or shows an error.
 */
package com.valrorel.gfm_v3;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Timer;

public class Calibration_High_GFM extends AppCompatActivity {

    TextView tvBatteryCalibrationHigh, tvLeakUnitsCalibrationHigh, tvTimePassedCalibrationHigh, tvInfo, tvTemperatureCelsiusCalibrationHigh, tvTemperatureFahrenheitCalibrationHigh, tvPressureMmHgCalibrationHigh, tvPressurePaCalibrationHigh;
    TextView tvLeakCalibrationHigh;
    GraphView graphLeakCalibrationHigh;
    EditText etCalibrationHigh;

    /**
     * X positions 0..149, filled once in onCreate and never changed afterwards.
     */
    double[] xArrLeakCalibrationHigh = new double[150];

    /**
     * Last 150 concentration samples, with the oldest at index 0 and the newest at index 149; it
     * starts as all zeros.
     */
    double[] yArrLeakCalibrationHigh = new double[150];

    Button btnCalibrationHighCommandHigh;

    LineGraphSeries<DataPoint> seriesLeakCalibrationHigh;

    /**
     * Reused point array that is rebuilt from yArrLeakCalibrationHigh after each reading and
     * handed to the series.
     */
    DataPoint[] valuesLeakCalibrationHigh;

    /**
     * Non-null only while a run is going, so onClickBtnStartCalibrationHigh uses it to ignore a
     * second start; every stop path cancels it and sets it back to null.
     */
    CountUpTimer timer;
    MyTimerTaskCalibrationHigh_GFM myTimerTaskCalibrationHigh;
    MyTimerTaskCalibrationHighCommandHigh_GFM myTimerTaskCalibrationHighCommandHigh;
    Timer timerCalibrationHigh, timerCalibrationHighCommandHigh;

    GFM_workData gfmWorkData;

    ConfigFile_1 configFile_1;

    GlobalConfigFileGFM globalConfigFileGFM;
    Vibrator vibrator;
    MediaPlayer mediaPlayer;

    String[] wordsConfig;
    String[] globalConfigArr;
    /**
     * Counts error readings and plays the sound on every fifth one; good readings do not reset it.
     */
    int soundCounterLeak = 0;

    View dialogView;
    /**
     * Set by the set-high click; the command-high receiver and stopProcessSetHigh dismiss it.
     */
    AlertDialog dialog;

    boolean flagAutomaticPurge = false;
    String deviceSerialNumber = "";

    String datePattern;
    String timePattern;
    String objectName;
    String operatorName;

    GFMWriteSdFullService gfmWriteSdFullService;
    ServiceConnection serviceConnectionWriteSd;
    /**
     * True from start until the first stop path runs, so the stop command goes out at most once
     * per run; onResume copies it to the service.
     */
    public boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration_high_gfm);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        // Also used as a folder name in the path that saveCalibrationData writes to, and passed to
        // the crash handler.
        deviceSerialNumber = intent.getStringExtra("deviceSerialNumber");

        // Installed as the default handler for every thread in the process, not only for this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this,
                deviceSerialNumber));

        WorkWithFiles workWithFiles = new WorkWithFiles();
        SharedPreferences prefs = this.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        // Same preference key that saveCalibrationData reads; it holds the tree URI chosen on
        // another screen.
        String folderUriString = prefs.getString("selected_folder_uri", null);
        DocumentFile rootDir = DocumentFile.fromTreeUri(Calibration_High_GFM.this,
                Uri.parse(folderUriString));
        ContentResolver contentResolver = this.getContentResolver();


        // Folder segments below the chosen root, then the file name.
        DocumentFile file = workWithFiles.findFile(rootDir, "GFM 3.0", "files", "configs", "configMainGFM", "config.txt");
        if (file != null && file.exists()) {
            configFile_1 = new ConfigFile_1(file, contentResolver);
            // Entries 3, 4 and 5 of this array build gfmWorkData further down.
            wordsConfig = configFile_1.readConfigFile();
        }

        file = workWithFiles.findFile(rootDir, "GFM 3.0", "files", "configs", "globalConfigGFM", "config.txt");
        if (file != null && file.exists()) {
            globalConfigFileGFM = new GlobalConfigFileGFM(file, contentResolver);
            globalConfigArr = globalConfigFileGFM.readConfigFile();

            // The global config is positional: date pattern, time pattern, object name, operator
            // name, then the automatic purge flag as text. The two patterns are used when saving,
            // and the flag is used by start and stop.
            datePattern = globalConfigArr[0];
            timePattern = globalConfigArr[1];
            objectName = globalConfigArr[2];
            operatorName = globalConfigArr[3];
            flagAutomaticPurge = Boolean.parseBoolean(globalConfigArr[4]);
        } else {
            finish();
        }

        // One player is created here, reused for every error sound and released in onDestroy.
        mediaPlayer = MediaPlayer.create(Calibration_High_GFM.this, R.raw.sound2);

        tvBatteryCalibrationHigh = findViewById(R.id.textViewBatteryCalibrationHigh);
        tvLeakCalibrationHigh = findViewById(R.id.textViewLeakCalibrationHigh);
        tvLeakUnitsCalibrationHigh = findViewById(R.id.textViewLeakUnitsCalibrationHigh);
        tvTimePassedCalibrationHigh = findViewById(R.id.textViewTimePassedCalibrationHigh);
        tvInfo = findViewById(R.id.textViewInfo);
        tvTemperatureCelsiusCalibrationHigh = findViewById(R.id.textViewTemperatureCelsiusCalibrationHigh);
        tvTemperatureFahrenheitCalibrationHigh = findViewById(R.id.textViewTemperatureFahrenheitCalibrationHigh);
        tvPressureMmHgCalibrationHigh = findViewById(R.id.textViewPressureMmHgCalibrationHigh);
        tvPressurePaCalibrationHigh = findViewById(R.id.textViewPressurePaCalibrationHigh);

        btnCalibrationHighCommandHigh = findViewById(R.id.buttonCalibrationHighCommandHigh);

        etCalibrationHigh = findViewById(R.id.editTextCalibrationHigh);

        graphLeakCalibrationHigh = findViewById(R.id.graphLeakCalibrationHigh);
        for (int i = 0; i < xArrLeakCalibrationHigh.length; i++) {
            xArrLeakCalibrationHigh[i] = i;
        }
        Arrays.fill(yArrLeakCalibrationHigh, 0.0);

        valuesLeakCalibrationHigh = new DataPoint[xArrLeakCalibrationHigh.length];

        for (int i = 0; i < xArrLeakCalibrationHigh.length; i++) {
            DataPoint v = new DataPoint(i, yArrLeakCalibrationHigh[i]);
            valuesLeakCalibrationHigh[i] = v;
        }
        // The series starts with 150 zero points so the graph spans its full width from the first
        // reading.
        seriesLeakCalibrationHigh = new LineGraphSeries<>(valuesLeakCalibrationHigh);
        graphLeakCalibrationHigh.addSeries(seriesLeakCalibrationHigh);

        // A fixed 0..100 range is used until readings arrive;
        // setGraphBackLeakYAxisCalibrationHighMethod rescales it later.
        graphLeakCalibrationHigh.getViewport().setYAxisBoundsManual(true);
        graphLeakCalibrationHigh.getViewport().setMinY(0);
        graphLeakCalibrationHigh.getViewport().setMaxY(100);

        graphLeakCalibrationHigh.getViewport().setXAxisBoundsManual(true);
        graphLeakCalibrationHigh.getViewport().setMinX(0);
        graphLeakCalibrationHigh.getViewport().setMaxX(149);

        // Axis labels are hidden, so only the line is shown.
        graphLeakCalibrationHigh.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graphLeakCalibrationHigh.getGridLabelRenderer().setVerticalLabelsVisible(false);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Config indexes 3, 4 and 5 are parsed as int, double and boolean. wordsConfig stays null
        // when the main config file is absent, and the activity then closes.
        if (wordsConfig == null) {
            finish();
            return;
        }
        gfmWorkData = new GFM_workData(Integer.parseInt(wordsConfig[3]),
                Double.parseDouble(wordsConfig[4]),
                Boolean.parseBoolean(wordsConfig[5].trim()),
                getApplicationContext());

        // Four receivers are registered here and removed in onDestroy. LocalBroadcastManager
        // delivers on the main thread, so these handlers can touch views directly.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity,
                new IntentFilter("event-close-activity"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGFMData,
                new IntentFilter("send-data-event"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverStopProcess,
                new IntentFilter("stop-process-event"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCommandHigh,
                new IntentFilter("command-high-event"));

        // gfmWriteSdFullService stays null until this callback runs, because binding is
        // asynchronous.
        serviceConnectionWriteSd = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("DEBUG_LIST_VIEW", "MainActivity onServiceGeoConnected");
                GFMWriteSdFullService.MyBinder3 binder = (GFMWriteSdFullService.MyBinder3) service;
                gfmWriteSdFullService = binder.getService();
                // The service is tagged with this screen's measuring type and starts in the
                // stopped state.
                gfmWriteSdFullService.setTypeMesuaring("CALIBRATION_HIGH");
                gfmWriteSdFullService.setActive("STOPPED");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("DEBUG_LIST_VIEW", "MainActivity onServiceGeoDisconnected");

            }
        };

        // BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
        // onDestroy.
        bindService(new Intent(this, GFMWriteSdFullService.class), serviceConnectionWriteSd, BIND_AUTO_CREATE);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The service is null until the binding has connected, so the first onResume after
        // onCreate usually skips this block. Later resumes set the type and state again.
        if (gfmWriteSdFullService != null) {
            gfmWriteSdFullService.setTypeMesuaring("CALIBRATION_HIGH");
            gfmWriteSdFullService.setActive(active ? "RUNNING" : "STOPPED");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The connection is still null when onCreate returned early because the main config was
        // missing, and then there is nothing to unbind.
        if (serviceConnectionWriteSd != null) unbindService(serviceConnectionWriteSd);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGFMData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverStopProcess);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCommandHigh);
        // Both Timers run tasks on background threads, so they are cancelled here to keep them
        // from running after the screen is gone.
        if (timerCalibrationHigh != null) timerCalibrationHigh.cancel();
        if (timerCalibrationHighCommandHigh != null) timerCalibrationHighCommandHigh.cancel();
        if (timer != null) timer.cancel();
        if (mediaPlayer != null) mediaPlayer.release();
    }

    /**
     * Writes a "SET HIGH" record into GFM 3.0/files/<serial>/calibrations/calibrations.txt.
     * ConfigFileCalibration gets the leak text view, the entry field and the date and time
     * patterns. Called by the command-high receiver when it gets "currentFinish", before the
     * dialog closes.
     */
    public void saveCalibrationData() {
        SharedPreferences prefs = this.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        String folderUriString = prefs.getString("selected_folder_uri", null);

        // With no folder chosen, nothing is saved and the screen closes.
        if (folderUriString == null) {
            finish();
            return;
        }
        DocumentFile rootDir = DocumentFile.fromTreeUri(Calibration_High_GFM.this, Uri.parse(folderUriString));
        String nameFile = "calibrations.txt";


        if (rootDir != null && rootDir.exists()) {
            WorkWithFiles workWithFiles = new WorkWithFiles();

            // The folder chain under the root includes the device serial number, so each device
            // gets its own calibrations folder.
            DocumentFile dir = workWithFiles.createDirectories(rootDir,
                    "GFM 3.0",
                    "files",
                    deviceSerialNumber,
                    "calibrations");

            DocumentFile file = workWithFiles.findChildDocument(dir, nameFile);
            ContentResolver contentResolver = this.getContentResolver();


            ConfigFileCalibration configFileCalibration;
            String typeCalibration = "";
            // A missing file is created first; when the file already exists, the record is written
            // to it at once.
            if (file == null) {
                file = dir.createFile("text/plain", nameFile);
                try {
                    Toast.makeText(this, (int) file.length(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    typeCalibration = "SET HIGH";
                    configFileCalibration = new ConfigFileCalibration(file, tvLeakCalibrationHigh, etCalibrationHigh, typeCalibration,
                            datePattern, timePattern, contentResolver);
                    configFileCalibration.writeConfigFile();
                    Toast.makeText(this, getString(R.string.data_saved_str), Toast.LENGTH_SHORT).show();
                }
            } else {
                typeCalibration = "SET HIGH";
                configFileCalibration = new ConfigFileCalibration(file, tvLeakCalibrationHigh, etCalibrationHigh, typeCalibration,
                        datePattern, timePattern, contentResolver);
                configFileCalibration.writeConfigFile();
                Toast.makeText(this, getString(R.string.data_saved_str), Toast.LENGTH_SHORT).show();
            }

        }
    }


    private final BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("FINISH");
            // Only an extra equal to "FINISH" closes the screen; any other value is ignored.
            if (message.equals("FINISH")) {
                Calibration_High_GFM.this.finish();
            }
        }
    };


    private final BroadcastReceiver mMessageReceiverGFMData = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The parcel's value array goes into gfmWorkData before setData and setTestGraph run,
            // because both read the fields it updates.
            GFM_data gfmData = intent.getParcelableExtra("GFM_data");
            Log.d("GFM_data", Arrays.toString(gfmData.value));
            gfmWorkData.setValue(gfmData.value);
            setData();
            setTestGraph();
        }
    };

    /**
     * Copies the latest values from gfmWorkData into the views: temperatures with two decimals,
     * mmHg with one, Pa as is.
     */
    public void setData() {

        tvBatteryCalibrationHigh.setText(String.valueOf(gfmWorkData.SOC_battery));
        tvTemperatureCelsiusCalibrationHigh.setText(String.format("%1$.2f", gfmWorkData.temperatureCelsius));
        tvTemperatureFahrenheitCalibrationHigh.setText(String.format("%1$.2f", gfmWorkData.temperatureFahrenheit));
        tvPressureMmHgCalibrationHigh.setText(String.format("%1$.1f", gfmWorkData.pressureMmHg));
        tvPressurePaCalibrationHigh.setText(String.valueOf(gfmWorkData.pressurePa));

        // A flagErrorState of 0 means a good reading; any other value shows the error text on red
        // and counts toward the sound.
        if (gfmWorkData.flagErrorState == 0) {
            // The concentration is a static field of GFM_workData, shown with three decimals, e.g.
            // 45.5 becomes "45.500".
            tvLeakCalibrationHigh.setText(String.format("%1$.3f", GFM_workData.concentrationCalibration));
            tvLeakCalibrationHigh.setBackgroundColor(getColor(R.color.white));
            tvLeakUnitsCalibrationHigh.setText(getString(R.string.percent));

        } else {
            tvLeakCalibrationHigh.setText(getString(R.string.error_str));
            tvLeakCalibrationHigh.setBackgroundColor(getColor(R.color.red));
            tvLeakUnitsCalibrationHigh.setText("");
            soundCounterLeak = soundCounterLeak + 1;
            // Example: error readings number 1 to 4 only count up, the fifth plays the sound and
            // resets the count to 0.
            if (soundCounterLeak == 5) {
                playErrorMusic();
                soundCounterLeak = 0;
            }
        }
    }

    public void playErrorMusic() {
        // Starts the single shared player from a new thread.
        Thread t = new Thread(() -> {
            mediaPlayer.start();
        });
        t.start();
    }

    /**
     * Adds the newest sample to the graph data first, then fits the Y range to the updated
     * samples.
     */
    public void setTestGraph() {
        flagCalibrationHighMethod();
        setGraphBackLeakYAxisCalibrationHighMethod();
    }

    public void flagCalibrationHighMethod() {
        seriesLeakCalibrationHigh.resetData(valuesLeakCalibrationHigh);
        // Shifts every sample one slot left, dropping index 0, so index 149 is free for the newest
        // value.
        System.arraycopy(yArrLeakCalibrationHigh, 1, yArrLeakCalibrationHigh, 0, yArrLeakCalibrationHigh.length - 1);
        yArrLeakCalibrationHigh[149] = GFM_workData.concentrationCalibration;

        // Builds new points from the shifted samples; the x values stay 0..149.
        for (int i = 0; i < xArrLeakCalibrationHigh.length; i++) {
            DataPoint v = new DataPoint(i, yArrLeakCalibrationHigh[i]);
            valuesLeakCalibrationHigh[i] = v;
        }
    }

    public void setGraphBackLeakYAxisCalibrationHighMethod() {
        // These start values are meant to be replaced by the first sample of the 150 in the scan
        // below.
        double max = -100;
        double min = 10000;
        for (double v : yArrLeakCalibrationHigh) {
            if (max < v) {
                max = v;

            }
            if (min > v) {
                min = v;
            }
        }
        // All samples at or below zero give max 0, and the default 0..100 range is used again.
        if (max == 0.0) {
            graphLeakCalibrationHigh.getViewport().setMinY(0);
            graphLeakCalibrationHigh.getViewport().setMaxY(100);

        } else {
            // The range is rounded out to whole numbers. Example: samples from 41.2 to 45.7 give
            // 41..46. Until 150 readings have arrived, the leftover zeros keep the minimum at 0.
            graphLeakCalibrationHigh.getViewport().setMinY(Math.floor(min));
            graphLeakCalibrationHigh.getViewport().setMaxY(Math.ceil(max));

        }
    }

    public void onClickBtnStartCalibrationHigh(View view) {
        // A running clock means a start is already in progress, so a repeated tap does nothing.
        if (timer == null) {
            // The set-high button is usable only while a run is going; stop and back disable it
            // again.
            btnCalibrationHighCommandHigh.setEnabled(true);
            vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
            if (flagAutomaticPurge) {
                // With automatic purge on, purge is stopped before measuring and started again by
                // the stop paths.
                PurgeAutomatic.stop(getApplicationContext(), gfmWorkData);
            }

            gfmWriteSdFullService.setActive("RUNNING");

            timer = new CountUpTimer(864000000) {
                @Override
                public void onTick(int second) {
                    NumberFormat f = new DecimalFormat("00");
                    // Example: second = 3725 gives hour 1, min (3725 - 3600) / 60 = 2, sec 5,
                    // shown as "01:02:05".
                    long hour = Integer.parseInt(String.valueOf(second / 3600));
                    long min = Integer.parseInt(String.valueOf((second - (hour * 3600)) / 60));
                    long sec = second % 60;

                    String str = f.format(hour) + ":" + f.format(min) + ":" + f.format(sec);
                    tvTimePassedCalibrationHigh.setText(str);
                }
            };
            timer.start();
            tvTimePassedCalibrationHigh.setVisibility(View.VISIBLE);
            active = true;
            timerCalibrationHigh = new Timer();
            myTimerTaskCalibrationHigh = new MyTimerTaskCalibrationHigh_GFM(getApplicationContext(), gfmWorkData, flagAutomaticPurge);
            // The first run of the task is immediate, then it repeats every 200 ms on the Timer's
            // own thread until a stop path cancels it.
            timerCalibrationHigh.schedule(myTimerTaskCalibrationHigh, 0, 200);
        }
    }


    /**
     * Can be tapped without a prior start; the command and the active reset then only happen if a
     * run was active.
     */
    public void onClickBtnStopCalibrationHigh(View view) {
        btnCalibrationHighCommandHigh.setEnabled(false);
        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));

        if (myTimerTaskCalibrationHigh != null) {
            myTimerTaskCalibrationHigh.cancel();
        }

        if (timerCalibrationHigh != null) {
            timerCalibrationHigh.cancel();
        }

        //Stopping process API
        if (active) {
            // Bytes 10 to 13 stay zero. command[14] is computed while slots 14 and 15 still hold
            // zero, and the end byte is written after it.
            byte[] command = new byte[16];
            command[0] = (byte) 0xBB;
            command[1] = (byte) 0x75;
            command[2] = (byte) 0x01;
            command[3] = (byte) 0x36;
            command[4] = (byte) 0x01;
            command[5] = (byte) 0x00;
            command[6] = (byte) 0x04;
            command[7] = (byte) 0x00;
            command[8] = (byte) 0x00;
            command[9] = (byte) 0x00;
            command[14] = gfmWorkData.XOR(command);
            command[15] = (byte) 0xEE;

            // The command is sent as a local broadcast with the action "send-on-click-data-event"
            // and the byte array under the extra "command".
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", command);
            LocalBroadcastManager.getInstance(Calibration_High_GFM.this).sendBroadcast(intent);

            active = false;
        }

        if (flagAutomaticPurge) {
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }

        gfmWriteSdFullService.setActive("STOPPED");

        tvInfo.setVisibility(View.GONE);
        // Clearing the field lets the next start tap begin a new run.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void onClickBtnCalibrationHighCommandHigh(View view) {
        int valueCalibration;
        try {
            // Empty or non-numeric text throws here and shows the second toast instead.
            float value = Float.parseFloat(String.valueOf(etCalibrationHigh.getText()));
            // The percentage becomes hundredths, cut toward zero: 55.5 gives 5550, and 39.999
            // gives 3999, which is rejected; the allowed range is 40.00 to 100.00.
            valueCalibration = (int) (value * 100);

            if (valueCalibration >= 4000 && valueCalibration <= 10000) {
                // The button stays disabled until the command-high receiver enables it again on
                // either outcome.
                btnCalibrationHighCommandHigh.setEnabled(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(Calibration_High_GFM.this);
                LayoutInflater layoutInflater = getLayoutInflater();
                dialogView = layoutInflater.inflate(R.layout.dialog_progress_calibration, null);
                builder.setView(dialogView);
                // Not cancelable, so only the receiver's result or stopProcessSetHigh closes it.
                builder.setCancelable(false);
                TextView text1 = dialogView.findViewById(R.id.tvProgressTitle1);
                text1.setText("Set High Calibration");
                dialog = builder.create();
                dialog.show();

                timerCalibrationHighCommandHigh = new Timer();
                // The task gets the entry field and runs every 200 ms until the command-high
                // receiver cancels it.
                myTimerTaskCalibrationHighCommandHigh = new MyTimerTaskCalibrationHighCommandHigh_GFM(getApplicationContext(),
                        gfmWorkData,
                        flagAutomaticPurge,
                        etCalibrationHigh);

                timerCalibrationHighCommandHigh.schedule(myTimerTaskCalibrationHighCommandHigh, 0, 200);

            } else {
                Toast.makeText(getApplicationContext(), "Please, enter the valid value. Valid value from 40.0 to 100.0.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Please, enter the valid value (example: 40.0).", Toast.LENGTH_LONG).show();
        }

    }

    private final BroadcastReceiver mMessageReceiverStopProcess = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("stopProcess");

            // Only the value "stopProcess" triggers the stop; any other value is ignored.
            if (message.equals("stopProcess")) {
                stopProcess();
            }
        }
    };

    /**
     * Stops a run the same way as the stop button, except that it does not vibrate or disable the
     * set-high button, and it ends with an alert for the user.
     */
    public void stopProcess() {
        if (myTimerTaskCalibrationHigh != null) {
            myTimerTaskCalibrationHigh.cancel();
        }
        if (timerCalibrationHigh != null) {
            timerCalibrationHigh.cancel();
        }

        // The 16-byte layout and checksum step match the stop button, and it is sent only while
        // active.
        if (active) {
            byte[] command = new byte[16];
            command[0] = (byte) 0xBB;
            command[1] = (byte) 0x75;
            command[2] = (byte) 0x01;
            command[3] = (byte) 0x36;
            command[4] = (byte) 0x01;
            command[5] = (byte) 0x00;
            command[6] = (byte) 0x04;
            command[7] = (byte) 0x00;
            command[8] = (byte) 0x00;
            command[9] = (byte) 0x00;
            command[14] = gfmWorkData.XOR(command);
            command[15] = (byte) 0xEE;

            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", command);
            LocalBroadcastManager.getInstance(Calibration_High_GFM.this).sendBroadcast(intent);

            active = false;
        }

        if (flagAutomaticPurge) {
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }

        // The service is marked stopped even when no run was active.
        gfmWriteSdFullService.setActive("STOPPED");

        tvInfo.setVisibility(View.GONE);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        buildAlertStopProcess();
    }

    /**
     * The OK handler is empty; the dialog closes on its own when OK is pressed.
     */
    public void buildAlertStopProcess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Calibration_High_GFM.this);
        builder.setTitle("Stopped process");
        builder.setMessage(getString(R.string.stop_process_message_str));
        builder.setPositiveButton("OK", (dialog, id) -> {

        });
        builder.show();
    }


    private final BroadcastReceiver mMessageReceiverCommandHigh = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "stopProcess" means the set-high attempt failed, and "currentFinish" means it
            // succeeded; other values do nothing.
            String command = intent.getStringExtra("command");

            if (command.equals("stopProcess")) {

                btnCalibrationHighCommandHigh.setEnabled(true);
                stopProcessSetHigh();
            } else if (command.equals("currentFinish")) {

                btnCalibrationHighCommandHigh.setEnabled(true);
                // Saving comes first, while the leak text and the entered value still show the
                // values that were used; then the task stops and the dialog closes.
                saveCalibrationData();
                if (myTimerTaskCalibrationHighCommandHigh != null) {
                    myTimerTaskCalibrationHighCommandHigh.cancel();
                }
                if (timerCalibrationHighCommandHigh != null) {
                    timerCalibrationHighCommandHigh.cancel();
                }
                dialog.dismiss();
            }
        }
    };

    /**
     * Ends the set-high attempt: it cancels its task and timer, closes the progress dialog and
     * shows an error alert. The measuring run itself keeps going.
     */
    public void stopProcessSetHigh() {
        if (myTimerTaskCalibrationHighCommandHigh != null) {
            myTimerTaskCalibrationHighCommandHigh.cancel();
        }

        if (timerCalibrationHighCommandHigh != null) {
            timerCalibrationHighCommandHigh.cancel();
        }
        dialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(Calibration_High_GFM.this);
        builder.setTitle("Stopped process Set High");
        builder.setMessage("Error Set High");
        builder.setPositiveButton("OK", (dialog, id) -> {

        });
        builder.show();
    }

    @Override
    public void onBackPressed() {

        btnCalibrationHighCommandHigh.setEnabled(false);
        if (myTimerTaskCalibrationHigh != null) {
            myTimerTaskCalibrationHigh.cancel();
        }

        if (timerCalibrationHigh != null) {
            timerCalibrationHigh.cancel();
        }

        //Stopping process API
        if (active) {
            byte[] command = new byte[16];
            command[0] = (byte) 0xBB;
            command[1] = (byte) 0x75;
            command[2] = (byte) 0x01;
            command[3] = (byte) 0x36;
            command[4] = (byte) 0x01;
            command[5] = (byte) 0x00;
            command[6] = (byte) 0x04;
            command[7] = (byte) 0x00;
            command[8] = (byte) 0x00;
            command[9] = (byte) 0x00;
            command[14] = gfmWorkData.XOR(command);
            command[15] = (byte) 0xEE;

            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", command);
            LocalBroadcastManager.getInstance(Calibration_High_GFM.this).sendBroadcast(intent);

            active = false;
        }

        gfmWriteSdFullService.setActive("STOPPED");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Called last so the stop command and the service state are sent before the screen closes.
        super.onBackPressed();
    }
}
