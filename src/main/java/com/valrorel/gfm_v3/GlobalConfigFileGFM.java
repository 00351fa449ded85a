package com.valrorel.gfm_v3;

import android.content.ContentResolver;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class GlobalConfigFileGFM {

    public void setSpinnerDateFormat(Spinner spinnerDateFormat) {
        this.spinnerDateFormat = spinnerDateFormat;
    }

    public void setSpinnerTimeFormat(Spinner spinnerTimeFormat) {
        this.spinnerTimeFormat = spinnerTimeFormat;
    }

    public void setEtObjectName(EditText etObjectName) {
        this.etObjectName = etObjectName;
    }

    public void setEtOperatorName(EditText etOperatorName) {
        this.etOperatorName = etOperatorName;
    }

    public void setSwitchPurge(SwitchCompat switchPurge) {
        this.switchPurge = switchPurge;
    }

    DocumentFile file;
    Spinner spinnerDateFormat;
    Spinner spinnerTimeFormat;
    EditText etObjectName;
    EditText etOperatorName;
    SwitchCompat switchPurge;

    private final ContentResolver contentResolver;

    public GlobalConfigFileGFM(DocumentFile file, ContentResolver contentResolver){
        this.file = file;
        this.contentResolver = contentResolver;
    }

    /**
     * Returns fields split on '#'; every line gets a trailing newline, so the last field ends with
     * "\n". On a read error the result is an empty array.
     */
    public String[] readConfigFile(){
        StringBuilder res = new StringBuilder();
        try(InputStream inputStream = contentResolver.openInputStream(file.getUri()); BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))){
            String line = "";
            while((line = reader.readLine()) != null){
                res.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new String[0];
        }
        String allLines = res.toString();
        // writeConfigFile keeps '#' out of the object and operator names, so the fields stay in
        // place.
        return allLines.split("#");
    }

    //    Сделал метод для того чтобы писать в файл параметр с форматом даты
    public void writeConfigFile(int param){
//        если param == 0 то пишу дату формом по стандарту
//        если param == 1 то пишу дату согласно формат из настроек
        // Fields 5 to 7 (photo, barcode, comment prompts) are read before "wt" truncates the file,
        // so that a save keeps them.
        String[] kept = readConfigFile();
        try(OutputStream outputStream = contentResolver.openOutputStream(file.getUri(), "wt")){
//        .#1 Формат даты для графиков (текст)
//        .#2 Формат времени на графике (текст)
//        .#3 Наименование объекта мониторинга  (текст)
//        .#4 Ответственный оператор (текст)
//        .#5 Продувку подключить (true/false)
            String res = "";
            // Values 0 and 2 write the same defaults; any other value truncates the file to empty
            // because "wt" is still applied.
            if (param == 0){
                res = "dd/MM/yyyy#HH:mm:ss###false#true#true#true";
            } else if (param == 1){
                // Needs all five views set beforehand through the setters; a null view throws
                // NullPointerException, and the file is already truncated by then.
                res = spinnerDateFormat.getSelectedItem().toString() + "#" + spinnerTimeFormat.getSelectedItem().toString() + "#"
                        + etObjectName.getText().toString().replace("#", "") + "#" + etOperatorName.getText().toString().replace("#", "") + "#"
                        + (switchPurge.isChecked() ? "true" : "false")
                        + (kept.length > 7 ? "#" + kept[5] + "#" + kept[6] + "#" + kept[7].trim() : "#true#true#true");
            } else if (param == 2){
                res = "dd/MM/yyyy#HH:mm:ss###false#true#true#true";
            }

            outputStream.write(res.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeConfigFile2(String param){
        try(OutputStream outputStream = contentResolver.openOutputStream(file.getUri(), "wt")){
            outputStream.write(param.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
