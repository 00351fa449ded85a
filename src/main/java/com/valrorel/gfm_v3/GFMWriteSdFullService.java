/*
 * A foreground service that appends one '#'-separated row of gas-flow and leak measurements to a
 * text file in a document tree the user picked. onCreate starts the foreground notification, reads
 * the main config into wordsConfig and builds gfmWorkData from it, registers local receivers that
 * push raw device bytes, coordinates and settings reloads into shared fields, and reads the global
 * config for date and time patterns and names. Bound clients reach the service through MyBinder3,
 * fill row labels through the setters and call writeSdFull, which derives densities, flow and leak
 * rates from gfmWorkData and appends the row. onCreate and the settings receiver index wordsConfig
 * directly, so the main config file must exist and hold at least six entries.
 */
package com.valrorel.gfm_v3;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GFMWriteSdFullService extends Service {
    /**
     * Live device readings: created in onCreate, updated by the data receiver and settings
     * receiver, and read by writeSdFull, which writes nothing while this is null.
     */
    GFM_workData gfmWorkData;
    /**
     * Set by the geo receiver and cleared to empty whenever its message does not split into at
     * least two '#'-separated parts.
     */
    String latitude = "", longitude = "";
    /**
     * Entries of the main config: index 0 picks the flow units, 2 holds the selected flow rate
     * whose first space-separated token goes into the row, 3 the coefficient, 4 the gas density
     * and 5 the density-correction flag.
     */
    String[] wordsConfig;
    ConfigFile_1 configFile_1;
    GlobalConfigFileGFM globalConfigFileGFM;
    /**
     * Filled only when the global config file exists; writeSdFull formats dates with these
     * patterns and compares objectName, so they must be set before a row is written.
     */
    String datePattern, timePattern;
    String objectName, operatorName;

    /**
     * Column values written into every row as they stand until a bound client changes them through
     * the setters.
     */
    String active = "STOPPED";
    String typeMesuaring = "NONE";
    String comment = "";
    String photoName = "";
    String barcode = "";
    String valid = "-";
    String state = "-";

    /**
     * Gas density used for the corrected standard density; set from config entry 4 in onCreate and
     * on each settings update, or directly through setDensity.
     */
    double density;
    /**
     * "+" makes writeSdFull use the density-corrected flow, "-" the uncorrected one; any other
     * value leaves both leak-rate columns at 0.000.
     */
    String densityCorrection;
    MyBinder3 binder = new MyBinder3();
    String deviceSerialNumber;
    int pressurePaStandard = 101325;
    /**
     * Results of the latest writeSdFull call, kept as fields and recomputed on each call.
     */
    float densityCurrent = 0, densityStandard = 0, densityCurrentWithoutCorrection = 0, densityStandardWithoutCorrection = 0;
    double speedOfFlowCurrent, speedOfFlowCurrentWithoutCorrection;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @SuppressLint("ForegroundServiceType")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All start-up work happens in onCreate; this only returns the base class's default
        // restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DEBUG_LIST_VIEW", "onCreate writeSDfull");
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId;

        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the empty channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager);
        } else {
            channelId = "";
        }
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setContentTitle("Write SD Service")
                .setSmallIcon(R.drawable.ic_save_78935)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        // From API 34 a foreground service must pass its type when calling startForeground, so the
        // special-use type is given there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1340, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            startForeground(1340, notification);
        }
        // Fills wordsConfig; the lines after it index that array without a null check, so a
        // missing main config makes onCreate throw.
        readConfig();

        // Recomputes the flag with a trimmed exact match; a value that is neither "true" nor
        // "false" keeps whatever readConfig set.
        if(wordsConfig[5].trim().equals("true")){
            densityCorrection = "+";
        }else if(wordsConfig[5].trim().equals("false")){
            densityCorrection = "-";
        }
        density = Double.parseDouble(wordsConfig[4]);
        // Built from coefficient entry 3, density entry 4 and flag entry 5; parseBoolean gives
        // false for anything other than "true" in any case.
        gfmWorkData = new GFM_workData(Integer.parseInt(wordsConfig[3]), Double.parseDouble(wordsConfig[4]), Boolean.parseBoolean(wordsConfig[5].trim()), getApplicationContext());
        // The three receivers registered here are removed in onDestroy; LocalBroadcastManager
        // delivers them on the main thread.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiverGFMData, new IntentFilter("send-data-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiverGeoData, new IntentFilter("geo-data-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiverSettingsUpdate, new IntentFilter("settings-update-event"));
        WorkWithFiles files = new WorkWithFiles();
        SharedPreferences sharedPreferences = getSharedPreferences("app_data", MODE_PRIVATE);

        // A folder must already be stored under selected_folder_uri before the service is created.
        Uri treeUri = Uri.parse(sharedPreferences.getString("selected_folder_uri", null));
        DocumentFile rootDD = DocumentFile.fromTreeUri(GFMWriteSdFullService.this, treeUri);
        ContentResolver contentResolver = this.getContentResolver();

        // Looks for GFM 3.0/files/configs/globalConfigGFM/config.txt below the chosen folder.
        DocumentFile globalConfigFileDF = files.findFile(rootDD, "GFM 3.0", "files", "configs", "globalConfigGFM", "config.txt");

        // Entries 0 to 3 of the global config are the date pattern, time pattern, object name and
        // operator name, in that order.
        if (globalConfigFileDF != null && globalConfigFileDF.exists()) {
            globalConfigFileGFM = new GlobalConfigFileGFM(globalConfigFileDF, contentResolver);
            String[] globalConfigWords = globalConfigFileGFM.readConfigFile();
            datePattern = globalConfigWords[0];
            timePattern = globalConfigWords[1];
            objectName = globalConfigWords[2];
            operatorName = globalConfigWords[3];
        }
    }

    /**
     * Called only on API 26 and later; the channel is built with high importance but lowered to
     * none before it is registered, so the registered channel is silent.
     */
    private String createNotificationChannel(NotificationManager notificationManager) {
        String channelId = "my_service_channel_id";
        String channelName = "Foreground Service";
        NotificationChannel channel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(channel);

        return channelId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each receiver registered in onCreate is removed here so no broadcasts reach the
        // destroyed service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGFMData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverGeoData);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverSettingsUpdate);
    }
    /**
     * Bound clients in the same process call getService to reach the setters and writeSdFull
     * directly.
     */
    class MyBinder3 extends Binder {
        GFMWriteSdFullService getService() { // получаем экземпляр
            return GFMWriteSdFullService.this;
        }
    }

    private final BroadcastReceiver mMessageReceiverGFMData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Senders must put a GFM_data parcel under the "GFM_data" extra; its raw byte array is
            // handed unchanged to gfmWorkData.setValue.
            GFM_data gfm_data = intent.getParcelableExtra("GFM_data");
            gfmWorkData.setValue(gfm_data.value);
            Log.d("LOCATION DATA", "update data");
        }
    };

    private final BroadcastReceiver mMessageReceiverGeoData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String geoData = intent.getStringExtra("geoData");
            // Expects "latitude#longitude"; for example "55.7#37.6" yields two parts, while a
            // string without '#' yields one and clears both fields.
            String[] latAndLong = geoData.split("#");
            Log.d("LOCATION DATA", String.valueOf(latAndLong.length));
            if (latAndLong.length > 1) {
                latitude = latAndLong[0];
                longitude = latAndLong[1];
            } else {
                latitude = "";
                longitude = "";
            }
        }
    };

    private final BroadcastReceiver mMessageReceiverSettingsUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String update = intent.getStringExtra("update");
            Log.d("UPDATE SETTINGS", update);
            // Reloads the main config, which also updates densityCorrection, then pushes
            // coefficient, density and density mode into gfmWorkData so the next row uses them.
            readConfig();
            gfmWorkData.setCoefficient(Integer.parseInt(wordsConfig[3]));
            gfmWorkData.setDensity(Double.parseDouble(wordsConfig[4]));
            density = Double.parseDouble(wordsConfig[4]);
            gfmWorkData.setFlagDensityMode(Boolean.parseBoolean(wordsConfig[5].trim()));
        }
    };

    /**
     * Reads GFM 3.0/files/configs/configMainGFM/config.txt below the chosen folder; when the file
     * is missing, wordsConfig and densityCorrection keep their previous values.
     */
    public void readConfig(){
        WorkWithFiles files = new WorkWithFiles();
        SharedPreferences sharedPreferences = getSharedPreferences("app_data", MODE_PRIVATE);

        Uri treeUri = Uri.parse(sharedPreferences.getString("selected_folder_uri", null));
        DocumentFile rootDD = DocumentFile.fromTreeUri(GFMWriteSdFullService.this, treeUri);
        ContentResolver contentResolver = this.getContentResolver();

        DocumentFile configCDC = files.findFile(rootDD, "GFM 3.0", "files", "configs", "configMainGFM", "config.txt");

        if (configCDC != null && configCDC.exists()) {
            configFile_1 = new ConfigFile_1(configCDC, contentResolver);
            String[] configWords = configFile_1.readConfigFile();
            wordsConfig = configWords;
            // Uses contains rather than an exact match, so a value such as "true\r" still selects
            // "+"; "true" is checked first.
            if(configWords[5].contains("true")){
                densityCorrection = "+";
            }else if(configWords[5].contains("false")){
                densityCorrection = "-";
            }
        }
    }

    /**
     * Writes nothing when gfmWorkData is missing or its battery level reads 0.
     */
    public void writeSdFull(){
        if(gfmWorkData != null){
            if(gfmWorkData.SOC_battery == 0){
                return;
            }
        }else{
            return;
        }
        // The folder name uses dd_MM_yyyy for the current day, so each day's rows go into a
        // separate folder.
        String dateForFolder = new SimpleDateFormat("dd_MM_yyyy").format(new Date());
        SharedPreferences sharedPreferences = getSharedPreferences("app_data", MODE_PRIVATE);

        Uri treeUri = Uri.parse(sharedPreferences.getString("selected_folder_uri", null));

        DocumentFile rootDD = DocumentFile.fromTreeUri(GFMWriteSdFullService.this, treeUri);
        // Nothing is written when the stored folder cannot be opened or no longer exists.
        if (rootDD != null && rootDD.exists()) {
            Log.d("DEBUG_LIST_VIEW", "root not null");
            WorkWithFiles files = new WorkWithFiles();

            String object;

            // An empty object name gives the folder "unknown_object", but the row itself still
            // carries objectName as it stands.
            if (objectName.equals("")) {
                object = "unknown_object";
            } else {
                object = objectName;
            }
            // Creates GFM 3.0/files/<serial>/data/GFM_data/<date>/<object>/TextFiles, so
            // setDeviceSerialNumber must have been called first.
            DocumentFile objectDD = files.createDirectories(rootDD, "GFM 3.0", "files", deviceSerialNumber, "data",
                    "GFM_data",
                    dateForFolder, object, "TextFiles");

            String fileName = "TextDataFull.txt";

            DocumentFile file = files.findChildDocument(objectDD, fileName);

            // The header is written only when the file did not exist yet; a freshly created file
            // has length 0, so it always gets the 37-column header.
            if (file == null) {
                file = objectDD.createFile("text/plain", fileName);
                long fileSize = file.length();

                try {
                    boolean isFileEmpty = fileSize <= 0;
                    try (OutputStream outputStream = getContentResolver().openOutputStream(file.getUri())) {
                        if (isFileEmpty) {
                            outputStream.write(("Date#Time#Date pattern#Time pattern#Latitude#Longitude#Asset location#Operator name#Battery#Calibration Temperature Celsius" +
                                    "#Calibration Pressure (Pa)#Temperature Celsius#Temperature Fahrenheit#Pressure (mmHg)#Pressure (Pa)#Measurement type#Active#Photo name#Barcode data" +
                                    "#Comment#Leak rate units#Density correction#Flow rate#Selected flow rate#Selected density value#Standard density#Current density#Current flow rate" +
                                    "#Actual concentration CH4#Calibration concentration CH4#LEAK#BACK#Concentration leak#Leakage rate#Standard leakage rate#Valid#State\n").getBytes(StandardCharsets.UTF_8));
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Mode "wa" opens for append, so each call adds exactly one row after the header
                // and earlier rows.
                OutputStream outputStream = getContentResolver().openOutputStream(file.getUri(), "wa");
                try {
                    // Both patterns come from the global config and must be valid SimpleDateFormat
                    // patterns.
                    String dateLastRow = new SimpleDateFormat(datePattern).format(new Date());
                    String timeLastRow = new SimpleDateFormat(timePattern).format(new Date());

                    String unitsOfMeasure = "";
                    String speedOfFlow = "";
                    // Units are chosen by comparing entry 0 with localized resource strings; the
                    // cfm case converts litres to cubic feet, for example 100 becomes 3.532. If
                    // none matches, units and flow stay empty.
                    if(wordsConfig[0].equals(getString(R.string.cfm_str))){
                        unitsOfMeasure = getString(R.string.cfm_short_str);
                        speedOfFlow = String.format("%1$.3f", gfmWorkData.speedOfFlowWithoutCorrection * 0.035315);
                    }else if(wordsConfig[0].equals(getString(R.string.lpm_str))){
                        unitsOfMeasure = getString(R.string.lpm_short_str);
                        speedOfFlow = String.valueOf(gfmWorkData.speedOfFlowWithoutCorrection);
                    }else if(wordsConfig[0].equals(getString(R.string.gph_str))){
                        unitsOfMeasure = getString(R.string.gph_short_str);
                        speedOfFlow = String.valueOf(gfmWorkData.speedOfFlowWithoutCorrection);
                    }

                    float temperatureCelsius, temperatureFahrenheit, pressureMmHg;
                    int pressurePa;
                    float concentrationDifference, concentration, concentrationCalibration, concentrationLeak, concentrationBack;
                    double flowRate;
                    String standardFlowRate;
                    String selectedFlowRate;

                    temperatureCelsius = gfmWorkData.temperatureCelsius;
                    temperatureFahrenheit = gfmWorkData.temperatureFahrenheit;
                    pressureMmHg = gfmWorkData.pressureMmHg;
                    pressurePa = gfmWorkData.pressurePa;
                    flowRate = Double.parseDouble(String.valueOf(gfmWorkData.speedOfFlow));

                    // These concentrations are read from static fields, shared by the class rather
                    // than held per instance.
                    concentration = GFM_workData.concentration;
                    concentrationCalibration = GFM_workData.concentrationCalibration;
                    concentrationLeak = GFM_workData.concentrationLeak;
                    concentrationBack = GFM_workData.concentrationBack;

                    // ratios reducing to standard conditions (101325 Pa, 20 °C)
                    float temperatureKelvin = (float) (gfmWorkData.temperatureCelsius + 273.15);
                    // For example 99000 Pa gives a pressure ratio of about 0.977.
                    double pressureRatio = (double) gfmWorkData.pressurePa / 101325;
                    // Reference 293.15 K over current temperature; at 25 °C this is 293.15 /
                    // 298.15, about 0.983.
                    double temperatureRatio = (double) 293.15F / temperatureKelvin;

                    // Both branches compute the same densities and flows; they differ only in
                    // concentrationDifference, which becomes 0 when leak minus background is 0.003
                    // or less, so every leak rate below then comes out as 0.
                    if (concentrationLeak - concentrationBack > 0.003) {
                        concentrationDifference = concentrationLeak - concentrationBack;
                        // Standard density mixes air at 1.204 with the configured gas density,
                        // weighted by concentrationLeakBack as a percentage.
                        densityStandard = (float) (((100 - GFM_workData.concentrationLeakBack) / 100) * 1.204 + ((GFM_workData.concentrationLeakBack) / 100) * density);
                        // Same mixture but with a fixed gas density of 0.68, giving the
                        // uncorrected variant.
                        densityStandardWithoutCorrection = (float) (((100 - GFM_workData.concentrationLeakBack) / 100) * 1.204 + ((GFM_workData.concentrationLeakBack) / 100) * 0.68);
                        // Scales the standard density to current conditions by the pressure and
                        // temperature ratios.
                        densityCurrent = (float) (densityStandard * pressureRatio * temperatureRatio);
                        densityCurrentWithoutCorrection = (float) (densityStandardWithoutCorrection * pressureRatio * temperatureRatio);
                        // Flow is scaled by the square root of 1.204 over the current density; at
                        // a density of 1.204 the flow is unchanged, and a lighter mixture raises
                        // it.
                        speedOfFlowCurrent = (Math.sqrt(1.204 / (densityCurrent)) * flowRate);
                        speedOfFlowCurrentWithoutCorrection = (Math.sqrt(1.204 / (densityCurrentWithoutCorrection)) * flowRate);
                    } else {
                        concentrationDifference = 0;
                        densityStandard = (float) (((100 - GFM_workData.concentrationLeakBack) / 100) * 1.204 + ((GFM_workData.concentrationLeakBack) / 100) * density);
                        densityStandardWithoutCorrection = (float) (((100 - GFM_workData.concentrationLeakBack) / 100) * 1.204 + ((GFM_workData.concentrationLeakBack) / 100) * 0.68);
                        densityCurrent = (float) (densityStandard * pressureRatio * temperatureRatio);
                        densityCurrentWithoutCorrection = (float) (densityStandardWithoutCorrection * pressureRatio * temperatureRatio);

                        speedOfFlowCurrent = (Math.sqrt(1.204 / (densityCurrent)) * flowRate);
                        speedOfFlowCurrentWithoutCorrection = (Math.sqrt(1.204 / (densityCurrentWithoutCorrection)) * flowRate);

                    }
                    // Both rates stay 0.000 whenever gfmWorkData reports a nonzero error state.
                    String leakRate = "0.000";
                    standardFlowRate = "0.000";
                    if (gfmWorkData.flagErrorState == 0) {
                        if (densityCorrection.equals("+")) {
                            // Units are matched with contains on the raw config text; the leak
                            // rate is the concentration percentage of the flow, for example 2 % of
                            // 50 gives 1.000, and the standard rate also applies both ratios.
                            if (wordsConfig[0].contains("lpm")) {
                                leakRate = String.format("%.3f", (concentrationDifference * speedOfFlowCurrent) / 100);
                                standardFlowRate = String.format("%.3f", (concentrationDifference * speedOfFlowCurrent) / 100 * pressureRatio * temperatureRatio);
                            } else if (wordsConfig[0].contains("cfm")) {
                                leakRate = String.format("%.3f", (concentrationDifference * speedOfFlowCurrent * 0.035315) / 100);
                                standardFlowRate = String.format("%.3f", (concentrationDifference * speedOfFlowCurrent * 0.035315) / 100 * pressureRatio * temperatureRatio);
                                // Rescales the field in place so the selected-flow column below is
                                // in cfm as well.
                                speedOfFlowCurrent *= 0.035315;
                            } else if (wordsConfig[0].contains("g/h")) {
                                // Multiplying by 60 and 0.68 turns the per-minute value into grams
                                // per hour; it is first rounded to one decimal, and the comma is
                                // replaced so parseDouble accepts output from locales with a
                                // decimal comma, so "1,2" becomes "1.200".
                                leakRate = String.format("%.3f", Double.parseDouble(String.format("%.1f", ((concentrationDifference * speedOfFlowCurrent) / 100 * 60 * 0.68)).replace(",", ".")));
                                standardFlowRate = String.format("%.3f", Double.parseDouble(String.format("%.1f", ((concentrationDifference * speedOfFlowCurrent) / 100 * 60 * 0.68) * pressureRatio * temperatureRatio).replace(",", ".")));
                            }
                        } else if (densityCorrection.equals("-")) {
                            if (wordsConfig[0].contains("lpm")) {
                                leakRate = String.format("%.3f", (concentrationDifference * speedOfFlowCurrentWithoutCorrection) / 100);
                                standardFlowRate = String.format("%.3f", (concentrationDifference * speedOfFlowCurrentWithoutCorrection) / 100 * pressureRatio * temperatureRatio);
                                // Copies the uncorrected flow into speedOfFlowCurrent so the
                                // selected-flow column shows the same variant as the leak rate.
                                speedOfFlowCurrent = speedOfFlowCurrentWithoutCorrection;
                            } else if (wordsConfig[0].contains("cfm")) {
                                leakRate = String.format("%.3f", (concentrationDifference * speedOfFlowCurrentWithoutCorrection * 0.035315) / 100);
                                standardFlowRate = String.format("%.3f", (concentrationDifference * speedOfFlowCurrentWithoutCorrection * 0.035315) / 100 * pressureRatio * temperatureRatio);
                                speedOfFlowCurrent = speedOfFlowCurrentWithoutCorrection * 0.035315;
                            } else if (wordsConfig[0].contains("g/h")) {
                                leakRate = String.format("%.3f", Double.parseDouble(String.format("%.1f", ((concentrationDifference * speedOfFlowCurrentWithoutCorrection) / 100 * 60 * 0.68)).replace(",", ".")));
                                standardFlowRate = String.format("%.3f", Double.parseDouble(String.format("%.1f", (concentrationDifference * speedOfFlowCurrentWithoutCorrection) / 100 * 60 * 0.68 * pressureRatio * temperatureRatio).replace(",", ".")));
                                speedOfFlowCurrent = speedOfFlowCurrentWithoutCorrection;
                            }
                        }
                    }
                    // Flow shows three decimals in cfm and two otherwise; String.format uses the
                    // default locale, hence the comma replacement.
                    if (wordsConfig[0].contains("cfm")) {
                        selectedFlowRate = String.format("%1$.3f", speedOfFlowCurrent).replace(",", ".");
                    } else {
                        selectedFlowRate = String.format("%1$.2f", speedOfFlowCurrent).replace(",", ".");
                    }

                    // The calibration temperature is stored in tenths of a degree and the pressure
                    // in units of 10 Pa. For example, 215 gives 21.50.
                    String densityCalibrationTemperature = String.format("%1$.2f", gfmWorkData.calibrationTemperature / 10f).replace(",", ".");
                    // Scales by 10, so a stored 10132 is written as 101320.
                    String densityCalibrationPressure = String.valueOf(gfmWorkData.calibrationPressure * 10);
                    String densityTemperatureCelsius = String.format("%1$.2f", (float) (temperatureCelsius)).replace(",", ".");
                    String densityTemperatureFahrenheit = String.format("%1$.2f", (float) (temperatureFahrenheit)).replace(",", ".");
                    String densityPressureMmHg = String.format("%1$.1f", pressureMmHg).replace(",", ".");

                    // Columns follow the header's order exactly, so adding or moving one means
                    // changing both; for example "1.5 lpm" in entry 2 is written as "1.5".
                    String densityString = dateLastRow + "#" + timeLastRow + "#" + datePattern + "#" + timePattern + "#" +
                            latitude + "#" + longitude + "#" + objectName + "#" + operatorName + "#" +
                            gfmWorkData.SOC_battery + "#" + densityCalibrationTemperature + "#" +
                            densityCalibrationPressure + "#" + densityTemperatureCelsius + "#" +
                            densityTemperatureFahrenheit + "#" + densityPressureMmHg + "#" + pressurePa + "#" + typeMesuaring + "#" +
                            active + "#" + photoName + "#" + barcode + "#" + comment + "#" + unitsOfMeasure + "#" + densityCorrection + "#" + speedOfFlow.replace(",", ".") + "#" +
                            wordsConfig[2].split(" ")[0] + "#" + String.format("%1$.2f", density).replace(",", ".") + "#" + String.format("%1$.2f", densityStandard).replace(",", ".") + "#" + String.format("%1$.2f", densityCurrent).replace(",", ".") + "#" + selectedFlowRate + "#" +
                            String.format("%.3f", (float) concentration).replace(",", ".") + "#" +
                            String.format("%.3f", (float) concentrationCalibration).replace(",", ".") + "#" +
                            String.format("%.3f", (float) concentrationLeak).replace(",", ".") + "#" +
                            String.format("%.3f", (float) concentrationBack).replace(",", ".") + "#" +
                            String.format("%.3f", (float) concentrationDifference).replace(",", ".") + "#" + leakRate.replace(",", ".") + "#" + standardFlowRate.replace(",", ".") + "#" + valid + "#" + state + "\n";
                    Log.d("DEBUG_LIST_VIEW", "IO exception");

                    outputStream.write(densityString.getBytes(StandardCharsets.UTF_8));
                } finally {
                    // The finally block closes the stream even when the write throws; only
                    // IOException is caught after it.
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException e) {
                Log.d("DEBUG_LIST_VIEW", "IO exception");
                e.printStackTrace();
            }
        }
    }
    public void setDensity(double density){
        // Overrides the density until the next settings update reloads it from the config.
        this.density = density;
    }
    public void setDensityCorrection(String densityCorrection){
        // Expects "+" or "-", the only values writeSdFull branches on.
        this.densityCorrection = densityCorrection;
    }
    public void setTypeMesuaring(String typeMesuaring){
        this.typeMesuaring = typeMesuaring;
    }
    public void setActive(String active){
        this.active = active;
    }
    /**
     * Text setters store values written as-is into the row; a '#' or line break inside them would
     * split a column or row.
     */
    public void setComment(String comment){
        this.comment = comment;
    }
    public void setPhotoName(String photoName){
        this.photoName = photoName;
    }
    public void setBarcode(String barcode){
        this.barcode = barcode;
    }
    /**
     * The serial number becomes a folder name in every path writeSdFull creates.
     */
    public void setDeviceSerialNumber(String deviceSerialNumber) { this.deviceSerialNumber =  deviceSerialNumber; }
    public void setValid(String valid){
        this.valid = valid;
    }
    public void setState(String state){
        this.state = state;
    }
}
