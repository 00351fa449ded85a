/*
 * Runs a timed leak measurement screen. onCreate reads the main and global configs, builds the
 * views and two scrolling graphs, registers five local broadcast receivers and binds
 * GFMWriteSdFullService. Live device packets arrive on "send-data-event" and are drawn by setData.
 * Start opens a chain of photo, barcode and comment dialogs, hands their answers to the write
 * service, then schedules MyTimerTaskEPA2_GFM every 200 ms. The run's stage arrives on "epa-event"
 * and its averages on "command-epa-event"; "currentFinish" stops the run and enables Write SD,
 * which appends one '#'-separated row to the day's TextData.txt.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.InputType;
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
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

/**
 * EPA automatic measurement: MyTimerTaskEPA2_GFM measures the background for one minute, then the
 * leak for three minutes; the screen shows each stage and result as it arrives, and Write SD
 * appends the row with the EPA fields 24 to 30 that PageFragment reads.
 */
public class EPA_Automatic_GFM extends AppCompatActivity {
    /**
     * Lets onActivityResult tell the camera result apart from the barcode scanner's result, which
     * arrives with the scanner's own request code.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Comes from the launching intent; it is used by the exception handler and as a folder in
     * every data path built by dataFolder.
     */
    String deviceSerialNumber = "";
    GFM_workData gfmWorkData;
    ConfigFile_1 configFile_1;
    GlobalConfigFileGFM globalConfigFileGFM;
    String[] wordsConfig, globalConfigArr;
    String datePattern, timePattern, objectName, operatorName;
    /**
     * Becomes "+" when config index 5 contains "true"; it is passed unchanged to the measuring
     * task.
     */
    String densityCorrection = "-";
    double density;
    /**
     * Read from global config index 4; when set, automatic purge is stopped for a run and started
     * again by stop.
     */
    boolean flagAutomaticPurge = false;
    /**
     * True only between startDimension and stop, so stop sends the mode and pump register writes
     * once per run, not on every Stop or Back press.
     */
    boolean active = false;
    /**
     * Kept in the activity after stop clears them in the service, so Write SD still writes the
     * values chosen for the finished run; photoPath2 is empty when no photo was saved.
     */
    String comment = "", barcode = "", photoPath2 = "";
    /**
     * The temporary file the camera writes into; onActivityResult decodes it and copies it into
     * the chosen data folder.
     */
    File currentPhotoFile;
    GFMWriteSdFullService gfmWriteSdFullService;
    ServiceConnection serviceConnectionWriteSd;
    Timer timerEPA;
    MyTimerTaskEPA2_GFM myTimerTaskEPA;
    /**
     * Non-null exactly while a run is in progress; both onClickStartEPA and startDimension refuse
     * to start a second run while it is set.
     */
    CountUpTimer timer;

