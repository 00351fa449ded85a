/*
 * Shows and edits the global GFM settings kept in a config.txt file under a folder the user chose
 * earlier. onCreate finds that file through the saved tree URI and hands the five widgets to a
 * GlobalConfigFileGFM. It reads the file's entries and fills the widgets through setData,
 * rewriting the file first if it holds fewer than five entries. Changing either spinner or the
 * purge switch calls writeConfigFile(1), and so does leaving with Back once both names pass a
 * character check. Entries are positional: date format, time format, object name, operator name,
 * purge flag.
 */
package com.valrorel.gfm_v3;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.documentfile.provider.DocumentFile;

public class GlobalSettingsGFM extends AppCompatActivity {

    /**
     * Filled from the starting intent's "deviceSerialNumber" extra in onCreate; getStringExtra
     * gives null when that extra is absent.
     */
    String deviceSerialNumber = "";

    Spinner spinnerDateFormat;
    Spinner spinnerTimeFormat;
    EditText etObjectName;
    EditText etOperatorName;
    SwitchCompat switchPurge;

    ArrayAdapter<?> adapterDateFormat;
    ArrayAdapter<?> adapterTimeFormat;

    /**
     * Resource arrays in the same order as the spinner items, so the index of a matching stored
     * value is the spinner position to select.
     */
    String[] myArrDateFormat;
    String[] myArrTimeFormat;

