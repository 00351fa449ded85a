/*
 * Runs one manual single-stage measurement screen for a gas flow device. It reads two config files
 * from a document tree the user picked earlier, then takes device readings from local broadcasts
 * into gfmWorkData. setData turns each reading into corrected flow and leak-rate values, and the
 * graph helpers plot flow and concentration over rolling 150-sample windows. A run starts after
 * the photo, barcode and comment dialogs lead into startDimension, which starts a count-up clock
 * and a 200 ms repeating task and marks the bound write service RUNNING. The stop button, the stop
 * broadcast and Back each cancel those timers, send 16-byte command frames while active, and reset
 * the service fields. onClickWriteSDManualOneStage appends one '#'-separated row to TextData.txt,
 * using values that setData cached and the text the screen shows.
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
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public class MOS_GFM  extends AppCompatActivity {
    /**
     * The flow graph and the concentration graph, each drawn from one series backed by a DataPoint
     * array of the same 150 length as the y windows below.
     */
    GraphView graphSpeedOfFlowManualOneStage, graphLeakManualOneStage;
    LineGraphSeries<DataPoint> seriesSpeedOfFlowManualOneStage, seriesLeakManualOneStage;
    DataPoint[] valuesSpeedOfFlowManualOneStage, valuesLeakManualOneStage;

    /**
     * Rolling windows of 150 samples. The x arrays hold the fixed indices 0..149, and each y array
     * shifts left by one per sample, so index 149 always holds the newest value.
     */
    double[] xArrFlowManualOneStage = new double[150];
    double[] yArrFlowManualOneStage = new double[150];
    double[] xArrLeakManualOneStage = new double[150];
    double[] yArrLeakManualOneStage = new double[150];
    TextView tvBatteryManualOneStage, tvFlowManualOneStage, tvLeakManualOneStage, tvLeak1ManualOneStage,
            tvLeakStandardManualOneStage, tvBarcodeManualOneStage, tvLatitudeManualOneStage,
            tvLongitudeManualOneStage, tvFlowUnitsManualOneStage, tvLeakUnitsManualOneStage,
            tvLeak1UnitsManualOneStage, tvLeakStandardUnitsManualOneStage,
            tvTimePassedManualOneStage, tvTemperatureCelsiusManualOneStage,
            tvTemperatureFahrenheitManualOneStage, tvPressureMmHgManualOneStage, tvPressurePaManualOneStage;
    Button btnWriteSDManualOneStage;

    Vibrator vibrator;
    MediaPlayer mediaPlayer;
    /**
     * Counts error frames seen in setData; every fifth one plays the error sound and the count
     * goes back to zero.
     */
    int soundCounterFlow = 0;
    int soundCounterLeak = 0;
    int soundCounterBack = 0;
    /**
     * Latest decoded device reading. The data receiver writes it and setData, writeSD and the
     * command builders read it, all on the main thread.
     */
    GFM_workData gfmWorkData;
    GlobalConfigFileGFM globalConfigFileGFM;
    ConfigFile_1 configFile_1;
    /**
     * Fields of the main config file. Index 0 is the unit mode compared with the lpm/cfm/gph
     * strings, 2 is the flow range label, 3 and 4 feed GFM_workData, 4 is also the density, and 5
     * holds true/false for density correction.
     */
    String []wordsConfig;
    /**
     * While a run is active, timerMOS runs myTimerTaskMOSTime every 200 ms; both are cancelled on
     * every stop path and in onDestroy.
     */
    MyTimerTaskMOSTime_GFM myTimerTaskMOSTime;
    Timer timerMOS;
    private static final String TAG = "DEBUG_LIST_VIEW";
    /**
     * Stays null until onServiceConnected runs, because bindService connects asynchronously.
     */
    ServiceConnection serviceConnectionWriteSd;
    GFMWriteSdFullService gfmWriteSdFullService;

    /**
     * Density from config index 4. It takes part in the mixed density that setData computes when
     * correction is on.
     */
    double density;
    /**
     * Holds "+" when config index 5 contains "true" and "-" when it contains "false"; setData and
     * writeSD use it to choose between the corrected flow and the flow computed with a fixed 0.68.
     */
    String densityCorrection;
    /**
     * Non-null exactly while a run is in progress; the start button and startDimension both check
     * it to refuse a second run.
     */
    CountUpTimer timer;
    /**
     * Barcode and comment go into the '#'-separated record, so '#' is stripped from both before
     * they are stored.
     */
    String barcode = "";
    String comment = "";
    /**
     * Date and time patterns from global config index 0 and 1, used as SimpleDateFormat patterns
     * for each record and also written into it.
     */
    String datePattern;
    String timePattern;
    String []globalConfigArr;
    /**
     * Object name from global config index 2. An empty value is replaced by "unknown_object" when
     * folder paths are built.
     */
    String objectName;
    String operatorName;
    /**
     * Global config index 4. When true, automatic purge is stopped at run start and started again
     * on stop.
     */
    boolean flagAutomaticPurge = false;
    /**
     * Global config index 5 to 7, parsed with trim so surrounding spaces do not turn "true" into
     * false.
     */
    boolean isMakePhoto = false;
    boolean isScanBarcode = false;
    boolean isSetComment = false;
    String deviceSerialNumber = "";
    /**
     * True from startDimension until a stop path clears it. It gates the command frames and the
     * RUNNING state given to the service on resume.
     */
    public boolean active = false;
    private static final int CREATE_FILE_REQUEST_CODE = 42;
    private static final int IMAGE_REQUEST = 55;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private Bitmap cameraBitmap;
    /**
     * The temporary camera output file and the FileProvider URI handed to the camera;
     * onActivityResult decodes the JPEG from currentPhotoFile.
     */
    private Uri photoURI;
    private File currentPhotoFile;
    String photoPath;
    /**
     * Name of the picture copied into the document tree, or "" when the user skipped the photo or
     * cancelled the camera; startDimension hands it to the service.
     */
    String photoPath2;
    /**
     * speedOfFlowCurrent uses the configured density and the WithoutCorrection values use 0.68.
     * The Tmp copies are refreshed only on valid samples, and writeSD reads those.
     */
    double speedOfFlowCurrent, speedOfFlowCurrentWithoutCorrection, speedOfFlowCurrentTmp, speedOfFlowCurrentWithoutCorrectionTmp;
    /**
     * Reference pressure in Pa; the pressure ratio q2 in setData divides the measured pressure by
     * it.
     */
    int pressurePaStandard = 101325;
    /**
     * Mixed gas densities from setData. The standard values come from concentration alone, and the
     * current values are then scaled by temperature and pressure.
     */
    float densityCurrent = 0, densityStandard = 0, densityCurrentWithoutCorrection = 0, densityStandardWithoutCorrection = 0;



    @SuppressLint({"MissingInflatedId", "SourceLockedOrientationActivity"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mos_gfm);
        // Keeps the display on for the whole screen, since a run can last a long time without
        // touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        deviceSerialNumber = getIntent().getStringExtra("deviceSerialNumber");
        // Any uncaught exception on any thread goes to CustomExceptionHandler, which receives the
        // device serial from the launching intent.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, deviceSerialNumber));

        WorkWithFiles workWithFiles = new WorkWithFiles();
        SharedPreferences sharedPreferences;
        sharedPreferences = this.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        // Tree URI that an earlier screen stored under "selected_folder_uri". Both config files
        // are searched below it.
        String folderUriString = sharedPreferences.getString("selected_folder_uri", null);
        DocumentFile savedFolderDocumentFile = DocumentFile.fromTreeUri(this, Uri.parse(folderUriString));
        ContentResolver contentResolver;
        DocumentFile configFileMainGFMDocumentFile;


        contentResolver = this.getContentResolver();
        // Looks for GFM 3.0/files/configs/configMainGFM/config.txt in the chosen tree. wordsConfig
        // is set only when the file is found.
        configFileMainGFMDocumentFile = workWithFiles.findFile(savedFolderDocumentFile, "GFM 3.0",
                "files", "configs",
                "configMainGFM", "config.txt");
        if (configFileMainGFMDocumentFile != null) {
            if (configFileMainGFMDocumentFile.exists()) {
                configFile_1 = new ConfigFile_1(configFileMainGFMDocumentFile, contentResolver);
                wordsConfig = this.configFile_1.readConfigFile();

                density = Double.parseDouble(wordsConfig[4]);
                // Matching uses contains, so a field such as "true " still maps to "+".
                if (wordsConfig[5].contains("true")) {
                    densityCorrection = "+";
                } else if (wordsConfig[5].contains("false")) {
                    densityCorrection = "-";
                }
            }
        }
        DocumentFile globalConfigFileGFMDocumentFile = workWithFiles.findFile(savedFolderDocumentFile, "GFM 3.0",
                "files", "configs",
                "globalConfigGFM", "config.txt");
        // The global config lives in the parallel folder configs/globalConfigGFM.
        if (globalConfigFileGFMDocumentFile != null && globalConfigFileGFMDocumentFile.exists()) {
            globalConfigFileGFM = new GlobalConfigFileGFM(globalConfigFileGFMDocumentFile, contentResolver);
            globalConfigArr = this.globalConfigFileGFM.readConfigFile();

            datePattern = globalConfigArr[0];
            timePattern = globalConfigArr[1];
            objectName = globalConfigArr[2];
            operatorName = globalConfigArr[3];
            flagAutomaticPurge = Boolean.parseBoolean(globalConfigArr[4].trim());
            isMakePhoto = Boolean.parseBoolean(globalConfigArr[5].trim());
            isScanBarcode = Boolean.parseBoolean(globalConfigArr[6].trim());
            isSetComment = Boolean.parseBoolean(globalConfigArr[7].trim());
        } else {
            // finish() only schedules the close, so the rest of onCreate still runs after it.
            MOS_GFM.this.finish();
        }

        // Sound played by playErrorMusic; onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, com.valrorel.gfm_v3.R.raw.sound2);
        tvBatteryManualOneStage = findViewById(R.id.textViewBatteryManualOneStage);
        tvFlowManualOneStage = findViewById(R.id.textViewFlowManualOneStage);
        tvLeakManualOneStage = findViewById(R.id.textViewLeakManualOneStage);
        tvLeak1ManualOneStage = findViewById(R.id.textViewLeak1ManualOneStage);
        tvLeakStandardManualOneStage = findViewById(R.id.textViewLeakStandardManualOneStage);
        tvBarcodeManualOneStage = findViewById(R.id.textViewBarcodeManualOneStage);
        tvLatitudeManualOneStage = findViewById(R.id.textViewLatitudeManualOneStage);
        tvLongitudeManualOneStage = findViewById(R.id.textViewLongitudeManualOneStage);
        tvFlowUnitsManualOneStage = findViewById(R.id.textViewFlowUnitsManualOneStage);
        tvLeakUnitsManualOneStage = findViewById(R.id.textViewLeakUnitsManualOneStage);
        tvLeak1UnitsManualOneStage = findViewById(R.id.textViewLeak1UnitsManualOneStage);
        tvLeakStandardUnitsManualOneStage = findViewById(R.id.textViewLeakStandardUnitsManualOneStage);
        tvTimePassedManualOneStage = findViewById(R.id.textViewTimePassedManualOneStage);
        tvTemperatureCelsiusManualOneStage = findViewById(R.id.textViewTemperatureCelsiusManualOneStage);
        tvTemperatureFahrenheitManualOneStage = findViewById(R.id.textViewTemperatureFahrenheitManualOneStage);
        tvPressureMmHgManualOneStage = findViewById(R.id.textViewPressureMmHgManualOneStage);
        tvPressurePaManualOneStage = findViewById(R.id.textViewPressurePaManualOneStage);
        btnWriteSDManualOneStage = findViewById(R.id.buttonWriteSDManualOneStage);

        // Unit labels for the two leak-rate fields are picked by exact comparison with string
        // resources. If none matches, the labels keep their layout text.
        if (wordsConfig[0].equals(getString(R.string.cfm_str))) {
            tvLeak1UnitsManualOneStage.setText(getString(R.string.cfm_short_str));
            tvLeakStandardUnitsManualOneStage.setText(getString(R.string.cfm_standard_short_str));
        } else if (wordsConfig[0].equals(getString(R.string.lpm_str))) {
            tvLeak1UnitsManualOneStage.setText(getString(R.string.lpm_short_str));
            tvLeakStandardUnitsManualOneStage.setText(getString(R.string.lpm_standard_short_str));
        } else if (wordsConfig[0].equals(getString(R.string.gph_str))) {
            tvLeak1UnitsManualOneStage.setText(getString(R.string.gph_short_str));
            tvLeakStandardUnitsManualOneStage.setText(getString(R.string.gph_standard_short_str));
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        graphSpeedOfFlowManualOneStage = findViewById(R.id.graphSpeedOfFlowManualOneStage);
        graphLeakManualOneStage = findViewById(R.id.graphLeakManualOneStage);

        // Starts both windows at zero so the graphs show a flat line before the first reading
        // arrives.
        for (int i = 0; i < xArrFlowManualOneStage.length; i++) {
            xArrFlowManualOneStage[i] = i;
            xArrLeakManualOneStage[i] = i;
        }
        Arrays.fill(yArrFlowManualOneStage, 0);
        Arrays.fill(yArrLeakManualOneStage, 0);
        valuesSpeedOfFlowManualOneStage = new DataPoint[xArrFlowManualOneStage.length];
        valuesLeakManualOneStage = new DataPoint[xArrLeakManualOneStage.length];
        // Both DataPoint arrays start out sharing the same zero points. Later updates replace the
        // entries of each array separately.
        for (int i = 0; i < xArrLeakManualOneStage.length; i++) {
            DataPoint dataPoint = new DataPoint(i, yArrLeakManualOneStage[i]);
            valuesSpeedOfFlowManualOneStage[i] = dataPoint;
            valuesLeakManualOneStage[i] = dataPoint;
        }
        seriesSpeedOfFlowManualOneStage = new LineGraphSeries<>(valuesSpeedOfFlowManualOneStage);
        graphSpeedOfFlowManualOneStage.addSeries(seriesSpeedOfFlowManualOneStage);
        // The flow graph starts with Y from 0 to 250, and setManualOneStageGraph changes its max
        // on each sample. X from 0 to 149 matches the window, and the X labels are hidden because
        // x is only a sample index.
        graphSpeedOfFlowManualOneStage.getViewport().setYAxisBoundsManual(true);
        graphSpeedOfFlowManualOneStage.getViewport().setMinY(0);
        graphSpeedOfFlowManualOneStage.getViewport().setMaxY(250);
        graphSpeedOfFlowManualOneStage.getViewport().setXAxisBoundsManual(true);
        graphSpeedOfFlowManualOneStage.getViewport().setMinX(0);
        graphSpeedOfFlowManualOneStage.getViewport().setMaxX(149);
        graphSpeedOfFlowManualOneStage.getGridLabelRenderer().setHorizontalLabelsVisible(false);


        // The concentration graph starts at 0..100 with both axes' labels hidden.
        // setGraphBackLeakYAxisManualOneStageMethod later fits it to the window.
        seriesLeakManualOneStage = new LineGraphSeries<>(valuesLeakManualOneStage);
        graphLeakManualOneStage.addSeries(seriesLeakManualOneStage);
        graphLeakManualOneStage.getViewport().setYAxisBoundsManual(true);
        graphLeakManualOneStage.getViewport().setMinY(0.0);
        graphLeakManualOneStage.getViewport().setMaxY(100);
        graphLeakManualOneStage.getViewport().setXAxisBoundsManual(true);
        graphLeakManualOneStage.getViewport().setMinX(0.0);
        graphLeakManualOneStage.getViewport().setMaxX(149.0);
        graphLeakManualOneStage.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graphLeakManualOneStage.getGridLabelRenderer().setVerticalLabelsVisible(false);

        // Config index 5 is parsed with trim here, so " true" still counts as true.
        gfmWorkData = new GFM_workData(Integer.parseInt(wordsConfig[3]), Double.parseDouble(wordsConfig[4]),
                Boolean.parseBoolean(wordsConfig[5].trim()), getApplicationContext());
        // Five receivers, each keyed by an action string that the sender must match exactly;
        // onDestroy unregisters all of them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity,
                new IntentFilter("event-close-activity"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGFMData,
                new IntentFilter("send-data-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGeoData,
                new IntentFilter("geo-data-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverStopProcess,
                new IntentFilter("stop-process-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverMosEvent,
                new IntentFilter("mos-event"));

        // Once connected, the service is told this is an "MOS" measurement and starts out STOPPED.
        serviceConnectionWriteSd = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.d(TAG, "MainActivity onServiceGeoConnected");
                gfmWriteSdFullService = ((GFMWriteSdFullService.MyBinder3) binder).getService();
                gfmWriteSdFullService.setTypeMesuaring("MOS");
                gfmWriteSdFullService.setActive("STOPPED");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "MainActivity onServiceGeoDisconnected");
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running. Until the callback fires,
        // gfmWriteSdFullService stays null.
        bindService(new Intent(this, GFMWriteSdFullService.class), serviceConnectionWriteSd, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the service may not be bound yet, so the null check is needed. On
        // later resumes, for example back from the camera or scanner, this restates the type and
        // the run state.
        if (gfmWriteSdFullService != null) {
            gfmWriteSdFullService.setTypeMesuaring("MOS");
            gfmWriteSdFullService.setActive(active ? "RUNNING" : "STOPPED");
        }
    }

    private final BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only when the "FINISH" extra carries the same text.
            String message = intent.getStringExtra("FINISH");
            if (message.equals("FINISH")) {
                MOS_GFM.this.finish();
            }
        }
    };

    private final BroadcastReceiver mMessageReceiverGFMData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the raw value array of the GFM_data parcel into gfmWorkData, then redraws
            // everything from it. LocalBroadcastManager delivers on the main thread, so the UI
            // calls in setData need no extra handoff.
            GFM_data gfm_data = intent.getParcelableExtra("GFM_data");
            Log.d("GFM_data", Arrays.toString(gfm_data.value));
            gfmWorkData.setValue(gfm_data.value);
            MOS_GFM.this.setData();
        }
    };

    private final BroadcastReceiver mMessageReceiverGeoData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String geoDataStr = intent.getStringExtra("geoData");
            // Expects "latitude#longitude". With fewer than two parts both fields are cleared, and
            // buildGeo later reads these TextViews back for the record.
            String[] geoDataStrArr = geoDataStr.split("#");
            if (geoDataStrArr.length > 1) {
                tvLatitudeManualOneStage.setText(geoDataStrArr[0]);
                tvLongitudeManualOneStage.setText(geoDataStrArr[1]);
            } else {
                tvLatitudeManualOneStage.setText("");
                tvLongitudeManualOneStage.setText("");
            }
        }
    };

    private final BroadcastReceiver mMessageReceiverStopProcess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("stopProcess");
            // Runs stopProcess only when the "stopProcess" extra has that exact text.
            if (message.equals("stopProcess"))
                MOS_GFM.this.stopProcess();
        }
    };

    private final BroadcastReceiver mMessageReceiverMosEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps the channel to screen state and to the service's valid/state pair: "none" gives
            // -/-, "back" gives -/back, "leak" gives +/leak and "leak delay" gives -/leak. Only
            // "leak" turns the leak fields white and enables saving; any other text changes
            // nothing.
            String message = intent.getStringExtra("channel");
            if (message.equals("none")) {
                gfmWriteSdFullService.setValid("-");
                gfmWriteSdFullService.setState("-");
            } else if (message.equals("back")) {
                tvLeak1ManualOneStage.setBackgroundColor(getColor(R.color.yellow));
                tvLeakStandardManualOneStage.setBackgroundColor(getColor(R.color.yellow));
                btnWriteSDManualOneStage.setEnabled(false);
                gfmWriteSdFullService.setValid("-");
                gfmWriteSdFullService.setState("back");
            } else if (message.equals("leak")) {
                tvLeak1ManualOneStage.setBackgroundColor(getColor(R.color.white));
                tvLeakStandardManualOneStage.setBackgroundColor(getColor(R.color.white));
                btnWriteSDManualOneStage.setEnabled(true);
                gfmWriteSdFullService.setValid("+");
                gfmWriteSdFullService.setState("leak");
            } else if (message.equals("leak delay")) {
                tvLeak1ManualOneStage.setBackgroundColor(getColor(R.color.yellow));
                tvLeakStandardManualOneStage.setBackgroundColor(getColor(R.color.yellow));
                btnWriteSDManualOneStage.setEnabled(false);
                gfmWriteSdFullService.setValid("-");
                gfmWriteSdFullService.setState("leak");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate and startDimension set up: the service binding, the five receivers,
        // both timers and the media player.
        unbindService(serviceConnectionWriteSd);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGFMData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGeoData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverStopProcess);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverMosEvent);
        if (timerMOS != null) timerMOS.cancel();
        if (timer != null) timer.cancel();
        if (mediaPlayer != null) mediaPlayer.release();
    }

    /**
     * Stop requested by broadcast. It does what the stop button does, without the vibration and
     * followed by an information dialog.
     */
    public void stopProcess() {
        tvLeak1ManualOneStage.setBackgroundColor(getColor(R.color.white));
        tvLeakStandardManualOneStage.setBackgroundColor(getColor(R.color.white));
        btnWriteSDManualOneStage.setEnabled(false);
        // Cancelling the task and its Timer ends the 200 ms ticks before the stop frames go out.
        if (myTimerTaskMOSTime != null) {
            myTimerTaskMOSTime.cancel();
        }
        if (timerMOS != null) {
            timerMOS.cancel();
        }
        // Frames go out only while a run is active, so a repeated stop sends nothing. Each frame
        // is 16 bytes; bytes 10 to 13 stay zero and byte 14 is filled from gfmWorkData.XOR.
        if (active) {
            byte[] command = new byte[16];
            command[0] = (byte) 0xBB; //frame header //
            command[1] = (byte) 0x75; //type //
            command[2] = (byte) 0x01;
            command[3] = (byte) 0x36;
            command[4] = (byte) 0x01;
            command[5] = (byte) 0x00; //length //
            command[6] = (byte) 0x09; //data //
            command[7] = (byte) 0x00;
            command[8] = (byte) 0x00;
            command[9] = (byte) 0x00;
            // XOR receives the array before byte 15 is set, so the end byte is still zero when the
            // check code is computed. Keep this order to produce the same frames.
            command[14] = gfmWorkData.XOR(command); //check code //
            command[15] = (byte) 0xEE; // end identification //
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", command);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


            // A second frame, differing from the first only in data byte 6, is sent right after
            // the first.
            byte[] command2 = new byte[16];
            command2[0] = (byte) 0xBB; //frame header //
            command2[1] = (byte) 0x75; //type //
            command2[2] = (byte) 0x01;
            command2[3] = (byte) 0x36;
            command2[4] = (byte) 0x01;
            command2[5] = (byte) 0x00; //length //
            command2[6] = (byte) 0x04; //data //
            command2[7] = (byte) 0x00;
            command2[8] = (byte) 0x00;
            command2[9] = (byte) 0x00;
            command2[14] = gfmWorkData.XOR(command2); //check code //
            command2[15] = (byte) 0xEE; // end identification //
            Intent intent2 = new Intent("send-on-click-data-event");
            intent2.putExtra("command", command2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
            active = false;
        }
        // Purge was stopped in startDimension when automatic purge is on, so it is restarted here.
        if (flagAutomaticPurge) {
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }

        // Clears the run metadata in the service so later writes are not tagged with this run's
        // comment, photo or barcode.
        gfmWriteSdFullService.setActive("STOPPED");
        gfmWriteSdFullService.setComment("");
        gfmWriteSdFullService.setPhotoName("");
        gfmWriteSdFullService.setBarcode("");
        gfmWriteSdFullService.setValid("-");
        gfmWriteSdFullService.setState("-");

        // Setting timer back to null re-enables the start button and startDimension.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        buildAlertStopProcess();
    }

    /**
     * Information dialog; its OK button only closes it.
     */
    public void buildAlertStopProcess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stopped process");
        builder.setMessage(getString(R.string.stop_process_message_str));

        builder.setPositiveButton("OK", (dialog, id) -> {

        });
        builder.show();
    }

    /**
     * Per-sample update called from the data receiver. It shows battery, temperature and pressure,
     * then corrected flow, then leak rates, and it advances the graphs by one sample when the
     * status flags allow.
     */
    public void setData() {
        tvBatteryManualOneStage.setText(String.valueOf(gfmWorkData.SOC_battery));
        tvTemperatureCelsiusManualOneStage.setText(String.format("%1$.2f", gfmWorkData.temperatureCelsius));
        tvTemperatureFahrenheitManualOneStage.setText(String.format("%1$.2f", gfmWorkData.temperatureFahrenheit));
        tvPressureMmHgManualOneStage.setText(String.format("%1$.1f", gfmWorkData.pressureMmHg));
        tvPressurePaManualOneStage.setText(String.valueOf(gfmWorkData.pressurePa));

        // flagErrorState 0 is the normal path. Both bitsFlags[0] and bitsFlags[1] must be 1 for
        // flow values to be computed; otherwise the flow shows OFF.
        if (gfmWorkData.flagErrorState == 0) {
            if (gfmWorkData.bitsFlags[0] == 1 && gfmWorkData.bitsFlags[1] == 1) {
                // Mixes 1.204 and the configured density by concentration percent. With
                // concentration 10 and density 0.68: 0.9*1.204 + 0.1*0.68 = 1.1516. The
                // WithoutCorrection line uses 0.68 in place of the configured density.
                densityStandard = (float)((100.0f - gfmWorkData.concentrationLeakBack) / 100.0f * 1.204 + (double)(gfmWorkData.concentrationLeakBack / 100.0f) * density);
                densityStandardWithoutCorrection = (float)((100.0f - gfmWorkData.concentrationLeakBack) / 100.0f * 1.204 + (double)(gfmWorkData.concentrationLeakBack / 100.0f)* 0.68);

                float temperatureKelvin = (float)(gfmWorkData.temperatureCelsius + 273.15);

                // q1 = 293.15/Kelvin and q2 = Pa/101325. At 20 °C and 101325 Pa both are 1, so
                // current density equals standard density.
                double q1 = (double)293.15f / temperatureKelvin;
                double q2 = (double)gfmWorkData.pressurePa / pressurePaStandard;

                densityCurrent = (float)(densityStandard * q2 * q1);
                densityCurrentWithoutCorrection = (float)(densityStandardWithoutCorrection * q2 * q1);

                // Scales raw flow by sqrt(1.204/density). With density 1.1516 the factor is
                // sqrt(1.0455) ≈ 1.0225, so a raw 100 becomes about 102.25.
                speedOfFlowCurrent = gfmWorkData.speedOfFlow * Math.sqrt(1.204 / densityCurrent);
                speedOfFlowCurrentWithoutCorrection = gfmWorkData.speedOfFlow * Math.sqrt(1.204 / densityCurrentWithoutCorrection);

                // Cached for writeSD, so a saved row uses the last valid sample even if later
                // samples show errors or OFF.
                speedOfFlowCurrentTmp = speedOfFlowCurrent;
                speedOfFlowCurrentWithoutCorrectionTmp = speedOfFlowCurrentWithoutCorrection;

                setManualOneStageGraph();
                if (wordsConfig[0].equals(getString(R.string.cfm_str))) {
                    tvFlowUnitsManualOneStage.setText(getString(R.string.cfm_short_str));
                } else if (wordsConfig[0].equals(getString(R.string.lpm_str))) {
                    tvFlowUnitsManualOneStage.setText(getString(R.string.lpm_short_str));
                } else if (wordsConfig[0].equals(getString(R.string.gph_str))) {
                    tvFlowUnitsManualOneStage.setText(getString(R.string.lpm_short_str));
                }
                tvLeakManualOneStage.setText(String.format("%1$.3f", gfmWorkData.concentrationLeakBack));
                Log.d("TEST_MOS", "gfmWorkData.concentrationLeakBack: "+String.valueOf(gfmWorkData.concentrationLeakBack));
            } else {
                // Without both flags the graphs still advance, but setManualOneStageGraph writes
                // its own value into the flow field, and the following line then replaces it with
                // OFF.
                setManualOneStageGraph();
                tvFlowManualOneStage.setText(getString(R.string.OFF_str));
                tvFlowUnitsManualOneStage.setText("");
            }

        } else {
            // On a device error the graphs do not advance. The count is not reset by good samples,
            // so the sound plays on every fifth error frame overall.
            tvFlowManualOneStage.setText(getString(R.string.error_str));
            tvFlowManualOneStage.setBackgroundColor(getColor(R.color.red));
            tvFlowUnitsManualOneStage.setText("");
            soundCounterFlow++;
            if (soundCounterFlow == 5) {
                playErrorMusic();
                soundCounterFlow = 0;
            }
        }

        // Recomputed here so the leak lines below also run on error and OFF samples, using
        // whatever speedOfFlowCurrent the last valid sample left.
        float temperatureKelvin = (float)(gfmWorkData.temperatureCelsius + 273.15);

        double q1 = (double)293.15f / temperatureKelvin;
        double q2 = (double)gfmWorkData.pressurePa / pressurePaStandard;

        // Leak rate is concentration percent times flow / 100, picked by substring of config index
        // 0. Example: concentration 2.5 and flow 100 give 2.500, and at 99000 Pa and 25 °C the
        // standard value is 2.5*0.97705*0.98323 ≈ 2.402.
        if (densityCorrection.equals("+")) {
            if (wordsConfig[0].contains("lpm")) {
                double value = (gfmWorkData.concentrationLeakBack * speedOfFlowCurrent) / 100.0;
                String v = String.format("%.3f", value);
                tvLeak1ManualOneStage.setText(v);

                double valueStandard = value * q2 * q1;
                String vStandard = String.format("%.3f", valueStandard);
                tvLeakStandardManualOneStage.setText(vStandard);
            } else if (wordsConfig[0].contains("cfm")) {
                // The cfm path multiplies by the same 0.035315 factor used when flow is shown in
                // cfm.
                double value = (gfmWorkData.concentrationLeakBack * speedOfFlowCurrent * 0.035315) / 100.0;
                String v = String.format("%.3f", value);
                tvLeak1ManualOneStage.setText(v);

                double valueStandard = value * q2 * q1;
                String vStandard = String.format("%.3f", valueStandard);
                tvLeakStandardManualOneStage.setText(vStandard);
            } else if (wordsConfig[0].contains("g/h")) {
                // g/h multiplies by 60 and 0.68, then rounds to one decimal by formatting with
                // %.1f. Because that format follows the locale, a comma is turned into a dot
                // before parsing. Example: 12.345 becomes "12.3" and is shown as "12.300".
                double value = ((gfmWorkData.concentrationLeakBack * speedOfFlowCurrent) / 100.0) * 60.0 * 0.68;
                double TMP = Double.parseDouble(String.format("%.1f", value).replace(",", "."));
                String v = String.format("%.3f", TMP);
                tvLeak1ManualOneStage.setText(v);

                double valueStandard = value * q2 * q1;
                double valueStandard_ = Double.parseDouble(String.format("%.1f", valueStandard).replace(",", "."));
                String vStandard = String.format("%.3f", valueStandard_);
                tvLeakStandardManualOneStage.setText(vStandard);
            }
        } else if (densityCorrection.equals("-")) {
            // Same three formulas, but based on the flow computed with the fixed 0.68 density.
            if (wordsConfig[0].contains("lpm")) {
                double value = (gfmWorkData.concentrationLeakBack * speedOfFlowCurrentWithoutCorrection) / 100.0;
                String v = String.format("%.3f", value);
                tvLeak1ManualOneStage.setText(v);

                double valueStandard = value * q2 * q1;
                String vStandard = String.format("%.3f", valueStandard);
                tvLeakStandardManualOneStage.setText(vStandard);
            } else if (wordsConfig[0].contains("cfm")) {
                double value = (gfmWorkData.concentrationLeakBack * speedOfFlowCurrentWithoutCorrection * 0.035315) / 100.0;
                String v = String.format("%.3f", value);
                tvLeak1ManualOneStage.setText(v);

                double valueStandard = value * q2 * q1;
                String vStandard = String.format("%.3f", valueStandard);
                tvLeakStandardManualOneStage.setText(vStandard);
            } else if (wordsConfig[0].contains("g/h")) {
                double value = ((gfmWorkData.concentrationLeakBack * speedOfFlowCurrentWithoutCorrection) / 100.0) * 60.0 * 0.68;
                String vTMP = String.format("%.1f", value);
                double TMP = Double.parseDouble(vTMP.replace(",", "."));
                String v = String.format("%.3f", TMP);
                tvLeak1ManualOneStage.setText(v);

                double valueStandard = value * q2 * q1;
                String vStandardTMP = String.format("%.1f", valueStandard);
                double vStandard_TMP = Double.parseDouble(vStandardTMP.replace(",", "."));
                String vStandard = String.format("%.3f", vStandard_TMP);
                tvLeakStandardManualOneStage.setText(vStandard);
            }
        }
    }

    /**
     * Shows the flow value for the unit mode, advances both windows and picks the flow graph's Y
     * max. If config index 0 matches no mode, nothing is drawn and neither window moves.
     */
    public void setManualOneStageGraph() {
        tvFlowManualOneStage.setBackgroundColor(getColor(R.color.white));
        // lpm: the text and the plot use the raw speedOfFlow. Density correction affects only the
        // leak values and the saved flow.
        if (wordsConfig[0].equals(getString(R.string.lpm_str))) {
            tvFlowManualOneStage.setText(String.valueOf(gfmWorkData.speedOfFlow));
            Log.d("MOS_Check", String.valueOf(gfmWorkData.speedOfFlow));
            flagManualOneStageMethod();
            seriesSpeedOfFlowManualOneStage.resetData(valuesSpeedOfFlowManualOneStage);
            // Drops index 0 and appends the newest sample at index 149; for example [a, b, ..., z]
            // becomes [b, ..., z, new]. The loop after it rebuilds every DataPoint from the
            // shifted values.
            System.arraycopy(yArrFlowManualOneStage, 1, yArrFlowManualOneStage, 0, (yArrFlowManualOneStage.length - 1));
            yArrFlowManualOneStage[yArrFlowManualOneStage.length - 1] = gfmWorkData.speedOfFlow;
            for (int i = 0; i < xArrFlowManualOneStage.length; i++) {
                DataPoint dataPoint = new DataPoint(i, yArrFlowManualOneStage[i]);
                valuesSpeedOfFlowManualOneStage[i] = dataPoint;
            }
            // The window maximum is truncated to an int; the start value -100 is below any
            // non-negative flow.
            int max = -100;
            for (double i : yArrFlowManualOneStage) {
                if (max < i) max = (int) i;
            }

            // The Y max follows the first range label the config string contains, checked in the
            // order 350, 250, 150, 70. With "250" in the label, a window max of 260 gives 400 and
            // a max of 240 gives 300.
            if (wordsConfig[2].contains("350")) {
                if (max > 350) {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(550);
                } else {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(400);
                }
            } else if (wordsConfig[2].contains("250")) {
                if (max > 250) {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(400);
                } else {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(300);
                }
            } else if (wordsConfig[2].contains("150")) {
                if (max > 150) {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(300);
                } else {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(200);
                }
            } else if (wordsConfig[2].contains("70")) {
                if (max > 70) {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(150);
                } else {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(110);
                }
            }
            setGraphBackLeakYAxisManualOneStageMethod();
        } else if (wordsConfig[0].equals(getString(R.string.cfm_str))) {
            // cfm: raw flow times 0.035315, shown with two decimals; for example 100 becomes
            // 3.5315 and shows as "3.53".
            double speedOfFlowDoubl = gfmWorkData.speedOfFlow * 0.035315;
            Log.d("speedOfFlow: ", String.valueOf(gfmWorkData.speedOfFlow));
            Log.d("speedOfFlowDoubl: ", String.valueOf(speedOfFlowDoubl));
            String speedOfFlow = String.format("%1$.2f", speedOfFlowDoubl);
            tvFlowManualOneStage.setText(speedOfFlow);
            flagManualOneStageMethod();
            seriesSpeedOfFlowManualOneStage.resetData(valuesSpeedOfFlowManualOneStage);
            System.arraycopy(yArrFlowManualOneStage, 1, yArrFlowManualOneStage, 0, (yArrFlowManualOneStage.length - 1));
            yArrFlowManualOneStage[yArrFlowManualOneStage.length - 1] = speedOfFlowDoubl;
            for (int i = 0; i < xArrFlowManualOneStage.length; i++) {
                DataPoint dataPoint = new DataPoint(i, yArrFlowManualOneStage[i]);
                valuesSpeedOfFlowManualOneStage[i] = dataPoint;
            }
            // maxDLL is an int, so the decimal thresholds compare against a truncated value. A
            // window max of 12.9 becomes 12, which is not above 12.360, so the axis max is 14.2.
            int maxDLL = -100;
            for (double i : yArrFlowManualOneStage) {
                if (maxDLL < i) maxDLL = (int) i;
            }

            if (wordsConfig[2].contains("12.360")) {
                if (maxDLL > 12.360) {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(19.5);
                } else {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(14.2);
                }
            } else if (wordsConfig[2].contains("8.829")) {
                if (maxDLL > 8.829) {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(14.2);
                } else {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(10.7);
                }
            } else if (wordsConfig[2].contains("5.297")) {
                if (maxDLL > 5.297) {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(10.7);
                } else {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(7.2);
                }
            } else if (wordsConfig[2].contains("2.472")) {
                if (maxDLL > 2.472) {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(5.3);
                } else {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(5.3);
                }
            }
            setGraphBackLeakYAxisManualOneStageMethod();
        } else if (wordsConfig[0].equals(getString(R.string.gph_str))) {
            // gph shows and plots the raw speedOfFlow and uses the same range thresholds as lpm.
            tvFlowManualOneStage.setText(String.valueOf(gfmWorkData.speedOfFlow));
            flagManualOneStageMethod();
            seriesSpeedOfFlowManualOneStage.resetData(valuesSpeedOfFlowManualOneStage);
            System.arraycopy(yArrFlowManualOneStage, 1, yArrFlowManualOneStage, 0, (yArrFlowManualOneStage.length - 1));
            yArrFlowManualOneStage[yArrFlowManualOneStage.length - 1] = gfmWorkData.speedOfFlow;
            for (int i = 0; i < xArrFlowManualOneStage.length; i++) {
                DataPoint dataPoint = new DataPoint(i, yArrFlowManualOneStage[i]);
                valuesSpeedOfFlowManualOneStage[i] = dataPoint;
            }
            int max = -100;
            for (double i : yArrFlowManualOneStage) {
                if (max < i) max = (int) i;
            }

            if (wordsConfig[2].contains("350")) {
                if (max > 350) {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(550);
                } else {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(400);
                }
            } else if (wordsConfig[2].contains("250")) {
                if (max > 250) {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(400);
                } else {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(300);
                }
            } else if (wordsConfig[2].contains("150")) {
                if (max > 150) {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(300);
                } else {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(200);
                }
            } else if (wordsConfig[2].contains("70")) {
                if (max > 70) {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(150);
                } else {
                    graphSpeedOfFlowManualOneStage.getViewport().setMaxY(110);
                }
            }
            setGraphBackLeakYAxisManualOneStageMethod();
        }
    }

    /**
     * Advances the concentration window with the same left shift. It is called only from
     * setManualOneStageGraph, so this graph moves only when a unit mode matches.
     */
    public void flagManualOneStageMethod() {
        seriesLeakManualOneStage.resetData(valuesLeakManualOneStage);
        System.arraycopy(yArrLeakManualOneStage, 1, yArrLeakManualOneStage, 0, (yArrLeakManualOneStage.length - 1));
        yArrLeakManualOneStage[yArrLeakManualOneStage.length - 1] = gfmWorkData.concentrationLeakBack;
        for (int i = 0; i < xArrLeakManualOneStage.length; i++) {
            DataPoint dataPoint = new DataPoint(i, yArrLeakManualOneStage[i]);
            valuesLeakManualOneStage[i] = dataPoint;
        }
    }

    /**
     * Fits the concentration graph's Y range to the window using floor(min) to ceil(max). An
     * all-zero window falls back to 0..100. Because the window starts filled with zeros, min stays
     * 0 until 150 non-zero samples have arrived; for example values up to 3.4 give 0..4.
     */
    public void setGraphBackLeakYAxisManualOneStageMethod() {
        double maxLeak = -100.0;
        double minLeak = 10000.00;
        for (double i : yArrLeakManualOneStage) {
            if (maxLeak < i) maxLeak = i;
            if (minLeak > i) minLeak = i;
        }
        if (maxLeak == 0) {
            graphLeakManualOneStage.getViewport().setMinY(0.0);
            graphLeakManualOneStage.getViewport().setMaxY(100.0);
        } else {
            graphLeakManualOneStage.getViewport().setMinY(Math.floor(minLeak));
            graphLeakManualOneStage.getViewport().setMaxY(Math.ceil(maxLeak));
        }
    }

    public void playErrorMusic() {
        // Starts playback from a separate thread.
        new Thread(() -> mediaPlayer.start()).start();
    }

    public void onClickPhoto(View v) {
        dispatchTakePictureIntent();
    }

    /**
     * The camera writes the full-size image into the temp file through the FileProvider URI, whose
     * authority string must match the provider declared for this package. The result is handled in
     * onActivityResult under REQUEST_IMAGE_CAPTURE, and a failure to create the file only prints
     * the stack trace.
     */
    private void dispatchTakePictureIntent() {
        try {
            currentPhotoFile = createImageFile();
            photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", currentPhotoFile);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile inserts random digits between prefix and suffix, so names look like
        // JPEG_<millis>.jpg<digits>.jpg in the app's own Pictures folder.
        String imageFileName = "JPEG_" + System.currentTimeMillis() + ".jpg";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Builds <app files>/<serial>/data/GFM_data/<dd_MM_yyyy>/<object or unknown_object>/Pictures,
     * creating any missing folders, and returns a new temp JPEG in it.
     */
    private File getImageFile() throws IOException {
        String date = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(new Date());
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "jpg_" + timeStamp + "_";

        File storageDir = getExternalFilesDir(null);
        storageDir = new File(storageDir.getAbsolutePath() + "/" + deviceSerialNumber);
        storageDir = new File(storageDir.getAbsolutePath() + "/" + "data");
        storageDir = new File(storageDir.getAbsolutePath() + "/" + "GFM_data");
        storageDir = new File(storageDir.getAbsolutePath() + "/" + date);
        if(objectName.equals("")){
            storageDir = new File(storageDir.getAbsolutePath() + "/" + "unknown_object");
        } else {
            storageDir = new File(storageDir.getAbsolutePath() + "/" + objectName);
        }
        storageDir = new File(storageDir.getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public void onClickScan(View v) {
        scanCode();
    }

    /**
     * ZXing scan using CaptureAct, any barcode type and free orientation. The result comes back
     * through onActivityResult and parseActivityResult.
     */
    private void scanCode() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureAct.class);
        integrator.setOrientationLocked(false);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scanning Code");
        integrator.initiateScan();
    }

    private void saveBitmapAsJPEG(Uri uri, Bitmap bitmap) {
        // try-with-resources closes the stream on both paths. JPEG quality 100 keeps the copy
        // close to the camera file.
        try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a camera success the temp file is decoded and copied into the Pictures folder of
        // the chosen tree as jpg_<yyyyMMdd_HHmmss>_<millis>.jpg. photoPath2 is set only when that
        // folder exists.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bitmap photoBitmap = BitmapFactory.decodeFile(currentPhotoFile.getAbsolutePath());
            DocumentFile savedFolderDocumentFile = getSavedFolderDocumentFile();

            if (savedFolderDocumentFile != null) {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                photoPath2 = "jpg_" + timeStamp + "_" + System.currentTimeMillis() + ".jpg";
                DocumentFile pictureFile = savedFolderDocumentFile.createFile("image/jpg", photoPath2);
                saveBitmapAsJPEG(pictureFile.getUri(), photoBitmap);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode != RESULT_OK) {
            // A cancelled or failed camera run leaves no photo name for the run.
            photoPath2 = "";
        }
        // ZXing's parser returns null for request codes that are not its own, so camera results
        // fall through to the final else.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                tvBarcodeManualOneStage.setText(result.getContents());
                // The screen shows the raw content, while the stored barcode has '#' removed
                // because it becomes one field of the record.
                barcode = result.getContents().replace("#", "");
            } else {
                barcode = "";
                Toast.makeText(getApplicationContext(), getString(R.string.no_results), Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the dated Pictures folder under GFM
     * 3.0/files/<serial>/data/GFM_data/<dd_MM_yyyy>/<object>, made through
     * WorkWithFiles.createDirectories, or null when the chosen tree is missing.
     */
    private DocumentFile getSavedFolderDocumentFile() {
        SharedPreferences sharedPreferences;
        sharedPreferences = this.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        String folderUriString = sharedPreferences.getString("selected_folder_uri", null);
        DocumentFile savedFolderDocumentFile = DocumentFile.fromTreeUri(this, Uri.parse(folderUriString));

        String date = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(new Date());
        String objectFolderName = objectName.equals("") ? "unknown_object" : objectName;

        if (savedFolderDocumentFile != null && savedFolderDocumentFile.exists()) {
            WorkWithFiles workWithFiles = new WorkWithFiles();

            DocumentFile pictureDocumentFile = workWithFiles.createDirectories(savedFolderDocumentFile, "GFM 3.0",
                    "files", deviceSerialNumber,
                    "data", "GFM_data",
                    date, objectFolderName,
                    "Pictures");
            return pictureDocumentFile;
        }
        return null;
    }

    public void onClickStartManualOneStage(View view) {
        // A running run (timer non-null) blocks the start chain and shows a hint instead.
        if (timer == null) {
            buildAlertPhoto();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.first_stop_the_previously_running_process_str), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step of the start chain. OK opens the scanner and shows the comment dialog at once;
     * that dialog sits behind the scanner screen, so the user answers it after the barcode has
     * been handled. Cancel ends the chain without starting a run.
     */
    public void buildAlertScan() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.make_a_barcode_scan_str);

        builder.setPositiveButton("OK", (dialog, id) -> {
            scanCode();
            buildAlertComment();
        });

        builder.setNeutralButton("Without scan barcode", (dialog, id) -> {
            barcode = "";
            buildAlertComment();
        });

        builder.setNegativeButton("Cancel", (dialog, id) -> {
        });

        builder.show();
    }

    /**
     * First step of the start chain, photo. OK launches the camera and queues the scan dialog
     * behind it; "Without photo" clears photoPath2. Cancel ends the chain without starting a run.
     */
    public void buildAlertPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.take_a_photo_str);
        builder.setPositiveButton("OK", (dialog, id) -> {
            dispatchTakePictureIntent();
            buildAlertScan();
        });
        builder.setNeutralButton("Without photo", (dialog, id) -> {
            photoPath2 = "";
            buildAlertScan();
        });

        builder.setNegativeButton("Cancel", (dialog, id) -> {

        });
        builder.show();

    }

    /**
     * Last step: the comment is typed on one or more lines and then leads into startDimension.
     */
    public void buildAlertComment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.comment_str);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        builder.setView(input);

        builder.setPositiveButton("OK", (dialog, id) -> {
            String m_Text = input.getText().toString();
            // Newlines become "{" and '#' is removed, so the comment stays one line and one field
            // in the record.
            comment = m_Text.replace("\n", "{").replace("#", "");
            startDimension(comment);
        });

        builder.setNeutralButton("Without comment", (dialog, id) -> {
            // The skip path passes "" directly; the comment field is set from that argument in
            // startDimension.
            startDimension("");
        });

        builder.setNegativeButton("Cancel", (dialog, id) -> {

        });

        builder.show();
    }

    /**
     * Starts a run when none is active. It stores the comment, stops automatic purge if
     * configured, gives the service the run metadata, then starts the clock and the 200 ms task.
     */
    public void startDimension(String comment) {
        if (timer == null) {
            this.comment = comment;
            vibrator.vibrate(VibrationEffect.createOneShot(200, 5));

            // The range value is read here and passed to the timer task; getMaxFlow returns ""
            // when no range label matches.
            String maxFlow = getMaxFlow();
            if (flagAutomaticPurge) {
                PurgeAutomatic.stop(getApplicationContext(), gfmWorkData);
            }

            gfmWriteSdFullService.setActive("RUNNING");
            gfmWriteSdFullService.setComment(comment);
            gfmWriteSdFullService.setPhotoName(photoPath2);
            gfmWriteSdFullService.setBarcode(barcode);

            // The limit is 240 h = 864,000,000 ms, which still fits in an int. onTick formats
            // elapsed seconds as hh:mm:ss; for example 3725 gives 1 h, (3725-3600)/60 = 2 min and
            // 5 s, shown as "01:02:05".
            timer = new CountUpTimer(240 * 60 * 60 * 1000) {
                public void onTick(int second) {
                    NumberFormat f = new DecimalFormat("00");
                    long hour = Integer.parseInt(String.valueOf(second / 3600));
                    long minute = Integer.parseInt(String.valueOf((second - hour * 3600) / 60));
                    long sec = second % 60;
                    String timeStr = f.format(hour) + ":" + f.format(minute) + ":" + f.format(sec);
                    tvTimePassedManualOneStage.setText(timeStr);
                }
            };
            timer.start();
            tvTimePassedManualOneStage.setVisibility(View.VISIBLE);
            // Set after the timers start; every stop path checks it before sending frames.
            active = true;

            timerMOS = new Timer();
            myTimerTaskMOSTime = new MyTimerTaskMOSTime_GFM(getApplicationContext(), gfmWorkData, flagAutomaticPurge, maxFlow);
            // First tick at once, then every 200 ms on the Timer's own thread.
            timerMOS.schedule(myTimerTaskMOSTime, 0, 200);
        }
    }

    /**
     * Stop button. It runs the same sequence as stopProcess, disabling save, cancelling timers,
     * sending two frames if active, restarting purge and clearing service metadata, but adds
     * vibration and shows no dialog.
     */
    public void onClickStopManualOneStage(View view) {
        btnWriteSDManualOneStage.setEnabled(false);
        tvLeak1ManualOneStage.setBackgroundColor(getColor(R.color.white));
        tvLeakStandardManualOneStage.setBackgroundColor(getColor(R.color.white));

        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));

        if (myTimerTaskMOSTime != null) {
            myTimerTaskMOSTime.cancel();
        }
        if (timerMOS != null) {
            timerMOS.cancel();
        }
        if (active) {
            byte[] command = new byte[16];
            command[0] = (byte) 0xBB; //frame header //
            command[1] = (byte) 0x75; //type //
            command[2] = (byte) 0x01;
            command[3] = (byte) 0x36;
            command[4] = (byte) 0x01;
            command[5] = (byte) 0x00; //length //
            command[6] = (byte) 0x09; //data //
            command[7] = (byte) 0x00;
            command[8] = (byte) 0x00;
            command[9] = (byte) 0x00;
            command[14] = gfmWorkData.XOR(command); //check code //
            command[15] = (byte) 0xEE; // end identification //
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", command);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


            byte[] command2 = new byte[16];
            command2[0] = (byte) 0xBB; //frame header //
            command2[1] = (byte) 0x75; //type //
            command2[2] = (byte) 0x01;
            command2[3] = (byte) 0x36;
            command2[4] = (byte) 0x01;
            command2[5] = (byte) 0x00; //length //
            command2[6] = (byte) 0x04; //data //
            command2[7] = (byte) 0x00;
            command2[8] = (byte) 0x00;
            command2[9] = (byte) 0x00;
            command2[14] = gfmWorkData.XOR(command2); //check code //
            command2[15] = (byte) 0xEE; // end identification //
            Intent intent2 = new Intent("send-on-click-data-event");
            intent2.putExtra("command", command2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
            active = false;
        }

        if (flagAutomaticPurge) {
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }

        gfmWriteSdFullService.setActive("STOPPED");
        gfmWriteSdFullService.setComment("");
        gfmWriteSdFullService.setPhotoName("");
        gfmWriteSdFullService.setBarcode("");
        gfmWriteSdFullService.setValid("-");
        gfmWriteSdFullService.setState("-");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void onClickWriteSDManualOneStage(View view) {
        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
        String measurementType = "MOS";
        // In density mode the type gains "C" and the density; for example density 0.68 gives "MOSC
        // 0.68".
        if (gfmWorkData.flagDensityMode) {
            measurementType += "C " + String.valueOf(gfmWorkData.density);
        }
        String latitude = "", longitude = "";
        String[] arrGeo = buildGeo();
        latitude = arrGeo[0];
        longitude = arrGeo[1];
        writeSD(comment, measurementType, latitude, longitude);
    }

    /**
     * Returns latitude and longitude only when both fields are non-empty, otherwise two empty
     * strings, so the record never carries just one coordinate.
     */
    public String[] buildGeo() {
        String latitude = "", longitude = "";
        if (tvLatitudeManualOneStage.getText().length() > 0 && tvLongitudeManualOneStage.getText().length() > 0) {
            latitude = (String) tvLatitudeManualOneStage.getText();
            longitude = (String) tvLongitudeManualOneStage.getText();
        }
        return new String[]{latitude, longitude};
    }

    /**
     * Appends one record to GFM
     * 3.0/files/<serial>/data/GFM_data/<dd_MM_yyyy>/<object>/TextFiles/TextData.txt. The first
     * block creates the file with a header row when it is absent; the second block opens it in
     * "wa" append mode and writes the data row.
     */
    public void writeSD(String comment, String measurementType, String latitude, String longitude) {
        OutputStream outputStream = null;
        DocumentFile TextDataTXTFile = null;

        WorkWithFiles workWithFiles = new WorkWithFiles();
        DocumentFile TextDataTXTDocumentFile = null;

        DocumentFile savedFolderDocumentFile;

        // The folder date uses dd_MM_yyyy, the same as the Pictures folder, so pictures and text
        // of a day share a parent.
        String date = new SimpleDateFormat("dd_MM_yyyy").format(new Date());
        SharedPreferences sharedPreferences;
        sharedPreferences = this.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        String folderUriString = sharedPreferences.getString("selected_folder_uri", null);
        if (folderUriString == null) {
            // finish() does not return, so the method continues past this point.
            MOS_GFM.this.finish();
        }
        savedFolderDocumentFile = DocumentFile.fromTreeUri(this, Uri.parse(folderUriString));

        if (savedFolderDocumentFile != null && savedFolderDocumentFile.exists()) {
            String objectFolderName = objectName.equals("") ? "unknown_object" : objectName;

            TextDataTXTDocumentFile = workWithFiles.createDirectories(savedFolderDocumentFile, "GFM 3.0",
                    "files", deviceSerialNumber,
                    "data", "GFM_data",
                    date, objectFolderName,
                    "TextFiles");

            TextDataTXTFile = workWithFiles.findChildDocument(TextDataTXTDocumentFile, "TextData.txt");
            // The header is written only when the file is created here; an existing file gets data
            // rows only.
            if (TextDataTXTFile == null) {
                TextDataTXTFile = TextDataTXTDocumentFile.createFile("text/plain", "TextData.txt");

                long pointPosTmp = TextDataTXTFile.length();
                boolean flagFirstRec = false;
                try {
                    // A newly created document has length 0, which marks the first record.
                    if (pointPosTmp <= 0) {
                        flagFirstRec = true;
                    }
                    outputStream = getContentResolver().openOutputStream(TextDataTXTFile.getUri());

                    if (flagFirstRec) {
                        // Header of 37 '#'-separated columns; the data row below has the same
                        // count, 24 values plus 13 "---" placeholders.
                        outputStream.write((
                                "Date#" +
                                        "Time#" +
                                        "Date pattern#" +
                                        "Time pattern#" +
                                        "Latitude#" +
                                        "Longitude#" +
                                        "Asset location#" +
                                        "Operator name#" +
                                        "Battery#" +
                                        "Temperature Celsius#" +
                                        "Temperature Fahrenheit#" +
                                        "Pressure (mmHg)#" +
                                        "Pressure (Pa)#" +
                                        "Measurement type#" +
                                        "Active#" +
                                        "Photo name#" +
                                        "Barcode data#" +
                                        "Comment#" +
                                        "Leak rate units#" +
                                        "Flow rate#" +
                                        "Selected flow rate#" +
                                        "Concentration leak#" +
                                        "Leakage rate#" +
                                        "Standard leakage rate#" +
                                        "Average value back#" +
                                        "Average leakage value for the first minute#" +
                                        "Average leakage value for the second minute#" +
                                        "Average leakage value for the third minute#" +
                                        "Percentage#" +
                                        "Average flow rate#" +
                                        "Average leakage value for three minutes#" +
                                        "Min. leakage rate#" +
                                        "Max. leakage rate#" +
                                        "Avg. leakage rate#" +
                                        "Min. standard leakage rate#" +
                                        "Max. standard leakage rate#" +
                                        "Avg. standard leakage rate\n"
                        ).getBytes(StandardCharsets.UTF_8));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Without the folder there is no file to write, and the user is told so.
        if (TextDataTXTFile == null) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            outputStream = getContentResolver().openOutputStream(TextDataTXTFile.getUri(), "wa");
            // Date and time of the row are formatted with the patterns from the global config.
            String dateTMP = new SimpleDateFormat(datePattern).format(new Date());
            String timeTMP = new SimpleDateFormat(timePattern).format(new Date());
            // Saved flow comes from the cached Tmp values of the last valid sample, converted with
            // 0.035315 in cfm mode and written with two decimals and a dot.
            double speedOfFlowStr = 0;
            if(densityCorrection.equals("+")){
                if(wordsConfig[0].contains("lpm")){
                    speedOfFlowStr = speedOfFlowCurrentTmp;
                } else if(wordsConfig[0].contains("cfm")) {
                    speedOfFlowStr = speedOfFlowCurrentTmp * 0.035315;
                } else if(wordsConfig[0].contains("g/h")) {
                    speedOfFlowStr = speedOfFlowCurrentTmp;
                }
            } else {
                if(densityCorrection.equals("-")){
                    if(wordsConfig[0].contains("lpm")){
                        speedOfFlowStr = speedOfFlowCurrentWithoutCorrectionTmp;
                    } else if(wordsConfig[0].contains("cfm")) {
                        speedOfFlowStr = speedOfFlowCurrentWithoutCorrectionTmp * 0.035315;
                    } else if(wordsConfig[0].contains("g/h")) {
                        speedOfFlowStr = speedOfFlowCurrentWithoutCorrectionTmp;
                    }
                }
            }
            String barcodeStr = barcode;
            // The unit label and both leak values are read back from the screen, so the row
            // matches what was shown at save time.
            String leakRateUnits = tvLeak1UnitsManualOneStage.getText().toString();
            String speedOfFlow_ = String.format("%1$.2f", speedOfFlowStr).replace(",", ".");
            String leakage = tvLeak1ManualOneStage.getText().toString();
            String leakageStandard = tvLeakStandardManualOneStage.getText().toString();

            // Field order must match the header. The service's active and photoName values are
            // read at write time, and the selected flow range is the first space-separated token
            // of config index 2; for example a label "250 lpm" gives "250".
            outputStream.write((
                    dateTMP + "#" +
                            timeTMP + "#" +
                            datePattern + "#" +
                            timePattern + "#" +
                            latitude + "#" +
                            longitude + "#" +
                            objectName + "#" +
                            operatorName + "#" +
                            gfmWorkData.SOC_battery + "#" +
                            String.format("%1$.2f", gfmWorkData.temperatureCelsius).replace(",", ".") + "#" +
                            String.format("%1$.2f", gfmWorkData.temperatureFahrenheit).replace(",", ".") + "#" +
                            String.format("%1$.1f", gfmWorkData.pressureMmHg).replace(",", ".") + "#" +
                            gfmWorkData.pressurePa + "#" +
                            measurementType + "#" +
                            gfmWriteSdFullService.active + "#" +
                            gfmWriteSdFullService.photoName + "#" +
                            barcodeStr + "#" +
                            comment + "#" +
                            leakRateUnits + "#" +
                            speedOfFlow_.replace(",", ".") + "#" +
                            wordsConfig[2].split(" ")[0] + "#" +
                            String.format("%1$.3f", gfmWorkData.concentrationLeakBack) + "#" +
                            leakage + "#" +
                            leakageStandard + "#" +
                            "---#---#---#---#" +
                            "---#---#---#---#" +
                            "---#---#---#---#" +
                            "---\n").getBytes(StandardCharsets.UTF_8));
                    Toast.makeText(getApplicationContext(), getString(R.string.data_saved_str), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the flow range label in config index 2 to "350", "250", "150" or "70". It checks entry
     * 0 to 3 of the cfm, lpm and gph range arrays in turn, so the first entry contained in the
     * label wins, and it returns "" if none is found.
     */
    public String getMaxFlow() {
        String[] flow_lpm_range_values = getResources().getStringArray(R.array.config_flow_lpm_str);
        String[] flow_cfm_range_values = getResources().getStringArray(R.array.config_flow_cfm_str);
        String[] flow_gph_range_values = getResources().getStringArray(R.array.config_flow_gph_str);
        if (wordsConfig[2].contains(flow_cfm_range_values[0]) || wordsConfig[2].contains(flow_lpm_range_values[0]) || wordsConfig[2].contains(flow_gph_range_values[0])) {
            return "350";
        }
        if (wordsConfig[2].contains(flow_cfm_range_values[1]) || wordsConfig[2].contains(flow_lpm_range_values[1]) || wordsConfig[2].contains(flow_gph_range_values[1])) {
            return "250";
        }
        if (wordsConfig[2].contains(flow_cfm_range_values[2]) || wordsConfig[2].contains(flow_lpm_range_values[2]) || wordsConfig[2].contains(flow_gph_range_values[2])) {
            return "150";
        }
        if (wordsConfig[2].contains(flow_cfm_range_values[3]) || wordsConfig[2].contains(flow_lpm_range_values[3]) || wordsConfig[2].contains(flow_gph_range_values[3])) {
            return "70";
        }
        return "";
    }

    /**
     * Back also ends an active run, but sends three frames, with data bytes 0x09, 0x0B and 0x04,
     * and does not restart automatic purge. It then clears the service metadata and lets the
     * default Back handling close the screen.
     */
    @Override
    public void onBackPressed() {
        tvLeak1ManualOneStage.setBackgroundColor(getColor(R.color.white));
        tvLeakStandardManualOneStage.setBackgroundColor(getColor(R.color.white));

        if (myTimerTaskMOSTime != null) {
            myTimerTaskMOSTime.cancel();
        }
        if (timerMOS != null) {
            timerMOS.cancel();
        }
        if (active) {
            byte[] command = new byte[16];
            command[0] = (byte) 0xBB; //frame header //
            command[1] = (byte) 0x75; //type //
            command[2] = (byte) 0x01;
            command[3] = (byte) 0x36;
            command[4] = (byte) 0x01;
            command[5] = (byte) 0x00; //length //
            command[6] = (byte) 0x09; //data //
            command[7] = (byte) 0x00;
            command[8] = (byte) 0x00;
            command[9] = (byte) 0x00;
            command[14] = gfmWorkData.XOR(command); //check code //
            command[15] = (byte) 0xEE; // end identification //
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", command);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


            // This middle frame, data byte 0x0B, appears only in the Back path; the two stop paths
            // send just the 0x09 and 0x04 frames.
            byte[] command2 = new byte[16];
            command2[0] = (byte) 0xBB; //frame header //
            command2[1] = (byte) 0x75; //type //
            command2[2] = (byte) 0x01;
            command2[3] = (byte) 0x36;
            command2[4] = (byte) 0x01;
            command2[5] = (byte) 0x00; //length //
            command2[6] = (byte) 0x0B; //data //
            command2[7] = (byte) 0x00;
            command2[8] = (byte) 0x00;
            command2[9] = (byte) 0x00;
            command2[14] = gfmWorkData.XOR(command2); //check code //
            command2[15] = (byte) 0xEE; // end identification //
            Intent intent2 = new Intent("send-on-click-data-event");
            intent2.putExtra("command", command2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);


            byte[] command3 = new byte[16];
            command3[0] = (byte) 0xBB; //frame header //
            command3[1] = (byte) 0x75; //type //
            command3[2] = (byte) 0x01;
            command3[3] = (byte) 0x36;
            command3[4] = (byte) 0x01;
            command3[5] = (byte) 0x00; //length //
            command3[6] = (byte) 0x04; //data //
            command3[7] = (byte) 0x00;
            command3[8] = (byte) 0x00;
            command3[9] = (byte) 0x00;
            command3[14] = gfmWorkData.XOR(command3); //check code //
            command3[15] = (byte) 0xEE; // end identification //
            Intent intent3 = new Intent("send-on-click-data-event");
            intent3.putExtra("command", command3);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent3);
            active = false;
        }

        gfmWriteSdFullService.setActive("STOPPED");
        gfmWriteSdFullService.setComment("");
        gfmWriteSdFullService.setPhotoName("");
        gfmWriteSdFullService.setBarcode("");
        gfmWriteSdFullService.setValid("-");
        gfmWriteSdFullService.setState("-");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Called last so the service and timers are already reset when the default handling
        // finishes the activity and onDestroy runs.
        super.onBackPressed();
    }
}
