/*
 * Keeps two settings in one document as "first#second", by default "2.5#50.0". readConfigFile
 * splits the stored text on "#". writeConfigFile_2 replaces one field and keeps the other from
 * wordsConfig, which must hold at least two elements before that call.
 */
package com.valrorel.gfm_v3;

import android.content.ContentResolver;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Config_Gas_Concentration {

    DocumentFile file;
    String[] wordsConfig;
    private final ContentResolver contentResolver;

    public void setWordsConfig(String[] wordsConfig) {
        this.wordsConfig = wordsConfig;
    }

    public Config_Gas_Concentration(DocumentFile file, ContentResolver contentResolver) {
        this.file = file;
        this.contentResolver = contentResolver;
    }

    /**
     * Each line gets a trailing newline before splitting, so the last field returned keeps it; an
     * IOException yields an empty array.
     */
    public String[] readConfigFile() {
        try (InputStream inputStream = contentResolver.openInputStream(file.getUri())) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            return stringBuilder.toString().split("#");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    public void writeConfigFile() {
        // "wt" truncates, so no old bytes stay past the new end.
        try (OutputStream outputStream = contentResolver.openOutputStream(file.getUri(), "wt")) {
            String text = "2.5#50.0";
            outputStream.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * requestCode 1 replaces the first field and 2 the second: wordsConfig {"2.5", "50.0"} with
     * requestCode 2 and "40" writes "2.5#40". Any other code writes just "#", since the file is
     * truncated on open.
     */
    public void writeConfigFile_2(int requestCode, String newText) {
        try (OutputStream outputStream = contentResolver.openOutputStream(file.getUri(), "wt")) {
            String text = "";
            String type = "";
            if (requestCode == 1) {
                text = newText;
                type = wordsConfig[1];
            } else if (requestCode == 2) {
                text = wordsConfig[0];
                type = newText;
            }
            outputStream.write((text + "#" + type).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