    /**
     * Used by onCreate, every listener and onBackPressed; it is created only when the config file
     * is found.
     */
    GlobalConfigFileGFM globalConfigFileGFM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_settings_gfm);

        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        deviceSerialNumber = getIntent().getStringExtra("deviceSerialNumber");

        spinnerDateFormat = findViewById(R.id.spinnerDate);
        spinnerTimeFormat = findViewById(R.id.spinnerTime);
        etObjectName = findViewById(R.id.editTextObjectName);
        etOperatorName = findViewById(R.id.editTextOperatorName);
        switchPurge = findViewById(R.id.switchPurgeMode);

        myArrDateFormat = getResources().getStringArray(R.array.config_date_format_str);
        myArrTimeFormat = getResources().getStringArray(R.array.config_time_format_str);

        //работа с файлами в директории
        WorkWithFiles workWithFiles = new WorkWithFiles();
        // The tree URI of the previously chosen folder comes from the private "app_data"
        // preferences, and every file lookup below starts from it.
        SharedPreferences prefs = getSharedPreferences("app_data", MODE_PRIVATE);
        String folderUriString = prefs.getString("selected_folder_uri", null);
        Uri folderUri = Uri.parse(folderUriString);
        DocumentFile rootFolder = DocumentFile.fromTreeUri(this, folderUri);
        ContentResolver contentResolver = getContentResolver();

        // Walks GFM 3.0/files/configs/globalConfigGFM/config.txt below the chosen root.
        DocumentFile fileGFMGlobalConfig = workWithFiles.findFile(rootFolder, "GFM 3.0", "files", "configs", "globalConfigGFM", "config.txt");
        if (fileGFMGlobalConfig != null && fileGFMGlobalConfig.exists()) {
            globalConfigFileGFM = new GlobalConfigFileGFM(fileGFMGlobalConfig, contentResolver);
            // The helper is given the widgets themselves, so writeConfigFile can take the current
            // values directly from the screen.
            globalConfigFileGFM.setSpinnerDateFormat(spinnerDateFormat);
            globalConfigFileGFM.setSpinnerTimeFormat(spinnerTimeFormat);
            globalConfigFileGFM.setEtObjectName(etObjectName);
            globalConfigFileGFM.setEtOperatorName(etOperatorName);
            globalConfigFileGFM.setSwitchPurge(switchPurge);
            String[] globalConfig = globalConfigFileGFM.readConfigFile();
            // An empty or short file is written with the defaults before it is shown.
            if (globalConfig.length < 5) {
                globalConfigFileGFM.writeConfigFile(0);
                globalConfig = globalConfigFileGFM.readConfigFile();
            }
            setData(globalConfig);
        } else {
            // Without the config file there is nothing to show, so the activity is closed.
            finish();
        }

        spinnerDateFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {
                // A new date format is saved at once, not only when the screen is left.
                globalConfigFileGFM.writeConfigFile(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerTimeFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {
                globalConfigFileGFM.writeConfigFile(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //обработчик свитча
        switchPurge.setOnCheckedChangeListener((buttonView, isChecked) -> globalConfigFileGFM.writeConfigFile(1));
    }

    @Override
    public void onBackPressed() {

        //получаем введенные данные по названию объекта и оператора
        String nameObj = etObjectName.getText().toString();
        String nameOperator = etOperatorName.getText().toString();

        //если попадается недопустимый символ
        if(nameObj.contains("/") || nameObj.contains("*") || nameObj.contains("+") || nameObj.contains(".")
                || nameObj.contains(",") || nameObj.contains("$") || nameObj.contains("?") || nameObj.contains("#")){
            //ругаемся на пользователя и уходим
            Toast.makeText(this, getString(R.string.please_enter_valid_name_of_object_str), Toast.LENGTH_LONG).show();
        } else if(nameOperator.contains("#")){
            //ругаемся на пользователя и уходим
            Toast.makeText(this, getString(R.string.please_enter_valid_name_of_operator_str), Toast.LENGTH_LONG).show();
        } else {
            // Only valid names reach this point: the settings are saved before super.onBackPressed
            // closes the screen. For an invalid name the toast is shown and the activity stays
            // open so the text can be corrected. For example, the object name "Pump.1" contains
            // "." and blocks leaving, while an operator name may contain any of those characters
            // except "#".
            globalConfigFileGFM.writeConfigFile(1);
            super.onBackPressed();
        }
    }

    /**
     * Fills the widgets from the positional entries; the caller ensures there are at least five.
     * Each spinner gets its adapter before setSelection, because a selection needs items to refer
     * to.
     */
    public void setData(String[] myArr) {

        setAdapterDateFormat();
        // Compares only the first five formats; if none equals the stored text, the spinner stays
        // on its first item.
        for (int i = 0; i < 5; i++){
            if (myArr[0].equals(myArrDateFormat[i])) {
                spinnerDateFormat.setSelection(i);
                break;
            }
        }
        setAdapterTimeFormat();
        for (int i = 0; i < 5; i++){
            if (myArr[1].equals(myArrTimeFormat[i])){
                spinnerTimeFormat.setSelection(i);
                break;
            }
        }
        etObjectName.setText(myArr[2]);
        etOperatorName.setText(myArr[3]);
        // This is a substring test, so any stored text containing "true" turns the switch on, and
        // anything else, including an empty entry, leaves it off.
        switchPurge.setChecked(myArr[4].contains("true"));
    }

    public void setAdapterDateFormat(){

        adapterDateFormat = ArrayAdapter.createFromResource(this, R.array.config_date_format_str,
                android.R.layout.simple_spinner_item);
        setAdapter2(adapterDateFormat,1);
    }

    public void setAdapterTimeFormat(){

        adapterTimeFormat = ArrayAdapter.createFromResource(this, R.array.config_time_format_str,
                android.R.layout.simple_spinner_item);
        setAdapter2(adapterTimeFormat,2);
    }

    /**
     * Sets the dropdown row layout, then picks the spinner by code: 1 is the date spinner, 2 is
     * the time spinner, and any other value attaches the adapter to neither.
     */
    public void setAdapter2(ArrayAdapter<?> adapter, int i){
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        switch (i) {
            case 1:
                spinnerDateFormat.setAdapter(adapter);
                break;
            case 2:
                spinnerTimeFormat.setAdapter(adapter);
                break;
        }
    }
}
