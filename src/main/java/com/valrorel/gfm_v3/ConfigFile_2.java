/*
 * Appends one semicolon-separated measurement row per call to a log document, and writes a column
 * header first when the document is empty. The date and time formats, the concentration and the
 * two result TextViews are fixed at construction. Each writeConfigFile call reads the TextViews'
 * current text, and readConfigFile returns the raw lines with the header included.
 */
package com.valrorel.gfm_v3;

import android.content.ContentResolver;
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

public class ConfigFile_2 {

    DocumentFile file;
    String concentration;
    String datePattern;
    String timePattern;
    TextView tvLeakCheck;
    TextView tvDifferenceLeakCheck;
    private final ContentResolver contentResolver;

    public ConfigFile_2(DocumentFile file, TextView tvLeakCheck, TextView tvDifferenceLeakCheck, String concentration, String datePattern, String timePattern, ContentResolver contentResolver) {
        this.file = file;
        this.tvLeakCheck = tvLeakCheck;
        this.tvDifferenceLeakCheck = tvDifferenceLeakCheck;
        this.concentration = concentration;
        this.datePattern = datePattern;
        this.timePattern = timePattern;
        this.contentResolver = contentResolver;
    }

    /**
     * Each element is a line without its line break; on any read failure it returns null rather
     * than an empty list.
     */
    public ArrayList<String> readConfigFile() {
        try (InputStream inputStream = contentResolver.openInputStream(file.getUri())) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            ArrayList<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            return lines;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void writeConfigFile() {
        try (OutputStream outputStream = contentResolver.openOutputStream(file.getUri(), "wa")) {
            // The size is checked after opening in append mode "wa", so the header is written only
            // when nothing has been written yet, and each row lands after the existing ones.
            boolean fileIsEmpty = file.length() <= 0;
            String col = "Date;Time;Date pattern;Time pattern;Test gas concentration;Concentration leak;Difference leak channel\n";
            if (fileIsEmpty) {
                outputStream.write(col.getBytes(StandardCharsets.UTF_8));
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
            String dateWrite = dateFormat.format(new Date());
            SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern, Locale.getDefault());
            String timeWrite = timeFormat.format(new Date());
            String leakCheckWrite = tvLeakCheck.getText().toString();
            String differenceLeakWrite = tvDifferenceLeakCheck.getText().toString();
            // Replacing "." with "," writes "2.5" as "2,5". The field itself is overwritten, which
            // has no further effect on repeat calls since the result has no dots left.
            concentration = concentration.replace(".", ",");
            // Columns follow the header order; a ";" inside a TextView's text would shift the
            // later columns.
            String lineWrite = dateWrite + ";" + timeWrite + ";" + datePattern + ";" + timePattern + ";" + concentration + ";" + leakCheckWrite + ";" + differenceLeakWrite + "\n";
            outputStream.write(lineWrite.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
