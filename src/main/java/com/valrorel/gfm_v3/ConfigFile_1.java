/*
 * Stores the form's settings in one document as six "#"-separated fields: the checked radio
 * button's text, the time spinner, the flow spinner, the coefficient text, the density text and
 * the switch state. Callers build it with the document and a ContentResolver. Before
 * writeConfigFile(1) they must hand over every widget through the setters, while
 * writeConfigFile(0) needs no widgets and writes a fixed default. readConfigFile returns the
 * fields split on "#" for the caller to map back onto the form.
 */
package com.valrorel.gfm_v3;

import android.content.ContentResolver;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ConfigFile_1 {

    DocumentFile file;
    RadioButton radioButton1;
    RadioButton radioButton2;
    RadioButton radioButton3;
    Spinner spinnerFlow;
    Spinner spinnerTime;
    EditText etNumberDecimalCoefficient;
    EditText etNumberDensity;
    SwitchCompat switchButton;

    private final ContentResolver contentResolver;

    public void setRadioButton1(RadioButton radioButton1) {
        this.radioButton1 = radioButton1;
    }

    public void setRadioButton2(RadioButton radioButton2) {
        this.radioButton2 = radioButton2;
    }

    public void setRadioButton3(RadioButton radioButton3) {
        this.radioButton3 = radioButton3;
    }

    public void setSpinnerFlow(Spinner spinnerFlow) {
        this.spinnerFlow = spinnerFlow;
    }

    public void setSpinnerTime(Spinner spinnerTime) {
        this.spinnerTime = spinnerTime;
    }

    public void setEtNumberDecimalCoefficient(EditText etNumberDecimalCoefficient) {
        this.etNumberDecimalCoefficient = etNumberDecimalCoefficient;
    }

    public void setEtNumberDensity(EditText etNumberDensity) {
        this.etNumberDensity = etNumberDensity;
    }

    public void setSwitchButton(SwitchCompat switchButton) {
        this.switchButton = switchButton;
    }

    public ConfigFile_1(DocumentFile file, ContentResolver contentResolver) {
        this.file = file;
        this.contentResolver = contentResolver;
    }

    /**
     * Rebuilds the text line by line with a newline after each line, then splits on "#". The file
     * is written without newlines, so the last element keeps a trailing newline: "...#0.77#false"
     * reads back with "false\n" last. On an IOException it returns an empty array, so callers must
     * check the length before indexing.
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

    public void writeConfigFile(int requestCode) {
        // Mode "wt" truncates before writing, so a requestCode other than 0 or 1 leaves the
        // document empty.
        try (OutputStream outputStream = contentResolver.openOutputStream(file.getUri(), "wt")) {
            String radioButton = "";
            String spinnerFlow;
            String spinnerTime;
            String textViewDecimalCoefficient;
            String textViewDensity;
            String checked;
            String str;
            if (requestCode == 0) {
                str = "cfm (cubic feet/min)#1 cycle#12.360 cfm#1000#0.77#false";
                outputStream.write(str.getBytes(StandardCharsets.UTF_8));
            } else if (requestCode == 1) {
                // Only the first checked button counts; with none checked the first field stays
                // empty.
                if (radioButton1.isChecked()) {
                    radioButton = (String) radioButton1.getText();
                } else if (radioButton2.isChecked()) {
                    radioButton = (String) radioButton2.getText();
                } else if (radioButton3.isChecked()) {
                    radioButton = (String) radioButton3.getText();
                }
                spinnerFlow = this.spinnerFlow.getSelectedItem().toString();
                spinnerTime = this.spinnerTime.getSelectedItem().toString();
                textViewDecimalCoefficient = etNumberDecimalCoefficient.getText().toString();
                textViewDensity = etNumberDensity.getText().toString();
                checked = String.valueOf(switchButton.isChecked() ? "true" : "false");
                // Field order puts time before flow, matching the default string above, so readers
                // of either kind of file can index both the same way.
                str = radioButton + "#" + spinnerTime + "#" + spinnerFlow + "#" + textViewDecimalCoefficient + "#" + textViewDensity + "#" + checked;
                outputStream.write(str.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
