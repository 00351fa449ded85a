/*
 * Edits the settings stored in a config file: on creation it locates config.txt under the folder
 * URI saved in the app_data preferences, loads its values into radio buttons, two spinners, two
 * number fields and a switch, and closes at once if the file is absent. Each widget change writes
 * the config again through configFile_1, which holds the same widgets. The density switch also
 * forwards its state and the density to GFMWriteSdFullService once the bind has connected. Back
 * closes the screen only when coefficient and density are in range, after a final write and a
 * settings-update-event broadcast.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class Settings_GFM extends AppCompatActivity {

    RadioGroup radioGroup;

    RadioButton radioButton1;
    RadioButton radioButton2;
    RadioButton radioButton3;

    /**
     * Resource label lists; setData matches stored time and flow strings against these, choosing
     * the flow list that belongs to the stored unit.
     */
    String[] myArrTime;
    String[] myArrFlowCFM;
    String[] myArrFlowLPM;
    String[] myArrFlowGPH;

    Spinner spinnerTime;
    Spinner spinnerFlow;

    EditText etNumberDecimalCoefficient;
    EditText etNumberDensity;
    SwitchCompat switchButton;

    /**
     * A new adapter is created whenever the unit changes or data is loaded, and setAdapter2
     * installs it in the matching spinner.
     */
    ArrayAdapter<?> adapterTime;
    ArrayAdapter<?> adapterFlow;

    ConfigFile_1 configFile_1;

    ServiceConnection serviceConnectionWriteSd;
    /**
     * Null until onServiceConnected runs; the switch listener and onBackPressed check for null
     * before using it.
     */
    GFMWriteSdFullService gfmWriteSdFullService;

    /**
     * Read from the launching intent and handed to the uncaught-exception handler installed in
     * onCreate.
     */
    String deviceSerialNumber="";
//    ===============================================================================
//        BroadcastReceiver
//    ===============================================================================
    private final BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the screen when an event-close-activity broadcast carries FINISH set to
            // "FINISH"; any other value is ignored.
            if(intent.getStringExtra("FINISH").equals("FINISH")){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_gfm);

//        keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

//        get deviceSerialNumber
        deviceSerialNumber=getIntent().getStringExtra("deviceSerialNumber");

//        ActivityErrorHandler
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, deviceSerialNumber));

//        ==========================================================================================
//             BroadcastReceiver
//        ==========================================================================================
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity, new IntentFilter("event-close-activity"));

        // Views are looked up before the config is read, because setData and configFile_1 both
        // work on these fields.
        radioGroup=findViewById(R.id.radioGroup1);
        radioButton1=findViewById(R.id.radioButton1);
        radioButton2=findViewById(R.id.radioButton2);
        radioButton3=findViewById(R.id.radioButton3);

        spinnerTime=findViewById(R.id.spinner1);
        spinnerFlow=findViewById(R.id.spinner2);

        etNumberDecimalCoefficient=findViewById(R.id.editTextNumberDecimalCoefficient);
        etNumberDensity=findViewById(R.id.editTextNumberDensity);
        switchButton=findViewById(R.id.switchDensityMode);

        myArrFlowLPM=getResources().getStringArray(R.array.config_flow_lpm_str);
        myArrFlowCFM=getResources().getStringArray(R.array.config_flow_cfm_str);
        myArrFlowGPH=getResources().getStringArray(R.array.config_flow_gph_str);

        myArrTime=getResources().getStringArray(R.array.config_time_str);

        WorkWithFiles workWithFiles= new WorkWithFiles();
