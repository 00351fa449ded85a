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

/**
 * Most state lives in fields because it is filled by receivers, dialog callbacks and the service
 * connection at different times. The timer field being null is what lets a new run start.
 * gfmWriteSdFullService is only usable once the binding completes, and every start and stop path
 * calls it without a null check.
 */
public class AOS_GFM extends AppCompatActivity {

    /**
     * Live-value views written by setData on every sample. The Leak1 pair shows the leak rate at
     * current conditions, and the Leak1Standard pair shows the same rate after the pressure and
     * temperature scaling.
     */
    TextView tvFlowAutomaticTwoStage, tvLeakAutomaticTwoStage, tvLeak1AutomaticTwoStage;
    TextView tvFlowUnitsAutomaticTwoStage, tvLeakUnitsAutomaticTwoStage, tvLeak1UnitsAutomaticTwoStage;
    TextView tvLeak1StandardAutomaticTwoStage, tvLeak1StandardUnitsAutomaticTwoStage;
    TextView tvBarcodeAutomaticTwoStage;
    TextView tvLatitudeAutomaticTwoStage, tvLongitudeAutomaticTwoStage;
    TextView tvBatteryAutomaticTwoStage, tvTimePassedAutomaticOneStage;
    /**
     * The flow graph and the leak-concentration graph each show the 150-sample windows held in the
     * arrays below.
     */
    GraphView graphSpeedOfFlowAutomaticTwoStage, graphLeakAutomaticTwoStage;
    Button writeSDAutomaticTwoStageBtn, startAutomaticTwoStageBtn;
    /**
     * Holds the latest decoded sample and the configured density settings. setValue is fed by
     * mMessageReceiverGFMData, and the object is also handed to the timer task and to
     * PurgeAutomatic.
     */
    GFM_workData gfmWorkData;
    LineGraphSeries<DataPoint> seriesSpeedOfFlowAutomaticTwoStage, seriesLeakAutomaticTwoStage;
    /**
     * Rolling window for the flow graph. x stays 0..149 for the life of the screen. y is shifted
     * left by one on each sample, and the newest value goes into the last slot, index 149. The
     * length must stay in step with the graph's maxX of 149 and with the hard-coded index 149.
     */
    double[] xArrFlowAutomaticTwoStage = new double[150];
    double[] yArrFlowAutomaticTwoStage = new double[150];

    /**
     * Rolling window for the leak-concentration graph, kept in the same way as the flow window by
     * flagAutomaticTwoStage.
     */
    double[] xArrLeakAutomaticTwoStage = new double[150];
    double[] yArrLeakAutomaticTwoStage = new double[150];

    /**
     * DataPoint arrays that are rebuilt from the y windows after each shift and passed to
     * resetData on the next update.
     */
    DataPoint[] valuesSpeedOfFlowAutomaticTwoStage;
    DataPoint[] valuesLeakAutomaticTwoStage;

    Vibrator vibrator;
    ConfigFile_1 configFile_1;
    GlobalConfigFileGFM globalConfigFileGFM;
    String[] wordsConfig;
    String[] globalConfigArr;
    AlertDialog dialog;
    int soundCounterFlow = 0, soundCounterLeak = 0, soundCounterBack = 0;
    private static final String TAG = "DEBUG_LIST_VIEW";
    /**
     * True from startDimension until a stop path or the "finish" command clears it. Only while it
     * is true do the stop paths send the two stop frames, so a second stop sends nothing. onResume
     * reports it to the service as RUNNING or STOPPED.
     */
    public boolean active = false;
    /**
     * Null until onServiceConnected runs. The aos-event receiver and every start and stop method
     * use it directly, so they rely on the binding having completed.
     */
    GFMWriteSdFullService gfmWriteSdFullService;
    ServiceConnection serviceConnectionWriteSd;
    MediaPlayer mediaPlayer;
    private Bitmap cameraBitmap;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private File currentPhotoFile;
    private Uri photoURI;
    /**
     * photoPath2 holds the display name of the photo stored for the current run, or "" when there
     * is none; startDimension hands it to the service and writeSD writes it. The concentration
     * strings are snapshots taken from gfmWorkData when a "save" command arrives.
     */
    String photoPath, photoPath2, recalculatedConcentrationCH4_0BDouble1Izm, recalculatedConcentrationCH4_2BDouble1Izm,
            concentrationO2_0BDouble1Izm, concentrationO2_2BDouble1Izm,
            concentrationCH4_0BDouble1Izm, concentrationCH4_2BDouble1Izm, speedOfFlow1IzmStr;
    private static final int IMAGE_REQUEST = 55;
    /**
     * barcode and comment are written into the service at start and into TextData.txt. Both have
     * '#' stripped before they are stored, because '#' separates the columns of that file.
     */
    String barcode = "", comment = "";
    /**
     * Read from global config index 4. When true, a run stops the automatic purge at its start and
     * starts it again on the stop paths.
     */
    boolean flagAutomaticPurge = false;
    String leakageRate1, datePattern, timePattern, objectName, operatorName;
    TextView tvTemperatureCelsiusAutomaticOneStage, tvTemperatureFahrenheitAutomaticOneStage;
    TextView tvPressureMmHgAutomaticOneStage, tvPressurePaAutomaticOneStage;
    /**
     * Results of the last "currentFinish" command, which writeSD formats into the file. Before any
     * run has finished, the numeric fields still hold the default 0, so writeSD writes 0.000 and
     * 0.00 for them.
     */
    double speedOfFlowAverage, leakMax, leakMin, leakAverage, speedOfFlowCurrent, speedOfFlowCurrentWithoutCorrection;
    /**
     * Raw arrays received with "currentFinish", kept only so that the statistics can be derived
     * from them.
     */
    double[] totalSpeedOfFlow, totalLeakDimensionArr;
    double[] totalLeakDimensionArrStandard;
    double leakMaxStandard, leakMinStandard, leakAverageStandard;
    String deviceSerialNumber = "";

    private final static int CREATE_FILE_REQUEST_CODE = 42;

    /**
     * timerAOS runs myTimerTaskAOS_gfm during a run, while timer drives the elapsed-time display.
     * A java.util.Timer cannot be rescheduled after cancel, so startDimension creates a new one
     * for each run.
     */
    MyTimerTaskAOS_GFM myTimerTaskAOS_gfm;
    CountUpTimer timer;
    Timer timerAOS;
    /**
     * Holds the labels, values and units of the run summary so that they can be hidden at start
     * and shown together on "currentFinish".
     */
    TextView[] tvArrAOS;
    TextView tvLeakMinLabelAutomaticTwoStage, tvLeakMaxLabelAutomaticTwoStage,
            tvLeakAverageLabelAutomaticTwoStage, tvLeakMinStandardLabelAutomaticTwoStage,
            tvLeakMaxStandardLabelAutomaticTwoStage, tvLeakAverageStandardLabelAutomaticTwoStage,
            tvFlowAverageLabelAutomaticTwoStage, tvLeakMinAutomaticTwoStage,
            tvLeakMaxAutomaticTwoStage,tvLeakAverageAutomaticTwoStage,
            tvLeakMinStandardAutomaticTwoStage, tvLeakMaxStandardAutomaticTwoStage,
            tvLeakAverageStandardAutomaticTwoStage, tvFlowAverageAutomaticTwoStage,
            tvLeakMinUnitsAutomaticTwoStage, tvLeakMaxUnitsAutomaticTwoStage, tvLeakAverageUnitsAutomaticTwoStage,
            tvLeakMinStandardUnitsAutomaticTwoStage, tvLeakMaxStandardUnitsAutomaticTwoStage,
            tvLeakAverageStandardUnitsAutomaticTwoStage, tvFlowAverageUnitsAutomaticTwoStage;

