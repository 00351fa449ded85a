/*
 * Main menu screen for one device, identified by the serial number passed in the launching intent.
 * onCreate reads two config files from a user-chosen document tree: a per-screen one under
 * configMainGFM and a shared one under globalConfigGFM. It builds GFM_workData from the per-screen
 * values, then starts and binds GFMWriteSdFullService, whose connection callback schedules a
 * repeating write task. Local broadcasts either close the screen or deliver GFM_data, which
 * updates the work data and enables the menu buttons. Each button handler opens another screen and
 * forwards the serial number. When the shared config's fifth entry is true, automatic purge is
 * started on create and resume and stopped on back press.
 */
package com.valrorel.gfm_v3;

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
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.Timer;

public class Menu_GFM extends AppCompatActivity {
    private static final String TAG = "DEBUG_LIST_VIEW";
    MediaPlayer mediaPlayer;
    int soundCounterFlow = 0;
    int soundCounterLeak = 0;
    int soundCounterBack = 0;
    /**
     * Filled from the "deviceSerialNumber" extra in onCreate, or null if that extra is absent, and
     * passed unchanged to the exception handler, the write service and every screen opened from
     * this menu.
     */
    String deviceSerialNumber = "";

    // Кнопки меню.
    Button btnPurge, btnAOS, btnMOS, btnEPA;
    /**
     * Read from the fifth entry of the shared config; it decides whether onCreate, onResume and
     * onBackPressed call PurgeAutomatic at all.
     */
    boolean flagAutomaticPurge = false;
    /**
     * globalConfigArr holds the shared config entries, wordsConfig the per-screen ones; entries 3,
     * 4 and 5 of wordsConfig become the GFM_workData constructor arguments.
     */
    String[] globalConfigArr, wordsConfig;
    ConfigFile_1 configFile_1;
    GlobalConfigFileGFM globalConfigFileGFM;
    GFM_workData gfmWorkData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_gfm);

        // Чтоб не вырубался экран.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Запись информации об ошибке.
        deviceSerialNumber = getIntent ().getStringExtra("deviceSerialNumber");
        // Installed before any file or service work, so a crash in the rest of onCreate already
        // reaches the handler along with the serial number.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, deviceSerialNumber));

        // The single player created here is reused by every playErrorMusic call and released in
        // onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.sound2);

        // Кнопки меню.
        btnPurge = findViewById(R.id.buttonPurge);
        btnAOS = findViewById(R.id.buttonAOS);
        btnMOS = findViewById(R.id.buttonMOS);
        btnEPA = findViewById(R.id.buttonEPAAutomatic);

        // Создание BroardCast для закрытия данной активити.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity,
                new IntentFilter("event-close-activity"));

        // Создание BroardCast для получения данных GFM.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverGFMData,
                new IntentFilter("send-data-event"));

        //*************************************
        // Инициализация файла конфигурации
        //*************************************
        // Получение выбранной папки
        SharedPreferences sharedPreferences = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        // Without a stored tree URI there is no folder to read configs from, so the menu closes at
        // once; null is the default when the key was never saved.
        String selectedFolderUri = sharedPreferences.getString("selected_folder_uri", null);
        if (selectedFolderUri == null) {
            finish ();
            return;
        }

        DocumentFile selectedFolder = DocumentFile.fromTreeUri(this, Uri.parse(selectedFolderUri));
        if (selectedFolder != null && selectedFolder.exists ()) {
            WorkWithFiles workWithFiles = new WorkWithFiles ();
            // createDirectories is given the folder names in path order, GFM
            // 3.0/files/configs/configMainGFM, and config.txt is looked up inside the last one.
            DocumentFile temp = workWithFiles.createDirectories (selectedFolder, "GFM 3.0",
                    "files", "configs", "configMainGFM");
            DocumentFile configFile = workWithFiles.findChildDocument (temp, "config.txt");

            ContentResolver contentResolver = getContentResolver();
            if (configFile == null) {
                configFile = temp.createFile("text/plain", "config.txt");
                try {
                    long testFileSize = configFile.length();
                    Toast.makeText(this, (int) testFileSize, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // The freshly created file is wrapped and written with argument 0 before
                    // readConfigFile is called on it further down.
                    configFile_1 = new ConfigFile_1(configFile, contentResolver);
                    configFile_1.writeConfigFile(0);
                }
            } else configFile_1 = new ConfigFile_1(configFile, contentResolver);
        }


        //**************************
        // Инициализация общего файла
        //**************************
        WorkWithFiles workWithFiles = new WorkWithFiles();
        ContentResolver contentResolver = getContentResolver();
        // The lookup walks the same folder chain but ends in globalConfigGFM; a null or missing
        // result is handled by the check just below.
        DocumentFile globalConfigFileTemp = workWithFiles.findFile(selectedFolder, "GFM 3.0",
                "files", "configs", "globalConfigGFM", "config.txt");

        // The activity closes when the global config is missing.
        if (globalConfigFileTemp == null || !globalConfigFileTemp.exists()) {
            finish();
            return;
        } else {
            globalConfigFileGFM = new GlobalConfigFileGFM(globalConfigFileTemp, contentResolver);
            globalConfigArr = globalConfigFileGFM.readConfigFile();
            // Boolean.parseBoolean returns true only for the text "true" in any letter case, so
            // after trim " TRUE " turns automatic purge on, while "1", "yes" or an empty entry
            // leave it off.
            flagAutomaticPurge = Boolean.parseBoolean(globalConfigArr[4].trim());
            Log.d("PurgeAutomatic", "PurgeAutomatic: " + globalConfigArr[4]);
            Log.d("PurgeAutomatic", "PurgeAutomatic: " + String.valueOf(flagAutomaticPurge));
        }

        // configFile_1 is set only when the chosen folder exists and the config file was found or
        // could not be sized after creation; without it the activity closes.
        if (configFile_1 == null) {
            finish();
            return;
        }
        wordsConfig = configFile_1.readConfigFile();
        // The entries are parsed as int, double and boolean in that order; text such as "abc" in
        // entry 3 or 4 throws NumberFormatException out of onCreate.
        gfmWorkData = new GFM_workData(Integer.parseInt(wordsConfig[3]), Double.parseDouble(wordsConfig[4]),
                Boolean.parseBoolean(wordsConfig[5].trim()), getApplicationContext());

        //**********************************
        // Соединение с сервисом записи в sd
        //**********************************
        serviceConnectionWriteSd = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.d(TAG, "MainActivity onServiceWriteSdConnected");
                gfmWriteSdFullService = ((GFMWriteSdFullService.MyBinder3) binder).getService ();

                // Тип измерения не задан.
                gfmWriteSdFullService.setTypeMesuaring("NONE");
                // Серийный номер, по которому приложение идентифицирует устройство.
                gfmWriteSdFullService.setDeviceSerialNumber(deviceSerialNumber);

                timerWriteSdFull = new Timer ();
                myTimerTaskWriteSdFullGFM = new MyTimerTaskWriteSdFullGFM(gfmWriteSdFullService);
                // The write task first runs after 10 ms and then every 1000 ms on the Timer's own
                // background thread until onDestroy cancels it.
                timerWriteSdFull.schedule(myTimerTaskWriteSdFullGFM, 10, 1000);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "MainActivity onServiceWriteSdDisconnected");
            }
        };

        Intent intent = new Intent(this, GFMWriteSdFullService.class);
        // The service is both started and bound; a started service keeps running after
        // unbindService, which is why onDestroy also calls stopService.
        startForegroundService(intent);
        bindService(intent, serviceConnectionWriteSd, BIND_AUTO_CREATE);

        // onResume follows onCreate when the screen first appears, so on first display
        // PurgeAutomatic.start is called twice, once here and once there.
        if (flagAutomaticPurge) {
            Log.d("PurgeAutomatic", "PurgeAutomatic +++");
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }
    }

    @Override
    protected void onResume () {
        super.onResume();
        if (flagAutomaticPurge) {
            Log.d("ALGORITHM_PURGE", "onResume Menu");
            PurgeAutomatic.start(getApplicationContext(), gfmWorkData);
        }

        // Null until the connection callback has run; when the user comes back from another screen
        // it sets the service to measurement type NONE and state STOPPED.
        if (gfmWriteSdFullService != null) {
            gfmWriteSdFullService.setTypeMesuaring("NONE");
            gfmWriteSdFullService.setActive("STOPPED");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An onCreate that closed early bound no service.
        if (serviceConnectionWriteSd != null) unbindService(serviceConnectionWriteSd);

        // При закрытии активити остановить сервис записи в sd.
        Intent intent = new Intent(this, GFMWriteSdFullService.class);

        stopService(intent);
        // The timer exists only once the service has connected.
        if (timerWriteSdFull != null) {
            timerWriteSdFull.cancel();
            myTimerTaskWriteSdFullGFM.cancel();
        }
        mediaPlayer.release();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGFMData);
    }

    /**
     * Called on each GFM_data broadcast, so the four measurement buttons are enabled once the
     * device has sent data.
     */
    public void setData() {
        btnPurge.setEnabled(true);
        btnAOS.setEnabled(true);
        btnMOS.setEnabled(true);
        btnEPA.setEnabled(true);
    }

    public void playErrorMusic() {
        // Plays the one sound loaded in onCreate from a separate thread.
        new Thread(() -> {
            mediaPlayer.start();
        }).start();
    }

    /**
     * Like the other onClickGoTo handlers, this opens the target screen and passes
     * deviceSerialNumber along so that screen works with the same device.
     */
    public void onClickGoToTest(View view) {
        Intent intent = new Intent(this, Test_GFM.class);
        intent.putExtra("deviceSerialNumber", deviceSerialNumber);
        startActivity(intent);
    }

    public void onClickGoToSettings(View view) {
        Intent intent = new Intent(this, Settings_GFM.class);
        intent.putExtra("deviceSerialNumber", deviceSerialNumber);
        startActivity(intent);
    }

    public void onClickGoToPurge(View view) {
        Intent intent = new Intent(this, Purge_GFM.class);
        intent.putExtra("deviceSerialNumber", deviceSerialNumber);
        startActivity(intent);
    }

    public void onClickGoToViewingData(View view) {
        Intent intent = new Intent(this, ChooseFile_GFM.class);
        intent.putExtra("deviceSerialNumber", deviceSerialNumber);
        startActivity(intent);
    }

    public void onClickGoToAOS(View view) {
        Intent intent = new Intent(this, AOS_GFM.class);
        intent.putExtra("deviceSerialNumber", deviceSerialNumber);
        startActivity(intent);
    }

    public void onClickGoToEPAAutomatic(View view) {
        Intent intent = new Intent(this, EPA_Automatic_GFM.class);
        intent.putExtra("deviceSerialNumber", deviceSerialNumber);
        startActivity(intent);
    }

    public void onClickGoToMOS(View view) {
        Intent intent = new Intent(this, MOS_GFM.class);
        intent.putExtra("deviceSerialNumber", deviceSerialNumber);
        startActivity(intent);
    }

    public void onClickGoToCalibration(View view) {
        Intent intent = new Intent(this, Calibration.class);
        intent.putExtra("deviceSerialNumber", deviceSerialNumber);
        startActivity(intent);
    }

    public void onClickGoToTestManual(View view) {
        Intent intent = new Intent(this, TestManual.class);
        intent.putExtra("deviceSerialNumber", deviceSerialNumber);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first; then the automatic purge started in onCreate and
        // onResume is stopped, and in this class only a back press stops it.
        super.onBackPressed();
        if (flagAutomaticPurge) {
            PurgeAutomatic.stop(getApplicationContext(), gfmWorkData);
        }
    }

    //********************
    // Приемники сообщений.
    //********************
    private final BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("FINISH");
            // Senders must put a FINISH string extra whose value is "FINISH"; only that value
            // closes the menu.
            if (message.equals("FINISH")) {
                finish ();
            }
        }
    };

    private final BroadcastReceiver mMessageReceiverGFMData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The values array carried by the GFM_data extra replaces the work data before the
            // buttons are enabled.
            GFM_data gfmData = intent.getParcelableExtra("GFM_data");
            Log.d("GFM_data", Arrays.toString(gfmData.value));
            gfmWorkData.setValue(gfmData.value);
            setData();
        }
    };

    // сервис для записи в sd
    GFMWriteSdFullService gfmWriteSdFullService;
    ServiceConnection serviceConnectionWriteSd;

    /**
     * Created in onServiceConnected and cancelled together with its task in onDestroy.
     */
    Timer timerWriteSdFull;
    MyTimerTaskWriteSdFullGFM myTimerTaskWriteSdFullGFM;
}
