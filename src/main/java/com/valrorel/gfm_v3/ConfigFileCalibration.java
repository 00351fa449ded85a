/*
 * Appends one calibration record per call to a semicolon-separated text file, and can read the
 * file back as lines. The constructor keeps the two on-screen fields, the command and the date and
 * time patterns. writeConfigFile reads the field text at the moment it is called, so each record
 * holds the screen values of that moment.
 */
package com.valrorel.gfm_v3;

import android.content.ContentResolver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ConfigFileCalibration {

    DocumentFile file;
    private final ContentResolver contentResolver;
    TextView tvConcentration;
    EditText etTestGasConcentration;
    String command;
    String datePattern;
    String timePattern;

    public ConfigFileCalibration(DocumentFile file, TextView tvConcentration, EditText etTestGasConcentration,
                                 String command, String datePattern, String timePattern, ContentResolver contentResolver) {

        this.file = file;
        this.tvConcentration = tvConcentration;
        this.etTestGasConcentration = etTestGasConcentration;
        this.command = command;
        this.datePattern = datePattern;
        this.timePattern = timePattern;
        this.contentResolver = contentResolver;
    }

    /**
     * Returns every line in order, or null when the file can't be opened or read; an empty file
     * gives an empty list.
     */
    public ArrayList<String> readConfigFile() {

        try (InputStream inputStream = contentResolver.openInputStream(file.getUri())) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            ArrayList<String> list = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
            reader.close();

            return list;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void writeConfigFile() {
        // Mode "wa" appends, so earlier records are kept.
        try (OutputStream outputStream = contentResolver.openOutputStream(file.getUri(), "wa")) {

            // Проверяем, пустой ли файл
            boolean isFileEmpty = file.length() <= 0;

            // Если файл пустой, добавляем первую строку
            if (isFileEmpty) {
                String headerLine = "Date;Time;Date pattern;Time pattern;Command;Test gas concentration;Concentration\n";
                outputStream.write(headerLine.getBytes(StandardCharsets.UTF_8));
            }

            // Both patterns format the current time in the default locale, and they are also
            // stored in columns 3 and 4 of each record.
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
            String formattedDate = dateFormat.format(new Date());
            SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern, Locale.getDefault());
            String formattedTime = timeFormat.format(new Date());

            // Without a test gas field, the column holds "---". Decimal commas become dots, so
            // "12,5" is written as "12.5".
            String testGasConcentration = etTestGasConcentration != null ? etTestGasConcentration.getText().toString() : "---";
            testGasConcentration  = testGasConcentration.replace(",", ".");
            String concentration = tvConcentration.getText().toString().replace(",", ".");

            // The column order matches the header: date, time, both patterns, command, test gas
            // concentration, concentration.
            String line = formattedDate + ";" + formattedTime + ";" + datePattern + ";" + timePattern + ";" + command + ";" + testGasConcentration + ";" + concentration  + "\n";

            outputStream.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