    TextView tvInfo, tvBatteryEPA, tvTemperatureCelsiusEPA, tvTemperatureFahrenheitEPA, tvPressureMmHgEPA,
            tvPressurePaEPA, tvLatitudeEPA, tvLongitudeEPA, tvFlowEPA, tvFlowUnitsEPA, tvLeakEPA, tvBarcodeEPA,
            tvTimePassedEPA, tvAverageValueBackEPA, tvAverageValueFirstMinuteLeakEPA,
            tvAverageValueSecondMinuteLeakEPA, tvAverageValueThirdMinuteLeakEPA,
            tvAverageValueThreeMinutesLeakEPA, tvPercentageEPA, tvAverageValueFlowEPA;
    TextView[] tvLeakUnitsEPA;
    Button btnStartEPA, btnWriteSD_EPA;
    GraphView graphSpeedOfFlowEPA, graphLeakEPA;
    LineGraphSeries<DataPoint> seriesSpeedOfFlowEPA, seriesLeakEPA;
    /**
     * Each graph shows a fixed window of 150 samples, all zero at start; plot drops the oldest and
     * appends the newest.
     */
    double[] yArrFlowEPA = new double[150];
    double[] yArrLeakEPA = new double[150];
    /**
     * Set by the command receiver and never reset, so Write SD uses the last received values, or 0
     * for any stage not yet reported.
     */
    double backAverage, firstMinute, secondMinute, thirdMinute, threeMinutes, percentage, flowAverage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epa_automatic_gfm);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        deviceSerialNumber = getIntent().getStringExtra("deviceSerialNumber");
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, deviceSerialNumber));

        WorkWithFiles workWithFiles = new WorkWithFiles();
        SharedPreferences sharedPreferences = getSharedPreferences("app_data", MODE_PRIVATE);
        // The root folder picked earlier by the user, stored as a tree URI under
        // "selected_folder_uri".
        DocumentFile selectedFolder = DocumentFile.fromTreeUri(this, Uri.parse(sharedPreferences.getString("selected_folder_uri", null)));
        ContentResolver contentResolver = getContentResolver();
        DocumentFile file = workWithFiles.findFile(selectedFolder, "GFM 3.0", "files", "configs", "configMainGFM", "config.txt");
        DocumentFile file2 = workWithFiles.findFile(selectedFolder, "GFM 3.0", "files", "configs", "globalConfigGFM", "config.txt");
        // If either config is missing, the activity closes before any receiver is registered or
        // the service bound; serviceConnectionWriteSd then stays null, which onDestroy checks.
        if (file == null || !file.exists() || file2 == null || !file2.exists()) {
            finish();
            return;
        }
        configFile_1 = new ConfigFile_1(file, contentResolver);
        wordsConfig = configFile_1.readConfigFile();
        // Config index 4 is the density; Double.parseDouble throws on text that is not a number.
        density = Double.parseDouble(wordsConfig[4]);
        if (wordsConfig[5].contains("true")) densityCorrection = "+";
        globalConfigFileGFM = new GlobalConfigFileGFM(file2, contentResolver);
        globalConfigArr = globalConfigFileGFM.readConfigFile();
        datePattern = globalConfigArr[0];
        timePattern = globalConfigArr[1];
        objectName = globalConfigArr[2];
        operatorName = globalConfigArr[3];
        // trim() matters because Boolean.parseBoolean returns true only for the exact text "true",
        // ignoring case, so a trailing newline or space would read as false.
        flagAutomaticPurge = Boolean.parseBoolean(globalConfigArr[4].trim());

        tvInfo = findViewById(R.id.textViewInfo);
        tvBatteryEPA = findViewById(R.id.textViewBatteryEPA);
        tvTemperatureCelsiusEPA = findViewById(R.id.textViewTemperatureCelsiusEPA);
        tvTemperatureFahrenheitEPA = findViewById(R.id.textViewTemperatureFahrenheitEPA);
        tvPressureMmHgEPA = findViewById(R.id.textViewPressureMmHgEPA);
        tvPressurePaEPA = findViewById(R.id.textViewPressurePaEPA);
        tvLatitudeEPA = findViewById(R.id.textViewLatitudeEPA);
        tvLongitudeEPA = findViewById(R.id.textViewLongitudeEPA);
        tvFlowEPA = findViewById(R.id.textViewFlowEPA);
        tvFlowUnitsEPA = findViewById(R.id.textViewFlowUnitsEPA);
        tvLeakEPA = findViewById(R.id.textViewLeakEPA);
        tvBarcodeEPA = findViewById(R.id.textViewBarcodeEPA);
        tvTimePassedEPA = findViewById(R.id.textViewTimePassedEPA);
        tvAverageValueBackEPA = findViewById(R.id.textViewAverageValueBackEPA);
        tvAverageValueFirstMinuteLeakEPA = findViewById(R.id.textViewAverageValueFirstMinuteLeakEPA);
        tvAverageValueSecondMinuteLeakEPA = findViewById(R.id.textViewAverageValueSecondMinuteLeakEPA);
        tvAverageValueThirdMinuteLeakEPA = findViewById(R.id.textViewAverageValueThirdMinuteLeakEPA);
        tvAverageValueThreeMinutesLeakEPA = findViewById(R.id.textViewAverageValueThreeMinutesLeakEPA);
        tvPercentageEPA = findViewById(R.id.textViewPercentageEPA);
        tvAverageValueFlowEPA = findViewById(R.id.textViewAverageValueFlowEPA);
        // Ordered first, second, third minute, then the three-minute average; Write SD reads the
        // unit text back from index 0.
        tvLeakUnitsEPA = new TextView[]{findViewById(R.id.textViewAverageValueFirstMinuteLeakUnitsEPA),
                findViewById(R.id.textViewAverageValueSecondMinuteLeakUnitsEPA),
                findViewById(R.id.textViewAverageValueThirdMinuteLeakUnitsEPA),
                findViewById(R.id.textViewAverageValueThreeMinutesLeakUnitsEPA)};
        btnStartEPA = findViewById(R.id.buttonStartEPA);
        btnWriteSD_EPA = findViewById(R.id.buttonWriteSD_EPA);
        graphSpeedOfFlowEPA = findViewById(R.id.graphSpeedOfFlowEPA);
        graphLeakEPA = findViewById(R.id.graphLeakEPA);
        // The flow graph is fixed to 0..250 and the leak graph to 0..100 on the Y axis.
        seriesSpeedOfFlowEPA = setGraph(graphSpeedOfFlowEPA, yArrFlowEPA, 250);
        seriesLeakEPA = setGraph(graphLeakEPA, yArrLeakEPA, 100);

        // The leak units default to the cfm short label and switch to lpm or gph only when config
        // index 0 matches those names exactly.
        String leakUnits = getString(R.string.cfm_short_str);
        if (wordsConfig[0].equals(getString(R.string.lpm_str))) leakUnits = getString(R.string.lpm_short_str);
        else if (wordsConfig[0].equals(getString(R.string.gph_str))) leakUnits = getString(R.string.gph_short_str);
        for (TextView units : tvLeakUnitsEPA) units.setText(leakUnits);
        // The task's flows are in cfm for a cfm setting, otherwise in lpm.
        ((TextView) findViewById(R.id.textViewAverageValueFlowUnitsEPA)).setText(getString(
                wordsConfig[0].equals(getString(R.string.cfm_str)) ? R.string.cfm_short_str : R.string.lpm_short_str));

        // Built from config index 3, the density and the density flag; every receiver reads its
        // decoded fields, so it must exist before the receivers are registered.
        gfmWorkData = new GFM_workData(Integer.parseInt(wordsConfig[3]), density,
                Boolean.parseBoolean(wordsConfig[5].trim()), getApplicationContext());
        // Receivers are registered only after all views are found, because each of them writes
        // straight into the views.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity, new IntentFilter("event-close-activity"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGFMData, new IntentFilter("send-data-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGeoData, new IntentFilter("geo-data-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverEpaEvent, new IntentFilter("epa-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageCommandEPA, new IntentFilter("command-epa-event"));
        // gfmWriteSdFullService stays null until this callback runs; once connected the service is
        // told the measurement type and that no run is active.
        serviceConnectionWriteSd = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                gfmWriteSdFullService = ((GFMWriteSdFullService.MyBinder3) iBinder).getService();
                gfmWriteSdFullService.setTypeMesuaring("EPA");
                gfmWriteSdFullService.setActive("STOPPED");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running; the connection is released in
        // onDestroy.
        bindService(new Intent(this, GFMWriteSdFullService.class), serviceConnectionWriteSd, BIND_AUTO_CREATE);
    }

    /**
     * Fixes both axes by hand so the view does not rescale as data scroll: Y from 0 to maxY, X
     * from 0 to the last index, so 150 values give an X range of 0..149.
     */
    LineGraphSeries<DataPoint> setGraph(GraphView graph, double[] values, double maxY) {
        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(points(values));
        graph.addSeries(series);
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(0);
        graph.getViewport().setMaxY(maxY);
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
        graph.getViewport().setMaxX(values.length - 1);
        graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        return series;
    }

    /**
     * The array index becomes the X value, so point i is (i, values[i]).
     */
    DataPoint[] points(double[] values) {
        DataPoint[] points = new DataPoint[values.length];
        for (int i = 0; i < values.length; i++) points[i] = new DataPoint(i, values[i]);
        return points;
    }

    /** Shifts the 150-point window left and plots the newest value. */
    void plot(LineGraphSeries<DataPoint> series, double[] values, double value) {
        // Shifting in place keeps the window length fixed: [a, b, c] with new value d becomes [b,
        // c, d], and a fresh point array replaces the series data on each call.
        System.arraycopy(values, 1, values, 0, values.length - 1);
        values[values.length - 1] = value;
        series.resetData(points(values));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only when onCreate returned early, in which case nothing was bound or registered
        // and there is nothing to release.
        if (serviceConnectionWriteSd == null) return;
        unbindService(serviceConnectionWriteSd);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGFMData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGeoData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverEpaEvent);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageCommandEPA);
    }

    private final BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes only when the "FINISH" extra holds exactly "FINISH"; any other broadcast on
            // this action is ignored.
            if ("FINISH".equals(intent.getStringExtra("FINISH"))) finish();
        }
    };

    private final BroadcastReceiver mMessageReceiverGFMData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Feeds the raw packet into gfmWorkData, which decodes it, then refreshes every live
            // field on screen.
            GFM_data gfmData = intent.getParcelableExtra("GFM_data");
            gfmWorkData.setValue(gfmData.value);
            setData();
        }
    };

    private final BroadcastReceiver mMessageReceiverGeoData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects "latitude#longitude"; with fewer than two parts, such as an empty string,
            // both fields are cleared.
            String[] geo = intent.getStringExtra("geoData").split("#");
            tvLatitudeEPA.setText(geo.length > 1 ? geo[0] : "");
            tvLongitudeEPA.setText(geo.length > 1 ? geo[1] : "");
        }
    };

    /** The stages before the three measured minutes, and their short states in the full log. */
    static final String[] STAGES = {"none", "back channel delay 15s", "back channel check concentration for 1 minute",
            "leak channel delay 20s", "leak channel check average concentration 30s", "delay after set new speed 20s"};
    /**
     * Index-aligned with STAGES: the stage found at STAGES[i] is logged as SHORT_STAGES[i], so
     * "back channel delay 15s" becomes "bcd 15s".
     */
    static final String[] SHORT_STAGES = {"-", "bcd 15s", "bccc 1m", "lcd 20s", "lccac 30s", "dasns 20s"};

    /** The stage of the run, as the task names it; "none" clears it. */
    private final BroadcastReceiver mMessageReceiverEpaEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "none" clears the info line; any other text is shown as sent.
            String state = intent.getStringExtra("state");
            tvInfo.setText("none".equals(state) ? "" : state);
            // As AOS_GFM logs its stages: short states, valid "+" only while a minute is measured.
            int stage = Arrays.asList(STAGES).indexOf(state);
            // A state outside STAGES gives index -1 and is logged in full with valid "+"; a listed
            // stage is logged in short form with valid "-", and "none" becomes "-".
            gfmWriteSdFullService.setValid(stage < 0 ? "+" : "-");
            gfmWriteSdFullService.setState(stage < 0 ? state : SHORT_STAGES[stage]);
        }
    };

    private final BroadcastReceiver mMessageCommandEPA = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each command carries its result in "value", read as 0 when absent; the last field
            // set wins if a command repeats.
            String command = intent.getStringExtra("command");
            if ("back".equals(command)) {
                backAverage = intent.getDoubleExtra("value", 0);
                tvAverageValueBackEPA.setText(format(backAverage));
            } else if ("firstMinute".equals(command)) {
                firstMinute = intent.getDoubleExtra("value", 0);
                tvAverageValueFirstMinuteLeakEPA.setText(format(firstMinute));
            } else if ("secondMinute".equals(command)) {
                secondMinute = intent.getDoubleExtra("value", 0);
                tvAverageValueSecondMinuteLeakEPA.setText(format(secondMinute));
            } else if ("thirdMinute".equals(command)) {
                thirdMinute = intent.getDoubleExtra("value", 0);
                tvAverageValueThirdMinuteLeakEPA.setText(format(thirdMinute));
                // The three-minute figure is the plain mean of the three minute averages: 1.2, 1.5
                // and 1.8 give 1.5.
                threeMinutes = (firstMinute + secondMinute + thirdMinute) / 3;
                // The gas concentration (%) and the flow, each averaged over the three minutes.
                percentage = average(intent.getDoubleArrayExtra("totalCH4DimensionArr"));
                flowAverage = average(intent.getDoubleArrayExtra("totalFlowRateDimensionArr"));
                tvAverageValueThreeMinutesLeakEPA.setText(format(threeMinutes));
                // Replacing ',' with '.' keeps the shown number the same in locales that write a
                // decimal comma.
                tvPercentageEPA.setText(String.format("%1$.2f", percentage).replace(",", "."));
                tvAverageValueFlowEPA.setText(String.format("%1$.2f", flowAverage).replace(",", "."));
            } else if ("currentFinish".equals(command)) {
                // Write SD stays disabled from startDimension until this command, so a row can
                // only be written after a completed run.
                stop();
                btnWriteSD_EPA.setEnabled(true);
            } else if ("stopProcess".equals(command)) {
                // An aborted run also goes through stop, so the device is reset and Start is
                // enabled again, but Write SD stays disabled.
                stop();
                AlertDialog.Builder builder = new AlertDialog.Builder(EPA_Automatic_GFM.this);
                builder.setTitle("Stopped process");
                builder.setMessage(getString(R.string.stop_process_message_str));
                builder.setPositiveButton("OK", (dialog, which) -> {});
                builder.show();
            }
        }
    };

    /**
     * Returns 0 for an empty array instead of the NaN that 0/0 would give; [1, 2, 3] gives 2.
     */
    static double average(double[] values) {
        double sum = 0;
        for (double value : values) sum += value;
        return values.length == 0 ? 0 : sum / values.length;
    }

    /**
     * Three decimals with a dot in every locale: 1.5 becomes "1.500", never "1,500".
     */
    String format(double value) {
        return String.format("%1$.3f", value).replace(",", ".");
    }

    /**
     * Battery, temperatures and pressure are always refreshed; the flow field then shows an error,
     * a live value or OFF depending on the decoded flags.
     */
    public void setData() {
        tvBatteryEPA.setText(String.valueOf(gfmWorkData.SOC_battery));
        tvTemperatureCelsiusEPA.setText(String.format("%1$.2f", gfmWorkData.temperatureCelsius));
        tvTemperatureFahrenheitEPA.setText(String.format("%1$.2f", gfmWorkData.temperatureFahrenheit));
        tvPressureMmHgEPA.setText(String.format("%1$.1f", gfmWorkData.pressureMmHg));
        tvPressurePaEPA.setText(String.valueOf(gfmWorkData.pressurePa));
        // Any non-zero error state wins over the flow flags and paints the field red; the graphs
        // are not updated in this case.
        if (gfmWorkData.flagErrorState != 0) {
            tvFlowEPA.setText(getString(R.string.error_str));
            tvFlowEPA.setBackgroundColor(getColor(R.color.red));
            tvFlowUnitsEPA.setText("");
        } else if (gfmWorkData.bitsFlags[0] == 1 && gfmWorkData.bitsFlags[1] == 1) {
            tvFlowEPA.setBackgroundColor(getColor(R.color.white));
            double flow = gfmWorkData.speedOfFlow;
            if (wordsConfig[0].equals(getString(R.string.cfm_str))) {
                // Litres per minute to cubic feet per minute, since one litre is about 0.035315
                // cubic feet: 100 l/min shows as 3.53; the graph then plots the converted value.
                flow = flow * 0.035315;
                tvFlowEPA.setText(String.format("%1$.2f", flow));
                tvFlowUnitsEPA.setText(getString(R.string.cfm_short_str));
            } else {
                // In l/min mode the raw value is shown unformatted.
                tvFlowEPA.setText(String.valueOf(gfmWorkData.speedOfFlow));
                tvFlowUnitsEPA.setText(getString(R.string.lpm_short_str));
            }
            tvLeakEPA.setText(String.format("%1$.3f", GFM_workData.concentrationLeakBack));
            plot(seriesSpeedOfFlowEPA, yArrFlowEPA, flow);
            plot(seriesLeakEPA, yArrLeakEPA, GFM_workData.concentrationLeakBack);
        } else {
            tvFlowEPA.setText(getString(R.string.OFF_str));
            tvFlowUnitsEPA.setText("");
        }
    }

    public void onClickPhoto(View v) {
        try {
            // The temporary file lives in the app's own external pictures folder; getUriForFile
            // needs a provider declared with the package name plus ".fileprovider" as its
            // authority.
            currentPhotoFile = File.createTempFile("JPEG_" + System.currentTimeMillis(), ".jpg",
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", currentPhotoFile);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (IOException e) {
            // On failure no camera is launched and the dialog chain still continues to the barcode
            // step.
            e.printStackTrace();
        }
    }

    public void onClickScan(View v) {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setCaptureActivity(CaptureAct.class);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        intentIntegrator.setPrompt("Scanning Code");
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera branch returns before barcode parsing; photoPath2 is cleared first so a
        // cancelled photo leaves no name in the row.
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            photoPath2 = "";
            DocumentFile pictures = dataFolder("Pictures");
            if (resultCode == RESULT_OK && pictures != null) {
                Bitmap imageBitmap = BitmapFactory.decodeFile(currentPhotoFile.getAbsolutePath());
                // The saved name joins a timestamp with the current milliseconds, such as
                // "jpg_<yyyyMMdd_HHmmss>_<millis>.jpg", and the bitmap is re-encoded as JPEG at
                // quality 100.
                photoPath2 = "jpg_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date())
                        + "_" + System.currentTimeMillis() + ".jpg";
                try (OutputStream outputStream = getContentResolver().openOutputStream(
                        pictures.createFile("image/jpg", photoPath2).getUri())) {
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                } catch (IOException e) {
                    Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }
        // parseActivityResult returns null for request codes that are not the scanner's, so other
        // results are ignored.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (intentResult != null) {
            if (intentResult.getContents() != null) {
                // '#' is removed because it separates the columns of the data row.
                barcode = intentResult.getContents().replace("#", "");
                tvBarcodeEPA.setText(barcode);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_results), Toast.LENGTH_LONG).show();
                // An empty scan clears the stored barcode, while the barcode field on screen keeps
                // its previous text.
                barcode = "";
            }
        }
    }

    /** ".../<serial>/data/GFM_data/<dd_MM_yyyy>/<object>/<folder>", created when missing. */
    DocumentFile dataFolder(String folder) {
        DocumentFile selectedFolder = DocumentFile.fromTreeUri(this,
                Uri.parse(getSharedPreferences("app_data", MODE_PRIVATE).getString("selected_folder_uri", null)));
        // Null when no root folder was chosen or it no longer exists; callers then skip saving.
        if (selectedFolder == null || !selectedFolder.exists()) return null;
        return new WorkWithFiles().createDirectories(selectedFolder, "GFM 3.0", "files", deviceSerialNumber, "data",
                "GFM_data", new SimpleDateFormat("dd_MM_yyyy").format(new Date()),
                objectName.equals("") ? "unknown_object" : objectName, folder);
    }

    public void onClickStartEPA(View v) {
        // A non-null timer means a run is still in progress.
        if (timer != null) {
            Toast.makeText(getApplicationContext(), getString(R.string.first_stop_the_previously_running_process_str), Toast.LENGTH_LONG).show();
            return;
        }
        // Opens the chain photo, barcode, comment, then startDimension; Cancel at any step aborts
        // without starting. Choosing OK launches the camera and shows the next dialog at once, and
        // the photo result arrives later.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.take_a_photo_str));
        builder.setPositiveButton("OK", (dialog, which) -> {
            onClickPhoto(null);
            buildAlertScan();
        });
        builder.setNeutralButton("Without photo", (dialog, which) -> {
            photoPath2 = "";
            buildAlertScan();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {});
        builder.show();
    }

    public void buildAlertScan() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.make_a_barcode_scan_str));
        builder.setPositiveButton("OK", (dialog, which) -> {
            onClickScan(null);
            buildAlertComment();
        });
        builder.setNeutralButton("Without scan barcode", (dialog, which) -> {
            barcode = "";
            buildAlertComment();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {});
        builder.show();
    }

    public void buildAlertComment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.comment_str));
        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        builder.setView(editText);
        // Newlines become '{' and '#' is removed so the comment stays on one row and cannot add
        // columns.
        builder.setPositiveButton("OK", (dialog, which) -> startDimension(editText.getText().toString().replace("\n", "{").replace("#", "")));
        builder.setNeutralButton("Without comment", (dialog, which) -> startDimension(""));
        builder.setNegativeButton("Cancel", (dialog, which) -> {});
        builder.show();
    }

    public void startDimension(String comment1) {
        // Guards against a second start while a run is active.
        if (timer != null) return;
        comment = comment1;
        // Automatic purge is stopped before the run, and stop starts it again.
        if (flagAutomaticPurge) PurgeAutomatic.stop(getApplicationContext(), gfmWorkData);
        // The service receives the run's metadata before the task starts, so its log rows carry
        // them from the first tick.
        gfmWriteSdFullService.setActive("RUNNING");
        gfmWriteSdFullService.setComment(comment);
        gfmWriteSdFullService.setPhotoName(photoPath2);
        gfmWriteSdFullService.setBarcode(barcode);
        btnWriteSD_EPA.setEnabled(false);
        btnStartEPA.setEnabled(false);
        timer = new CountUpTimer(864000000) {
            public void onTick(int second) {
                DecimalFormat f = new DecimalFormat("00");
                // Elapsed seconds as HH:MM:SS: 3725 seconds shows as 01:02:05.
                tvTimePassedEPA.setText(f.format(second / 3600) + ":" + f.format(second % 3600 / 60) + ":" + f.format(second % 60));
            }
        };
        timer.start();
        active = true;
        // A cancelled Timer cannot be scheduled again, so each run creates a new Timer and task,
        // started at once and repeated every 200 ms.
        timerEPA = new Timer();
        myTimerTaskEPA = new MyTimerTaskEPA2_GFM(getApplicationContext(), gfmWorkData, flagAutomaticPurge, timePattern,
                wordsConfig, density, densityCorrection);
        timerEPA.schedule(myTimerTaskEPA, 0, 200);
    }

    public void onClickStopEPA(View v) {
        stop();
    }

    @Override
    public void onBackPressed() {
        stop();
        super.onBackPressed();
    }

    /** Ends the run: the task is cancelled and the device set to mode 0 with the pumps off. */
    public void stop() {
        // Cancelling the task and its Timer first ensures no further tick runs after the device is
        // reset.
        if (myTimerTaskEPA != null) myTimerTaskEPA.cancel();
        if (timerEPA != null) timerEPA.cancel();
        // The mode register (9) and pump register (4) are both written with 0, only when a run was
        // active; purge is restarted afterwards if configured.
        if (active) {
            TestManual.sendHostRegister(this, gfmWorkData, (byte) 9);
            TestManual.sendHostRegister(this, gfmWorkData, (byte) 4);
            active = false;
            if (flagAutomaticPurge) PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }
        // Null when the service is not yet bound; otherwise it is marked stopped and its metadata
        // cleared, while the activity keeps its own copies.
        if (gfmWriteSdFullService != null) {
            gfmWriteSdFullService.setActive("STOPPED");
            gfmWriteSdFullService.setComment("");
            gfmWriteSdFullService.setPhotoName("");
            gfmWriteSdFullService.setBarcode("");
        }
        // Clearing timer is what lets onClickStartEPA and startDimension accept a new run.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        tvInfo.setText("");
        btnStartEPA.setEnabled(true);
    }

    /** Appends the row to TextData.txt, in the columns that AOS_GFM writes, EPA results in 24 to 30. */
    public void onClickWriteSD_EPA(View v) {
        // Returns without a message when no root folder is available.
        DocumentFile textFiles = dataFolder("TextFiles");
        if (textFiles == null) return;
        DocumentFile textData = new WorkWithFiles().findChildDocument(textFiles, "TextData.txt");
        // The header line is written only when the file is created here; "wa" opens it for
        // appending so earlier rows are kept.
        boolean newFile = textData == null;
        if (newFile) textData = textFiles.createFile("text/plain", "TextData.txt");
        String leakUnits = tvLeakUnitsEPA[0].getText().toString();
        // In density mode the type records the density used, as "EPAC " followed by the value.
        String typeMeasure = gfmWorkData.flagDensityMode ? "EPAC " + gfmWorkData.density : "EPA";
        try (OutputStream out = getContentResolver().openOutputStream(textData.getUri(), "wa")) {
            if (newFile) {
                out.write(("Date#Time#Date pattern#Time pattern#Latitude#Longitude#Asset location#Operator name"
                        + "#Battery#Temperature Celsius#Temperature Fahrenheit#Pressure (mmHg)#Pressure (Pa)"
                        + "#Measurement type#Active#Photo name#Barcode data#Comment#Leak rate units#Flow rate"
                        + "#Selected flow rate#Concentration leak#Leakage rate#Standard leakage rate#Average value back"
                        + "#Average leakage value for the first minute#Average leakage value for the second minute"
                        + "#Average leakage value for the third minute#Percentage#Average flow rate"
                        + "#Average leakage value for three minutes#Min. leakage rate#Max. leakage rate"
                        + "#Avg. leakage rate#Min. standard leakage rate#Max. standard leakage rate"
                        + "#Avg. standard leakage rate\n").getBytes(StandardCharsets.UTF_8));
            }
            // Date and time are taken at the moment of writing, not at the end of the run; the
            // Active column reads the service's state, and "---" fills the columns this
            // measurement does not produce, keeping 37 columns in step with the header.
            String row = new SimpleDateFormat(datePattern).format(new Date()) + "#"
                    + new SimpleDateFormat(timePattern).format(new Date()) + "#" + datePattern + "#" + timePattern + "#"
                    + tvLatitudeEPA.getText() + "#" + tvLongitudeEPA.getText() + "#" + objectName + "#" + operatorName + "#"
                    + gfmWorkData.SOC_battery + "#"
                    + String.format("%1$.2f", gfmWorkData.temperatureCelsius).replace(",", ".") + "#"
                    + String.format("%1$.2f", gfmWorkData.temperatureFahrenheit).replace(",", ".") + "#"
                    + String.format("%1$.1f", gfmWorkData.pressureMmHg).replace(",", ".") + "#"
                    + gfmWorkData.pressurePa + "#" + typeMeasure + "#" + gfmWriteSdFullService.active + "#"
                    + photoPath2 + "#" + tvBarcodeEPA.getText() + "#" + comment + "#" + leakUnits + "#---#"
                    + wordsConfig[2].split(" ")[0] + "#---#---#---#"
                    + format(backAverage) + "#" + format(firstMinute) + "#" + format(secondMinute) + "#"
                    + format(thirdMinute) + "#" + String.format("%1$.2f", percentage).replace(",", ".") + "#"
                    + String.format("%1$.2f", flowAverage).replace(",", ".") + "#" + format(threeMinutes)
                    + "#---#---#---#---#---#---\n";
            out.write(row.getBytes(StandardCharsets.UTF_8));
            Toast.makeText(getApplicationContext(), getString(R.string.data_saved_str), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // An IOException is only printed, and no saved message is shown.
            e.printStackTrace();
        }
    }
}
