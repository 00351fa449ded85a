/*
 * Shows the calibration screen for one device, loads its configuration into a data model and plays
 * an error sound while the device reports errors. onCreate resolves the folder chosen earlier from
 * SharedPreferences, reads the main config file and the global config, builds GFM_workData from
 * them, binds the SD-writing service and may start automatic purging; a missing folder or config
 * closes the activity instead. Device readings arrive as local broadcasts, are pushed into
 * gfmWorkData and then checked by setData. The two click handlers open the low and high
 * calibration screens and pass the serial number on.
 */
package com.valrorel.gfm_v3;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;

public class Calibration extends AppCompatActivity {

    private static final String TAG = "DEBUG_LIST_VIEW";

    GFM_workData gfmWorkData;
    GFMWriteSdFullService gfmWriteSdFullService;
    ServiceConnection serviceConnectionWriteSd;

    ConfigFile_1 configFile;
    String[] wordsConfig;

    GlobalConfigFileGFM globalConfigFileGFM;
    String[] globalConfigArr;

    String deviceSerialNumber;

    MediaPlayer mediaPlayer;

    /**
     * soundCounterBack counts readings that carry an error flag; the sound plays on every fifth
     * one.
     */
    int soundCounterFlow = 0;
    int soundCounterLeak = 0;
    int soundCounterBack = 0;

    /**
     * Read from field 4 of the global config; when true, automatic purge starts at the end of
     * onCreate.
     */
    boolean flagAutomaticPurge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // чтобы экран не тух

        // location selected directory from first screen
        SharedPreferences sharedPreferences = getSharedPreferences("app_data", MODE_PRIVATE);

        // The serial number is later handed to the write service and to both calibration screens.
        String deviceSerialNumber = getIntent().getStringExtra("deviceSerialNumber");
        this.deviceSerialNumber = deviceSerialNumber;

        DocumentFile rootPath = null;
        WorkWithFiles workWithFiles;

        // Created once here and released in onDestroy; every playErrorMusic call reuses this
        // player.
        mediaPlayer = MediaPlayer.create(this, R.raw.sound2);

        // Both receivers are registered before any early finish, so onDestroy always has them to
        // unregister.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity,
                new IntentFilter("event-close-activity"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGFMData,
                new IntentFilter("send-data-event"));

        String selectedFolderUri = sharedPreferences.getString("selected_folder_uri", null);
        // Without a chosen folder there is nowhere to read the configs from.
        if (selectedFolderUri == null) {
            finish();
            return;
        }

        DocumentFile documentFileTreeUri = DocumentFile.fromTreeUri(Calibration.this, Uri.parse(selectedFolderUri));

        if (documentFileTreeUri != null && documentFileTreeUri.exists()) {

            // until exist root path files directories will be create
            workWithFiles = new WorkWithFiles();
            // rootPath is the directory built from these names, and config.txt is looked up inside
            // it.
            rootPath = workWithFiles.createDirectories(documentFileTreeUri, new String[] {"GFM 3.0",
                    "files", "configs", "configMainGFM"});

            DocumentFile fileTxt = workWithFiles.findChildDocument(rootPath , "config.txt");

            ContentResolver contentResolver = getContentResolver();

            if (fileTxt == null) {
                fileTxt = rootPath.createFile("text/plain", "config.txt");
                try {
                    Toast.makeText(this, (int) fileTxt.length(), Toast.LENGTH_SHORT).show(); // если файл существует, то triggers

                } catch (Exception e) {
                    // writeConfigFile(0) writes the new file before it is read further down.
                    configFile = new ConfigFile_1(fileTxt, contentResolver);
                    configFile.writeConfigFile(0);
                }

            } else {
                configFile = new ConfigFile_1(fileTxt, contentResolver);
            }
        }

        workWithFiles      = new WorkWithFiles();
        ContentResolver contentResolver = getContentResolver();
        // The global config sits in globalConfigGFM, beside configMainGFM under files/configs; if
        // it is missing, the activity closes.
        DocumentFile globalConfigFile = workWithFiles.findFile(documentFileTreeUri, "GFM 3.0", "files", "configs", "globalConfigGFM", "config.txt");

