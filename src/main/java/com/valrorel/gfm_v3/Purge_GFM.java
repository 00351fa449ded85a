/*
 * Drives a measuring screen that reads its unit and work settings from two config files in a
 * user-picked folder. It takes live device frames from local broadcasts and shows battery,
 * temperature, pressure, flow and leak values, with a scrolling 150-point flow graph. Start
 * schedules MyTimerTaskPurge every 200 ms and starts a count-up clock. Stop, the stop-process
 * broadcast and Back send 16-byte command frames on "send-on-click-data-event" and cancel that
 * work. Auto Short and Auto Long run their own 200 ms tasks behind a modal dialog until a matching
 * command broadcast ends them. The active flag, the timer field and gfmWorkData are shared by
 * every path, and the bound write service is told RUNNING or STOPPED to match.
 */
package com.valrorel.gfm_v3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class Purge_GFM extends AppCompatActivity {
    TextView tvTimePassedBlowdown, tvBatteryBlowdown, tvSpeedOfFlowBlowdown, tvFlowUnitsBlowdown;
    TextView tvCH4LeakBlowdown, tvCH4LeakUnitsBlowdown;
    TextView tvTemperatureCelsiusPurge, tvTemperatureFahrenheitPurge, tvPressureMmHgPurge, tvPressurePaPurge;
    ProgressBar progressBar2;
    MediaPlayer mediaPlayer;
    Vibrator vibrator;
    /**
     * Count-up clock for a manual run; null means no run was started from this screen.
     * onClickBtnStartBlowdown only acts while it is null, so the stop paths must reset it to
     * re-arm Start.
     */
    CountUpTimer timer;
    Button btnStart, btnStop;
    Button btnAutoShort, btnAutoLong;
    /**
     * Main config entries split into words; index 0 holds the unit string that configUI, setData
     * and setPurgeGraph compare against the cfm, lpm and gph string resources.
     */
    String[] wordsConfig;
    String[] globalConfigArr;
    View dialogView;
    /**
     * Single progress dialog shared by Auto Short and Auto Long; each start overwrites it, and
     * every Set Auto ending dismisses whichever one was created last.
     */
    AlertDialog dialog;
    GraphView graphSpeedOfFlowBlowdown;
    LineGraphSeries<DataPoint> seriesSpeedOfFlowBlowdown;
    DataPoint[] valuesSpeedOfFlowBlowdown;
    /**
     * X holds the fixed sample indexes 0..149 and Y the last 150 plotted flow values, oldest
     * first; both lengths must stay equal because the point-building loops index Y by X's length.
     */
    double[] xArrFlowBlowdown = new double[150];
    double[] yArrFlowBlowdown = new double[150];
    ConfigFile_1 configFile_1;
    GlobalConfigFileGFM globalConfigFileGFM;
    GFM_workData gfmWorkData;
    /**
     * Counts setData calls made in the error state; the error sound plays on every fifth one.
     */
    int soundCounterFlow = 0;
    int soundCounterLeak = 0;
    int soundCounterBack = 0;
    /**
     * Read from global config entry 4; when true, PurgeAutomatic is stopped before a manual run,
     * started again after it, and the flag is also handed to both Set Auto tasks.
     */
    boolean flagAutomaticPurge = false;
    /**
     * True only between a manual Start and the next stop path; it gates the stop frames so they
     * are sent once, and onResume reports it to the write service.
     */
    public boolean active = false;
    Timer timerAuto;
    Timer timerAutoLong;
    Timer timerPurge;
    MyTimerTaskAuto_GFM myTimerTaskAuto;
    MyTimerTaskAutoLong_GFM myTimerTaskAutoLong;
    MyTimerTaskPurge myTimerTaskPurge;
    /**
     * Null until the bound service connects, because it is only assigned in onServiceConnected.
     */
    GFMWriteSdFullService gfmWriteSdFullService;
    ServiceConnection serviceConnectionWriteSd;
    private static final String TAG = "DEBUG_LIST_VIEW";
    String deviceSerialNumber = "";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purge_gfm);
        // Keeps the display on for as long as this window is showing, so a long run is not
        // interrupted by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        deviceSerialNumber = getIntent().getStringExtra("deviceSerialNumber");
        // Replaces the process-wide handler, so any later uncaught exception on any thread goes to
        // CustomExceptionHandler with this activity and the serial number.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, deviceSerialNumber));
        WorkWithFiles workWithFiles = new WorkWithFiles();
        // The folder comes from the tree URI saved under "selected_folder_uri" in the "app_data"
        // preferences; both config files are looked up under it by the fixed path segments below.
        Uri mUri = Uri.parse(getSharedPreferences("app_data", MODE_PRIVATE).getString("selected_folder_uri", null));
        DocumentFile docFile = DocumentFile.fromTreeUri(this, mUri);
        ContentResolver contentResolver = getContentResolver();
        DocumentFile fileConfig = workWithFiles.findFile(docFile, "GFM 3.0", "files", "configs", "configMainGFM", "config.txt");
        if (fileConfig != null && fileConfig.exists()) {
            configFile_1 = new ConfigFile_1(fileConfig, contentResolver);
            // A missing main config leaves wordsConfig null, which the check further down turns
            // into finish().
            wordsConfig = configFile_1.readConfigFile();
        }
        DocumentFile fileGlobalConfig = workWithFiles.findFile(docFile, "GFM 3.0", "files", "configs", "globalConfigGFM", "config.txt");
        if (fileGlobalConfig != null && fileGlobalConfig.exists()) {
            globalConfigFileGFM = new GlobalConfigFileGFM(fileGlobalConfig, contentResolver);
            globalConfigArr = globalConfigFileGFM.readConfigFile();
            // Entry 4 is trimmed first because Boolean.parseBoolean only accepts "true", ignoring
            // case, and would read "true\n" as false.
            flagAutomaticPurge = Boolean.parseBoolean(globalConfigArr[4].trim());
        } else {
            finish();
        }
        mediaPlayer = MediaPlayer.create(this, R.raw.sound2);
        progressBar2 = findViewById(R.id.progressBar2);
        tvTimePassedBlowdown = findViewById(R.id.textViewTimePassedBlowdown);
        tvBatteryBlowdown = findViewById(R.id.textViewBatteryBlowdown);
        tvSpeedOfFlowBlowdown = findViewById(R.id.textViewSpeedOfFlowBlowdown);
        tvCH4LeakBlowdown = findViewById(R.id.textViewCH4LeakBlowdown);
        tvFlowUnitsBlowdown = findViewById(R.id.textViewFlowUnitsBlowdown);
        tvCH4LeakUnitsBlowdown = findViewById(R.id.textViewCH4LeakUnitsBlowdown);
        btnAutoShort = findViewById(R.id.buttonAutoShort);
        btnAutoLong = findViewById(R.id.buttonAutoLong);
        btnStart = findViewById(R.id.buttonStartBlowdown);
        btnStop = findViewById(R.id.buttonStopBlowdown);
        tvTemperatureCelsiusPurge = findViewById(R.id.textViewTemperatureCelsiusPurge);
        tvTemperatureFahrenheitPurge = findViewById(R.id.textViewTemperatureFahrenheitPurge);
        tvPressureMmHgPurge = findViewById(R.id.textViewPressureMmHgPurge);
        tvPressurePaPurge = findViewById(R.id.textViewPressurePaPurge);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        graphSpeedOfFlowBlowdown = findViewById(R.id.graphSpeedOfFlowBlowdown);
        // Fills X with 0, 1, ..., 149 so each point's x value equals its position in the window.
        for(int i = 0; i < xArrFlowBlowdown.length; i++) {
            xArrFlowBlowdown[i] = i;
        }
        Arrays.fill(yArrFlowBlowdown, 0);
        valuesSpeedOfFlowBlowdown = new DataPoint[xArrFlowBlowdown.length];
        for(int i = 0; i < xArrFlowBlowdown.length; i++) {
            DataPoint v = new DataPoint(i, yArrFlowBlowdown[i]);
            valuesSpeedOfFlowBlowdown[i] = v;
        }
        // The series starts as 150 zero points so the graph has its full width before any data
        // arrives.
        seriesSpeedOfFlowBlowdown = new LineGraphSeries<>(valuesSpeedOfFlowBlowdown);
        graphSpeedOfFlowBlowdown.addSeries(seriesSpeedOfFlowBlowdown);
        // Both axes are fixed by hand: X stays at 0..149 to match the window, and Y starts at
        // 0..250 until configUI and setPurgeGraph change the top bound per unit.
        graphSpeedOfFlowBlowdown.getViewport().setYAxisBoundsManual(true);
        graphSpeedOfFlowBlowdown.getViewport().setMinY(0);
        graphSpeedOfFlowBlowdown.getViewport().setMaxY(250);
        graphSpeedOfFlowBlowdown.getViewport().setXAxisBoundsManual(true);
        graphSpeedOfFlowBlowdown.getViewport().setMinX(0);
        graphSpeedOfFlowBlowdown.getViewport().setMaxX(149);
        graphSpeedOfFlowBlowdown.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        // Entries 3, 4 and 5 of the main config feed the work data. A non-numeric entry throws
        // here; without the main config the activity closes.
        if (wordsConfig == null) {
            finish();
            return;
        }
        gfmWorkData = new GFM_workData(Integer.parseInt(wordsConfig[3]), Double.parseDouble(wordsConfig[4]), Boolean.parseBoolean(wordsConfig[5].trim()), getApplicationContext());
        // Must run after the views and graph are set up, since it writes the unit label and the
        // graph's top bound.
        configUI();
        // Every receiver registered here is unregistered in onDestroy; all of them are delivered
        // on the main thread, so they can touch views directly.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity, new IntentFilter("event-close-activity"));
        // Инициализация приема данных
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGFMData, new IntentFilter("send-data-event"));
        // Инициализация приема команды остановки процесса
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverStopProcess, new IntentFilter("stop-process-event"));
        // Инициализация приема команды остановки процесса Set Auto
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCommandAutoShort, new IntentFilter("command-auto-short-event"));
        // Инициализация приема команды остановки процесса Set Auto Long
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCommandAutoLong, new IntentFilter("command-auto-long-event"));
        serviceConnectionWriteSd = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {
                Log.d(TAG, "MainActivity onServiceGeoConnected");
                // The cast only holds while the service returns a MyBinder3 from its bind call.
                GFMWriteSdFullService.MyBinder3 b3 = (GFMWriteSdFullService.MyBinder3) binder;
                gfmWriteSdFullService = b3.getService();
                // Marks the service as recording this screen's mode and starts it as STOPPED until
                // Start is pressed.
                gfmWriteSdFullService.setTypeMesuaring("PURGE");
                gfmWriteSdFullService.setActive("STOPPED");
            }
            public void onServiceDisconnected(ComponentName className) {
                Log.d(TAG, "MainActivity onServiceGeoDisconnected");
            }
        };
        // Инициализация сервиса записи данных на SD-карту
        Intent intentWriteSd = new Intent(this, GFMWriteSdFullService.class);
        bindService(intentWriteSd, serviceConnectionWriteSd, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume usually comes before the connection exists, so this only re-syncs the
        // mode and active state when returning to an already-bound screen.
        if(gfmWriteSdFullService != null) {
            gfmWriteSdFullService.setTypeMesuaring("PURGE");
            gfmWriteSdFullService.setActive(active ? "RUNNING" : "STOPPED");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Остановка сервиса записи данных на SD-карту
        if (serviceConnectionWriteSd != null) unbindService(serviceConnectionWriteSd);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGFMData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverStopProcess);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCommandAutoShort);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCommandAutoLong);
        // Cancelling every timer stops background tasks from sending commands for a screen that no
        // longer exists; the media player is released last because the error sound may still use
        // it until then.
        if (timerPurge != null) timerPurge.cancel();
        if (timerAuto != null) timerAuto.cancel();
        if (timerAutoLong != null) timerAutoLong.cancel();
        if (timer != null) timer.cancel();
        if (mediaPlayer != null) mediaPlayer.release();
    }

    private final BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The activity only closes when the extra holds exactly the string "FINISH".
            String message = intent.getStringExtra("FINISH");
            if (message.equals("FINISH")) {
                finish();
            }
        }
    };

    private final BroadcastReceiver mMessageReceiverGFMData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each frame is parsed into gfmWorkData first, so that setData reads the fields
            // derived from this frame.
            GFM_data gfmData = intent.getParcelableExtra("GFM_data");
            Log.d("GFM_data", Arrays.toString(gfmData.value));
            gfmWorkData.setValue(gfmData.value);
            setData();
        }
    };

    private final BroadcastReceiver mMessageReceiverStopProcess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("stopProcess");
            // Acts only when the extra equals "stopProcess"; stopProcess then cancels the manual
            // run and shows its alert.
            if (message.equals("stopProcess")) {
                stopProcess();
            }
        }
    };

    private final BroadcastReceiver mMessageReceiverCommandAutoShort = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("command");
            // Each ending re-enables the three buttons that onClickBtnAutoShort disabled, then
            // cancels the Set Auto task and shows one of three results: "stopProcess" gives an
            // error, "currentFinish" gives "Max found!" and "maxNotOk" gives "Max not found".
            if (message.equals("stopProcess")) {
                btnStart.setEnabled(true);
                btnStop.setEnabled(true);
                btnAutoLong.setEnabled(true);
                stopProcessSetAuto();
            } else if (message.equals("currentFinish")) {
                btnStart.setEnabled(true);
                btnStop.setEnabled(true);
                btnAutoLong.setEnabled(true);
                processSetAutoSuccess();
            } else if(message.equals("maxNotOk")) {
                btnStart.setEnabled(true);
                btnStop.setEnabled(true);
                btnAutoLong.setEnabled(true);
                stopProcessSetAutoMaxNotFound();
            }
        }
    };

    private final BroadcastReceiver mMessageReceiverCommandAutoLong = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("command");
            // Same three outcomes as the Auto Short receiver, but it re-enables Auto Short instead
            // of Auto Long and ends the Auto Long task and timer.
            if (message.equals("stopProcess")) {
                btnStart.setEnabled(true);
                btnStop.setEnabled(true);
                btnAutoShort.setEnabled(true);
                stopProcessSetAutoLong();
            } else if (message.equals("currentFinish")) {
                btnStart.setEnabled(true);
                btnStop.setEnabled(true);
                btnAutoShort.setEnabled(true);
                processSetAutoLongSuccess();
            } else if(message.equals("maxNotOk")) {
                btnStart.setEnabled(true);
                btnStop.setEnabled(true);
                btnAutoShort.setEnabled(true);
                stopProcessSetAutoLongMaxNotFound();
            }
        }
    };

    public void stopProcessSetAuto() {
        // Cancelling both the task and its Timer is needed: the Timer's thread keeps running until
        // cancelled, and a cancelled Timer cannot be rescheduled, so each Set Auto start builds a
        // new one.
        if(myTimerTaskAuto != null) {
            myTimerTaskAuto.cancel();
        }
        if(timerAuto != null) {
            timerAuto.cancel();
        }
        // Closes the non-cancelable wait dialog shown by onClickBtnAutoShort before the result
        // alert replaces it.
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stopped process Set Auto");
        builder.setMessage("Error Set Auto");
        builder.setPositiveButton("OK",(dialog, which) -> {});
        builder.show();
    }

    /**
     * Ends the Auto Long run with the same error alert that stopProcessSetAuto shows for Auto
     * Short.
     */
    public void stopProcessSetAutoLong() {
        if(myTimerTaskAutoLong != null) {
            myTimerTaskAutoLong.cancel();
        }
        if(timerAutoLong != null) {
            timerAutoLong.cancel();
        }
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stopped process Set Auto");
        builder.setMessage("Error Set Auto");
        builder.setPositiveButton("OK",(dialog, which) -> {});
        builder.show();
    }

    /**
     * Same teardown as stopProcessSetAuto, ending in the "Max found!" alert.
     */
    public void processSetAutoSuccess() {
        if(myTimerTaskAuto != null) {
            myTimerTaskAuto.cancel();
        }
        if(timerAuto != null) {
            timerAuto.cancel();
        }
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stopped process Set Auto");
        builder.setMessage("Max found!");
        builder.setPositiveButton("OK",(dialog, which) -> {});
        builder.show();
    }

    /**
     * Auto Long version of processSetAutoSuccess.
     */
    public void processSetAutoLongSuccess() {
        if(myTimerTaskAutoLong != null) {
            myTimerTaskAutoLong.cancel();
        }
        if(timerAutoLong != null) {
            timerAutoLong.cancel();
        }
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stopped process Set Auto");
        builder.setMessage("Max found!");
        builder.setPositiveButton("OK",(dialog, which) -> {});
        builder.show();
    }

    /**
     * Same teardown as stopProcessSetAuto, ending in the "Max not found" alert.
     */
    public void stopProcessSetAutoMaxNotFound() {
        if(myTimerTaskAuto != null) {
            myTimerTaskAuto.cancel();
        }
        if(timerAuto != null) {
            timerAuto.cancel();
        }
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stopped process Set Auto");
        builder.setMessage("Max not found");
        builder.setPositiveButton("OK",(dialog, which) -> {});
        builder.show();
    }

    /**
     * Auto Long version of stopProcessSetAutoMaxNotFound.
     */
    public void stopProcessSetAutoLongMaxNotFound() {
        if(myTimerTaskAutoLong != null) {
            myTimerTaskAutoLong.cancel();
        }
        if(timerAutoLong != null) {
            timerAutoLong.cancel();
        }
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stopped process Set Auto");
        builder.setMessage("Max not found");
        builder.setPositiveButton("OK",(dialog, which) -> {});
        builder.show();
    }

    /**
     * Reached from the stop-process broadcast. Unlike stopBlowdown, it sends only the frame whose
     * byte 6 is 0x04, not the 0x09 frame before it.
     */
    public void stopProcess() {
        btnAutoShort.setEnabled(true);
        btnAutoLong.setEnabled(true);
        if(myTimerTaskPurge != null) {
            myTimerTaskPurge.cancel();
        }
        if(timerPurge != null) {
            timerPurge.cancel();
        }
        // The frame goes out only if a manual run is active, so a repeated stop broadcast sends
        // nothing more.
        if(active) {
            // Остановка
            byte[] mass = new byte[16];
            mass[0] = (byte) 0xBB;
            mass[1] = (byte) 0x75;
            mass[2] = (byte) 0x01;
            mass[3] = (byte) 0x36;
            mass[4] = (byte) 0x01;
            mass[5] = (byte) 0x00;
            mass[6] = (byte) 0x04;
            mass[7] = (byte) 0x00;
            mass[8] = (byte) 0x00;
            mass[9] = (byte) 0x00;
            mass[10] = (byte) 0x00;
            mass[11] = (byte) 0x00;
            mass[12] = (byte) 0x00;
            mass[13] = (byte) 0x00;
            // XOR is called while bytes 14 and 15 are still zero, so byte 14 is derived from the
            // header and payload bytes alone; byte 15 is written afterwards.
            mass[14] = gfmWorkData.XOR(mass);
            mass[15] = (byte) 0xEE;
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", mass);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            active = false;
        }
        // Запуск PurgeAutomatic
        if(flagAutomaticPurge) {
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }
        // Called without a null check, so this path relies on the write service already being
        // connected.
        gfmWriteSdFullService.setActive("STOPPED");
        if(timer != null) {
            timer.cancel();
            // Nulling the clock re-arms onClickBtnStartBlowdown, which only starts a run while
            // timer is null.
            timer = null;
        }
        // Уведомление о завершении процесса
        buildAlertStopProcess();
    }

    /**
     * Shared final alert of stopProcess, with its text taken from the stop_process_message_str
     * resource.
     */
    public void buildAlertStopProcess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stopped process");
        builder.setMessage(getString(R.string.stop_process_message_str));
        builder.setPositiveButton("OK",(dialog, which) -> {});
        builder.show();
    }

    // Set data
    @SuppressLint("SetTextI18n")
    public void setData() {
        // Battery, temperature and pressure are written on every frame, even in the error state.
        // The %.2f and %.1f formats use the device's default locale, so the decimal separator may
        // be a comma.
        tvBatteryBlowdown.setText(String.valueOf(gfmWorkData.SOC_battery));
        tvTemperatureCelsiusPurge.setText(String.format("%1$.2f", gfmWorkData.temperatureCelsius));
        tvTemperatureFahrenheitPurge.setText(String.format("%1$.2f", gfmWorkData.temperatureFahrenheit));
        tvPressureMmHgPurge.setText(String.format("%1$.1f", gfmWorkData.pressureMmHg));
        tvPressurePaPurge.setText(String.valueOf(gfmWorkData.pressurePa));
        // A non-zero error state replaces the flow with the error text. Otherwise flags 0 and 1
        // must both be 1 for the flow and leak values to be shown; if either is not 1, the flow
        // reads OFF.
        if(gfmWorkData.flagErrorState == 0) {
            if(gfmWorkData.bitsFlags[0] == 1 && gfmWorkData.bitsFlags[1] == 1) {
                // setPurgeGraph also resets the flow background to white, which clears the red set
                // by an earlier error frame.
                setPurgeGraph();
                // Flow short units of measurement
                if(wordsConfig[0].equals(getString(R.string.cfm_str))) {
                    tvFlowUnitsBlowdown.setText(getString(R.string.cfm_short_str));
                } else if(wordsConfig[0].equals(getString(R.string.lpm_str))) {
                    tvFlowUnitsBlowdown.setText(getString(R.string.lpm_short_str));
                } else if(wordsConfig[0].equals(getString(R.string.gph_str))) {
                    tvFlowUnitsBlowdown.setText(getString(R.string.lpm_short_str));
                }
                // The leak value is read from a class-level field of GFM_workData rather than from
                // this instance, and shown with three decimals.
                tvCH4LeakBlowdown.setText(String.format("%1$.3f", GFM_workData.concentrationLeakBack));
            } else {
                // The graph still takes a sample here, but the flow text that setPurgeGraph writes
                // is overwritten by OFF straight after.
                setPurgeGraph();
                tvSpeedOfFlowBlowdown.setText(getString(R.string.OFF_str));
                tvFlowUnitsBlowdown.setText("");
            }
        } else {
            tvSpeedOfFlowBlowdown.setText(getString(R.string.error_str));
            tvSpeedOfFlowBlowdown.setBackgroundColor(getColor(R.color.red));
            tvFlowUnitsBlowdown.setText("");
            // Example: with errors on every frame the count goes 1, 2, 3, 4, 5; at 5 the sound
            // plays and the count returns to 0, so it sounds on every fifth error frame. A good
            // frame does not reset the count.
            soundCounterFlow++;
            // Если число вызовов = N то обнуляем счетчик и пищим бузером
            if(soundCounterFlow == 5) {
                playErrorMusic();
                soundCounterFlow = 0;
            }
        }
    }

    /**
     * Picks the branch from the unit in wordsConfig[0]; if it matches none of the three strings,
     * nothing is drawn or written. Each branch shifts the 150-value window left by one, puts the
     * newest value at index 149, rebuilds the points and sets the Y top from the window maximum.
     */
    public void setPurgeGraph() {
        tvSpeedOfFlowBlowdown.setBackgroundColor(getColor(R.color.white));
        if(this.wordsConfig[0].equals(getString(R.string.lpm_str))) {
            tvSpeedOfFlowBlowdown.setText(String.valueOf(gfmWorkData.speedOfFlow));
            // The series is handed the points array before this call's sample is added; the points
            // for the new sample are then rebuilt into the same array.
            seriesSpeedOfFlowBlowdown.resetData(valuesSpeedOfFlowBlowdown);
            // Сдвиг на 1 элемент
            if (yArrFlowBlowdown.length - 1 >= 0)
                System.arraycopy(yArrFlowBlowdown, 1, yArrFlowBlowdown, 0, yArrFlowBlowdown.length - 1);
            // Запись нового элемента
            yArrFlowBlowdown[yArrFlowBlowdown.length - 1] = gfmWorkData.speedOfFlow;
            // Запись новых данных в массив для построения графика
            for(int i = 0; i < xArrFlowBlowdown.length; i++) {
                DataPoint v = new DataPoint(i, yArrFlowBlowdown[i]);
                valuesSpeedOfFlowBlowdown[i] = v;
            }
            // Определение границ графика
            double maxValue = -100;
            for (double item : yArrFlowBlowdown) {
                if (maxValue < item) {
                    maxValue = item;
                }
            }
            if (maxValue > 250) {
                graphSpeedOfFlowBlowdown.getViewport().setMaxY(300);
            } else {
                graphSpeedOfFlowBlowdown.getViewport().setMaxY(250);
            }
        } else if(this.wordsConfig[0].equals(getString(R.string.cfm_str))) {
            Log.d("bitsFlags", "+setPurgeGraph");
            // The l/min value is scaled by 0.035315 for display and plotting. Example: 100 becomes
            // 3.5315, shown as "3.53"; the plotted value is recomputed below without rounding.
            double speedOfFlowDoubl = (gfmWorkData.speedOfFlow * 0.035315);
            Log.d("speedOfFlow: ", String.valueOf(gfmWorkData.speedOfFlow));
            Log.d("speedOfFlowDoubl: ", String.valueOf(speedOfFlowDoubl));
            // Округление до 2 знаков после запятой
            String  speedOfFlowStr= String.format("%1$.2f", speedOfFlowDoubl);
            tvSpeedOfFlowBlowdown.setText(speedOfFlowStr);
            seriesSpeedOfFlowBlowdown.resetData(valuesSpeedOfFlowBlowdown);
            // Сдвиг на 1 элемент
            if (yArrFlowBlowdown.length - 1 >= 0)
                System.arraycopy(yArrFlowBlowdown, 1, yArrFlowBlowdown, 0, yArrFlowBlowdown.length - 1);
            // Запись нового элемента
            yArrFlowBlowdown[yArrFlowBlowdown.length - 1] = (gfmWorkData.speedOfFlow * 0.035315);
            // Запись новых данных в массив для построения графика
            for(int i = 0; i < xArrFlowBlowdown.length; i++) {
                DataPoint v = new DataPoint(i, yArrFlowBlowdown[i]);
                valuesSpeedOfFlowBlowdown[i] = v;
            }
            // Определение границ графика
            double maxValue = -100;
            for (double item : yArrFlowBlowdown) {
                if (maxValue < item) {
                    maxValue = item;
                }
            }
            // Same rule as the l/min branch on the scaled values: a window maximum above 8.5
            // raises the top to 10.7, otherwise it is 8.9.
            if (maxValue > 8.5) {
                graphSpeedOfFlowBlowdown.getViewport().setMaxY(10.7);
            } else {
                graphSpeedOfFlowBlowdown.getViewport().setMaxY(8.9);
            }
        } else if(this.wordsConfig[0].equals(getString(R.string.gph_str))) {
            // g/h is a leak unit, so the flow is shown and plotted in l/min, with the same 250/300
            // bounds as LPM.
            tvSpeedOfFlowBlowdown.setText(String.valueOf(gfmWorkData.speedOfFlow));
            seriesSpeedOfFlowBlowdown.resetData(valuesSpeedOfFlowBlowdown);
            // Сдвиг на 1 элемент
            if (yArrFlowBlowdown.length - 1 >= 0)
                System.arraycopy(yArrFlowBlowdown, 1, yArrFlowBlowdown, 0, yArrFlowBlowdown.length - 1);
            // Запись нового элемента
            yArrFlowBlowdown[yArrFlowBlowdown.length - 1] = gfmWorkData.speedOfFlow;
            // Запись новых данных в массив для построения графика
            for(int i = 0; i < xArrFlowBlowdown.length; i++) {
                DataPoint v = new DataPoint(i, yArrFlowBlowdown[i]);
                valuesSpeedOfFlowBlowdown[i] = v;
            }
            // Определение границ графика
            double maxValue = -100;
            for (double item : yArrFlowBlowdown) {
                if (maxValue < item) {
                    maxValue = item;
                }
            }
            // The window maximum picks the Y top in the same way as the l/min branch.
            if (maxValue > 250) {
                graphSpeedOfFlowBlowdown.getViewport().setMaxY(300);
            } else {
                graphSpeedOfFlowBlowdown.getViewport().setMaxY(250);
            }
        }
    }

    /**
     * Sets the unit label and initial Y top once, from wordsConfig[0]; the first graphed sample
     * then replaces that top with the bound chosen in setPurgeGraph.
     */
    public void configUI() {
        // Speed of flow units of measurement
        if (wordsConfig[0].equals(getString(R.string.cfm_str))) {
            tvFlowUnitsBlowdown.setText(getString(R.string.cfm_short_str));
            graphSpeedOfFlowBlowdown.getViewport().setMaxY(8.5);
        } else if(wordsConfig[0].equals(getString(R.string.lpm_str))) {
            tvFlowUnitsBlowdown.setText(getString(R.string.lpm_short_str));
            graphSpeedOfFlowBlowdown.getViewport().setMaxY(250);
        } else if(wordsConfig[0].equals(getString(R.string.gph_str))) {
            tvFlowUnitsBlowdown.setText(getString(R.string.lpm_short_str));
            graphSpeedOfFlowBlowdown.getViewport().setMaxY(10.7);
        }
    }

    public void playErrorMusic() {
        // start() is called on a new short-lived thread, so each fifth error frame creates one
        // thread; a call while the sound is still playing lets it keep going.
        Thread thread = new Thread(() -> mediaPlayer.start());
        thread.start();
    }

    // onclick start Blowdown
    public void onClickBtnStartBlowdown(View view) {
        // Pressing Start again during a run does nothing, because timer stays non-null until one
        // of the stop paths clears it.
        if(timer == null) {
            // Vibration
            vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
            // The Set Auto buttons stay disabled for the whole manual run; stopProcess and the
            // Stop button enable them again.
            btnAutoShort.setEnabled(false);
            btnAutoLong.setEnabled(false);
            // Остановка PurgeAutomatic
            if(flagAutomaticPurge) {
                PurgeAutomatic.stop(getApplicationContext(), gfmWorkData);
            }
            // Запуск циклических запросов
            timerPurge = new Timer();
            myTimerTaskPurge = new MyTimerTaskPurge(gfmWorkData, getApplicationContext());
            // Delay 0 runs the first request at once, then again every 200 ms on the Timer's own
            // thread.
            timerPurge.schedule(myTimerTaskPurge, 0, 200);
            // Таймер
            timer = new CountUpTimer(864000000) {
                public void onTick(int second) {
                    NumberFormat f = new DecimalFormat("00");
                    // The string round trip leaves the value unchanged. Example: second = 3725
                    // gives hour 1, min (3725 - 3600) / 60 = 2 and sec 5, shown as "01:02:05";
                    // past 99 hours the hour simply grows to three digits.
                    long hour = Integer.parseInt(String.valueOf(second / 3600));
                    long min = Integer.parseInt(String.valueOf((second - hour * 3600) / 60));
                    long sec = second % 60;
                    String calcTimer = f.format(hour) + ":" + f.format(min) + ":" + f.format(sec);
                    tvTimePassedBlowdown.setText(calcTimer);
                }
            };
            timer.start();
            tvTimePassedBlowdown.setVisibility(View.VISIBLE);
            // Relies on the write service already being connected; it is told RUNNING before
            // active is set.
            gfmWriteSdFullService.setActive("RUNNING");
            // Flag active continuos measurements
            active = true;
        }
    }

    // onclick stop Blowdown
    public void onClickBtnStopBlowdown(View view) {
        // Vibration
        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
        btnAutoShort.setEnabled(true);
        btnAutoLong.setEnabled(true);
        // Stops the device first and then the clock; clearing timer is what allows the next Start.
        stopBlowdown();
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Hides the progress bar on every call. When a run is active it sends two frames that differ
     * only in byte 6 (0x09, then 0x04), each with a byte 14 computed by XOR over the frame as
     * filled so far, then marks the service STOPPED and cancels the purge task.
     */
    public void stopBlowdown( ) {
        progressBar2.setVisibility(View.GONE);
        // Остановка
        if(active) {
            byte[] mass = new byte[16];
            mass[0] = (byte) 0xBB;
            mass[1] = (byte) 0x75;
            mass[2] = (byte) 0x01;
            mass[3] = (byte) 0x36;
            mass[4] = (byte) 0x01;
            mass[5] = (byte) 0x00;
            mass[6] = (byte) 0x09;
            mass[7] = (byte) 0x00;
            mass[8] = (byte) 0x00;
            mass[9] = (byte) 0x00;
            mass[10] = (byte) 0x00;
            mass[11] = (byte) 0x00;
            mass[12] = (byte) 0x00;
            mass[13] = (byte) 0x00;
            mass[14] = gfmWorkData.XOR(mass);
            mass[15] = (byte) 0xEE;
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", mass);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            byte[] mass2 = new byte[16];
            mass2[0] = (byte) 0xBB;
            mass2[1] = (byte) 0x75;
            mass2[2] = (byte) 0x01;
            mass2[3] = (byte) 0x36;
            mass2[4] = (byte) 0x01;
            mass2[5] = (byte) 0x00;
            mass2[6] = (byte) 0x04;
            mass2[7] = (byte) 0x00;
            mass2[8] = (byte) 0x00;
            mass2[9] = (byte) 0x00;
            mass2[10] = (byte) 0x00;
            mass2[11] = (byte) 0x00;
            mass2[12] = (byte) 0x00;
            mass2[13] = (byte) 0x00;
            mass2[14] = gfmWorkData.XOR(mass2);
            mass2[15] = (byte) 0xEE;
            Intent intent2 = new Intent("send-on-click-data-event");
            intent2.putExtra("command", mass2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
            gfmWriteSdFullService.setActive("STOPPED");
            // Remove callback
            if(myTimerTaskPurge != null) {
                myTimerTaskPurge.cancel();
            }
            if(timerPurge != null) {
                timerPurge.cancel();
            }
            // Flag active continuos measurements
            active = false;
        }
        // Запуск PurgeAutomatic
        if(flagAutomaticPurge) {
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }
    }

    // onclick Btn starts process set Auto
    public void onClickBtnAutoShort(View view) {
        // Vibration
        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
        // Disables every control except Auto Short itself; the Auto Short receiver enables the
        // same three buttons again when the task reports back.
        btnStart.setEnabled(false);
        btnStop.setEnabled(false);
        btnAutoLong.setEnabled(false);
        // Создание диалогового окна ожидания
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_progress_calibration, null);
        builder.setView(dialogView);
        // The dialog can't be dismissed by the user, so only the Set Auto receivers' endings close
        // it.
        builder.setCancelable(false);
        ((TextView) dialogView.findViewById(R.id.tvProgressTitle1)).setText("Auto Short");
        dialog = builder.create();
        dialog.show();
        // Запуск процесса set Auto
        timerAuto = new Timer();
        // The task receives the application context and the shared gfmWorkData, so it keeps
        // running independently of this screen's views until its Timer is cancelled.
        myTimerTaskAuto = new MyTimerTaskAuto_GFM(getApplicationContext(), gfmWorkData, flagAutomaticPurge);
        timerAuto.schedule(myTimerTaskAuto, 0, 200);
    }

    // onclick Btn starts process set Auto Long
    public void onClickBtnAutoLong(View view) {
        // Vibration
        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
        // Mirror of Auto Short: Auto Short is disabled instead of Auto Long, and the Auto Long
        // receiver enables the three buttons again.
        btnStart.setEnabled(false);
        btnStop.setEnabled(false);
        btnAutoShort.setEnabled(false);
        // Создание диалогового окна ожидания
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_progress_calibration, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        ((TextView) dialogView.findViewById(R.id.tvProgressTitle1)).setText("Auto Long");
        dialog = builder.create();
        dialog.show();
        // Запуск процесса set Auto
        timerAutoLong = new Timer();
        // Uses its own Timer field, so the Auto Long and Auto Short runs are cancelled separately.
        myTimerTaskAutoLong = new MyTimerTaskAutoLong_GFM(getApplicationContext(), gfmWorkData, flagAutomaticPurge);
        timerAutoLong.schedule(myTimerTaskAutoLong, 0, 200);
    }

    @Override
    public void onBackPressed() {
        // Sends the same two frames as stopBlowdown, but cancels the purge task between them.
        // Unlike stopBlowdown, it does not restart PurgeAutomatic.
        if(active) {
            // Остановка Blowdown
            byte[] mass = new byte[16];
            mass[0] = (byte) 0xBB;
            mass[1] = (byte) 0x75;
            mass[2] = (byte) 0x01;
            mass[3] = (byte) 0x36;
            mass[4] = (byte) 0x01;
            mass[5] = (byte) 0x00;
            mass[6] = (byte) 0x09;
            mass[7] = (byte) 0x00;
            mass[8] = (byte) 0x00;
            mass[9] = (byte) 0x00;
            mass[10] = (byte) 0x00;
            mass[11] = (byte) 0x00;
            mass[12] = (byte) 0x00;
            mass[13] = (byte) 0x00;
            mass[14] = gfmWorkData.XOR(mass);
            mass[15] = (byte) 0xEE;
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", mass);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            if(myTimerTaskPurge != null) {
                myTimerTaskPurge.cancel();
            }
            if(timerPurge != null) {
                timerPurge.cancel();
            }

            // Остановка
            byte[] mass2 = new byte[16];
            mass2[0] = (byte) 0xBB;
            mass2[1] = (byte) 0x75;
            mass2[2] = (byte) 0x01;
            mass2[3] = (byte) 0x36;
            mass2[4] = (byte) 0x01;
            mass2[5] = (byte) 0x00;
            mass2[6] = (byte) 0x04;
            mass2[7] = (byte) 0x00;
            mass2[8] = (byte) 0x00;
            mass2[9] = (byte) 0x00;
            mass2[10] = (byte) 0x00;
            mass2[11] = (byte) 0x00;
            mass2[12] = (byte) 0x00;
            mass2[13] = (byte) 0x00;
            mass2[14] = gfmWorkData.XOR(mass2);
            mass2[15] = (byte) 0xEE;
            Intent intent2 = new Intent("send-on-click-data-event");
            intent2.putExtra("command", mass2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
            active = false;
        }
        // Sent whether or not a run was active, and with no null check, so it relies on the
        // service having connected.
        gfmWriteSdFullService.setActive("STOPPED");
        // Таймер
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        // Called last, after the frames and the STOPPED state have gone out, because the default
        // handling finishes the activity.
        super.onBackPressed();
    }
}