//        ==========================================================================================
//        locate config file in the selected folder
//        ==========================================================================================
        SharedPreferences settings = getSharedPreferences("app_data", MODE_PRIVATE);
        // Tree URI persisted under selected_folder_uri; findFile is then given the segments GFM
        // 3.0, files, configs and configMainGFM leading to config.txt.
        String folderUriString = settings.getString("selected_folder_uri", null);
        DocumentFile documentFile = DocumentFile.fromTreeUri(this, Uri.parse(folderUriString));

        ContentResolver contentResolver=getContentResolver();

        DocumentFile configFileDocument=workWithFiles.findFile(documentFile,"GFM 3.0","files",
                "configs","configMainGFM","config.txt");

        // When the config file is missing there is nothing to edit, and the screen closes.
        if(configFileDocument != null && configFileDocument.exists()) {
            // configFile_1 receives the same widget objects, so the listeners below call
            // writeConfigFile(1) without passing any values.
            configFile_1 = new ConfigFile_1(configFileDocument, contentResolver);
            configFile_1.setRadioButton1(radioButton1);
            configFile_1.setRadioButton2(radioButton2);
            configFile_1.setRadioButton3(radioButton3);
            configFile_1.setSpinnerFlow(spinnerFlow);
            configFile_1.setSpinnerTime(spinnerTime);
            configFile_1.setEtNumberDecimalCoefficient(etNumberDecimalCoefficient);
            configFile_1.setEtNumberDensity(etNumberDensity);
            configFile_1.setSwitchButton(switchButton);

            // Values are loaded before any listener is attached, so filling the widgets here does
            // not trigger a write of the file.
            setData(configFile_1.readConfigFile());
        } else {
            finish();
            return;
        }

        // Maps the checked button's label to an adapter index (cfm 1, lpm 2, gph 3), the same
        // order setData uses; a label matching none keeps the current flow list, and the config is
        // written either way.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = group.findViewById(checkedId);

            switch (radioButton.getText().toString()){
                case "cfm (cubic feet/min)":
                    setAdapterFlow(1);
                    break;
                case "lpm (l/min)":
                    setAdapterFlow(2);
                    break;
                case "gph (g/h)":
                    setAdapterFlow(3);
            }

            configFile_1.writeConfigFile(1);
        });

        // Any selection change in either spinner rewrites the whole config through configFile_1.
        spinnerFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                configFile_1.writeConfigFile(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                configFile_1.writeConfigFile(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // gfmWriteSdFullService is only set once the bind below connects; a toggle before that is
        // written to the config only.
        switchButton.setOnCheckedChangeListener((compoundButton, b) -> {
            configFile_1.writeConfigFile(1);
            if (gfmWriteSdFullService == null) return;
            if(b){
                gfmWriteSdFullService.setDensityCorrection("+");
            }else {
                gfmWriteSdFullService.setDensityCorrection("-");
            }

            // An empty or non-numeric density field, or a value outside 0.6 to 1.2, is not sent to
            // the service, but the switch state still is.
            double density;
            try {
                density=Double.parseDouble(String.valueOf(etNumberDensity.getText()));
            } catch (NumberFormatException e) {
                return;
            }

            if(density>=0.6 & density<=1.2) {
                gfmWriteSdFullService.setDensity(density);
            }
        });

//        ==========================================================================================
//        WRITE SD SERVICE
//        ==========================================================================================
        serviceConnectionWriteSd = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder binder) {
                Log.d("Settings", "MainActivity onServiceWriteSdConnected");
                // Casting to MyBinder3 gives direct access to the running service object, which
                // the switch listener and onBackPressed then call.
                GFMWriteSdFullService.MyBinder3 myBinder3 = (GFMWriteSdFullService.MyBinder3) binder;
                gfmWriteSdFullService = myBinder3.getService();
            }

            public void onServiceDisconnected(ComponentName name) {
                Log.d("Settings", "MainActivity onServiceWriteSdDisconnected");
            }
        };
        Intent mIntent= new Intent(this, GFMWriteSdFullService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later on
        // the main thread, so gfmWriteSdFullService is still null when onCreate returns.
        bindService(mIntent, serviceConnectionWriteSd, BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        // Each flag becomes 1 only when its field parses and lies in range; unless both are 1 the
        // back press is consumed and the screen stays open.
        int rCoefficient=0;
        int rDensity=0;

        try {
            // Integer.parseInt rejects decimals, so "250" passes while "250.5" goes to the catch
            // and shows the coefficient toast; 100 and 1000 themselves are accepted.
            int coefficient=Integer.parseInt(String.valueOf(etNumberDecimalCoefficient.getText()));
            if(coefficient>=100 & coefficient<=1000){
                rCoefficient=1;
            }else {
                Toast.makeText(this,getString(R.string.pleaseEnterValidValueCoefficient),Toast.LENGTH_LONG).show();
            }

        }catch (Exception e){
            Toast.makeText(this,getString(R.string.pleaseEnterValidValueCoefficient),Toast.LENGTH_LONG).show();
        }

        try {
            // Same pattern for density: "0.8" passes, "1.5" shows the range toast, and text that
            // is not a number shows the same toast from the catch.
            double density=Double.parseDouble(String.valueOf(etNumberDensity.getText()));
            if(density>=0.6 & density<=1.2) {
                rDensity=1;
            }else {
                Toast.makeText(this,getString(R.string.pleaseEnterValidValueDensity),Toast.LENGTH_LONG).show();
            }

        }catch (Exception e){
            Toast.makeText(this,getString(R.string.pleaseEnterValidValueDensity),Toast.LENGTH_LONG).show();
        }

        // Reached with valid values only, so density is parsed again without a try, and the final
        // write happens before broadcasting settings-update-event and closing.
        if(rCoefficient!=0 & rDensity!=0){
            configFile_1.writeConfigFile(1);

            String densityStr=String.valueOf(etNumberDensity.getText());
            double density=Double.parseDouble(densityStr);
            if (gfmWriteSdFullService != null) gfmWriteSdFullService.setDensity(density);

            Intent intent = new Intent("settings-update-event");
            intent.putExtra("update","update");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
//        ==========================================================================================
//        WRITE SD SERVICE
//        ==========================================================================================
        if (serviceConnectionWriteSd != null) unbindService(serviceConnectionWriteSd);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
    }

    /**
     * settingsToFile is read by position: 0 unit label, 1 time label, 2 flow label, 3 coefficient
     * text, 4 density text, 5 density-correction flag.
     */
    public void setData(String[] settingsToFile){
        // The unit is compared with the radio buttons' own labels, and the flow adapter is
        // installed before setSpinnerFlow so the chosen index refers to the right list; an unknown
        // unit leaves buttons and flow spinner untouched.
        if(settingsToFile[0].equals(radioButton1.getText().toString())) {
            radioButton1.setChecked(true);
            setAdapterFlow(1);
            setSpinnerFlow(myArrFlowCFM, settingsToFile);
        }else if(settingsToFile[0].equals(radioButton2.getText().toString())){
            radioButton2.setChecked(true);
            setAdapterFlow(2);
            setSpinnerFlow(myArrFlowLPM, settingsToFile);
        }else if(settingsToFile[0].equals(radioButton3.getText().toString())){
            radioButton3.setChecked(true);
            setAdapterFlow(3);
            setSpinnerFlow(myArrFlowGPH, settingsToFile);
        }

        setAdapterTime();

        // Only the first five time labels are compared, so myArrTime must hold at least five; a
        // stored value matching none leaves the selection unchanged.
        for (int i = 0; i < 5; i++) {
            if (settingsToFile[1].equals(myArrTime[i])) {
                spinnerTime.setSelection(i);
                break;
            }
        }

        etNumberDecimalCoefficient.setText(settingsToFile[3]);
        etNumberDensity.setText(settingsToFile[4]);

        // Any value containing "true" turns the switch on; the switch listener is attached later,
        // so this does not write the config.
        boolean densityCorrection=settingsToFile[5].contains("true");
        switchButton.setChecked(densityCorrection);
    }

    public void setSpinnerFlow(String[] arr, String[] settingsToFile) {
        // Checks the first four entries of arr, which setData picks to match the adapter just
        // installed; a stored flow equal to arr[2] selects position 2.
        for (int i = 0; i < 4; i++) {
            if (settingsToFile[2].equals(arr[i])) {
                spinnerFlow.setSelection(i);
                break;
            }
        }
    }

    /**
     * 1 cfm, 2 lpm, 3 gph; any other number leaves adapterFlow as it was and installs it again.
     */
    public void setAdapterFlow(int num){
        if(num==1){
            adapterFlow= ArrayAdapter.createFromResource(this,R.array.config_flow_cfm_str
                    , android.R.layout.simple_spinner_item);
        }else if(num==2){
            adapterFlow= ArrayAdapter.createFromResource(this,R.array.config_flow_lpm_str
                    , android.R.layout.simple_spinner_item);
        }
        else if (num==3){
            adapterFlow= ArrayAdapter.createFromResource(this,R.array.config_flow_gph_str
                    , android.R.layout.simple_spinner_item);
        }

        setAdapter2(adapterFlow,1);
    }

    /**
     * x picks the target spinner, 1 for flow and 2 for time; the dropdown layout is set on the
     * adapter even when x matches neither.
     */
    public void setAdapter2(ArrayAdapter<?> adapter, int x){
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if(x==1) {
            spinnerFlow.setAdapter(adapter);
        }else if(x==2){
            spinnerTime.setAdapter(adapter);
        }
    }

    public void setAdapterTime(){
        adapterTime= ArrayAdapter.createFromResource(this, R.array.config_time_str
                , android.R.layout.simple_spinner_item);
        setAdapter2(adapterTime,2);
    }
}
