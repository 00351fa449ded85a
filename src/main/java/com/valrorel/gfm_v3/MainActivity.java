/*
 * Runs the app's start screen: it collects the runtime permissions and a storage folder, starts a
 * Bluetooth service and a location service, then lists paired devices whose names match and opens
 * a connection to the one tapped. Permissions and the Bluetooth state pass through gates in
 * setup_2, which builds the device list once through setup; onResume repeats this on every return
 * to the screen. After a tap, the Bluetooth service reports back through the Handler from
 * getHandler; each message carries a status in what, a device id in arg1 and a list position in
 * arg2. The device_1 flag is shared by the click listener, the Handler and onDestroy, so only one
 * device can be connected at a time.
 */
package com.valrorel.gfm_v3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "DEBUG_LIST_VIEW";
    /**
     * Request code for the folder picker. It is matched in onActivityResult, where it leads to
     * storing the chosen tree URI.
     */
    public static final int REQUEST_CODE_OPEN_DIRECTORY = 42;
    private static final int REQUEST_CODE_BLUETOOTH_PERMISSION = 1001;
    GeoService geoService;
    Context context;
    Handler mainHandler;
    LinearLayout linear_layout_select_device,linear_layout_select_device_bottom;
    ListView list_view_paired_device_1;
    BluetoothAdapter bluetoothAdapter;
    BluetoothService bluetoothService;
    MyListAdapter myListAdapter;
    Button button_go_to_GFM,btnGoToGfmSettings;
    ServiceConnection serviceConnection,serviceConnectionGeo;
    GlobalConfigFileGFM globalConfigFileGFM;
    Timer timerGeo;
    /**
     * These status codes arrive as msg.what in the Handler from getHandler, which setup passes to
     * BluetoothService. updateView switches on the same values.
     */
    final int STATUS_NO_CONNECTION  = 0;
    final int STATUS_CONNECTED  = 1;
    final int STATUS_CLOSE = 2;
    final int STATUS_CLOSE_BUTTON = 3;
    final int STATUS_CLOSE_LASER_BATTERY = 4;
    /**
     * setupped stops setup_2 from rebuilding the device list, and onDestroy resets it. device_1 is
     * true while device 1 is connected; it blocks a second connection and makes onDestroy call
     * stopConnection.
     */
    boolean setupped = false,bonded = false,device_1 = false;
    MyTimerTaskGeo myTimerTaskGeo;
    boolean bound = false;
    // True once startServices has bound both services, so onDestroy unbinds only what was bound.
    boolean servicesBound = false;
    // Set when the user declines to turn Bluetooth on, so setup_2 does not ask again on resume.
    boolean bluetoothEnableDeclined = false;
    /**
     * This shares the value 1 with REQUEST_CODE_PERMISSION without conflict, because this code
     * comes back through onActivityResult and the other through onRequestPermissionsResult.
     */
    private static final int REQUEST_ENABLE_BT = 1; // Request code for enabling Bluetooth
    String deviceSerialNumber="";
    private static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * While this is true, onResume returns early and checkCriticalPermissions reports false, so no
     * permission dialog is shown.
     */
    private boolean mPermissionDeniedPermanently = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Установка глобального обработчика ошибок
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, deviceSerialNumber));

        // Then, handle regular UI initialization
        context = getApplicationContext();
        // The Handler is built on the main thread here, so its callback runs on the UI thread and
        // may change views when the service posts status messages.
        mainHandler = getHandler();
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.d(TAG, "MainActivity onServiceConnected");
                bluetoothService = ((BluetoothService.MyBinder)iBinder).getService();
                bluetoothService.setBluetoothService(bluetoothService);
                // bound is read only for a debug log in the click listener. The service calls
                // themselves use bluetoothService directly.
                bound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.d(TAG, "MainActivity onServiceDisconnected");
                bound = false;
            }
        };
        serviceConnectionGeo = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "MainActivity onServiceGeoConnected");
                // После подключения получаем экземпляр сервиса
                geoService = ((GeoService.MyBinder2) service).getService();
                // A new Timer starts each time the location service connects. The task first runs
                // 100 ms later, then every 200 ms on the Timer's own thread, until onDestroy
                // cancels it.
                timerGeo = new Timer();
                myTimerTaskGeo = new MyTimerTaskGeo(geoService,getApplicationContext());
                timerGeo.schedule(myTimerTaskGeo, 100, 200);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "MainActivity onServiceGeoDisconnected");
           }
        };
        // Инициализация
        linear_layout_select_device = findViewById(R.id.linearLayoutSelectDevice);
        linear_layout_select_device_bottom = findViewById(R.id.linearLayoutSelectDeviceBottom);
        list_view_paired_device_1 = findViewById(R.id.listView1);
        button_go_to_GFM = findViewById(R.id.buttonGoToGfm);
        btnGoToGfmSettings = findViewById(R.id.buttonGoToGfmSettings);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Проверка разрешений в порядке важности
        List<String> requiredPermissions = new ArrayList<>();
        List<String> missingPermissions = new ArrayList<>();

        // 1. Камера — критичное
        requiredPermissions.add(Manifest.permission.CAMERA);

        // 2. Геолокация — критичное
        requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        // 3. Bluetooth (если API >= 31)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requiredPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requiredPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        // 4. Запись во внешнее хранилище (только для API < 29)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Проверяем все необходимые разрешения
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        // With everything granted, the services start at once. onResume then runs after onCreate
        // and calls startServices again. If anything is missing, the services start only from a
        // later onResume where the critical permissions are granted.
        if (missingPermissions.isEmpty()) {
            startServices();
        } else {
            // Запрашиваем у пользователя недостающие разрешения
            ActivityCompat.requestPermissions(
                    this,
                    missingPermissions.toArray(new String[0]),
                    REQUEST_CODE_PERMISSION
            );
        }

        SharedPreferences prefs = getSharedPreferences("app_data", MODE_PRIVATE);
        String uriString = prefs.getString("selected_folder_uri", null);

        // With no saved tree URI, the system folder picker opens. The choice is stored and the
        // folder tree is built in onActivityResult.
        if (uriString == null) {
            // URI отсутствует — запрашиваем у пользователя
            askUserToSelectDirectory();
        }
    }
    /**
     * The grant flags, persistable ones included, let onActivityResult keep read and write access
     * to the chosen tree.
     */
    private void askUserToSelectDirectory() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        );
        startActivityForResult(intent, REQUEST_CODE_OPEN_DIRECTORY);
    }
    /**
     * Runs right after a folder is chosen. It builds the path GFM
     * 3.0/files/configs/globalConfigGFM under the tree, then creates config.txt only if that file
     * is not already there.
     */
    private void useSavedUriToCreateFolder() {
        SharedPreferences prefs = getSharedPreferences("app_data", MODE_PRIVATE);
        String uriString = prefs.getString("selected_folder_uri", null);

        if (uriString == null) {
            finish();
        }

        Uri treeUri = Uri.parse(uriString);
        DocumentFile treeDoc = DocumentFile.fromTreeUri(this, treeUri);

        // If the tree cannot be opened or no longer exists, nothing is created.
        if (treeDoc == null || !treeDoc.exists()) {
            return;
        }

        // Создаём всю иерархию

        WorkWithFiles workWithFiles = new WorkWithFiles();
        DocumentFile configDocument = workWithFiles.createDirectories(treeDoc, "GFM 3.0", "files","configs", "globalConfigGFM");

        if (workWithFiles.findChildDocument(configDocument, "config.txt") == null) {
            DocumentFile fileDoc = configDocument.createFile("text/plain", "config.txt");

            // If reading the length of the new file throws, the catch writes config 0 through a
            // GlobalConfigFileGFM. Otherwise the size is only shown in a toast.
            try {
                long size = fileDoc.length();
                Toast.makeText(this, String.valueOf(size),Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                ContentResolver contentResolver = getContentResolver();
                globalConfigFileGFM = new GlobalConfigFileGFM(fileDoc, contentResolver);
                globalConfigFileGFM.writeConfigFile(0);//0x00
            }

            ContentResolver contentResolver = getContentResolver();
            globalConfigFileGFM = new GlobalConfigFileGFM(fileDoc,contentResolver);
            // The lines read back are joined with '#'. For example, two lines "a" and "b" give
            // "a#b", which is 3 bytes; any result of 5 bytes or fewer counts as too short, and the
            // file is then rewritten with config 2.
            byte[] configBytes = String.join("#", globalConfigFileGFM.readConfigFile()).getBytes();

            if (configBytes.length <= 5) globalConfigFileGFM.writeConfigFile(2);
        }


    }
    /**
     * Starts both services in the foreground and binds them. Binding is asynchronous, so
     * bluetoothService may still be null when setup_2 runs. setup only builds the list; the
     * service is first used by the click listener and by the Handler.
     */
    public void startServices() {
        Intent intent = new Intent(MainActivity.this, BluetoothService.class);
        startForegroundService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        Intent intentGeo = new Intent(MainActivity.this, GeoService.class);
        startForegroundService(intentGeo);
        bindService(intentGeo, serviceConnectionGeo, BIND_AUTO_CREATE);
        // Lets onDestroy unbind only connections that were really bound.
        servicesBound = true;

        // Теперь вызываем setup_2
        setup_2();
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("LIFECYCLE", "onStart");
    }

    /**
     * Gates in order: an adapter exists, the permissions are granted, and Bluetooth is on. Only
     * then does setup run, and only once until onDestroy clears setupped. Each failed gate just
     * returns, and the next onResume tries again.
     */
    public void setup_2() {
        Log.d("Setup2", "Entering setup_2");

        // Check if Bluetooth is supported
        if (bluetoothAdapter == null) {
            Log.e("Setup2", "Bluetooth not supported");
            return;
        }

        // Check permissions with proper order
        if ( !checkBluetoothPermissions()) {
            Log.e("Setup2", "Missing critical permissions");
            return;
        }

        // Check if Bluetooth is enabled (required for setup())
        if (!bluetoothAdapter.isEnabled()) {
            Log.d("Setup2", "Bluetooth is disabled, requesting enable");
            // After the user refuses to turn Bluetooth on, later resumes skip the dialog but still
            // return here, so the list is never built.
            if (!bluetoothEnableDeclined) requestEnableBluetooth();
            return;
        }

        // If all checks pass, proceed with setup()

        Log.d("Setup2", "All checks passed, calling setup()");
        if (!setupped) {
            setup();
        }
    }

    /**
     * Checks the same set as checkCriticalPermissions, but without looking at the permanent-denial
     * flag. BLUETOOTH_CONNECT is required only on API 31 and above.
     */
    private boolean checkBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestEnableBluetooth() {
        // For Android 12+ (API 31+), we need BLUETOOTH_CONNECT permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A grant of this request comes back under REQUEST_CODE_BLUETOOTH_PERMISSION and calls
            // setup_2 again.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request Bluetooth permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                        REQUEST_CODE_BLUETOOTH_PERMISSION);
                return;
            }
        }

        // Request to enable Bluetooth
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // A refusal is recorded in onActivityResult; otherwise setup runs on the next pass through
        // setup_2.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("LIFECYCLE", "onRestart");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("LIFECYCLE", "onResume");
        // Each resume with the critical permissions granted calls startServices, which starts and
        // binds both services again and runs setup_2. The setupped flag keeps the list from being
        // rebuilt.
        if (mPermissionDeniedPermanently) {
            return; // Не показываем диалоги
        }
        if (checkCriticalPermissions()) {
            startServices();
        } else {
            requestNecessaryPermissions();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("LIFECYCLE", "onPause");

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("LIFECYCLE", "onStop");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("LIFECYCLE", "onDestroy");
        // The connection is stopped first, while the service is still bound, because
        // stopConnection is called on the bound instance.
        if(device_1)bluetoothService.stopConnection(1);
        if (servicesBound) {
            unbindService(serviceConnection);
            Intent intent = new Intent(this, BluetoothService.class);
            stopService(intent);
            unbindService(serviceConnectionGeo);
            Intent intentGeo = new Intent(this, GeoService.class);
            stopService(intentGeo);
        }
        // timerGeo exists only if the location service connected. The task is cancelled along with
        // the Timer.
        if (timerGeo != null) {
            timerGeo.cancel();
            myTimerTaskGeo.cancel();
        }
        setupped = false;
    }
    public Handler getHandler(){
        // Fields declared in this callback are not read. handleMessage updates the row first, then
        // shows a toast and sets flags and buttons for the status. arg1 equal to 1 marks device 1.
        @SuppressLint("HandlerLeak") Handler handler = new Handler(new Handler.Callback() {
            ProgressBar progressBar;
            View view;
            LinearLayout linearLayoutButtonListTmp;
            @Override
            public boolean handleMessage(Message msg) {
                updateView(msg.arg2,msg.what);
                switch (msg.what) {
                    case STATUS_NO_CONNECTION:
                        Toast.makeText(MainActivity.this, getString(R.string.no_connection_check_the_bluetooth_device_you_want_to_connect_to), Toast.LENGTH_LONG).show();
                        if (msg.arg1 == 1){
                            device_1 = false;
                            button_go_to_GFM.setVisibility(View.GONE);
                            btnGoToGfmSettings.setVisibility(View.GONE);
                            // Clears the service's device so that the next tap starts from no
                            // device.
                            bluetoothService.setDevice_1(null);
                        }
                        break;
                    case STATUS_CONNECTED:
                        if (msg.arg1 == 1){
                            device_1 = true;
                            button_go_to_GFM.setVisibility(View.VISIBLE);
                            btnGoToGfmSettings.setVisibility(View.VISIBLE);
                        }
                        break;
                    case STATUS_CLOSE:
                        // Sends a local broadcast with FINISH, so that any screen registered for
                        // "event-close-activity" can close when the socket closes.
                        Intent intent = new Intent("event-close-activity");
                        intent.putExtra("FINISH", "FINISH");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        Toast.makeText(MainActivity.this, getString(R.string.closing_the_bluetooth_socket), Toast.LENGTH_LONG).show();
                        if (msg.arg1 == 1){
                            device_1 = false;
                            button_go_to_GFM.setVisibility(View.GONE);
                            btnGoToGfmSettings.setVisibility(View.GONE);
                        }
                        break;
                    case STATUS_CLOSE_BUTTON:
                        Toast.makeText(MainActivity.this, getString(R.string.closing_the_bluetooth_socket), Toast.LENGTH_LONG).show();
                        if (msg.arg1 == 1){
                            device_1 = false;
                            button_go_to_GFM.setVisibility(View.GONE);
                            btnGoToGfmSettings.setVisibility(View.GONE);
                        }
                        break;
                    // Status 4 changes nothing here, and updateView has no case for it.
                    case STATUS_CLOSE_LASER_BATTERY:

                        break;
                }

                return true;
            }
        });
        return handler;
    }
    /**
     * arg1 is the list position and arg2 the status. getChildAt takes an index among the visible
     * rows only: position 5 with first visible row 3 gives child 2. A row scrolled out of view
     * gives null and shows "+".
     */
    public void updateView(int arg1, int arg2){
        View view = list_view_paired_device_1.getChildAt(arg1 - list_view_paired_device_1.getFirstVisiblePosition());
        if (view == null) {
            Toast.makeText(this, "+", Toast.LENGTH_LONG).show();
        } else {
            ProgressBar progressBar = view.findViewById(R.id.progressBar1);
            LinearLayout linearLayoutButtonListTmp = view.findViewById(R.id.linearLayoutButtonsList);
            switch (arg2) {
                case STATUS_NO_CONNECTION:
                case STATUS_CLOSE_BUTTON:
                    linearLayoutButtonListTmp.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
                case STATUS_CONNECTED:
                    linearLayoutButtonListTmp.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    break;
                // A socket close shows the progress bar again and hides the buttons.
                case STATUS_CLOSE:
                    linearLayoutButtonListTmp.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    // Checksum: XOR of bytes 1..13
    public byte XOR(byte[] mas){
        // mas must hold at least 14 bytes; byte 0 and anything after index 13 are ignored. For
        // example, mas[1]=0x05, mas[2]=0x03 and the rest zero gives 0x06.
        byte crc = mas[1];
        for(int i = 2; i <= 13; i++) crc = (byte) (crc ^ mas[i]);
        return crc;
    }

    public void onClickGoToGFM(View view){
        Intent intent = new Intent(this, Menu_GFM.class);
        // The serial comes from the last tapped row, and stays empty until a row is tapped.
        intent.putExtra("deviceSerialNumber",deviceSerialNumber);
        startActivity(intent);

    }

    public void onClickGoToGFMSettings(View view){
        Intent intent = new Intent(this, GlobalSettingsGFM.class);
        startActivity(intent);
    }

    /**
     * The button sits in the button row, whose parent holds the title. Only titles containing
     * "GFM" or "FP-03" stop connection 1; the button row is hidden either way.
     */
    public void onClickCloseConnection(View view){
        View buttonList = (View)view.getParent();
        buttonList.setVisibility(View.GONE);
        View view2 = (View) buttonList.getParent();
        TextView textView = view2.findViewById(R.id.title);
        String deviceName = textView.getText().toString();
        if (deviceName.contains("GFM") || deviceName.contains("FP-03")) bluetoothService.stopConnection(1);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denial in the general request closes the activity. The Bluetooth-only request
        // instead retries setup_2 on a grant.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Результат запроса разрешений
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
            }
         }
        else if (requestCode == REQUEST_CODE_BLUETOOTH_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed with Bluetooth setup
                setup_2();
            } else {
                Toast.makeText(this, "Bluetooth permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPEN_DIRECTORY) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // Only the read and write bits are kept from the result flags, since only these
                // can be made persistable. Access then survives restarts, which the URI stored in
                // the preferences relies on.
                int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
                SharedPreferences prefs = getSharedPreferences("app_data", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("selected_folder_uri", uri.toString());
                editor.apply();
                useSavedUriToCreateFolder();
            } else {
                // Cancelling the picker closes the activity, so the app does not run without a
                // folder.
                finish();
            }
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode != RESULT_OK) {
            // Only a refusal is recorded. On success, the next setup_2 sees the adapter enabled.
            bluetoothEnableDeclined = true;
        }
    }
    private boolean checkCriticalPermissions() {
        if (mPermissionDeniedPermanently) return false;

        boolean hasCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean hasLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Below API 31 there is no BLUETOOTH_CONNECT permission, so it counts as granted.
        boolean hasBluetooth = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                : true;

        return hasCamera && hasLocation && hasBluetooth;
    }

    /**
     * Asks only for the three critical permissions still missing. onResume calls this only after
     * checkCriticalPermissions failed with the flag clear, so the list is not empty there.
     */
    private void requestNecessaryPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsToRequest.toArray(new String[0]),
                    REQUEST_CODE_PERMISSION);
        }
    }
    /**
     * Only paired devices whose names contain "GFM3.0" or "FP-03" are listed, with names and
     * addresses in two lists that stay index-aligned for the adapter. With no paired devices at
     * all, setupped stays false and the next setup_2 tries again. With paired devices but no
     * match, an empty list is shown and setup is done.
     */
    private void setup() {
        // Получение списка спаренных устройств
        @SuppressLint("MissingPermission") Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        bonded = true;
        // Если список спаренных устройств не пуст
        if(pairedDevices.size()>0)
        {
            // проходимся в цикле по этому списку
            ArrayList<String> list = new ArrayList<String>();
            ArrayList<String> list2 = new ArrayList<String>();

            for(BluetoothDevice bt : pairedDevices)
            {
                if (bt.getName() != null && (bt.getName().contains("GFM3.0") || bt.getName().contains("FP-03"))) {
                    list.add(bt.getName());
                    list2.add(bt.getAddress());
                }
            }

            myListAdapter = new MyListAdapter(MainActivity.this, list, list2);
            list_view_paired_device_1.setAdapter(myListAdapter);
            setupped = true;

            // A tap while no device is connected reads the row text, hands the service the
            // Handler, context, row view and position, then starts the service with device id 1
            // and the address. Progress and connection state come back as Handler messages.
            list_view_paired_device_1.setOnItemClickListener((parent, view, position, id) -> {
                if (!device_1) {
                    View itemView2 = view;
                    ProgressBar progressBar2 = itemView2.findViewById(R.id.progressBar1);
                    progressBar2.setVisibility(View.VISIBLE);
                    TextView textView2 = itemView2.findViewById(R.id.title);
                    String serialNumberFullList = textView2.getText().toString().trim();
                    // The title must contain a ':'; the part after the first one becomes the
                    // serial. For example, "GFM3.0:A17" gives "A17".
                    String[] parts = serialNumberFullList.split(":");
                    deviceSerialNumber = parts[1];
                    TextView textView3 = itemView2.findViewById(R.id.subtitle);
                    String MAC_address = textView3.getText().toString().trim();

                    if (bound) {
                        Log.d("BOUNDED", "Bounded");
                    }

                    bluetoothService.setMainHandler(mainHandler);
                    bluetoothService.setContext(context);
                    bluetoothService.setDevice_1(null);
                    bluetoothService.setView_1(view);
                    bluetoothService.setPosition(position);

                    Intent intent = new Intent(context, BluetoothService.class);
                    intent.putExtra("ID_device", 1);
                    intent.putExtra("MAC_address", MAC_address);

                    startService(intent);

                    Log.d("MAC", MAC_address);
                } else {
                    Toast toast = Toast.makeText(MainActivity.this, getString(R.string.cannot_connect_to_gfm_twice), Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }

    }
}