        if (globalConfigFile != null && globalConfigFile.exists()) {
            // Чтение globalConfig из файла
            globalConfigFileGFM = new GlobalConfigFileGFM(globalConfigFile, contentResolver);
            globalConfigArr = globalConfigFileGFM.readConfigFile();
            // trim allows spaces or a line end around the value; parseBoolean is true only for
            // "true" in any letter case, and any other text gives false.
            flagAutomaticPurge = Boolean.parseBoolean(globalConfigArr[4].trim());
            Log.d("PurgeAutomatic", "PurgeAutomatic: " + globalConfigArr[4]);
            Log.d("PurgeAutomatic", "PurgeAutomatic: " + String.valueOf(flagAutomaticPurge));
        } else {
            finish();
            return;
        }

        // configFile stays null when the tree URI is missing; the activity then closes.
        if (configFile == null) {
            finish();
            return;
        }
        // Field 3 is parsed as an integer, field 4 as a double and field 5 as a boolean; a
        // non-numeric field 3 or 4 throws NumberFormatException.
        wordsConfig   = configFile.readConfigFile();
        int pulsFlow4mLH     = Integer.parseInt(wordsConfig[3]);
        double leakLevel     = Double.parseDouble(wordsConfig[4]);
        boolean signalSoundStart = Boolean.parseBoolean(wordsConfig[5].trim());
        gfmWorkData = new GFM_workData(pulsFlow4mLH, leakLevel, signalSoundStart, getApplicationContext());

        // start servise and get binder
        serviceConnectionWriteSd = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "MainActivity onServiceWriteSdConnected");

                gfmWriteSdFullService = ((GFMWriteSdFullService.MyBinder3) service).getService();
                gfmWriteSdFullService.setTypeMesuaring("NONE");
                gfmWriteSdFullService.setDeviceSerialNumber(Calibration.this.deviceSerialNumber);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "MainActivity onServiceWriteSdDisconnected");
            }
        };

        bindService(new Intent(this, GFMWriteSdFullService.class), serviceConnectionWriteSd, 1);

        // Purge starts only after gfmWorkData exists, because it is passed to PurgeAutomatic.
        if (flagAutomaticPurge) {
            Log.d("PurgeAutomatic", "PurgeAutomatic +++");
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }
    }

    /**
     * Senders must include a FINISH extra whose value is "FINISH"; any other value leaves the
     * activity open.
     */
    private final BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String closeActivity = intent.getStringExtra("FINISH");
            if (closeActivity.equals("FINISH")) {
                Calibration.this.finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, including the return from a calibration screen, the write service is
        // reset to no measurement and stopped. Before binding completes, the service is still null
        // and nothing is reset.
        if (gfmWriteSdFullService != null) {

            gfmWriteSdFullService.setTypeMesuaring("NONE");
            gfmWriteSdFullService.setActive("STOPPED");

        }
    }

    private final BroadcastReceiver mMessageReceiverGFMData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each reading replaces the values in gfmWorkData before setData checks the error
            // flag.
            GFM_data receivedData = intent.getParcelableExtra("GFM_data");
            Log.d("GFM_data", Arrays.toString(receivedData.value));
            gfmWorkData.setValue(receivedData.value);
            setData();
        }
    };

    @SuppressLint("WrongViewCast")
    public void setData() {

        // While flagErrorState is non-zero, the sound plays on the 5th, 10th, 15th such reading,
        // and so on. Readings without an error leave the count unchanged.
        if (gfmWorkData.flagErrorState != 0) {
            soundCounterBack++;
            if (soundCounterBack == 5) {
                playErrorMusic();
                soundCounterBack = 0;
            }
        }
    }

    /**
     * Playback is started on a new thread, so the broadcast receiver returns at once.
     */
    public void playErrorMusic() {
        new Thread(() -> {
            // Ваш код для звука, который будет воспроизводиться в отдельном потоке
            mediaPlayer.start();
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An onCreate that closed early bound no service.
        if (serviceConnectionWriteSd != null) unbindService(serviceConnectionWriteSd);
        mediaPlayer.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGFMData);
    }

    /**
     * Both screens receive the serial number under the same extra key this activity read it from.
     */
    public void onClickGoToCalibrationLow(View view) {
        // Создаем интент для перехода на вторую активити
        Intent intent = new Intent(this, Calibration_Low_GFM.class);

        // Передаем данные во вторую активити
        intent.putExtra("deviceSerialNumber", deviceSerialNumber);

        // Запускаем вторую активити
        startActivity(intent);
    }

    public void onClickGoToCalibrationHigh(View view) {

        // Создаем интент для перехода на вторую активити
        Intent intent = new Intent(this, Calibration_High_GFM.class);

        // Передаем данные во вторую активити
        intent.putExtra("deviceSerialNumber", deviceSerialNumber);

        // Запускаем вторую активити
        startActivity(intent);
    }
}
