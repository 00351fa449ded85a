/*
 * Runs the low-point calibration screen for one device, identified by the serial number passed in
 * the launching intent. onCreate reads two config files from a folder the user picked earlier,
 * builds the GFM_workData state, registers five local broadcast receivers and binds to
 * GFMWriteSdFullService. Each "send-data-event" packet updates gfmWorkData, the readings and a
 * rolling 150-point graph. The start button starts a count-up clock and a 200 ms polling task, and
 * the zero and low buttons each open a progress dialog and start their own 200 ms task. Those
 * tasks report back as "command-zero-event" or "command-low-event" broadcasts. The stop button,
 * the back button and "stop-process-event" all cancel polling, send a stop packet while active and
 * mark the service STOPPED.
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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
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
import java.util.Arrays;
import java.util.Timer;

public class Calibration_Low_GFM extends AppCompatActivity {


    Button btnCalibrationLowCommandZero, btnCalibrationLowCommandLow;
    EditText etCalibrationLow;
    TextView tvBatteryCalibrationLow, tvLeakCalibrationLow, tvInfo, tvLeakUnitsCalibrationLow, tvTimePassedCalibrationLow,
            tvTemperatureCelsiusCalibrationLow, tvTemperatureFahrenheitCalibrationLow,
            tvPressureMmHgCalibrationLow, tvPressurePaCalibrationLow;

    GraphView graphLeakCalibrationLow;
    /**
     * Holds the last 150 concentration samples, oldest at index 0 and newest at index 149; xArr
     * only supplies the fixed positions 0 to 149.
     */
    double[] xArrLeakCalibrationLow = new double[150];
    double[] yArrLeakCalibrationLow = new double[150];
    DataPoint[] valuesLeakCalibrationLow;
    LineGraphSeries<DataPoint> seriesLeakCalibrationLow;

    private static final String TAG = "DEBUG_LIST_VIEW";

    MediaPlayer mediaPlayer;
    Vibrator vibrator;
    /**
     * Counts packets received in the error state; see setData for the every-fifth rule.
     */
    int soundCounterLeak = 0;

    /**
     * Set from element 4 of the global config; when true, automatic purge is stopped on start and
     * started again on every stop path.
     */
    boolean flagAutomaticPurge = false;

    Timer timerCalibrationLow;
    MyTimerTaskCalibrationLow_GFM myTimerTaskCalibrationLow;

    /**
     * The zero and low steps each get their own Timer, so cancelling one leaves the other and the
     * main polling timer untouched.
     */
    Timer timerCalibrationLowCommandLow;
    Timer timerCalibrationLowCommandZero;

    MyTimerTaskCalibrationLowCommandLow_GFM myTimerTaskCalibrationLowCommandLow;
    MyTimerTaskCalibrationLowCommandZero_GFM myTimerTaskCalibrationLowCommandZero;
    String[] wordsConfig;
    /**
     * Parsed device state shared by the receivers, the polling tasks, PurgeAutomatic and the
     * stop-packet code.
     */
    GFM_workData gfmWorkData;
    String deviceSerialNumber = "";


    /**
     * Stays null until onServiceConnected runs.
     */
    GFMWriteSdFullService gfmWriteSdFullService;

    ServiceConnection serviceConnectionWriteSd;

    /**
     * True from start until a stop path runs; it makes the stop packet go out once, and onResume
     * turns it into RUNNING or STOPPED for the service.
     */
    public boolean active = false;

    GlobalConfigFileGFM globalConfigFileGFM;
    ConfigFile_1 configFile_1;
    String[] globalConfigArr;
    String datePattern, timePattern;
    String objectName, operatorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration_low_gfm);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The serial number also names the per-device calibrations folder used in
        // saveCalibrationData.
        deviceSerialNumber = getIntent().getStringExtra("deviceSerialNumber");
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(Calibration_Low_GFM.this, deviceSerialNumber));

        //вот тут из папки пропы считываем все

        WorkWithFiles workWithFiles = new WorkWithFiles();
        // The folder picked earlier is stored as a tree URI under "selected_folder_uri" in the
        // private "app_data" preferences.
        String selectedFolderUri = getSharedPreferences("app_data", MODE_PRIVATE).getString("selected_folder_uri", null);
        DocumentFile selectedFolder = DocumentFile.fromTreeUri(this, Uri.parse(selectedFolderUri));
        ContentResolver contentResolver = this.getContentResolver();     //для работы с файловой системой

        DocumentFile globalConfigFile;
        // The main config sits at GFM 3.0/files/configs/configMainGFM/config.txt; if it is absent,
        // wordsConfig stays null and the check further down closes the activity.
        DocumentFile configFile = workWithFiles.findFile(selectedFolder, "GFM 3.0", "files", "configs", "configMainGFM", "config.txt");
        if (configFile != null && configFile.exists()) {
            configFile_1 = new ConfigFile_1(configFile, contentResolver);
            wordsConfig = configFile_1.readConfigFile();
        }

        // The global config supplies five fields in order: date pattern, time pattern, object
        // name, operator name and the purge flag. Boolean.parseBoolean yields false for anything
        // other than "true" in any letter case.
        globalConfigFile = workWithFiles.findFile(selectedFolder, "GFM 3.0", "files", "configs", "globalConfigGFM", "config.txt");
        if (globalConfigFile != null && globalConfigFile.exists()) {
            globalConfigFileGFM = new GlobalConfigFileGFM(globalConfigFile, contentResolver);
            globalConfigArr = globalConfigFileGFM.readConfigFile();
            datePattern = globalConfigArr[0];
            timePattern = globalConfigArr[1];
            objectName = globalConfigArr[2];
            operatorName = globalConfigArr[3];
            flagAutomaticPurge = Boolean.parseBoolean(globalConfigArr[4]);
        } else {
            // finish only schedules the close, so the rest of onCreate still runs after this call.
            finish();
        }


        // The clip played by playErrorMusic.
        mediaPlayer = MediaPlayer.create(this, R.raw.sound2);

        tvBatteryCalibrationLow = findViewById(R.id.textViewBatteryCalibrationLow);
        tvLeakCalibrationLow = findViewById(R.id.textViewLeakCalibrationLow);
        tvLeakUnitsCalibrationLow = findViewById(R.id.textViewLeakUnitsCalibrationLow);
        tvTimePassedCalibrationLow = findViewById(R.id.textViewTimePassedCalibrationLow);

        tvInfo = findViewById(R.id.textViewInfo);

        tvTemperatureCelsiusCalibrationLow = findViewById(R.id.textViewTemperatureCelsiusCalibrationLow);
        tvTemperatureFahrenheitCalibrationLow = findViewById(R.id.textViewTemperatureFahrenheitCalibrationLow);

        tvPressureMmHgCalibrationLow = findViewById(R.id.textViewPressureMmHgCalibrationLow);
        tvPressurePaCalibrationLow = findViewById(R.id.textViewPressurePaCalibrationLow);

        btnCalibrationLowCommandZero = findViewById(R.id.buttonCalibrationLowCommandZero);
        btnCalibrationLowCommandLow = findViewById(R.id.buttonCalibrationLowCommandLow);

        etCalibrationLow = findViewById(R.id.editTextCalibrationLow);


        //INICIALIZATION GRAPH LEAK
        graphLeakCalibrationLow = findViewById(R.id.graphLeakCalibrationLow);

        // X positions stay fixed at 0 to 149; only the y values move as packets arrive.
        for (int i = 0; i < xArrLeakCalibrationLow.length; i++) {
            xArrLeakCalibrationLow[i] = i;
        }
        Arrays.fill(yArrLeakCalibrationLow, 0);

        valuesLeakCalibrationLow = new DataPoint[xArrLeakCalibrationLow.length];

        for (int i = 0; i < xArrLeakCalibrationLow.length; i++) {
            DataPoint v = new DataPoint(i, yArrLeakCalibrationLow[i]);
            valuesLeakCalibrationLow[i] = v;
        }


        // The series is built from the values array, which flagCalibrationLowMethod refills on
        // every packet.
        seriesLeakCalibrationLow = new LineGraphSeries<>(valuesLeakCalibrationLow);
        graphLeakCalibrationLow.addSeries(seriesLeakCalibrationLow);

        // The graph starts with y from 0 to 100 and x from 0 to 149 with axis labels hidden;
        // setGraphBackLeakYAxisCalibrationLowMethod rescales y after each packet.
        graphLeakCalibrationLow.getViewport().setYAxisBoundsManual(true);
        graphLeakCalibrationLow.getViewport().setMinY(0);
        graphLeakCalibrationLow.getViewport().setMaxY(100);
        graphLeakCalibrationLow.getViewport().setXAxisBoundsManual(true);
        graphLeakCalibrationLow.getViewport().setMinX(0);
        graphLeakCalibrationLow.getViewport().setMaxX(149);

        graphLeakCalibrationLow.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graphLeakCalibrationLow.getGridLabelRenderer().setVerticalLabelsVisible(false);
        //INICIALIZATION GRAPH LEAK

        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        // Elements 3, 4 and 5 of the main config are read without a length check; without
        // config.txt the activity closes.
        if (wordsConfig == null) {
            finish();
            return;
        }
        // Element 3 is parsed as an int, element 4 as a double and element 5 as a boolean after
        // trimming; non-numeric text in the first two throws NumberFormatException here.
        this.gfmWorkData = new GFM_workData(Integer.parseInt(this.wordsConfig[3]), Double.parseDouble(this.wordsConfig[4]), Boolean.parseBoolean(this.wordsConfig[5].trim()), this.getApplicationContext());
        //тут мы зарегестрировали трансляцию - как только событие
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity,
                new IntentFilter("event-close-activity"));

        // Each "send-data-event" carries a GFM_data parcel under the key "GFM_data".
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGFMData,
                new IntentFilter("send-data-event"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverStopProcess,
                new IntentFilter("stop-process-event"));

        // The zero and low steps report back on these two actions with a "command" extra of
        // "stopProcess" on failure or "currentFinish" on success.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCommandZero,
                new IntentFilter("command-zero-event"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCommandLow,
                new IntentFilter("command-low-event"));
        //тут мы зарегестрировали трансляцию - как только событие

        serviceConnectionWriteSd = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

                Log.d(TAG, "MainActivity onServiceGeoConnected");

                // On connect the service is tagged CALIBRATION_LOW and STOPPED; it switches to
                // RUNNING only when the start button is pressed.
                gfmWriteSdFullService = ((GFMWriteSdFullService.MyBinder3) iBinder).getService();
                gfmWriteSdFullService.setTypeMesuaring("CALIBRATION_LOW");
                gfmWriteSdFullService.setActive("STOPPED");

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

                Log.d(TAG, "MainActivity onServiceGeoDisconnected");

            }
        };
        Intent intentServiceWriteSd = new Intent(this, GFMWriteSdFullService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running; the binding is
        // released in onDestroy.
        bindService(intentServiceWriteSd, serviceConnectionWriteSd, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the measuring type and the status derived from active on each resume; before
        // the binding delivers the service the field is null and nothing is sent.
        if (gfmWriteSdFullService != null) {
            gfmWriteSdFullService.setTypeMesuaring("CALIBRATION_LOW");
            gfmWriteSdFullService.setActive(active ? "RUNNING" : "STOPPED");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Everything registered in onCreate is released here, the service binding and all five
        // local receivers, then the timers and the player.
        if (serviceConnectionWriteSd != null) unbindService(serviceConnectionWriteSd);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGFMData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverStopProcess);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCommandZero);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCommandLow);
        if (timerCalibrationLow != null) timerCalibrationLow.cancel();
        if (timerCalibrationLowCommandZero != null) timerCalibrationLowCommandZero.cancel();
        if (timerCalibrationLowCommandLow != null) timerCalibrationLowCommandLow.cancel();
        if (timer != null) timer.cancel();
        if (mediaPlayer != null) mediaPlayer.release();
    }


    //класс определения, как и что обрабатывать при приеме трансляции
    private final BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            String message = intent.getStringExtra("FINISH");
            // The activity closes only when the "FINISH" extra holds exactly the text "FINISH".
            if (message.equals("FINISH")) {

                finish();

            }

        }
    };
    //класс определения, как и что обрабатывать при приеме трансляции


    //класс определения, как и что обрабатывать при приеме трансляции
    private final BroadcastReceiver mMessageReceiverGFMData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // setValue runs first so that setData and setTestGraph read the fields it has just
            // refreshed.
            GFM_data gfmdata = intent.getParcelableExtra("GFM_data");
            Log.d("GFM_data", Arrays.toString(gfmdata.value));
            gfmWorkData.setValue(gfmdata.value);
            setData();
            setTestGraph();


        }
    };
    //класс определения, как и что обрабатывать при приеме трансляции

    //класс определения, как и что обрабатывать при приеме трансляции
    private final BroadcastReceiver mMessageReceiverStopProcess = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            String message = intent.getStringExtra("stopProcess");
            if (message.equals("stopProcess")) {

                stopProcess();

            }

        }
    };
    //класс определения, как и что обрабатывать при приеме трансляции

    //класс определения, как и что обрабатывать при приеме трансляции
    private final BroadcastReceiver mMessageReceiverCommandZero = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            String command = intent.getStringExtra("command");
            // On failure the buttons come back and stopProcessSetZero shows the error dialog. On
            // success the task and timer are cancelled and the progress dialog closes, with
            // nothing saved for the zero step. Any other command value is ignored.
            if (command.equals("stopProcess")) {
                //включить кнопки
                btnCalibrationLowCommandZero.setEnabled(true);
                btnCalibrationLowCommandLow.setEnabled(true);
                stopProcessSetZero();
            } else if (command.equals("currentFinish")) {
                btnCalibrationLowCommandZero.setEnabled(true);
                btnCalibrationLowCommandLow.setEnabled(true);
                if (myTimerTaskCalibrationLowCommandZero != null) {
                    myTimerTaskCalibrationLowCommandZero.cancel();
                }
                if (timerCalibrationLowCommandZero != null) {
                    timerCalibrationLowCommandZero.cancel();
                }
                dialog.dismiss();
            }
        }
    };
    //класс определения, как и что обрабатывать при приеме трансляции


    //класс определения, как и что обрабатывать при приеме трансляции
    private final BroadcastReceiver mMessageReceiverCommandLow = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            String command = intent.getStringExtra("command");
            // Mirrors the zero receiver, but only a successful low step writes a row through
            // saveCalibrationData.
            if (command.equals("stopProcess")) {
                //включить кнопки
                btnCalibrationLowCommandZero.setEnabled(true);
                btnCalibrationLowCommandLow.setEnabled(true);
                stopProcessSetLow();
            } else if (command.equals("currentFinish")) {
                btnCalibrationLowCommandZero.setEnabled(true);
                btnCalibrationLowCommandLow.setEnabled(true);
                // A finished low step writes the SET LOW row, cancels its own task and timer and
                // closes the progress window.
                saveCalibrationData();
                if (myTimerTaskCalibrationLowCommandLow != null) {
                    myTimerTaskCalibrationLowCommandLow.cancel();
                }
                if (timerCalibrationLowCommandLow != null) {
                    timerCalibrationLowCommandLow.cancel();
                }
                dialog.dismiss();
            }
        }
    };
    //класс определения, как и что обрабатывать при приеме трансляции

    CountUpTimer timer;

    /**
     * Finds or creates GFM 3.0/files/<serial>/calibrations under the chosen folder, then writes a
     * "SET LOW" entry to calibrations.txt through ConfigFileCalibration, passing the concentration
     * view, the entered value and the global date and time patterns.
     */
    public void saveCalibrationData() {

        DocumentFile selectedFolder;
        WorkWithFiles workWithFiles = new WorkWithFiles();
        String selectedFolderUri = getSharedPreferences("app_data", MODE_PRIVATE).getString("selected_folder_uri", null);

        // With no stored folder the activity closes and nothing is written.
        if (selectedFolderUri == null) {
            finish();
            return;
        }

        selectedFolder = DocumentFile.fromTreeUri(this, Uri.parse(selectedFolderUri));

        //ПРОВЕРКА СУЩЕСТВОВАНИЯ ВЫБРАННОЙ ПАПКИ
        if (selectedFolder != null && selectedFolder.exists()) {


            // createDirectories builds any missing level of the path, so the folder exists on the
            // first calibration for a new serial number.
            DocumentFile calibrationFolder = workWithFiles.createDirectories(selectedFolder, "GFM 3.0", "files", deviceSerialNumber, "calibrations");

            DocumentFile calibrationFile = workWithFiles.findChildDocument(calibrationFolder, "calibrations.txt");

            //Объявляем ContentResolver
            ContentResolver contentResolver = this.getContentResolver();

            // A null result means calibrations.txt does not exist yet, so it is created in the
            // calibrations folder first.
            if (calibrationFile == null) {
                DocumentFile file3 = calibrationFolder.createFile("text/plain", "calibrations.txt");
                try {
                    Toast.makeText(Calibration_Low_GFM.this, (int) file3.length(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    ConfigFileCalibration calibrationsFile = new ConfigFileCalibration(file3, tvLeakCalibrationLow, etCalibrationLow, "SET LOW", datePattern, timePattern, contentResolver);
                    calibrationsFile.writeConfigFile();
                    Toast.makeText(Calibration_Low_GFM.this, getString(R.string.data_saved_str), Toast.LENGTH_SHORT).show();
                }
            } else {
                // An existing file is handed to ConfigFileCalibration together with the same
                // inputs as in the creation branch.
                ConfigFileCalibration file4 = new ConfigFileCalibration(calibrationFile, tvLeakCalibrationLow, etCalibrationLow, "SET LOW", datePattern, timePattern, contentResolver);
                file4.writeConfigFile();
                Toast.makeText(Calibration_Low_GFM.this, getString(R.string.data_saved_str), Toast.LENGTH_SHORT).show();
            }
        }
        //ПРОВЕРКА СУЩЕСТВОВАНИЯ ВЫБРАННОЙ ПАПКИ
    }


    /**
     * Failure path of the zero step: the task is cancelled, then its timer, the progress dialog
     * closes, and an error dialog appears whose OK button only closes it.
     */
    public void stopProcessSetZero() {
        if (myTimerTaskCalibrationLowCommandZero != null) {
            myTimerTaskCalibrationLowCommandZero.cancel();
        }
        if (timerCalibrationLowCommandZero != null) {
            timerCalibrationLowCommandZero.cancel();
        }
        //ТУТ НИЖЕ ЗАКРЫВАЕМ ПРОГРЕСС БАР
        dialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(Calibration_Low_GFM.this);
        builder.setTitle("Stopped process Set Zero");
        builder.setMessage("Error Set Zero");

        builder.setPositiveButton("OK", (dialog, whichButton) -> {

        });
        builder.show();

    }

    /**
     * Failure path of the low step, with the same order of steps as stopProcessSetZero.
     */
    public void stopProcessSetLow() {
        if (myTimerTaskCalibrationLowCommandLow != null) {
            myTimerTaskCalibrationLowCommandLow.cancel();
        }
        if (timerCalibrationLowCommandLow != null) {
            timerCalibrationLowCommandLow.cancel();
        }
        //ТУТ НИЖЕ ЗАКРЫВАЕМ ПРОГРЕСС БАР
        dialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(Calibration_Low_GFM.this);
        builder.setTitle("Stopped process Set Low");
        builder.setMessage("Error Set Low");

        builder.setPositiveButton("OK", (dialog, whichButton) -> {

        });
        builder.show();

    }

    /**
     * Runs on "stop-process-event". It takes the same steps as the stop button except that the
     * zero and low buttons stay as they are, and it ends with a "Stopped process" dialog.
     */
    public void stopProcess() {
        if (myTimerTaskCalibrationLow != null) {
            myTimerTaskCalibrationLow.cancel();
        }
        if (timerCalibrationLow != null) {
            timerCalibrationLow.cancel();
        }
        //THIS BLOCK SENDS THE COMMAND PACKET TO THE DEVICE
        if (active) {

            // The 16-byte packet gets fixed bytes 0 to 9, and bytes 10 to 13 stay zero from Java
            // array initialisation. Byte 14 is set to what gfmWorkData.XOR returns for the array
            // while byte 14 is still zero, and byte 15 is the closing 0xEE.
            byte[] data = new byte[16];
            data[0] = (byte) 0xBB;
            data[1] = (byte) 0x75;
            data[2] = (byte) 0x01;
            data[3] = (byte) 0x036;
            data[4] = (byte) 0x01;
            data[5] = (byte) 0x00;
            data[6] = (byte) 0x04;
            data[7] = (byte) 0x00;
            data[8] = (byte) 0x00;
            data[9] = (byte) 0x00;
            data[14] = gfmWorkData.XOR(data);
            data[15] = (byte) 0xEE;


            //Отправляем широковещательный интент
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", data);
            // The packet leaves as a local "send-on-click-data-event" broadcast with the bytes
            // under the "command" extra.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            // Clearing active makes later stop paths skip the packet, so only the first stop sends
            // it.
            active = false;

        }
        //THIS BLOCK SENDS THE COMMAND PACKET TO THE DEVICE
        if (flagAutomaticPurge) {
            // Purge resumes only when the global flag is set; the start handler stops it under the
            // same flag.
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }
        gfmWriteSdFullService.setActive("STOPPED");
        tvInfo.setVisibility(View.GONE);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        buildAlertStopProcess();
    }

    public void buildAlertStopProcess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Calibration_Low_GFM.this);
        builder.setTitle("Stopped process");
        builder.setMessage(getString(R.string.stop_process_message_str));

        builder.setPositiveButton("OK", (dialog, whichButton) -> {

        });
        builder.show();
    }

    /**
     * Fills battery, temperature with 2 decimals, pressure in mmHg with 1 decimal and in Pa from
     * the fields setValue refreshed. Concentration comes from the static
     * GFM_workData.concentrationCalibration with 3 decimals when flagErrorState is 0; otherwise
     * the view shows the error text on red and the units are cleared.
     */
    public void setData() {

        tvBatteryCalibrationLow.setText(String.valueOf(gfmWorkData.SOC_battery));

        tvTemperatureCelsiusCalibrationLow.setText(String.format("%1$.2f", gfmWorkData.temperatureCelsius));
        tvTemperatureFahrenheitCalibrationLow.setText(String.format("%1$.2f", gfmWorkData.temperatureFahrenheit));

        tvPressureMmHgCalibrationLow.setText(String.format("%1$.1f", gfmWorkData.pressureMmHg));
        tvPressurePaCalibrationLow.setText(String.valueOf(gfmWorkData.pressurePa));

        if (gfmWorkData.flagErrorState == 0) {
            tvLeakCalibrationLow.setText(String.format("%1$.3f", GFM_workData.concentrationCalibration));
        } else {
            tvLeakCalibrationLow.setText(getString(R.string.error_str));
            tvLeakCalibrationLow.setBackgroundColor(getColor(R.color.red));

            tvLeakUnitsCalibrationLow.setText("");

            soundCounterLeak++;

            // Only packets in the error state raise the counter, and packets without errors do not
            // reset it. The sound therefore plays on every fifth error packet: the 5th, the 10th
            // and so on.
            if (soundCounterLeak == 5) {
                playErrorMusic();
                soundCounterLeak = 0;
            }
        }
    }

    public void playErrorMusic() {
        // start is called from a new thread, and the player created in onCreate is reused for
        // every play.
        new Thread(() -> {
            mediaPlayer.start();
        }).start();
    }

    public void setTestGraph() {
        flagCalibrationLowMethod();
        setGraphBackLeakYAxisCalibrationLowMethod();

    }

    //METHOD FLAG LEAK GRAPH
    public void flagCalibrationLowMethod() {

        // The series is reset with the array from the previous call, then the y values shift left
        // by one and the array is rebuilt.
        seriesLeakCalibrationLow.resetData(valuesLeakCalibrationLow);
        if (yArrLeakCalibrationLow.length - 1 >= 0)
            System.arraycopy(yArrLeakCalibrationLow, 1, yArrLeakCalibrationLow, 0, yArrLeakCalibrationLow.length - 1);
        // Index 149 is the last slot of the 150-element arrays and always receives the newest
        // concentration.
        yArrLeakCalibrationLow[149] = GFM_workData.concentrationCalibration;

        for (int i = 0; i < xArrLeakCalibrationLow.length; i++) {
            DataPoint v = new DataPoint(i, yArrLeakCalibrationLow[i]);
            valuesLeakCalibrationLow[i] = v;
        }
    }
    //METHOD FLAG LEAK GRAPH

    //METHOD GRAPH BACK Y AXIS LEAK
    public void setGraphBackLeakYAxisCalibrationLowMethod() {
        // The starting values are replaced by any sample between -100 and 10000. For example
        // samples from 1.2 to 2.7 give floor 1 and ceil 3, so y runs from 1 to 3.
        double maxValue = -100;
        double minValue = 10000;

        for (double v : yArrLeakCalibrationLow) {

            if (maxValue < v) {
                maxValue = v;
            }
            if (minValue > v) {
                minValue = v;
            }
        }

        // A maximum of exactly 0, as when all 150 slots are still zero, keeps the default 0 to 100
        // range.
        if (maxValue == 0) {
            graphLeakCalibrationLow.getViewport().setMinY(0);
            graphLeakCalibrationLow.getViewport().setMaxY(100);
        } else {
            graphLeakCalibrationLow.getViewport().setMinY(Math.floor(minValue));
            graphLeakCalibrationLow.getViewport().setMaxY(Math.ceil(maxValue));
        }

    }
    //METHOD GRAPH BACK LEAK

    public void onClickBtnStartCalibrationLow(View view) {

        //Timer Start - it is general
        if (timer == null) {

            // The null check on timer ignores repeated presses while a run is in progress, and the
            // zero and low buttons are enabled only for a run.
            btnCalibrationLowCommandZero.setEnabled(true);
            btnCalibrationLowCommandLow.setEnabled(true);

            // A 200 ms one-shot vibration at amplitude 5 on the 1 to 255 scale.
            vibrator.vibrate(VibrationEffect.createOneShot(200, 5));

            if (flagAutomaticPurge) {
                // Purge is stopped before measuring and restarted by whichever stop path runs.
                PurgeAutomatic.stop(getApplicationContext(), gfmWorkData);
            }

            gfmWriteSdFullService.setActive("RUNNING");

            timer = new CountUpTimer(864000000) {
                @Override
                public void onTick(int second) {
                    // onTick gets elapsed seconds. For 3725 the hour is 3725/3600 = 1, the minute
                    // (3725-3600)/60 = 2 and the second 3725%60 = 5, giving "01:02:05"; the "00"
                    // pattern pads each part to two digits.
                    DecimalFormat f = new DecimalFormat("00");
                    long hour = Integer.parseInt(String.valueOf(second / 3600));
                    long minute = Integer.parseInt(String.valueOf((second - (hour * 3600)) / 60));
                    long sec = (second) % 60;
                    String time = f.format(hour) + ":" + f.format(minute) + ":" + f.format(sec);
                    tvTimePassedCalibrationLow.setText(time);
                }
            };
            timer.start();

            tvTimePassedCalibrationLow.setVisibility(View.VISIBLE);

            // active is set before polling starts so that every stop path sends the stop packet;
            // the polling task runs at once and then every 200 ms.
            active = true;
            timerCalibrationLow = new Timer();
            myTimerTaskCalibrationLow = new MyTimerTaskCalibrationLow_GFM(this.getApplicationContext(), gfmWorkData, flagAutomaticPurge);
            timerCalibrationLow.schedule(myTimerTaskCalibrationLow, 0, 200);

        }
    }

    //METHOD FOR BTN STOP
    public void onClickBtnStopCalibrationLow(View view) {

        // The zero and low buttons are disabled at stop, matching their use only during a run.
        btnCalibrationLowCommandZero.setEnabled(false);
        btnCalibrationLowCommandLow.setEnabled(false);

        vibrator.vibrate(VibrationEffect.createOneShot(200, 5));

        // The task is cancelled before its timer, and both checks allow stop to be pressed before
        // any start.
        if (myTimerTaskCalibrationLow != null) {
            myTimerTaskCalibrationLow.cancel();
        }
        if (timerCalibrationLow != null) {
            timerCalibrationLow.cancel();
        }
        //THIS BLOCK SENDS THE COMMAND PACKET TO THE DEVICE
        if (active) {
            byte[] data = new byte[16];
            data[0] = (byte) 0xBB;
            data[1] = (byte) 0x75;
            data[2] = (byte) 0x01;
            data[3] = (byte) 0x036;
            data[4] = (byte) 0x01;
            data[5] = (byte) 0x00;
            data[6] = (byte) 0x04;
            data[7] = (byte) 0x00;
            data[8] = (byte) 0x00;
            data[9] = (byte) 0x00;
            data[14] = gfmWorkData.XOR(data);
            data[15] = (byte) 0xEE;

            //Отправляем широковещательный интент
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", data);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            active = false;

        }
        //THIS BLOCK SENDS THE COMMAND PACKET TO THE DEVICE
        if (flagAutomaticPurge) {
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }
        gfmWriteSdFullService.setActive("STOPPED");
        tvInfo.setVisibility(View.GONE);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    //METHOD FOR BTN STOP


    AlertDialog dialog;
    View dialogView;

    /**
     * The zero step disables both buttons and shows a progress dialog that cannot be dismissed by
     * the user. It then polls every 200 ms until a "command-zero-event" receiver cancels it and
     * dismisses the dialog.
     */
    public void onClickBtnCalibrationLowCommandZero(View view) {

        btnCalibrationLowCommandZero.setEnabled(false);
        btnCalibrationLowCommandLow.setEnabled(false);

        //ТУТ ВЫВОДИМ БЕСКОНЕЧНЫЙ ПРОГРЕСС БАР
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Calibration_Low_GFM.this);
        dialogView = getLayoutInflater().inflate(R.layout.dialog_progress_calibration, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);
        TextView tvProgress = dialogView.findViewById(R.id.tvProgressTitle1);
        tvProgress.setText("Set Zero Calibration");
        // dialog is shared by the zero and low steps, and the receivers and stop methods dismiss
        // whichever dialog it currently holds.
        dialog = dialogBuilder.create();
        dialog.show();
        //ТУТ ВЫВОДИМ БЕСКОНЕЧНЫЙ ПРОГРЕСС БАР

        timerCalibrationLowCommandZero = new Timer();
        myTimerTaskCalibrationLowCommandZero = new MyTimerTaskCalibrationLowCommandZero_GFM(this.getApplicationContext(), gfmWorkData, flagAutomaticPurge);
        timerCalibrationLowCommandZero.schedule(myTimerTaskCalibrationLowCommandZero, 0, 200);
    }

    public void onClickBtnCalibrationLowCommandLow(View view) {
        try {
            // The entry is scaled by 100 and truncated to an int, and only 150 to 300 passes. For
            // example "2.5" gives 250 and is accepted, while "3.1" gives 310 and gets the range
            // toast. Empty or non-numeric text throws NumberFormatException, which the catch turns
            // into the example toast.
            float concentration = Float.parseFloat(String.valueOf(etCalibrationLow.getText()));
            float concParse = concentration * 100.0f;
            int concentrationInt = (int) concParse;

            if (concentrationInt >= 150 && concentrationInt <= 300) {

                btnCalibrationLowCommandZero.setEnabled(false);
                btnCalibrationLowCommandLow.setEnabled(false);

                //ТУТ ВЫВОДИМ БЕСКОНЕЧНЫЙ ПРОГРЕСС БАР
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Calibration_Low_GFM.this);
                dialogView = getLayoutInflater().inflate(R.layout.dialog_progress_calibration, null);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(false);
                TextView tvProgress = dialogView.findViewById(R.id.tvProgressTitle1);
                tvProgress.setText("Set Low Calibration");
                dialog = dialogBuilder.create();
                dialog.show();
                //ТУТ ВЫВОДИМ БЕСКОНЕЧНЫЙ ПРОГРЕСС БАР

                timerCalibrationLowCommandLow = new Timer();
                // The low task receives the input field itself rather than the parsed number.
                myTimerTaskCalibrationLowCommandLow = new MyTimerTaskCalibrationLowCommandLow_GFM(this.getApplicationContext(), gfmWorkData, flagAutomaticPurge, etCalibrationLow);
                timerCalibrationLowCommandLow.schedule(myTimerTaskCalibrationLowCommandLow, 0, 200);
            } else {
                Toast.makeText(getApplicationContext(), "Please, enter the valid value. Valid value from 1.5 to 3.0.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Please, enter the valid value (example: 1.5).", Toast.LENGTH_LONG).show();
        }
    }

    //METHOD TO BACK BUTTON
    @Override
    public void onBackPressed() {
        // Back takes the stop button's steps except hiding tvInfo, then lets the activity close;
        // the receivers and binding are released in onDestroy.
        btnCalibrationLowCommandZero.setEnabled(false);
        btnCalibrationLowCommandLow.setEnabled(false);

        if (myTimerTaskCalibrationLow != null) {
            myTimerTaskCalibrationLow.cancel();
        }
        if (timerCalibrationLow != null) {
            timerCalibrationLow.cancel();
        }
        //THIS BLOCK SENDS THE COMMAND PACKET TO THE DEVICE
        if (active) {
            byte[] data = new byte[16];
            data[0] = (byte) 0xBB;
            data[1] = (byte) 0x75;
            data[2] = (byte) 0x01;
            data[3] = (byte) 0x036;
            data[4] = (byte) 0x01;
            data[5] = (byte) 0x00;
            data[6] = (byte) 0x04;
            data[7] = (byte) 0x00;
            data[8] = (byte) 0x00;
            data[9] = (byte) 0x00;
            data[14] = gfmWorkData.XOR(data);
            data[15] = (byte) 0xEE;

            //Отправляем широковещательный интент
            Intent intent = new Intent("send-on-click-data-event");
            intent.putExtra("command", data);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            active = false;

        }
        //THIS BLOCK SENDS THE COMMAND PACKET TO THE DEVICE
        if (flagAutomaticPurge) {
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }
        gfmWriteSdFullService.setActive("STOPPED");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Called last so that polling has stopped and the stop packet has been sent before the
        // activity finishes.
        super.onBackPressed();
    }
    //METHOD TO BACK BUTTON

}