    /**
     * density is wordsConfig[4] parsed as a double and is used in setData's densityStandard mix.
     * densityCorrection is "+" or "-" depending on whether wordsConfig[5] contains "true" or
     * "false", and it selects which flow value the leak rate uses.
     */
    double density;
    String densityCorrection;
    /**
     * Reference pressure in pascals. setData uses it to form the pressure ratio k2.
     */
    int pressurePaStandard = 101325;
    /**
     * Densities from the latest sample that passed the flag check. They are kept in fields, so
     * they hold their last values when a later sample fails the check.
     */
    float densityCurrent = 0, densityStandard = 0,
        densityCurrentWithoutCorrection = 0, densityStandardWithoutCorrection = 0;
    /**
     * Closes this screen when a local "event-close-activity" broadcast carries "FINISH" in its
     * FINISH extra. Senders must include that extra, because equals is called on it directly.
     */
    final private BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("FINISH");
            if (message.equals("FINISH")) {
                AOS_GFM.this.finish();
            }
        }
    };
    /**
     * Each "send-data-event" broadcast carries a GFM_data parcel. Its value array is loaded into
     * gfmWorkData before setData runs, so that every view and graph update reads the new sample
     * rather than the previous one.
     */
    final private BroadcastReceiver mMessageReceiverGFMData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GFM_data gfmData = intent.getParcelableExtra("GFM_data");
            Log.d("GFM_data", Arrays.toString(gfmData.value));
            gfmWorkData.setValue(gfmData.value);
            setData();
        }
    };
    /**
     * Expects "latitude#longitude" in the geoData extra. For example, "1.5#2.5" gives latitude 1.5
     * and longitude 2.5, while a string without '#' clears both views. buildGeo later reads these
     * views when a line is written.
     */
    final private BroadcastReceiver mMessageReceiverGeoData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String geoDataPoints = intent.getStringExtra("geoData");
            String[] geoDataPointsArr = geoDataPoints.split("#");
            Log.d("LOCATION DATA", String.valueOf(geoDataPointsArr.length));
            if (geoDataPointsArr.length > 1) {
                tvLatitudeAutomaticTwoStage.setText(geoDataPointsArr[0]);
                tvLongitudeAutomaticTwoStage.setText(geoDataPointsArr[1]);
            } else {
                tvLatitudeAutomaticTwoStage.setText("");
                tvLongitudeAutomaticTwoStage.setText("");
            }
        }
    };
    /**
     * Handles commands on "timer-end-event". "save" copies the current leak and flow text and six
     * concentration strings from gfmWorkData into fields. "finish_init" shows the elapsed-time
     * view. "finish" re-enables both buttons, clears active and drops the count-up timer so that a
     * new run can start. The "finish" branch sends no stop frames.
     */
    final private BroadcastReceiver mMessageReceiverTimerEnd = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            if (command.equals("save")) {
                Log.d("SAVE COMMAND", "+++");
                leakageRate1 = tvLeak1AutomaticTwoStage.getText().toString();
                speedOfFlow1IzmStr = tvFlowAutomaticTwoStage.getText().toString();
                recalculatedConcentrationCH4_0BDouble1Izm = gfmWorkData.recalculatedConcentrationCH4_0BDouble1Izm;
                recalculatedConcentrationCH4_2BDouble1Izm = gfmWorkData.recalculatedConcentrationCH4_2BDouble1Izm;
                concentrationO2_0BDouble1Izm = gfmWorkData.concentrationO2_0BDouble1Izm;
                concentrationO2_2BDouble1Izm = gfmWorkData.concentrationO2_2BDouble1Izm;
                concentrationCH4_0BDouble1Izm = gfmWorkData.concentrationCH4_0BDouble1Izm;
                concentrationCH4_2BDouble1Izm = gfmWorkData.concentrationCH4_2BDouble1Izm;
            } else if (command.equals("finish_init")) {
                dialog.dismiss();
                tvTimePassedAutomaticOneStage.setVisibility(View.VISIBLE);
            } else if (command.equals("finish")) {
                writeSDAutomaticTwoStageBtn.setEnabled(true);
                startAutomaticTwoStageBtn.setEnabled(true);
                active = false;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }
    };
    /**
     * Handles "command-aos-event". "stopProcess" aborts the run through stopProcess, which ends
     * with an alert. "currentFinish" is the normal end: it derives the statistics, stops the run
     * quietly and shows the results.
     */
    private final BroadcastReceiver mMessageCommandAOS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            if (command.equals("stopProcess")) {
                Log.d("ALGORITHM_AOS", "stop process 2");
                stopProcess();
            } else if (command.equals("currentFinish")) {
                // Max, min and average come from the helpers below. An empty array gives
                // -Infinity, +Infinity and NaN, and those values are what the views and writeSD
                // would then show.
                totalLeakDimensionArr = intent.getDoubleArrayExtra("totalLeakDimensionArr");
                leakMax = getArrayMax(totalLeakDimensionArr);
                leakMin = getArrayMin(totalLeakDimensionArr);
                leakAverage = getArrayAverage(totalLeakDimensionArr);
                Log.d("ALGORITHM_AOS", "Max: " + leakMax);
                Log.d("ALGORITHM_AOS", "Min: " + leakMin);
                Log.d("ALGORITHM_AOS", "Average: " + leakAverage);

                // The same three statistics over the standard-condition leak series, which is a
                // separate extra from the same broadcast.
                totalLeakDimensionArrStandard = intent.getDoubleArrayExtra("totalLeakDimensionArrStandard");
                leakMaxStandard = getArrayMax(totalLeakDimensionArrStandard);
                leakMinStandard = getArrayMin(totalLeakDimensionArrStandard);
                leakAverageStandard = getArrayAverage(totalLeakDimensionArrStandard);
                Log.d("ALGORITHM_AOS", "Max Standard: " + leakMaxStandard);
                Log.d("ALGORITHM_AOS", "Min Standard: " + leakMinStandard);
                Log.d("ALGORITHM_AOS", "Average Standard: " + leakAverageStandard);

                // Only the average is kept for flow; it fills the "Average flow rate" column in
                // writeSD.
                totalSpeedOfFlow = intent.getDoubleArrayExtra("totalFlowRateDimensionArr");
                speedOfFlowAverage = getArrayAverage(totalSpeedOfFlow);
                Log.d("ALGORITHM_AOS", "Average speed of flow: " + speedOfFlowAverage);

                // The statistics are stored before currentStop runs. currentStop resets the
                // service fields and the timers but leaves these result fields alone.
                currentStop();
                // String.format uses the default locale, which may write a comma as the decimal
                // separator, so the comma is swapped for a dot. For example, 0.12345 becomes
                // "0,123" in such a locale and then "0.123". Leak values get three decimals and
                // the average flow two.
                tvLeakMinAutomaticTwoStage.setText(String.format("%1$.3f", leakMin).replace(",","."));
                tvLeakMaxAutomaticTwoStage.setText(String.format("%1$.3f", leakMax).replace(",","."));
                tvLeakAverageAutomaticTwoStage.setText(String.format("%1$.3f", leakAverage).replace(",","."));
                tvLeakMinStandardAutomaticTwoStage.setText(String.format("%1$.3f", leakMinStandard).replace(",","."));
                tvLeakMaxStandardAutomaticTwoStage.setText(String.format("%1$.3f", leakMaxStandard).replace(",","."));
                tvLeakAverageStandardAutomaticTwoStage.setText(String.format("%1$.3f", leakAverageStandard).replace(",","."));
                tvFlowAverageAutomaticTwoStage.setText(String.format("%1$.2f", speedOfFlowAverage).replace(",","."));
                // The result views were hidden in startDimension. They are shown again only here,
                // once all seven values are filled.
                for (TextView item: tvArrAOS) {
                    item.setVisibility(View.VISIBLE);
                }
                writeSDAutomaticTwoStageBtn.setEnabled(true);
                startAutomaticTwoStageBtn.setEnabled(true);
            }
        }
    };
    /**
     * Maps each stage string received on "aos-event" to a short state code and a valid flag on the
     * write service. The waiting and check stages get "-", and cycle 1 to cycle 5 get "+". A
     * string not listed leaves both service fields as they were.
     */
    final private BroadcastReceiver mMessageReceiverAosEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("state");
            if (message.equals("none")) {
                gfmWriteSdFullService.setValid("-");
                gfmWriteSdFullService.setState("-");
            } else if (message.equals("back channel delay 15s")) {
                gfmWriteSdFullService.setValid("-");
                gfmWriteSdFullService.setState("bcd 15s");
            } else if (message.equals("back channel check concentration for 15 seconds")) {
                gfmWriteSdFullService.setValid("-");
                gfmWriteSdFullService.setState("bccc 15s");
            } else if (message.equals("leak channel delay 20s")) {
                gfmWriteSdFullService.setValid("-");
                gfmWriteSdFullService.setState("lcd 20s");
            } else if (message.equals("leak channel check average concentration 30s")) {
                gfmWriteSdFullService.setValid("-");
                gfmWriteSdFullService.setState("lccac 30s");
            } else if (message.equals("delay after set new speed 20s")) {
                gfmWriteSdFullService.setValid("-");
                gfmWriteSdFullService.setState("dasns 20s");
            } else if (message.equals("cycle 1")) {
                gfmWriteSdFullService.setValid("+");
                gfmWriteSdFullService.setState("cycle 1");
            } else if (message.equals("cycle 2")) {
                gfmWriteSdFullService.setValid("+");
                gfmWriteSdFullService.setState("cycle 2");
            } else if (message.equals("cycle 3")) {
                gfmWriteSdFullService.setValid("+");
                gfmWriteSdFullService.setState("cycle 3");
            } else if (message.equals("cycle 4")) {
                gfmWriteSdFullService.setValid("+");
                gfmWriteSdFullService.setState("cycle 4");
            } else if (message.equals("cycle 5")) {
                gfmWriteSdFullService.setValid("+");
                gfmWriteSdFullService.setState("cycle 5");
            }
        }
    };

    /**
     * The setup order matters. Both configs must be read before any view code, because units,
     * density and gfmWorkData all come from wordsConfig. The receivers are registered after
     * gfmWorkData exists, since the data receiver calls it. The service is bound last and connects
     * asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aos_gfm);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intentWithSerialNumber = getIntent();
        // The serial number becomes one of the folder levels in the paths built by writeSD and
        // getSavedFolderDocumentFile.
        deviceSerialNumber = intentWithSerialNumber.getStringExtra("deviceSerialNumber");

        WorkWithFiles workWithFiles = new WorkWithFiles();
        // The tree URI of the folder the user picked is stored under "selected_folder_uri" in the
        // "app_data" preferences. The photo and text-file paths use the same key.
        SharedPreferences sharedPreferences = getSharedPreferences("app_data", MODE_PRIVATE);
        String savedFolderUriString = sharedPreferences.getString("selected_folder_uri", null);
        DocumentFile selectedFolder = DocumentFile.fromTreeUri(this, Uri.parse(savedFolderUriString));
        ContentResolver contentResolver = getContentResolver();

        // Looks up GFM 3.0/files/configs/configMainGFM/config.txt under the picked folder, one
        // path segment per argument.
        DocumentFile file = workWithFiles.findFile(selectedFolder, "GFM 3.0", "files", "configs", "configMainGFM", "config.txt");
        if (file != null && file.exists()) {
            configFile_1 = new ConfigFile_1(file, contentResolver);
            wordsConfig = configFile_1.readConfigFile();
            // Index 4 is the density as a double. Index 5 is tested with contains, so text around
            // "true" or "false" still matches; for example, " true" gives "+".
            density = Double.parseDouble(wordsConfig[4]);
            if (wordsConfig[5].contains("true")) {
                densityCorrection = "+";
            } else if (wordsConfig[5].contains("false")) {
                densityCorrection = "-";
            }
        } else {
            // Later lines read wordsConfig and globalConfigArr, so both config files are required.
            finish();
            return;
        }

        // The global config holds the date and time patterns, the object and operator names, and
        // the purge flag, read by index.
        DocumentFile file2 = workWithFiles.findFile(selectedFolder, "GFM 3.0", "files", "configs", "globalConfigGFM", "config.txt");
        if (file2 != null && file2.exists()) {
            globalConfigFileGFM = new GlobalConfigFileGFM(file2, contentResolver);
            globalConfigArr = globalConfigFileGFM.readConfigFile();
            datePattern = globalConfigArr[0];
            timePattern = globalConfigArr[1];
            objectName = globalConfigArr[2];
            operatorName = globalConfigArr[3];
            // Boolean.parseBoolean is true only for "true" in any case, so a trailing newline or
            // space would read as false without the trim. For example, "true\n" untrimmed gives
            // false, and trimmed gives true.
            flagAutomaticPurge = Boolean.parseBoolean(globalConfigArr[4].trim());
        } else {
            finish();
            return;
        }

        // Created once and released in onDestroy. playErrorMusic starts it.
        mediaPlayer = MediaPlayer.create(this, R.raw.sound2);

        tvBatteryAutomaticTwoStage = findViewById(R.id.textViewBatteryAutomaticTwoStage);
        tvFlowAutomaticTwoStage = findViewById(R.id.textViewFlowAutomaticTwoStage);
        tvLeakAutomaticTwoStage = findViewById(R.id.textViewLeakAutomaticTwoStage);
        tvLeak1AutomaticTwoStage = findViewById(R.id.textViewLeak1AutomaticTwoStage);

        tvBarcodeAutomaticTwoStage = findViewById(R.id.textViewBarcodeAutomaticTwoStage);
        tvLatitudeAutomaticTwoStage = findViewById(R.id.textViewLatitudeAutomaticTwoStage);
        tvLongitudeAutomaticTwoStage = findViewById(R.id.textViewLongitudeAutomaticTwoStage);
        tvFlowUnitsAutomaticTwoStage = findViewById(R.id.textViewFlowUnitsAutomaticTwoStage);
        tvLeakUnitsAutomaticTwoStage = findViewById(R.id.textViewLeakUnitsAutomaticTwoStage);
        tvLeak1UnitsAutomaticTwoStage = findViewById(R.id.textViewLeak1UnitsAutomaticTwoStage);

        tvLeak1StandardAutomaticTwoStage = findViewById(R.id.textViewLeak1StandardAutomaticTwoStage);
        tvLeak1StandardUnitsAutomaticTwoStage = findViewById(R.id.textViewLeak1StandardUnitsAutomaticTwoStage);
        tvTimePassedAutomaticOneStage = findViewById(R.id.textViewTimePassedAutomaticOneStage);
        tvTemperatureCelsiusAutomaticOneStage =
                findViewById(R.id.textViewTemperatureCelsiusAutomaticOneStage);
        tvTemperatureFahrenheitAutomaticOneStage =
                findViewById(R.id.textViewTemperatureFahrenheitAutomaticOneStage);
        tvPressureMmHgAutomaticOneStage = findViewById(R.id.textViewPressureMmHgAutomaticOneStage);
        tvPressurePaAutomaticOneStage = findViewById(R.id.textViewPressurePaAutomaticOneStage);

        tvLeakMinLabelAutomaticTwoStage = findViewById(R.id.textViewLeakMinLabelAutomaticTwoStage);
        tvLeakMaxLabelAutomaticTwoStage = findViewById(R.id.textViewLeakMaxLabelAutomaticTwoStage);
        tvLeakAverageLabelAutomaticTwoStage =
                findViewById(R.id.textViewLeakAverageLabelAutomaticTwoStage);
        tvLeakMinStandardLabelAutomaticTwoStage =
                findViewById(R.id.textViewLeakMinStandardLabelAutomaticTwoStage);
        tvLeakMaxStandardLabelAutomaticTwoStage =
                findViewById(R.id.textViewLeakMaxStandardLabelAutomaticTwoStage);
        tvLeakAverageStandardLabelAutomaticTwoStage =
                findViewById(R.id.textViewLeakAverageStandardLabelAutomaticTwoStage);
        tvFlowAverageLabelAutomaticTwoStage =
                findViewById(R.id.textViewFlowAverageLabelAutomaticTwoStage);
        tvLeakMinAutomaticTwoStage = findViewById(R.id.textViewLeakMinAutomaticTwoStage);
        tvLeakMaxAutomaticTwoStage = findViewById(R.id.textViewLeakMaxAutomaticTwoStage);
        tvLeakAverageAutomaticTwoStage = findViewById(R.id.textViewLeakAverageAutomaticTwoStage);
        tvLeakMinStandardAutomaticTwoStage =
                findViewById(R.id.textViewLeakMinStandardAutomaticTwoStage);
        tvLeakMaxStandardAutomaticTwoStage =
                findViewById(R.id.textViewLeakMaxStandardAutomaticTwoStage);
        tvLeakAverageStandardAutomaticTwoStage =
                findViewById(R.id.textViewLeakAverageStandardAutomaticTwoStage);
        tvFlowAverageAutomaticTwoStage = findViewById(R.id.textViewFlowAverageAutomaticTwoStage);
        tvLeakMinUnitsAutomaticTwoStage = findViewById(R.id.textViewLeakMinUnitsAutomaticTwoStage);
        tvLeakMaxUnitsAutomaticTwoStage = findViewById(R.id.textViewLeakMaxUnitsAutomaticTwoStage);
        tvLeakAverageUnitsAutomaticTwoStage =
                findViewById(R.id.textViewLeakAverageUnitsAutomaticTwoStage);
        tvLeakMinStandardUnitsAutomaticTwoStage =
                findViewById(R.id.textViewLeakMinStandardUnitsAutomaticTwoStage);
        tvLeakMaxStandardUnitsAutomaticTwoStage =
                findViewById(R.id.textViewLeakMaxStandardUnitsAutomaticTwoStage);
        tvLeakAverageStandardUnitsAutomaticTwoStage =
                findViewById(R.id.textViewLeakAverageStandardUnitsAutomaticTwoStage);
        tvFlowAverageUnitsAutomaticTwoStage = findViewById(R.id.textViewFlowAverageUnitsAutomaticTwoStage);
        // Order within the array does not matter; it is only iterated to set visibility on all of
        // these views at once.
        tvArrAOS = new TextView[]{
                tvLeakMinLabelAutomaticTwoStage, tvLeakMaxLabelAutomaticTwoStage,
                tvLeakAverageLabelAutomaticTwoStage, tvLeakMinStandardLabelAutomaticTwoStage,
                tvLeakMaxStandardLabelAutomaticTwoStage, tvLeakAverageStandardLabelAutomaticTwoStage,
                tvFlowAverageLabelAutomaticTwoStage,
                tvLeakMinAutomaticTwoStage, tvLeakMaxAutomaticTwoStage, tvLeakAverageAutomaticTwoStage,
                tvLeakMinStandardAutomaticTwoStage, tvLeakMaxStandardAutomaticTwoStage,
                tvLeakAverageStandardAutomaticTwoStage, tvFlowAverageAutomaticTwoStage,
                tvLeakMinUnitsAutomaticTwoStage, tvLeakMaxUnitsAutomaticTwoStage,
                tvLeakAverageUnitsAutomaticTwoStage, tvLeakMinStandardUnitsAutomaticTwoStage,
                tvLeakMaxStandardUnitsAutomaticTwoStage, tvLeakAverageStandardUnitsAutomaticTwoStage,
                tvFlowAverageUnitsAutomaticTwoStage};

        writeSDAutomaticTwoStageBtn = findViewById(R.id.buttonWriteSDAutomaticTwoStage);
        startAutomaticTwoStageBtn = findViewById(R.id.buttonStartAutomaticTwoStage);

        // Units come from wordsConfig[0] compared with string resources. When no resource matches,
        // the unit views keep their layout text.
        if (wordsConfig[0].equals(getString(R.string.cfm_str))) {
            tvLeak1UnitsAutomaticTwoStage.setText(getString(R.string.cfm_short_str));
            tvLeak1StandardUnitsAutomaticTwoStage.setText(getString(R.string.cfm_standard_short_str));

            tvLeakMinUnitsAutomaticTwoStage.setText(getString(R.string.cfm_short_str));
            tvLeakMaxUnitsAutomaticTwoStage.setText(getString(R.string.cfm_short_str));
            tvLeakAverageUnitsAutomaticTwoStage.setText(getString(R.string.cfm_short_str));
            tvLeakMinStandardUnitsAutomaticTwoStage.setText(getString(R.string.cfm_standard_short_str));
            tvLeakMaxStandardUnitsAutomaticTwoStage.setText(getString(R.string.cfm_standard_short_str));
            tvLeakAverageStandardUnitsAutomaticTwoStage.setText(getString(R.string.cfm_standard_short_str));
            tvFlowAverageUnitsAutomaticTwoStage.setText(getString(R.string.cfm_short_str));
        } else if (wordsConfig[0].equals(getString(R.string.lpm_str))) {
            tvLeak1UnitsAutomaticTwoStage.setText(getString(R.string.lpm_short_str));
            tvLeak1StandardUnitsAutomaticTwoStage.setText(getString(R.string.lpm_standard_short_str));

            tvLeakMinUnitsAutomaticTwoStage.setText(getString(R.string.lpm_short_str));
            tvLeakMaxUnitsAutomaticTwoStage.setText(getString(R.string.lpm_short_str));
            tvLeakAverageUnitsAutomaticTwoStage.setText(getString(R.string.lpm_short_str));
            tvLeakMinStandardUnitsAutomaticTwoStage.setText(getString(R.string.lpm_standard_short_str));
            tvLeakMaxStandardUnitsAutomaticTwoStage.setText(getString(R.string.lpm_standard_short_str));
            tvLeakAverageStandardUnitsAutomaticTwoStage.setText(getString(R.string.lpm_standard_short_str));
            tvFlowAverageUnitsAutomaticTwoStage.setText(getString(R.string.lpm_short_str));
        } else if (wordsConfig[0].equals(getString(R.string.gph_str))) {
            tvLeak1UnitsAutomaticTwoStage.setText(getString(R.string.gph_short_str));
            tvLeak1StandardUnitsAutomaticTwoStage.setText(getString(R.string.gph_standard_short_str));

            tvLeakMinUnitsAutomaticTwoStage.setText(getString(R.string.gph_short_str));
            tvLeakMaxUnitsAutomaticTwoStage.setText(getString(R.string.gph_short_str));
            tvLeakAverageUnitsAutomaticTwoStage.setText(getString(R.string.gph_short_str));
            tvLeakMinStandardUnitsAutomaticTwoStage.setText(getString(R.string.gph_standard_short_str));
            tvLeakMaxStandardUnitsAutomaticTwoStage.setText(getString(R.string.gph_standard_short_str));
            tvLeakAverageStandardUnitsAutomaticTwoStage.setText(getString(R.string.gph_standard_short_str));
            tvFlowAverageUnitsAutomaticTwoStage.setText(getString(R.string.lpm_short_str));
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        graphSpeedOfFlowAutomaticTwoStage = findViewById(R.id.graphSpeedOfFlowAutomaticTwoStage);
        graphLeakAutomaticTwoStage = findViewById(R.id.graphLeakAutomaticTwoStage);

        // The x coordinates never change, so they are filled once. Only the y arrays shift as
        // samples arrive.
        for (int i = 0; i < xArrFlowAutomaticTwoStage.length; i++) {
            xArrFlowAutomaticTwoStage[i] = i;
            xArrLeakAutomaticTwoStage[i] = i;
        }

        Arrays.fill(yArrFlowAutomaticTwoStage, 0);
        Arrays.fill(yArrLeakAutomaticTwoStage, 0);

        valuesSpeedOfFlowAutomaticTwoStage = new DataPoint[xArrFlowAutomaticTwoStage.length];
        valuesLeakAutomaticTwoStage = new DataPoint[xArrLeakAutomaticTwoStage.length];

        // Both series start as a flat zero line. The same DataPoint objects are placed in both
        // arrays, and each later update replaces the elements one by one.
        for (int i = 0; i < xArrFlowAutomaticTwoStage.length; i++) {
            DataPoint v1 = new DataPoint(i, yArrFlowAutomaticTwoStage[i]);
            valuesSpeedOfFlowAutomaticTwoStage[i] = v1;
            valuesLeakAutomaticTwoStage[i] = v1;
        }
        seriesSpeedOfFlowAutomaticTwoStage =
                new LineGraphSeries<>(valuesSpeedOfFlowAutomaticTwoStage);
        graphSpeedOfFlowAutomaticTwoStage.addSeries(seriesSpeedOfFlowAutomaticTwoStage);
        // Manual bounds stop GraphView from autoscaling. The flow y-axis starts at 0..250 and is
        // rescaled on each sample by setAutomaticOneStageGraph, while x stays 0..149 to match the
        // window.
        graphSpeedOfFlowAutomaticTwoStage.getViewport().setYAxisBoundsManual(true);
        graphSpeedOfFlowAutomaticTwoStage.getViewport().setMinY(0);
        graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(250);
        graphSpeedOfFlowAutomaticTwoStage.getViewport().setXAxisBoundsManual(true);
        graphSpeedOfFlowAutomaticTwoStage.getViewport().setMinX(0);
        graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxX(149);
        graphSpeedOfFlowAutomaticTwoStage.getGridLabelRenderer().setHorizontalLabelsVisible(false);

        // The leak graph starts at 0..100 and is rescaled by
        // setGraphBackLeakYAxisAutomaticTwoStageMethod. Labels are hidden on both of its axes.
        seriesLeakAutomaticTwoStage = new LineGraphSeries<>(valuesLeakAutomaticTwoStage);
        graphLeakAutomaticTwoStage.addSeries(seriesLeakAutomaticTwoStage);
        graphLeakAutomaticTwoStage.getViewport().setYAxisBoundsManual(true);
        graphLeakAutomaticTwoStage.getViewport().setMinY(0);
        graphLeakAutomaticTwoStage.getViewport().setMaxY(100);
        graphLeakAutomaticTwoStage.getViewport().setXAxisBoundsManual(true);
        graphLeakAutomaticTwoStage.getViewport().setMinX(0);
        graphLeakAutomaticTwoStage.getViewport().setMaxX(149);
        graphLeakAutomaticTwoStage.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graphLeakAutomaticTwoStage.getGridLabelRenderer().setVerticalLabelsVisible(false);

        // The constructor receives wordsConfig[3] as an int, the density from index 4, and the
        // trimmed index 5 as a boolean. The same density is also kept in the density field for
        // setData.
        gfmWorkData = new GFM_workData(Integer.parseInt(wordsConfig[3]), Double.parseDouble(wordsConfig[4]),
                Boolean.parseBoolean(wordsConfig[5].trim()), getApplicationContext());

        // Each registration is matched by an unregister in onDestroy. The action strings must
        // equal the ones the senders use.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity,
                new IntentFilter("event-close-activity"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGFMData,
                new IntentFilter("send-data-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGeoData,
                new IntentFilter("geo-data-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverTimerEnd,
                new IntentFilter("timer-end-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageCommandAOS,
                new IntentFilter("command-aos-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverAosEvent,
                new IntentFilter("aos-event"));

        // On connection the service is stored and told that this is an "AOS" measurement,
        // currently "STOPPED". Until this callback runs, gfmWriteSdFullService stays null.
        serviceConnectionWriteSd = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                Log.d(TAG, "MainActivity onServiceWriteSdConnected");
                GFMWriteSdFullService.MyBinder3 binder = (GFMWriteSdFullService.MyBinder3) iBinder;
                gfmWriteSdFullService = binder.getService();
                gfmWriteSdFullService.setTypeMesuaring("AOS");
                gfmWriteSdFullService.setActive("STOPPED");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "MainActivity onServiceWriteSdDisconnected");
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running. The binding lasts
        // until onDestroy unbinds it.
        Intent intent = new Intent(this, GFMWriteSdFullService.class);
        bindService(intent, serviceConnectionWriteSd, BIND_AUTO_CREATE);
    }

    /**
     * Re-applies the measurement type and run state to the service on every resume. The null check
     * covers a resume that comes before the service has connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (gfmWriteSdFullService != null) {
            gfmWriteSdFullService.setTypeMesuaring("AOS");
            gfmWriteSdFullService.setActive(active ? "RUNNING" : "STOPPED");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds and unregisters every receiver registered in onCreate. Broadcasts arriving after
        // this are not delivered here. The timers and the player are released too.
        if (serviceConnectionWriteSd != null) unbindService(serviceConnectionWriteSd);
        if (timerAOS != null) timerAOS.cancel();
        if (timer != null) timer.cancel();
        if (mediaPlayer != null) mediaPlayer.release();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGFMData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGeoData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverTimerEnd);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageCommandAOS);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverAosEvent);
    }

    /**
     * Starts from negative infinity so that any real value replaces it. For example, {1, 3, 2}
     * gives 3, and an empty array returns negative infinity.
     */
    public double getArrayMax(double[] arr) {
        double max = Double.NEGATIVE_INFINITY;
        for (double v : arr) {
            max = Math.max(max, v);
        }
        return max;
    }

    /**
     * Mirror of getArrayMax starting from positive infinity. For example, {1, 3, 2} gives 1, and
     * an empty array returns positive infinity.
     */
    public double getArrayMin(double[] arr) {
        double min = Double.POSITIVE_INFINITY;
        for (double v : arr) {
            min = Math.min(min,v);
        }
        return min;
    }

    /**
     * Plain arithmetic mean. For example, {1, 2, 3} gives 6 / 3 = 2.0. An empty array gives 0 / 0,
     * which is NaN.
     */
    public double getArrayAverage(double[] arr) {
        double sum = 0;
        for (double v : arr) {
            sum += v;
        }
        return sum / arr.length;
    }
    /**
     * Ends a run that finished normally. It cancels the task and its Timer, sends the two stop
     * frames if the run is still active, clears the service's run fields and drops the count-up
     * timer. Unlike stopProcess, it starts no purge, shows no dialog and leaves the buttons to its
     * caller.
     */
    public void currentStop() {
        if (myTimerTaskAOS_gfm != null) {
            myTimerTaskAOS_gfm.cancel();
        }
        if (timerAOS != null) {
            timerAOS.cancel();
        }
        if (active) {
            // Two 16-byte frames are sent in turn. They differ only in byte 6, which is 9 in the
            // first and 4 in the second. Bytes 10 to 13 keep their default 0.
            byte[] commandStop = new byte[16];
            commandStop[0] = (byte) 0xBB;
            commandStop[1] = (byte) 0x75;
            commandStop[2] = (byte) 1;
            commandStop[3] = (byte) 54;
            commandStop[4] = (byte) 1;
            commandStop[5] = (byte) 0;
            commandStop[6] = (byte) 9;
            commandStop[7] = (byte) 0;
            commandStop[8] = (byte) 0;
            commandStop[9] = (byte) 0;
            // Byte 14 is filled from gfmWorkData.XOR after bytes 0 to 9 are set and before byte 15
            // is set, so byte 15 is still 0 when the value is computed. The same order is kept for
            // every frame built in this screen.
            commandStop[14] = gfmWorkData.XOR(commandStop);
            commandStop[15] = (byte) 0xEE;

            // The frame travels as the "command" byte-array extra of a local
            // "send-on-click-data-event" broadcast.
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", commandStop);
            LocalBroadcastManager.getInstance(AOS_GFM.this).sendBroadcast(intent);

            byte[] command2 = new byte[16];
            command2[0] = (byte) 0xBB;
            command2[1] = (byte) 0x75;
            command2[2] = (byte) 1;
            command2[3] = (byte) 54;
            command2[4] = (byte) 1;
            command2[5] = (byte) 0;
            command2[6] = (byte) 4;
            command2[7] = (byte) 0;
            command2[8] = (byte) 0;
            command2[9] = (byte) 0;
            command2[14] = gfmWorkData.XOR(command2);
            command2[15] = (byte) 0xEE;

            Intent intent2 = new Intent("send-on-click-data-event");
            intent2.putExtra("command", command2);
            LocalBroadcastManager.getInstance(AOS_GFM.this).sendBroadcast(intent2);

            // Clearing active here means a second stop call skips the frames.
            active = false;
        }
        // Clears the run data held on the service. The valid flag and state go back to "-", the
        // same values the aos-event receiver uses for idle stages.
        gfmWriteSdFullService.setActive("STOPPED");
        gfmWriteSdFullService.setComment("");
        gfmWriteSdFullService.setPhotoName("");
        gfmWriteSdFullService.setBarcode("");
        gfmWriteSdFullService.setValid("-");
        gfmWriteSdFullService.setState("-");

        // Setting timer to null is what lets onClickStartAutomaticTwoStage and startDimension
        // accept a new run.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Abort path used by the "stopProcess" command. It follows currentStop, but also restarts the
     * automatic purge when enabled, re-enables only the start button, and tells the user with an
     * alert.
     */
    public void stopProcess() {
        if (myTimerTaskAOS_gfm != null) {
            myTimerTaskAOS_gfm.cancel();
        }
        if (timerAOS != null) {
            timerAOS.cancel();
        }
        if (active) {
            byte[] commandStop = new byte[16];
            commandStop[0] = (byte) 0xBB;
            commandStop[1] = (byte) 0x75;
            commandStop[2] = (byte) 1;
            commandStop[3] = (byte) 54;
            commandStop[4] = (byte) 1;
            commandStop[5] = (byte) 0;
            commandStop[6] = (byte) 9;
            commandStop[7] = (byte) 0;
            commandStop[8] = (byte) 0;
            commandStop[9] = (byte) 0;
            commandStop[14] = gfmWorkData.XOR(commandStop);
            commandStop[15] = (byte) 0xEE;

            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", commandStop);
            LocalBroadcastManager.getInstance(AOS_GFM.this).sendBroadcast(intent);

            byte[] command2 = new byte[16];
            command2[0] = (byte) 0xBB;
            command2[1] = (byte) 0x75;
            command2[2] = (byte) 1;
            command2[3] = (byte) 54;
            command2[4] = (byte) 1;
            command2[5] = (byte) 0;
            command2[6] = (byte) 4;
            command2[7] = (byte) 0;
            command2[8] = (byte) 0;
            command2[9] = (byte) 0;
            command2[14] = gfmWorkData.XOR(command2);
            command2[15] = (byte) 0xEE;

            Intent intent2 = new Intent("send-on-click-data-event");
            intent2.putExtra("command", command2);
            LocalBroadcastManager.getInstance(AOS_GFM.this).sendBroadcast(intent2);

            active = false;
        }
        // PurgeAutomatic.start pairs with the PurgeAutomatic.stop in startDimension, so the purge
        // is stopped while a run is active and started again when it is aborted.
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
        startAutomaticTwoStageBtn.setEnabled(true);
        // The alert is shown after all cleanup, so the run is already stopped by the time the user
        // sees it.
        buildAlertStopProcess();
    }
    public void buildAlertStopProcess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Stopped process");
        String message1 = getString(R.string.stop_process_message_str);
        builder.setMessage(message1);
        builder.setPositiveButton("OK", (dialog, which) -> {});
        builder.show();
    }
    /**
     * Renders one sample. It fills battery, temperature and pressure, then derives
     * density-corrected flow when both bitsFlags[0] and bitsFlags[1] are 1, updates the graphs,
     * and finally computes the leak rate in the configured units at current and standard
     * conditions.
     */
    public void setData() {
        tvBatteryAutomaticTwoStage.setText(String.valueOf(gfmWorkData.SOC_battery));
        tvTemperatureCelsiusAutomaticOneStage.setText(String.format("%1$.2f",gfmWorkData.temperatureCelsius));
        tvTemperatureFahrenheitAutomaticOneStage.setText(String.format("%1$.2f",gfmWorkData.temperatureFahrenheit));
        tvPressureMmHgAutomaticOneStage.setText(String.format("%1$.1f",gfmWorkData.pressureMmHg));
        tvPressurePaAutomaticOneStage.setText(String.valueOf(gfmWorkData.pressurePa));

        // Both flags must be 1 for the flow to be recalculated. Otherwise the flow view shows OFF,
        // and the leak-rate block below uses the flow values stored from the last sample that
        // passed this check.
        if (gfmWorkData.bitsFlags[0] == 1 && gfmWorkData.bitsFlags[1] == 1) {
            // The gas-mix density weights 1.204 by the share that is not leak gas and the
            // configured density by the leak share c in percent. For example, c = 10 and density
            // 0.68 give 0.9 × 1.204 + 0.1 × 0.68 = 1.0836 + 0.068 = 1.1516.
            densityStandard = (float)((100 - GFM_workData.concentrationLeakBack) / 100 * 1.204 +
                    GFM_workData.concentrationLeakBack / 100 * density);
            // The same mix with 0.68 in place of the configured density. It is used when
            // densityCorrection is "-".
            densityStandardWithoutCorrection =
                    (float)((100 - GFM_workData.concentrationLeakBack) / 100 * 1.204 +
                            GFM_workData.concentrationLeakBack / 100 * 0.68);
            // k1 is the temperature in kelvin. k2 is measured pressure over 101325 Pa. k3 is
            // 293.15 over k1. At 20 °C and 101325 Pa both ratios are 1, and at 30 °C k3 = 293.15 /
            // 303.15 ≈ 0.967.
            float k1 = (float)(gfmWorkData.temperatureCelsius + 273.15);
            double k2 = gfmWorkData.pressurePa / (double)pressurePaStandard;
            double k3 = 293.15f / (double)k1;
            // Scales the density by pressure and temperature. For example, 1.1516 × 1 × 1 stays
            // 1.1516 at 20 °C and 101325 Pa.
            densityCurrent = (float)(densityStandard * k2 * k3);
            densityCurrentWithoutCorrection =
                    (float)(densityStandardWithoutCorrection * k2 * k3);
            // The raw flow is scaled by the square root of 1.204 over the current mix density. For
            // example, with density 1.1516, 1.204 / 1.1516 ≈ 1.0455, whose square root is ≈
            // 1.0225, so a raw 100 becomes ≈ 102.25.
            speedOfFlowCurrent = gfmWorkData.speedOfFlow * Math.sqrt(1.204 / densityCurrent);
            speedOfFlowCurrentWithoutCorrection =
                    gfmWorkData.speedOfFlow * Math.sqrt(1.204 / densityCurrentWithoutCorrection);
            // The graph update also writes the flow text before the unit label is set.
            setAutomaticOneStageGraph();
            if (wordsConfig[0].equals(getString(R.string.cfm_str))) {
                tvFlowUnitsAutomaticTwoStage.setText(getString(R.string.cfm_short_str));
            } else if (wordsConfig[0].equals(getString(R.string.lpm_str))) {
                tvFlowUnitsAutomaticTwoStage.setText(getString(R.string.lpm_short_str));
            } else if (wordsConfig[0].equals(getString(R.string.gph_str))) {
                tvFlowUnitsAutomaticTwoStage.setText(getString(R.string.lpm_short_str));
            }
            // Shows the leak concentration from the static GFM_workData.concentrationLeakBack with
            // three decimals.
            tvLeakAutomaticTwoStage.setText(String.format("%1$.3f", GFM_workData.concentrationLeakBack));
        } else {
            // The graphs keep scrolling even when the flags fail, and the flow text set by that
            // call is then replaced with OFF.
            setAutomaticOneStageGraph();
            tvFlowAutomaticTwoStage.setText(getString(R.string.OFF_str));
            tvFlowUnitsAutomaticTwoStage.setText("");
        }
        // Recomputed here because the k values above exist only inside the if block. The standard
        // leak rate below needs them on both branches.
        float k1 = (float)(gfmWorkData.temperatureCelsius + 273.15);
        double k2 = gfmWorkData.pressurePa / (double)pressurePaStandard;
        double k3 = 293.15f / (double)k1;

        // The leak rate is concentration percent times flow. "+" uses the flow corrected with the
        // configured density, and "-" uses the flow corrected with the fixed 0.68. The standard
        // rate multiplies the result by k2 and k3.
        if (densityCorrection.equals("+")) {
            if (wordsConfig[0].contains("lpm")) {
                // For example, c = 10 and flow 102.25 give 10 × 102.25 / 100 = 10.225, shown as
                // "10.225". At 20 °C and 101325 Pa the standard value is the same.
                double leakRate1 = (GFM_workData.concentrationLeakBack * speedOfFlowCurrent / 100);
                String leakRate1Str = String.format("%.3f", leakRate1);
                tvLeak1AutomaticTwoStage.setText(leakRate1Str);
                double leakRate1Standard = leakRate1 * k2 * k3;
                String leakRate1StandardStr = String.format("%.3f", leakRate1Standard);
                tvLeak1StandardAutomaticTwoStage.setText(leakRate1StandardStr);
            } else if (wordsConfig[0].contains("cfm")) {
                // The same rate multiplied by 0.035315, the factor from litres to cubic feet. For
                // example, 10.225 × 0.035315 ≈ 0.361.
                double leakRate1 = (GFM_workData.concentrationLeakBack * speedOfFlowCurrent * 0.035315 / 100);
                String leakRate1Str = String.format("%.3f", leakRate1);
                tvLeak1AutomaticTwoStage.setText(leakRate1Str);
                double leakRate1Standard = leakRate1 * k2 * k3;
                String leakRate1StandardStr = String.format("%.3f", leakRate1Standard);
                tvLeak1StandardAutomaticTwoStage.setText(leakRate1StandardStr);
            } else if (wordsConfig[0].contains("g/h")) {
                // The g/h rate multiplies the per-minute rate by 60 and then by 0.68. For example,
                // 10.225 × 60 × 0.68 = 417.18.
                double leakRate1 = (GFM_workData.concentrationLeakBack * speedOfFlowCurrent / 100 * 60 * 0.68);
                // Rounds to one decimal first and then prints three. For example, 417.18 becomes
                // "417.2" and then "417.200". The comma swap keeps parseDouble working in locales
                // that write a decimal comma.
                String leakRate1Str = String.format("%.3f", Double.parseDouble(String.format("%.1f", leakRate1).replace(",",".")));
                tvLeak1AutomaticTwoStage.setText(leakRate1Str);
                double leakRate1Standard = leakRate1 * k2 * k3;
                String leakRate1StandardStr = String.format("%.3f", Double.parseDouble(String.format("%.1f", leakRate1Standard).replace(",",".")));
                tvLeak1StandardAutomaticTwoStage.setText(leakRate1StandardStr);
            }
        } else if (densityCorrection.equals("-")) {
            // Same three unit cases as the "+" branch, but fed with the flow corrected with 0.68.
            if (wordsConfig[0].contains("lpm")) {
                double leakRate1 = (GFM_workData.concentrationLeakBack * speedOfFlowCurrentWithoutCorrection / 100);
                String leakRate1Str = String.format("%.3f", leakRate1);
                tvLeak1AutomaticTwoStage.setText(leakRate1Str);
                double leakRate1Standard = leakRate1 * k2 * k3;
                String leakRate1StandardStr = String.format("%.3f", leakRate1Standard);
                tvLeak1StandardAutomaticTwoStage.setText(leakRate1StandardStr);
            } else if (wordsConfig[0].contains("cfm")) {
                double leakRate1 = (GFM_workData.concentrationLeakBack * speedOfFlowCurrentWithoutCorrection * 0.035315 / 100);
                String leakRate1Str = String.format("%.3f", leakRate1);
                tvLeak1AutomaticTwoStage.setText(leakRate1Str);
                double leakRate1Standard = leakRate1 * k2 * k3;
                String leakRate1StandardStr = String.format("%.3f", leakRate1Standard);
                tvLeak1StandardAutomaticTwoStage.setText(leakRate1StandardStr);
            } else if (wordsConfig[0].contains("g/h")) {
                double leakRate1 = (GFM_workData.concentrationLeakBack * speedOfFlowCurrentWithoutCorrection / 100 * 60 * 0.68);
                String leakRate1Str = String.format("%.3f", Double.parseDouble(String.format("%.1f", leakRate1).replace(",",".")));
                tvLeak1AutomaticTwoStage.setText(leakRate1Str);
                double leakRate1Standard = leakRate1 * k2 * k3;
                String leakRate1StandardStr = String.format("%.3f", Double.parseDouble(String.format("%.1f", leakRate1Standard).replace(",",".")));
                tvLeak1StandardAutomaticTwoStage.setText(leakRate1StandardStr);
            }
        }
    }
    /**
     * Advances both rolling graphs by one sample and writes the flow text. The unit in
     * wordsConfig[0] picks the branch: litres per minute and g/h store the raw flow, while cubic
     * feet per minute stores it converted. Each branch then rescales both y-axes.
     */
    public void setAutomaticOneStageGraph() {
        // The flow text is overwritten on every branch, so its background is reset to white on
        // each call.
        tvFlowAutomaticTwoStage.setBackgroundColor(getColor(R.color.white));
        // Exact match against the resource string. When no branch matches, neither graph nor the
        // flow text is updated.
        if (wordsConfig[0].equals(getString(R.string.lpm_str))) {
            tvFlowAutomaticTwoStage.setText(String.valueOf(gfmWorkData.speedOfFlow));
            flagAutomaticTwoStage();
            // resetData runs before the shift. The plotted series is therefore the DataPoint array
            // built on the previous call, and the graph trails the window by one sample.
            seriesSpeedOfFlowAutomaticTwoStage.resetData(valuesSpeedOfFlowAutomaticTwoStage);
            // Shifts the window left by one, dropping the oldest value at index 0. For example,
            // [a, b, c, …, z] becomes [b, c, …, z, z] before the last slot is overwritten.
            System.arraycopy(yArrFlowAutomaticTwoStage, 1,
                    yArrFlowAutomaticTwoStage, 0, yArrFlowAutomaticTwoStage.length - 1);
            yArrFlowAutomaticTwoStage[149] = gfmWorkData.speedOfFlow;
            for (int i = 0; i < xArrFlowAutomaticTwoStage.length; i++) {
                DataPoint v = new DataPoint(i, yArrFlowAutomaticTwoStage[i]);
                valuesSpeedOfFlowAutomaticTwoStage[i] = v;
            }
            // The maximum is taken over values truncated to int, so 249.9 counts as 249.
            int max = -100;
            for (double x : yArrFlowAutomaticTwoStage) {
                if (max < (int)x) {
                    max = (int)x;
                }
            }
            // Steps the y-axis top by the window's peak. For example, a peak of 180 falls in
            // 150..249 and sets the top to 300, and a peak of 30 sets it to 110.
            if (max >= 350) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(550);
            } else if (max >= 250 && max < 350) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(400);
            } else if (max >= 150 && max < 250) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(300);
            } else if (max >= 70 && max < 150) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(200);
            } else if (max < 70) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(110);
            }
            setGraphBackLeakYAxisAutomaticTwoStageMethod();
        } else if (wordsConfig[0].equals(getString(R.string.cfm_str))) {
            // Converts litres per minute to cubic feet per minute with 0.035315. For example, 100
            // becomes 3.5315, shown as "3.53".
            double speedOfFlowDoubl = gfmWorkData.speedOfFlow * 0.035315;
            Log.d("speedOfFlow: ", String.valueOf(gfmWorkData.speedOfFlow));
            Log.d("speedOfFlowDoubl: ", String.valueOf(speedOfFlowDoubl));
            String speedOfFlowStr = String.format("%1$.2f", speedOfFlowDoubl);
            tvFlowAutomaticTwoStage.setText(speedOfFlowStr);
            flagAutomaticTwoStage();
            seriesSpeedOfFlowAutomaticTwoStage.resetData(valuesSpeedOfFlowAutomaticTwoStage);
            System.arraycopy(yArrFlowAutomaticTwoStage, 1,
                    yArrFlowAutomaticTwoStage, 0, yArrFlowAutomaticTwoStage.length - 1);
            yArrFlowAutomaticTwoStage[149] = speedOfFlowDoubl;
            for (int i = 0; i < xArrFlowAutomaticTwoStage.length; i++) {
                DataPoint v = new DataPoint(i, yArrFlowAutomaticTwoStage[i]);
                valuesSpeedOfFlowAutomaticTwoStage[i] = v;
            }
            int max = -100;
            for (double x : yArrFlowAutomaticTwoStage) {
                if (max < (int)x) {
                    max = (int)x;
                }
            }
            // These thresholds equal the litres-per-minute steps times 0.035315, since 350, 250,
            // 150 and 70 map to about 12.36, 8.829, 5.297 and 2.472. max is an int, so a peak of
            // 9.9 counts as 9, which is at least 8.829, and sets the top to 14.2.
            if (max >= 12.36) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(19.5);
            } else if (max >= 8.829 && max < 12.36) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(14.2);
            } else if (max >= 5.297 && max < 8.829) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(10.7);
            } else if (max >= 2.472 && max < 5.297) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(7.2);
            } else if (max < 2.472) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(5.3);
            }
            setGraphBackLeakYAxisAutomaticTwoStageMethod();
        } else if (wordsConfig[0].equals(getString(R.string.gph_str))) {
            // The g/h case stores the raw flow and uses the same steps as litres per minute.
            tvFlowAutomaticTwoStage.setText(String.valueOf(gfmWorkData.speedOfFlow));
            flagAutomaticTwoStage();
            seriesSpeedOfFlowAutomaticTwoStage.resetData(valuesSpeedOfFlowAutomaticTwoStage);
            System.arraycopy(yArrFlowAutomaticTwoStage, 1,
                    yArrFlowAutomaticTwoStage, 0, yArrFlowAutomaticTwoStage.length - 1);
            yArrFlowAutomaticTwoStage[149] = gfmWorkData.speedOfFlow;
            for (int i = 0; i < xArrFlowAutomaticTwoStage.length; i++) {
                DataPoint v = new DataPoint(i, yArrFlowAutomaticTwoStage[i]);
                valuesSpeedOfFlowAutomaticTwoStage[i] = v;
            }
            int max = -100;
            for (double x : yArrFlowAutomaticTwoStage) {
                if (max < (int)x) {
                    max = (int)x;
                }
            }
            if (max >= 350) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(550);
            } else if (max >= 250 && max < 350) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(400);
            } else if (max >= 150 && max < 250) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(300);
            } else if (max >= 70 && max < 150) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(200);
            } else if (max < 70) {
                graphSpeedOfFlowAutomaticTwoStage.getViewport().setMaxY(110);
            }
            setGraphBackLeakYAxisAutomaticTwoStageMethod();
        }
    }
    /**
     * Advances the leak-concentration window by one sample in the same way as the flow window:
     * resetData with the previous points, shift left, write the newest value to index 149, then
     * rebuild the points.
     */
    public void flagAutomaticTwoStage() {
        seriesLeakAutomaticTwoStage.resetData(valuesLeakAutomaticTwoStage);
        System.arraycopy(yArrLeakAutomaticTwoStage, 1,
                yArrLeakAutomaticTwoStage, 0, yArrLeakAutomaticTwoStage.length - 1);
        yArrLeakAutomaticTwoStage[149] = GFM_workData.concentrationLeakBack;
        for (int i = 0; i < xArrLeakAutomaticTwoStage.length; i++) {
            DataPoint v = new DataPoint(i, yArrLeakAutomaticTwoStage[i]);
            valuesLeakAutomaticTwoStage[i] = v;
        }
    }
    /**
     * Fits the leak y-axis to the current window. The scan starts from -100 and 10000 so that real
     * values replace them. A window that is all zeros, as at start, keeps 0..100; otherwise the
     * bounds are rounded outwards to whole numbers.
     */
    public void setGraphBackLeakYAxisAutomaticTwoStageMethod() {
        double max = -100.0;
        double min = 10000.0;
        for (double y : yArrLeakAutomaticTwoStage) {
            if (max < y) {
                max = y;
            }
            if (min > y) {
                min = y;
            }
        }
        if (max == 0) {
            graphLeakAutomaticTwoStage.getViewport().setMinY(0);
            graphLeakAutomaticTwoStage.getViewport().setMaxY(100);
        } else {
            // For example, values between 2.3 and 7.8 give an axis from 2 to 8.
            graphLeakAutomaticTwoStage.getViewport().setMinY(Math.floor(min));
            graphLeakAutomaticTwoStage.getViewport().setMaxY(Math.ceil(max));
        }
    }
    /**
     * Starts the sound created in onCreate from a new thread each time it is called.
     */
    public void playErrorMusic() {
        new Thread(() -> {
            mediaPlayer.start();
        }).start();
    }
    /**
     * Button handler from the layout. It goes straight to the camera without the start dialogs.
     */
    public void onClickPhoto(View v) {
        dispatchTakePictureIntent();
    }
    /**
     * The camera writes the full-size image into a file owned by this app. currentPhotoFile is
     * kept so that onActivityResult can decode that file afterwards. If the file cannot be
     * created, the error is logged and no camera is launched.
     */
    private void dispatchTakePictureIntent() {
        try {
            File photoFile = createImageFile();
            currentPhotoFile = photoFile;
            // The authority is the package name plus ".fileprovider". It must match a FileProvider
            // entry in the manifest, or getUriForFile throws.
            photoURI = FileProvider.getUriForFile(
                    this, getPackageName() + ".fileprovider", photoFile);

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // The result comes back to onActivityResult with request code 1.
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates a temporary file in the app-specific Pictures directory. The temporary file is only
     * a staging copy; onActivityResult writes a new JPEG into the picked folder.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "JPEG_" + System.currentTimeMillis() + ".jpg";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random digits between prefix and suffix, so names look like
        // JPEG_<millis>.jpg<digits>.jpg.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
    /**
     * Button handler from the layout that starts a barcode scan outside the start dialogs.
     */
    public void onClickScan(View v) {
        scanCode();
    }
    /**
     * Uses the ZXing IntentIntegrator with CaptureAct as the scanner screen. Orientation is
     * unlocked and every code type is accepted. The result is parsed in onActivityResult.
     */
    private void scanCode() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(AOS_GFM.this);
        intentIntegrator.setCaptureActivity(CaptureAct.class);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        intentIntegrator.setPrompt("Scanning Code");
        intentIntegrator.initiateScan();
    }
    /**
     * Re-encodes the decoded bitmap as JPEG at quality 100 into the document URI.
     * Try-with-resources closes the stream, and an IOException shows an "Error" toast.
     */
    private void saveBitmapAsJPEG(Uri imageUri, Bitmap bitmap) {
        try (OutputStream outputStream = getContentResolver().openOutputStream(imageUri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(AOS_GFM.this, "Error", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Serves both the camera and the scanner. The camera branch keys on request code 1. The
     * scanner result is then parsed separately, and IntentIntegrator returns null for request
     * codes that are not its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // Decodes the file the camera wrote to, so dispatchTakePictureIntent must have run in
            // this same activity instance to set currentPhotoFile.
            Bitmap imageBitmap = BitmapFactory.decodeFile(currentPhotoFile.getAbsolutePath());
            // The folder is created on demand under the picked tree. When it is not available the
            // photo is not copied, and photoPath2 keeps its previous value.
            DocumentFile savedFolder = getSavedFolderDocumentFile();
            if (savedFolder != null) {
                SimpleDateFormat dateFormat =
                        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String timestamp = dateFormat.format(new Date());
                // The stored name joins a yyyyMMdd_HHmmss stamp with the current millis. Only the
                // file name, not a path, goes into photoPath2, which startDimension passes to the
                // service and writeSD writes.
                String photoName = "jpg_" + timestamp + "_" + System.currentTimeMillis();
                String fileName = photoName + ".jpg";
                photoPath2 = fileName;
                DocumentFile photoFile = savedFolder.createFile("image/jpg", fileName);
                saveBitmapAsJPEG(photoFile.getUri(), imageBitmap);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode != RESULT_OK) {
            // A cancelled or failed capture clears the name, so no stale photo is linked to the
            // run.
            photoPath2 = "";
        }
        IntentResult intentResult =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (intentResult != null) {
            // '#' is stripped from the stored barcode because it separates columns in
            // TextData.txt. The view still shows the raw text.
            if (intentResult.getContents() != null) {
                String data1 = intentResult.getContents();
                tvBarcodeAutomaticTwoStage.setText(data1);
                barcode = intentResult.getContents().replace("#", "");
            } else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.no_results), Toast.LENGTH_LONG).show();
                // An empty scan clears the stored barcode, which writeSD uses; the on-screen
                // barcode text keeps its previous value.
                barcode = "";
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Builds or reuses GFM 3.0/files/<serial>/data/GFM_data/<dd_MM_yyyy>/<object>/Pictures under
     * the picked tree. The object is "unknown_object" when the name is empty. It returns null when
     * the tree is not available.
     */
    private DocumentFile getSavedFolderDocumentFile() {
        SharedPreferences sharedPreferences = getSharedPreferences("app_data", MODE_PRIVATE);
        String savedFolderUriString = sharedPreferences.getString("selected_folder_uri", null);
        DocumentFile folderDocumentFile = DocumentFile.fromTreeUri(this, Uri.parse(savedFolderUriString));

        Date currentDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault());
        String formattedDate = dateFormat.format(currentDate);

        String object1;
        if (objectName.equals("")) {
            object1 = "unknown_object";
        } else {
            object1 = objectName;
        }

        if (folderDocumentFile != null && folderDocumentFile.exists()) {
            WorkWithFiles workWithFiles = new WorkWithFiles();
            DocumentFile fileNameFolder = workWithFiles.createDirectories(folderDocumentFile, "GFM 3.0",
                    "files", deviceSerialNumber, "data", "GFM_data", formattedDate, object1, "Pictures");
            return fileNameFolder;
        }
        return null;
    }
    /**
     * A run can be started only while timer is null. The start then goes through the photo, scan
     * and comment dialogs in that order, and only the comment dialog's OK or neutral button starts
     * it.
     */
    public void onClickStartAutomaticTwoStage(View v) {
        if (timer == null) {
            buildAlertPhoto();
        } else {
            String message = getString(R.string.first_stop_the_previously_running_process_str);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Second step in the start chain. OK launches the scanner and immediately opens the comment
     * dialog, so the scan result arrives through onActivityResult while that dialog is open. The
     * neutral button clears the barcode, and Cancel ends the chain without starting.
     */
    public void buildAlertScan() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String barcodeMessage = getString(R.string.make_a_barcode_scan_str);
        builder.setTitle(barcodeMessage);
        builder.setPositiveButton("OK", (dialog, which) -> {
            scanCode();
            buildAlertComment();
        });
        builder.setNeutralButton("Without scan barcode", (dialog, which) -> {
            barcode = "";
            buildAlertComment();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {});
        builder.show();
    }
    /**
     * First step in the start chain. OK launches the camera and opens the barcode dialog straight
     * away. The neutral button clears photoPath2 so that no earlier photo name is used. Cancel
     * ends the chain.
     */
    public void buildAlertPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String photoStr = getString(R.string.take_a_photo_str);
        builder.setTitle(photoStr);
        builder.setPositiveButton("OK", (dialog, which) -> {
            dispatchTakePictureIntent();
            buildAlertScan();
        });
        builder.setNeutralButton("Without photo", (dialog, which) -> {
            photoPath2 = "";
            buildAlertScan();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {});
        builder.show();
    }
    /**
     * Last step in the start chain. Both the OK and neutral buttons call startDimension; Cancel
     * leaves the screen idle.
     */
    public void buildAlertComment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String commentStr = getString(R.string.comment_str);
        builder.setTitle(commentStr);

        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        builder.setView(editText);

        builder.setPositiveButton("OK", (dialog, which) -> {
            comment = editText.getText().toString();
            // Newlines become '{' and '#' is removed, because each record is one line with
            // '#'-separated fields. For example, "a#b\nc" becomes "ab{c".
            comment = comment.replace("\n", "{").replace("#", "");
            startDimension(comment);
        });
        builder.setNeutralButton("Without comment", (dialog, which) -> {
            startDimension("");
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {});
        builder.show();
    }
    /**
     * Starts a run. The timer check is repeated because a dialog can be confirmed after another
     * run has started. In order, it stops the purge, hides the previous results, puts the run data
     * into the service, locks both buttons, starts the elapsed-time counter, sets active, and
     * schedules the measuring task.
     */
    public void startDimension(String comment1) {
        if (timer == null) {
            comment = comment1;
            vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
            if (flagAutomaticPurge) {
                PurgeAutomatic.stop(getApplicationContext(), gfmWorkData);
            }
            for (TextView item: tvArrAOS) {
                item.setVisibility(View.GONE);
            }
            // The photo name and barcode are read from the fields at this moment, so results that
            // come back from the camera or scanner later are not passed to the service.
            gfmWriteSdFullService.setActive("RUNNING");
            gfmWriteSdFullService.setComment(comment1);
            gfmWriteSdFullService.setPhotoName(photoPath2);
            gfmWriteSdFullService.setBarcode(barcode);

            writeSDAutomaticTwoStageBtn.setEnabled(false);
            startAutomaticTwoStageBtn.setEnabled(false);

            // The counter's onTick receives whole seconds and shows them as hh:mm:ss. For example,
            // 3725 gives hour 1, minute (3725 − 3600) / 60 = 2 and second 5, so the view shows
            // "01:02:05".
            timer = new CountUpTimer(864000000) {
                @SuppressLint("SetTextI18n")
                public void onTick(int second) {
                    // The "00" pattern pads to two digits but does not cut longer values, so 100
                    // hours shows as "100".
                    NumberFormat formatter = new DecimalFormat("00");
                    long hour = Integer.parseInt(String.valueOf(second / 3600));
                    long minute = Integer.parseInt(String.valueOf((second - hour * 3600) / 60));
                    long sec = second % 60;
                    String hourStr = formatter.format(hour);
                    String minuteStr = formatter.format(minute);
                    String secStr = formatter.format(sec);
                    tvTimePassedAutomaticOneStage.setText(hourStr + ":" + minuteStr + ":" + secStr);
                }
            };
            timer.start();
            tvTimePassedAutomaticOneStage.setVisibility(View.VISIBLE);

            // Set before the task is scheduled, so a stop that arrives from the first task run
            // already sees an active run and sends the stop frames.
            active = true;
            getResources().getStringArray(R.array.config_time_str);

            // A new Timer is needed each run because the stop paths cancel the old one, and a
            // cancelled java.util.Timer rejects new tasks. The task receives the config, service,
            // density and correction setting.
            timerAOS = new Timer();
            myTimerTaskAOS_gfm =
                    new MyTimerTaskAOS_GFM(getApplicationContext(), gfmWorkData, configFile_1,
                            gfmWriteSdFullService, density, densityCorrection);
            // Runs the task at once and then every 200 ms until a stop path cancels it.
            timerAOS.schedule(myTimerTaskAOS_gfm, 0, 200);
        }
    }
    /**
     * Manual stop button. It behaves like stopProcess but shows no alert, leaves the service's
     * valid flag and state as they were, and re-enables only the start button. The result views
     * stay hidden.
     */
    public void onClickStopAutomaticTwoStage(View v) {
        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
        if (myTimerTaskAOS_gfm != null) {
            myTimerTaskAOS_gfm.cancel();
        }
        if (timerAOS != null) {
            timerAOS.cancel();
        }
        // The same two frames as in currentStop, sent only while a run is active.
        if (active) {
            byte[] commandStop = new byte[16];
            commandStop[0] = (byte) 0xBB;
            commandStop[1] = (byte) 0x75;
            commandStop[2] = (byte) 1;
            commandStop[3] = (byte) 54;
            commandStop[4] = (byte) 1;
            commandStop[5] = (byte) 0;
            commandStop[6] = (byte) 9;
            commandStop[7] = (byte) 0;
            commandStop[8] = (byte) 0;
            commandStop[9] = (byte) 0;
            commandStop[14] = gfmWorkData.XOR(commandStop);
            commandStop[15] = (byte) 0xEE;

            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", commandStop);
            LocalBroadcastManager.getInstance(AOS_GFM.this).sendBroadcast(intent);

            byte[] command2 = new byte[16];
            command2[0] = (byte) 0xBB;
            command2[1] = (byte) 0x75;
            command2[2] = (byte) 1;
            command2[3] = (byte) 54;
            command2[4] = (byte) 1;
            command2[5] = (byte) 0;
            command2[6] = (byte) 4;
            command2[7] = (byte) 0;
            command2[8] = (byte) 0;
            command2[9] = (byte) 0;
            command2[14] = gfmWorkData.XOR(command2);
            command2[15] = (byte) 0xEE;

            Intent intent2 = new Intent("send-on-click-data-event");
            intent2.putExtra("command", command2);
            LocalBroadcastManager.getInstance(AOS_GFM.this).sendBroadcast(intent2);

            active = false;
        }
        // Restarts the purge that startDimension stopped, even when no run was active.
        if (flagAutomaticPurge) {
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }
        gfmWriteSdFullService.setActive("STOPPED");
        gfmWriteSdFullService.setComment("");
        gfmWriteSdFullService.setPhotoName("");
        gfmWriteSdFullService.setBarcode("");
        // Clearing timer is what lets the start button begin another run.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        startAutomaticTwoStageBtn.setEnabled(true);
    }
    /**
     * Button handler that saves the last results. The measurement type gets an "AOSC" prefix plus
     * the density when gfmWorkData is in density mode. For example, density 0.68 gives "AOSC
     * 0.68"; otherwise the type is "AOS".
     */
    public void onClickWriteSDAutomatic(View v) {
        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
        String typeMeasure;
        if (gfmWorkData.flagDensityMode) {
            typeMeasure = "AOSC " + String.valueOf(gfmWorkData.density);
        } else {
            typeMeasure = "AOS";
        }
        // Coordinates are taken from the on-screen views at the moment of saving, not from the
        // time of the run.
        String[] geoCoords = buildGeo();
        String latitude = geoCoords[0];
        String longitude = geoCoords[1];
        writeSD(comment, typeMeasure, latitude, longitude);
    }
    /**
     * Returns both coordinates only when both views have text, otherwise two empty strings, so the
     * record never holds just one of the pair.
     */
    public String[] buildGeo() {
        String latitude1 = "";
        String longitude1 = "";
        if (tvLatitudeAutomaticTwoStage.getText().length() > 0 &&
                tvLongitudeAutomaticTwoStage.getText().length() > 0) {
            latitude1 = (String) tvLatitudeAutomaticTwoStage.getText();
            longitude1 = (String) tvLongitudeAutomaticTwoStage.getText();
        }
        String[] geoArr = new String[]{latitude1, longitude1};
        return geoArr;
    }
    /**
     * Appends one record for the last run to TextData.txt in GFM
     * 3.0/files/<serial>/data/GFM_data/<dd_MM_yyyy>/<object>/TextFiles under the picked tree. When
     * that file is new, a header line is written first. The fields follow the header's column
     * order, and columns this mode does not measure get "---".
     */
    public void writeSD(String comment1, String typeMeasure, String latitude1, String longitude1) {
        Date currentDate = new Date();
        // The folder date uses dd_MM_yyyy in the default locale, the same format as the photo
        // folder, so photos and text of one day sit under the same date level.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");
        String formattedDate = dateFormat.format(currentDate);

        SharedPreferences sharedPreferences = getSharedPreferences("app_data", MODE_PRIVATE);
        String savedFolderUriString = sharedPreferences.getString("selected_folder_uri", null);

        if (savedFolderUriString == null) {
            finish();
        }

        DocumentFile selectedFolder = DocumentFile.fromTreeUri(this, Uri.parse(savedFolderUriString));

        DocumentFile correctedTextFile = null;
        // Directories are created when missing. An existing TextData.txt is reused, so every save
        // on the same day and object adds to one file.
        if (selectedFolder != null && selectedFolder.exists()) {
            WorkWithFiles workWithFiles = new WorkWithFiles();

            String object1;
            if (objectName.equals("")) {
                object1 = "unknown_object";
            } else {
                object1 = objectName;
            }

            DocumentFile DataFolder = workWithFiles.createDirectories(selectedFolder, "GFM 3.0",
                    "files", deviceSerialNumber, "data", "GFM_data", formattedDate,
                    object1, "TextFiles");
            correctedTextFile = workWithFiles.findChildDocument(DataFolder, "TextData.txt");

            // Only a file created here gets a header. Its length is 0, so flagScreenshotInfo is
            // true on that path.
            if (correctedTextFile == null) {
                correctedTextFile = DataFolder.createFile("text/plain", "TextData.txt");
                long size = correctedTextFile.length();
                boolean flagScreenshotInfo = size <= 0;

                // The header is written with the default open mode. The record itself goes through
                // a second stream opened in "wa" mode, which appends.
                try (OutputStream out = getContentResolver().openOutputStream(correctedTextFile.getUri())) {
                    if (flagScreenshotInfo) {
                        out.write(("Date#Time#Date pattern#Time pattern" +
                                "#Latitude#Longitude#Asset location#Operator name" +
                                "#Battery#Temperature Celsius#Temperature Fahrenheit" +
                                "#Pressure (mmHg)#Pressure (Pa)#Measurement type#Active#Photo name" +
                                "#Barcode data#Comment#Leak rate units#Flow rate#Selected flow rate" +
                                "#Concentration leak#Leakage rate#Standard leakage rate" +
                                "#Average value back#Average leakage value for the first minute" +
                                "#Average leakage value for the second minute" +
                                "#Average leakage value for the third minute#Percentage" +
                                "#Average flow rate#Average leakage value for three minutes" +
                                "#Min. leakage rate#Max. leakage rate#Avg. leakage rate" +
                                "#Min. standard leakage rate#Max. standard leakage rate" +
                                "#Avg. standard leakage rate\n").getBytes(StandardCharsets.UTF_8));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Without the folder there is no file to write, and the user is told so.
        if (correctedTextFile == null) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            return;
        }
        // "wa" opens the document for writing in append mode, so earlier records are kept.
        try (OutputStream out1 = getContentResolver().openOutputStream(correctedTextFile.getUri(), "wa")) {
            // The date and time patterns come from the global config. They are also written as
            // columns 3 and 4, so the record says which formats it uses.
            String dateStr = new SimpleDateFormat(datePattern).format(new Date());
            String timeStr = new SimpleDateFormat(timePattern).format(new Date());
            String barcodeStr = barcode;
            tvBatteryAutomaticTwoStage.getText().toString();
            String leakUnitsStr = tvLeak1UnitsAutomaticTwoStage.getText().toString();
            // These "---" values fill columns of the shared header that this measurement mode does
            // not produce.
            String leakageRate2 = "---";
            // Keeps only the text before the first space of wordsConfig[2]. For example, "1.5 x"
            // gives "1.5", which goes into the "Selected flow rate" column.
            String pressureKoef = wordsConfig[2].split(" ")[0];
            String concCH4_0B1Izm = "---";
            String concCH4_0B2Izm = "---";
            String concCH4_0BDouble1Izm = "---";
            String concCH4_2BDouble1Izm = "---";
            String average1MinuteLeak = "---";
            String average2MinuteLeak = "---";
            String average3MinuteLeak = "---";
            String averageDeviation = "---";
            // Column order must match the header exactly, since readers split on '#'. The min, max
            // and average values are those stored by the last "currentFinish", with commas swapped
            // for dots so that a decimal comma cannot be mistaken for part of a field.
            out1.write((dateStr + "#" + timeStr + "#" + datePattern + "#" + timePattern + "#" +
                    latitude1 + "#" + longitude1 + "#" + objectName + "#" + operatorName + "#" +
                    gfmWorkData.SOC_battery + "#" +
                    String.format("%1$.2f", gfmWorkData.temperatureCelsius).replace(",",".") + "#" +
                    String.format("%1$.2f", gfmWorkData.temperatureFahrenheit).replace(",",".") + "#" +
                    String.format("%1$.1f", gfmWorkData.pressureMmHg).replace(",",".") + "#" +
                    String.valueOf(gfmWorkData.pressurePa) + "#" + typeMeasure + "#" +
                    gfmWriteSdFullService.active + "#" + photoPath2 + "#" +
                    barcodeStr + "#" + comment1 + "#" + leakUnitsStr + "#" + leakageRate2 + "#" +
                    pressureKoef + "#" + concCH4_0B1Izm + "#" + concCH4_0B2Izm + "#" +
                    concCH4_0BDouble1Izm + "#" +
                    concCH4_2BDouble1Izm + "#" + average1MinuteLeak +
                    "#" + average2MinuteLeak + "#" + average3MinuteLeak + "#" +
                    averageDeviation + "#" +
                    String.format("%1$.2f", speedOfFlowAverage).replace(",",".") + "#" +
                    "---" + "#" +
                    String.format("%1$.3f", leakMin).replace(",",".") +
                    "#" + String.format("%1$.3f", leakMax).replace(",",".") +
                    "#" + String.format("%1$.3f", leakAverage).replace(",",".") +
                    "#" + String.format("%1$.3f", leakMinStandard).replace(",",".") +
                    "#" + String.format("%1$.3f", leakMaxStandard).replace(",",".") +
                    "#" + String.format("%1$.3f", leakAverageStandard).replace(",",".") + "\n")
                    .getBytes(StandardCharsets.UTF_8));

            // The confirmation is shown only after the write succeeds. An IOException is logged
            // and no toast appears.
            Toast.makeText(getApplicationContext(), getString(R.string.data_saved_str),
                    Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * super.onBackPressed runs first and finishes the screen. The cleanup after it still runs,
     * because finishing does not stop this method. It sends the stop frames when active, restarts
     * the purge, hides the results and clears the service's run data, but leaves the valid flag
     * and state as they were.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (myTimerTaskAOS_gfm != null) {
            myTimerTaskAOS_gfm.cancel();
        }
        if (timerAOS != null) {
            timerAOS.cancel();
        }
        if (active) {
            byte[] commandStop = new byte[16];
            commandStop[0] = (byte) 0xBB;
            commandStop[1] = (byte) 0x75;
            commandStop[2] = (byte) 1;
            commandStop[3] = (byte) 54;
            commandStop[4] = (byte) 1;
            commandStop[5] = (byte) 0;
            commandStop[6] = (byte) 9;
            commandStop[7] = (byte) 0;
            commandStop[8] = (byte) 0;
            commandStop[9] = (byte) 0;
            commandStop[14] = gfmWorkData.XOR(commandStop);
            commandStop[15] = (byte) 0xEE;

            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", commandStop);
            LocalBroadcastManager.getInstance(AOS_GFM.this).sendBroadcast(intent);

            byte[] command2 = new byte[16];
            command2[0] = (byte) 0xBB;
            command2[1] = (byte) 0x75;
            command2[2] = (byte) 1;
            command2[3] = (byte) 54;
            command2[4] = (byte) 1;
            command2[5] = (byte) 0;
            command2[6] = (byte) 4;
            command2[7] = (byte) 0;
            command2[8] = (byte) 0;
            command2[9] = (byte) 0;
            command2[14] = gfmWorkData.XOR(command2);
            command2[15] = (byte) 0xEE;

            Intent intent2 = new Intent("send-on-click-data-event");
            intent2.putExtra("command", command2);
            LocalBroadcastManager.getInstance(AOS_GFM.this).sendBroadcast(intent2);

            active = false;
        }
        if (flagAutomaticPurge) {
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }
        // Unlike the other stop paths, this one also hides the summary views.
        for (TextView item: tvArrAOS) {
            item.setVisibility(View.GONE);
        }
        gfmWriteSdFullService.setActive("STOPPED");
        gfmWriteSdFullService.setComment("");
        gfmWriteSdFullService.setPhotoName("");
        gfmWriteSdFullService.setBarcode("");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Re-enabled so that the button is usable if the screen is shown again before it is
        // destroyed.
        startAutomaticTwoStageBtn.setEnabled(true);
    }
}
