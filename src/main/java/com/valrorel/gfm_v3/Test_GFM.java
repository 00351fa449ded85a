/*
 * Runs a gas-concentration check session. The user picks a concentration channel and a reference
 * value, a timer task polls the device, and each reading that arrives by local broadcast updates
 * the readouts, the difference from the reference and a rolling 150-point graph. onCreate loads
 * three config files from the user-chosen document tree, builds the graph, registers three local
 * receivers and binds the SD-writing service, which is told the measurement type and the run
 * state. startDimension begins a run. The stop button, a stop broadcast and the back key end it by
 * sending a stop frame while active and resetting the timers. A save button writes the current
 * results to a per-device tests file.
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
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Timer;

public class Test_GFM extends AppCompatActivity {

    private static final String TAG = "DEBUG_LIST_VIEW";
    String deviceSerialNumber = "";
    /**
     * Built in onCreate from the main config; every incoming reading is pushed into it with
     * setValue, and the display and graph methods then read its fields.
     */
    GFM_workData gfmWorkData;
    ConfigFile_1 configFile_1;
    Config_Gas_Concentration config_gas_concentration;
    /**
     * In the gas-concentration words, index 0 prefills the dialog for channel 1 and index 1 for
     * channel 2; they are reread after each accepted value is written.
     */
    String[] wordsConfig, wordsConfigGasConcentration, globalConfigArr;
    GlobalConfigFileGFM globalConfigFileGFM;
    MediaPlayer mediaPlayer;
    Vibrator vibrator;
    String datePattern, timePattern, objectName, operatorName;
    GraphView graphLeakCheck;
    LineGraphSeries<DataPoint> seriesLeakCheck;
    /**
     * Point array rebuilt from yArrLeakCheck on every reading; its length matches the x array.
     */
    DataPoint[] valuesLeakCheck;
    double[] xArrLeakCheck = new double[150]; // Количество точек графика
    /**
     * Readings shifted one step left per update with the newest at index 149; it starts as all
     * zeros.
     */
    double[] yArrLeakCheck = new double[150];

    TextView tvBatteryCheck, tvLeakCheck, tvLeakUnitsCheck, tvTimePassedTest, tvInfo;
    TextView tvDifferenceLeakCheck, tvDifferenceLeakUnitsCheck;
    TextView tvTemperatureCelsiusCheck, tvTemperatureFahrenheitCheck, tvPressureMmHgCheck, tvPressurePaCheck;
    Button btnSaveCheck;

    /**
     * startDimension only begins a run while this is null, and the stop paths cancel it and set it
     * back to null.
     */
    CountUpTimer timer;
    MyTimerTaskCheck_GFM myTimerTaskCheck;
    Timer timerCheck;

    GFMWriteSdFullService gfmWriteSdFullService;
    int soundCounterFlow = 0;
    /**
     * Counts error readings; setData plays the error sound on every fifth one and resets the
     * count.
     */
    int soundCounterLeak = 0;
    int soundCounterBack = 0;
    /**
     * Channel picked in the first dialog: 1 for the 1.5–3.0 % range, 2 for the 40–100 % range; the
     * polling task receives it minus one.
     */
    int highLowConcentration;
    /**
     * Read from global config entry 4; when true, purging is stopped for a run and started again
     * when the run stops.
     */
    boolean flagAutomaticPurge = false;
    /**
     * Reference concentration for the run; it stays 0 until a valid value is accepted, and setData
     * skips the difference while it is 0.
     */
    float gasConcentrationValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_gfm);

        // Keeps the display on for the whole check session.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        deviceSerialNumber = getIntent().getStringExtra("deviceSerialNumber");
        // The serial number from the launching intent is also used to name the per-device folder
        // when saving.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, deviceSerialNumber));

        WorkWithFiles workWithFiles = new WorkWithFiles();
        SharedPreferences sharedPref = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        String uriString = sharedPref.getString("selected_folder_uri", null);
        Uri treeUri = Uri.parse(uriString);
        DocumentFile documentDir = DocumentFile.fromTreeUri(this, treeUri);
        ContentResolver contentResolver = getContentResolver();
        DocumentFile nameFolder, innerFolder, currentFile;

        // findFile walks the folder names under the chosen tree; the main config is read only if
        // the file is found, otherwise wordsConfig stays null and the check after the graph setup
        // closes the activity.
        nameFolder = workWithFiles.findFile(documentDir, "GFM 3.0", "files", "configs","configMainGFM", "config.txt");

        if (nameFolder != null) {
            if (nameFolder.exists()) {
                configFile_1 = new ConfigFile_1(nameFolder, contentResolver);
                wordsConfig = configFile_1.readConfigFile();
            }
        }

        // createDirectories makes sure the gas-concentration folder exists even on first launch,
        // so a config.txt can be created in it.
        innerFolder = workWithFiles.createDirectories(documentDir, "GFM 3.0", "files", "configs", "configGasConcentration");
        currentFile = workWithFiles.findChildDocument(innerFolder, "config.txt");

        if (currentFile == null) {
            currentFile = innerFolder.createFile("text/plain", "config.txt");
            // The default contents are written and read back only from the catch block below, so
            // they depend on this Toast call, which passes the file length as a resource id,
            // throwing.
            try {
                Toast.makeText(this, (int) currentFile.length(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                config_gas_concentration = new Config_Gas_Concentration(currentFile, contentResolver);
                config_gas_concentration.writeConfigFile();
                wordsConfigGasConcentration = config_gas_concentration.readConfigFile();
                config_gas_concentration.setWordsConfig(wordsConfigGasConcentration);
            }
        } else {
            config_gas_concentration = new Config_Gas_Concentration(currentFile, contentResolver);
            wordsConfigGasConcentration = config_gas_concentration.readConfigFile();
            config_gas_concentration.setWordsConfig(wordsConfigGasConcentration);
        }

        // The global config supplies five positional entries: date pattern, time pattern, object
        // name, operator name and the automatic-purge flag; without the file the activity is
        // finished.
        nameFolder = workWithFiles.findFile(documentDir, "GFM 3.0", "files", "configs", "globalConfigGFM","config.txt");

        if (nameFolder != null && nameFolder.exists()) {
            globalConfigFileGFM = new GlobalConfigFileGFM(nameFolder, contentResolver);
            globalConfigArr = globalConfigFileGFM.readConfigFile();
            datePattern = globalConfigArr[0];
            timePattern = globalConfigArr[1];
            objectName = globalConfigArr[2];
            operatorName = globalConfigArr[3];
            flagAutomaticPurge = Boolean.parseBoolean(globalConfigArr[4]);
        } else finish();

        // Prepared once and reused by playErrorMusic; released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.sound2);

        tvBatteryCheck = findViewById(R.id.textViewBatteryCheck);
        tvLeakCheck = findViewById(R.id.textViewLeakCheck);
        tvLeakUnitsCheck = findViewById(R.id.textViewLeakUnitsCheck);
        tvTimePassedTest = findViewById(R.id.textViewTimePassedTest);
        tvInfo = findViewById(R.id.textViewInfo);
        tvDifferenceLeakCheck = findViewById(R.id.textViewDifferenceLeakCheck);
        tvDifferenceLeakUnitsCheck = findViewById(R.id.textViewDifferenceLeakUnitsCheck);
        tvTemperatureCelsiusCheck = findViewById(R.id.textViewTemperatureCelsiusCheck);
        tvTemperatureFahrenheitCheck = findViewById(R.id.textViewTemperatureFahrenheitCheck);
        tvPressureMmHgCheck = findViewById(R.id.textViewPressureMmHgCheck);
        tvPressurePaCheck = findViewById(R.id.textViewPressurePaCheck);

        btnSaveCheck = findViewById(R.id.buttonSaveCheck);

        graphLeakCheck = findViewById(R.id.graphLeakCheck);

        // X positions are the indices 0 to 149, so the newest reading always sits at the right
        // edge.
        for (int i = 0; i < xArrLeakCheck.length; i++) {
            xArrLeakCheck[i] = i;
        }

        Arrays.fill(yArrLeakCheck, 0.);

        valuesLeakCheck = new DataPoint[xArrLeakCheck.length];

        for (int i = 0; i < xArrLeakCheck.length; i++) {
            DataPoint v = new DataPoint(i, yArrLeakCheck[i]);
            valuesLeakCheck[i] = v;
        }

        seriesLeakCheck = new LineGraphSeries<>(valuesLeakCheck);

        graphLeakCheck.addSeries(seriesLeakCheck);

        // Fixed bounds of 0–100 hold until data arrives; setGraphBackLeakYAxisCheckMethod rescales
        // Y on each reading, while X stays fixed to the 150 indices.
        graphLeakCheck.getViewport().setYAxisBoundsManual(true);
        graphLeakCheck.getViewport().setMinY(0);
        graphLeakCheck.getViewport().setMaxY(100);

        graphLeakCheck.getViewport().setXAxisBoundsManual(true);
        graphLeakCheck.getViewport().setMinX(0.0);
        graphLeakCheck.getViewport().setMaxX(149.0);
        // Axis labels are hidden, so the graph shows only the trend.
        graphLeakCheck.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graphLeakCheck.getGridLabelRenderer().setVerticalLabelsVisible(false);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // The main config is read by position: entries 3, 4 and 5 are parsed as int, double and
        // boolean for the work-data object. Without the main config the activity closes.
        if (wordsConfig == null) {
            finish();
            return;
        }
        gfmWorkData = new GFM_workData(Integer.parseInt(wordsConfig[3]),
                Double.parseDouble(wordsConfig[4]),
                Boolean.parseBoolean(wordsConfig[5].trim()),
                getApplicationContext());

        // Three local broadcasts drive this screen: a close request, each new device reading and a
        // stop request; all three are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity, new IntentFilter("event-close-activity"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGFMData, new IntentFilter("send-data-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverStopProcess, new IntentFilter("stop-process-event"));

        serviceConnectionWriteSd = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "MainActivity onServiceGeoConnected");
                // The binder cast gives direct access to the service; the state is set to STOPPED
                // because no run has begun when the binding connects.
                gfmWriteSdFullService = ((GFMWriteSdFullService.MyBinder3) service).getService();
                gfmWriteSdFullService.setTypeMesuaring("TEST");
                gfmWriteSdFullService.setActive("STOPPED");

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "MainActivity onServiceGeoDisconnected");
            }
        };
        Intent intentWriteSd = new Intent(this, GFMWriteSdFullService.class);
        // BIND_AUTO_CREATE creates the service if needed; until onServiceConnected runs,
        // gfmWriteSdFullService is null.
        bindService(intentWriteSd, serviceConnectionWriteSd, BIND_AUTO_CREATE);

    }
    ServiceConnection serviceConnectionWriteSd;
    /**
     * Reasserts the measurement type and the current run state to the service each time the screen
     * returns to the front; the null check skips this until the binding has connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(gfmWriteSdFullService != null) {
            gfmWriteSdFullService.setTypeMesuaring("TEST");
            gfmWriteSdFullService.setActive(active ? "RUNNING" : "STOPPED");
        }
    }

    /**
     * Releases what onCreate and a run acquired: the service binding, the three receivers, both
     * timers and the media player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnectionWriteSd != null) unbindService(serviceConnectionWriteSd);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGFMData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverStopProcess);
        if (timerCheck != null) timerCheck.cancel();
        if (timer != null) timer.cancel();
        if (mediaPlayer != null) mediaPlayer.release();
    }

    /**
     * True from startDimension until a stop path sends the stop frame; it decides whether that
     * frame is sent and which state onResume reports.
     */
    public boolean active = false;

    private final BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only when the FINISH extra carries the same text.
            String msg = intent.getStringExtra("FINISH");
            if (msg.equals("FINISH")) {
                finish();
            }
        }
    };

    private final BroadcastReceiver mMessageReceiverGFMData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reading is pushed into the work data first, so setData and the graph update read
            // the new values.
            GFM_data gfm_data = intent.getParcelableExtra("GFM_data");
            Log.d("GFM_data", Arrays.toString(gfm_data.value));
            gfmWorkData.setValue(gfm_data.value);
            setData();
            setTestGraph();
        }
    };

    private final BroadcastReceiver mMessageReceiverStopProcess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ends the run only when the extra equals stopProcess.
            String msg = intent.getStringExtra("stopProcess");
            if (msg.equals("stopProcess")) {
                stopProcess();
            }
        }
    };

    /**
     * Performs the same shutdown steps as the stop button when triggered by broadcast, then shows
     * a dialog telling the user the process was stopped.
     */
    public void stopProcess() {
        // The polling task and its Timer are cancelled first, so the task stops running before the
        // stop frame is sent.
        if (myTimerTaskCheck != null) {
            myTimerTaskCheck.cancel();
        }
        if (timerCheck != null) {
            timerCheck.cancel();
        }
        if (active) {
            // Builds a 16-byte frame: fixed bytes 0 to 9, bytes 10 to 12 left at zero by the new
            // array, byte 14 a checksum from gfmWorkData.XOR computed only after the earlier bytes
            // are set, and a closing byte at 15. It is broadcast on send-on-click-data-event for
            // whichever component talks to the device.
            byte[] command = new byte[16];
            command[0] = (byte) 0xBB;
            command[1] = (byte) 0x75;
            command[2] = (byte) 0x01;
            command[3] = 0x36;
            command[4] = (byte) 0x01;
            command[5] = 0;
            command[6] = 4;
            command[7] = 0x00;
            command[8] = 0x00;
            command[9] = 0x00;
            command[13] = 0;
            command[14] = gfmWorkData.XOR(command);
            command[15] = (byte) 0xEE;
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", command);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            active = false;
        }
        // With automatic purge enabled, purging restarts once the run ends, the counterpart of the
        // stop in startDimension.
        if (flagAutomaticPurge) PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        gfmWriteSdFullService.setActive("STOPPED");
        tvInfo.setVisibility(View.GONE);

        // Nulling the count-up timer lets startDimension begin a new run.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        buildAlertStopProcess();
    }
    public void buildAlertStopProcess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Test_GFM.this);
        builder.setTitle("Stopped process");
        builder.setMessage(getString(R.string.stop_process_message_str));
        builder.setPositiveButton("OK", (dialog, which) -> { });
        builder.show();
    }

    /**
     * Copies the latest work-data values into the readouts; temperatures use two decimals and the
     * mm Hg pressure one.
     */
    public void setData() {
        tvBatteryCheck.setText(String.valueOf(gfmWorkData.SOC_battery));

        tvTemperatureCelsiusCheck.setText(String.format("%1$.2f", gfmWorkData.temperatureCelsius));
        tvTemperatureFahrenheitCheck.setText(String.format("%1$.2f", gfmWorkData.temperatureFahrenheit));
        tvPressureMmHgCheck.setText(String.format("%1$.1f", gfmWorkData.pressureMmHg));
        tvPressurePaCheck.setText(String.valueOf(gfmWorkData.pressurePa));
        // flagErrorState 0 means a valid reading; any other value shows the error text on red
        // instead of a concentration.
        if (gfmWorkData.flagErrorState == 0) {
            tvLeakCheck.setText(String.format("%1$.3f", GFM_workData.concentrationCalibration));
            tvLeakCheck.setBackgroundColor(getColor(R.color.white));
            tvLeakUnitsCheck.setText(getString(R.string.percent));
            // The difference from the reference is shown only while bitsOnOffReg[2] is 1, as a
            // percentage of the reference: a measured 2.1 against a reference of 2.0 gives (2.1 -
            // 2.0) / 2.0 * 100 = 5.00.
            if (gfmWorkData.bitsOnOffReg[2] == 1) {
                // A zero reference would divide by zero, so the previous text is left in place
                // until a reference has been entered.
                if(gasConcentrationValue != 0) {
                    double difLeak = (GFM_workData.concentrationCalibration - (double) gasConcentrationValue) / gasConcentrationValue * 100.0;
                    tvDifferenceLeakCheck.setText(String.format("%1$.2f", difLeak));
                    tvDifferenceLeakUnitsCheck.setText(getString(R.string.percent));
                }
            }else{
                tvDifferenceLeakCheck.setText("---");
                tvDifferenceLeakUnitsCheck.setText("");
            }
        } else {
            tvLeakCheck.setText(getString(R.string.error_str));
            tvLeakCheck.setBackgroundColor(getColor(R.color.red));
            tvLeakUnitsCheck.setText("");
            // The sound plays on every fifth error reading counted since the last sound; valid
            // readings do not reset the count.
            soundCounterLeak += 1;
            if (soundCounterLeak == 5) {
                playErrorMusic();
                soundCounterLeak = 0;
            }
        }
    }

    public void playErrorMusic() {
        new Thread(() -> {
            mediaPlayer.start();
        }).start();
    }

    /**
     * Order matters: the new reading is shifted into the data before the Y bounds are computed
     * from it.
     */
    public void setTestGraph() {
        flagCheckMethod();
        setGraphBackLeakYAxisCheckMethod();
    }

    /**
     * The series is handed the point array, then values 1..149 are moved to 0..148 and the newest
     * calibrated concentration is stored at index 149, e.g. after three readings they occupy
     * indices 147, 148 and 149; finally the point objects are rebuilt from the shifted values.
     */
    public void flagCheckMethod() {
        seriesLeakCheck.resetData(valuesLeakCheck);
        if (yArrLeakCheck.length - 1 >= 0)
            System.arraycopy(yArrLeakCheck, 1, yArrLeakCheck, 0, yArrLeakCheck.length - 1);
        yArrLeakCheck[149] = GFM_workData.concentrationCalibration;
        for (int i = 0; i < xArrLeakCheck.length; i++) {
            DataPoint v = new DataPoint(i, yArrLeakCheck[i]);
            valuesLeakCheck[i] = v;
        }
    }

    /**
     * Scans all 150 stored values. When the largest is exactly 0 the default 0–100 range is kept;
     * otherwise the range runs from the floor of the minimum to the ceiling of the maximum, e.g.
     * values from 0 to 2.37 give 0 to 3.
     */
    public void setGraphBackLeakYAxisCheckMethod() {
        double maxLeak = -100;
        double minLeak = 10000;

        for (double value : yArrLeakCheck){
            if (maxLeak < value) maxLeak = value;
            if (minLeak > value) minLeak = value;
        }

        if (maxLeak == 0) {
            graphLeakCheck.getViewport().setMinY(0);
            graphLeakCheck.getViewport().setMaxY(100);
        } else {
            graphLeakCheck.getViewport().setMinY(Math.floor(minLeak));
            graphLeakCheck.getViewport().setMaxY(Math.ceil(maxLeak));
        }
    }

    /**
     * Starts the two-step setup, channel choice and then reference concentration; the run begins
     * only from the second dialog's Start button.
     */
    public void onClickBtnStartCheck(View view) {
        buildAlertSetHighLowConcentration();

    }

    /**
     * Builds the reference dialog for the chosen channel, prefilled with the stored value for that
     * channel.
     */
    public void buildAlertSetGazConcentration() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Test_GFM.this);
        builder.setTitle(R.string.select_gaz_concentration_str);
        LinearLayout layout = new LinearLayout(Test_GFM.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 20, 50, 20);
        EditText etGaz = new EditText(Test_GFM.this);
        TextView tvText = new TextView(Test_GFM.this);
        TextView errorHint = new TextView(Test_GFM.this);
        etGaz.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etGaz.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
        etGaz.setPadding(0, 10, 0, 10);
        tvText.setTextSize(16);
        tvText.setTextColor(Color.BLACK);
        tvText.setPadding(0, 10, 0, 10);
        errorHint.setText("");
        errorHint.setTextSize(16);
        errorHint.setTextColor(Color.BLACK);
        errorHint.setPadding(0, 0, 0, 10);
        errorHint.setVisibility(View.GONE);

        if (highLowConcentration == 1) {
            tvText.setText("The gas concentration should be between 1.5% and 3.0% inclusive.");
            etGaz.setText(wordsConfigGasConcentration[0]);
        } else if (highLowConcentration == 2) {
            tvText.setText("The gas concentration should be between 40.0% and 100.0% inclusive.");
            etGaz.setText(wordsConfigGasConcentration[1]);
        }
        // The watcher only shows or hides the hint while typing and cannot block the dialog, so
        // the Start handler repeats the range check.
        etGaz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();

                if (input.isEmpty()) {
                    // Пользователь стер все символы: отображаем сообщение об ошибке
                    errorHint.setText("Error: Please enter a value");
                    errorHint.setTextColor(Color.RED);
                    errorHint.setVisibility(View.VISIBLE);
                } else {
                    try {
                        float value = Float.parseFloat(input);

                        // Теперь выполните проверки в зависимости от highLowConcentration
                        if (highLowConcentration == 1) {
                            // Проверьте, находится ли значение между 1.5 и 3.0
                            if (value < 1.5 || value > 3.0) {
                                // Отобразите сообщение об ошибке для ненадлежащих значений
                                errorHint.setText("Error: Value should be between 1.5% and 3.0% inclusive.");
                                errorHint.setTextColor(Color.RED);
                                errorHint.setVisibility(View.VISIBLE);
                            } else {
                                // Скрыть сообщение об ошибке, если значение находится в диапазоне
                                errorHint.setVisibility(View.GONE);
                            }
                        } else if (highLowConcentration == 2) {
                            // Проверьте, находится ли значение между 40.0 и 100.0
                            if (value < 40.0 || value > 100.0) {
                                // Отобразите сообщение об ошибке для ненадлежащих значений
                                errorHint.setText("Error: Value should be between 40.0% and 100.0% inclusive.");
                                errorHint.setTextColor(Color.RED);
                                errorHint.setVisibility(View.VISIBLE);
                            } else {
                                // Скрыть сообщение об ошибке, если значение находится в диапазоне
                                errorHint.setVisibility(View.GONE);
                            }
                        }
                    } catch (NumberFormatException e) {
                        // Если ввод не является допустимым числом, отображайте сообщение об ошибке
                        errorHint.setText("Error: Invalid number format");
                        errorHint.setTextColor(Color.RED);
                        errorHint.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        layout.addView(tvText);
        layout.addView(etGaz);
        layout.addView(errorHint);
        builder.setView(layout);
        // Start validates again: channel 1 accepts 1.5 to 3.0 and channel 2 accepts 40.0 to 100.0,
        // both inclusive; e.g. 3.0 on channel 1 passes, while 3.1 shows the invalid-value toast
        // and starts nothing.
        builder.setPositiveButton("Start", (dialog, which) -> {
            boolean validInput = true;
            float gazValueInput = 0;

            try {
                // Попытка получить числовое значение из EditText
                gazValueInput = Float.parseFloat(etGaz.getText().toString());

                // Проверьте, находится ли значение в пределах допустимого диапазона
                if ((highLowConcentration == 1 && gazValueInput >= 1.5 && gazValueInput <= 3.0) ||
                        (highLowConcentration == 2 && gazValueInput >= 40.0 && gazValueInput <= 100.0)) {
                    // Допустимое значение
                } else {
                    validInput = false;
                    // Недопустимое значение: отображаем сообщение об ошибке
                    Toast.makeText(this, "Invalid concentration value!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Ввод не является допустимым числом
                validInput = false;
                Toast.makeText(this, "Please enter a valid number!", Toast.LENGTH_SHORT).show();
            }

            if (validInput) {
                // The accepted value becomes the reference for setData and for saving. It is
                // passed with the channel to writeConfigFile_2, then the file is reread so the
                // next dialog prefills with it.
                gasConcentrationValue = gazValueInput;
                // Сохраняем значение и запускаем измерение
                config_gas_concentration.writeConfigFile_2(highLowConcentration, String.valueOf(gazValueInput));
                wordsConfigGasConcentration = config_gas_concentration.readConfigFile();
                config_gas_concentration.setWordsConfig(wordsConfigGasConcentration);
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setTextColor(Color.RED);
                String s = String.valueOf(gasConcentrationValue)+" %";
                tvInfo.setText(s);
                startDimension();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        builder.show();
    }
    /**
     * Offers the channel list with the first entry preselected; the checked position is
     * zero-based, so position 0 becomes 1 and position 1 becomes 2.
     */
    public void buildAlertSetHighLowConcentration() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Test_GFM.this);
        builder.setTitle(R.string.select_high_low_str);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.concentration_channel_str), 0, null);
        builder.setPositiveButton("Continue", (dialog, which) -> {
            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            selectedPosition += 1;
            highLowConcentration = selectedPosition;
            Log.d("SPINNER", String.valueOf(selectedPosition));
            buildAlertSetGazConcentration();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {

        });
        builder.show();
    }

    /**
     * Begins a run only when no count-up timer exists, so pressing Start again during a run does
     * nothing.
     */
    public void startDimension(){
        if (timer == null) {
            btnSaveCheck.setEnabled(true);
            vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
            if (flagAutomaticPurge) PurgeAutomatic.stop(getApplicationContext(), gfmWorkData);
            gfmWriteSdFullService.setActive("RUNNING");
            timer = new CountUpTimer(864000000L) {
                @Override
                public void onTick(int second) {
                    // Turns elapsed seconds into hh:mm:ss: 3725 seconds gives hour 1, min (3725 -
                    // 3600) / 60 = 2 and sec 5, shown as 01:02:05.
                    DecimalFormat f = new DecimalFormat("00");
                    long hour = Integer.parseInt(String.valueOf(second / 3600));
                    long min = Integer.parseInt(String.valueOf((second - hour * 3600) / 60));
                    long sec = (long) second % 60;
                    String currentTime = f.format(hour) + ":" + f.format(min) + ":" + f.format(sec);
                    tvTimePassedTest.setText(currentTime);
                }
            };
            timer.start();
            tvTimePassedTest.setVisibility(View.VISIBLE);
            active = true;
            timerCheck = new Timer();
            // The polling task gets the zero-based channel (0 or 1) and runs at once, then every
            // 200 ms, on the Timer's background thread.
            myTimerTaskCheck = new MyTimerTaskCheck_GFM(getApplicationContext(), gfmWorkData, flagAutomaticPurge, highLowConcentration-1);
            timerCheck.schedule(myTimerTaskCheck, 0, 200);
        }
    }

    /**
     * Ends a run by hand: it disables saving, then performs the same shutdown steps as stopProcess
     * without the dialog.
     */
    public void onClickBtnStopCheck(View view) {
        btnSaveCheck.setEnabled(false);
        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
        if (myTimerTaskCheck != null) {
            myTimerTaskCheck.cancel();
        }
        if (timerCheck != null) {
            timerCheck.cancel();
        }
        if (active) {
            // Same stop frame as in stopProcess, sent only while a run is active, so repeated
            // presses send it once.
            byte[] command = new byte[16];
            command[0] = (byte) 0xBB;
            command[1] = (byte) 0x75;
            command[2] = (byte) 0x01;
            command[3] = 0x36;
            command[4] = (byte) 0x01;
            command[5] = 0;
            command[6] = 4;
            command[7] = 0x00;
            command[8] = 0x00;
            command[9] = 0x00;
            command[13] = 0;
            command[14] = gfmWorkData.XOR(command);
            command[15] = (byte) 0xEE;
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", command);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            active = false;
        }
        if (flagAutomaticPurge) PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        gfmWriteSdFullService.setActive("STOPPED");
        tvInfo.setVisibility(View.GONE);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }
    /**
     * Saves under GFM 3.0/files/<serial>/tests/tests.txt; ConfigFile_2 receives the readout and
     * difference views along with the reference and the date and time patterns. Without a stored
     * folder URI the activity finishes.
     */
    public void onClickSaveCheck(View view) {
        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));
        WorkWithFiles workWithFiles = new WorkWithFiles();
        SharedPreferences sharedPref = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        String uriString = sharedPref.getString("selected_folder_uri", null);
        if (uriString != null) {
            DocumentFile documentDir = DocumentFile.fromTreeUri(this, Uri.parse(uriString));
            DocumentFile innerFolder, currentFile;
            // Nothing is saved and no message is shown when the chosen folder no longer exists.
            if (documentDir != null && documentDir.exists()) {

                innerFolder = workWithFiles.createDirectories(documentDir, "GFM 3.0", "files", deviceSerialNumber, "tests");
                currentFile = workWithFiles.findChildDocument(innerFolder, "tests.txt");
                ContentResolver contentResolver = getContentResolver();
                if (currentFile == null) {
                    currentFile = innerFolder.createFile("text/plain", "tests.txt");
                    try {
                        // As in onCreate, a newly created file is written only from the catch
                        // block of this Toast call.
                        Toast.makeText(this, (int) currentFile.length(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        ConfigFile_2 configFile2 = new ConfigFile_2(currentFile, tvLeakCheck, tvDifferenceLeakCheck, String.valueOf(gasConcentrationValue), datePattern, timePattern, contentResolver);
                        configFile2.writeConfigFile();
                        Toast.makeText(this, getString(R.string.data_saved_str), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    ConfigFile_2 configFile2 = new ConfigFile_2(currentFile, tvLeakCheck, tvDifferenceLeakCheck, String.valueOf(gasConcentrationValue), datePattern, timePattern, contentResolver);
                    configFile2.writeConfigFile();
                    Toast.makeText(this, getString(R.string.data_saved_str), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Runs the stop steps before leaving, so a run in progress is ended on the device before the
     * activity closes.
     */
    @Override
    public void onBackPressed() {
        if (myTimerTaskCheck != null) {
            myTimerTaskCheck.cancel();
        }
        if (timerCheck != null) {
            timerCheck.cancel();
        }
        if (active) {
            byte[] command = new byte[16];
            command[0] = (byte) 0xBB;
            command[1] = (byte) 0x75;
            command[2] = (byte) 0x01;
            command[3] = 0x36;
            command[4] = (byte) 0x01;
            command[5] = 0;
            command[6] = 4;
            command[7] = 0x00;
            command[8] = 0x00;
            command[9] = 0x00;
            command[13] = 0;
            command[14] = gfmWorkData.XOR(command);
            command[15] = (byte) 0xEE;
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", command);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            active = false;
        }
        // The service is null until the binding has connected.
        if (gfmWriteSdFullService != null) gfmWriteSdFullService.setActive("STOPPED");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The parent call comes last so the stop frame is broadcast and the timers are cancelled
        // before the screen closes.
        super.onBackPressed();
    }

}
