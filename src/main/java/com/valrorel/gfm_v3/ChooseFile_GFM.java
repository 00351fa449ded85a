/*
 * Lets the user browse a device's GFM_data folder and open a chosen file in Viewer_GFM. onCreate
 * finds that folder from the saved tree URI and the serial number and lists it. From then on,
 * selectedDirDocument tracks the folder on screen: tapping a folder enters it, and tapping a file
 * sends its URI, with read permission, to the viewer. onClickBackDir climbs one level at a time
 * but never above the starting folder, and a local "event-close-activity" broadcast closes the
 * screen.
 */
package com.valrorel.gfm_v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class ChooseFile_GFM extends AppCompatActivity {

    ArrayList<String> ArrayDir = new ArrayList<>();
    ListView listDir;
    ArrayAdapter<String> adapter;
    DocumentFile selectedDirDocument;
    DocumentFile selectedFileDocument;
    DocumentFile root;
    String deviceSerialNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file_gfm);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // чтобы экран не тух

        String deviceSerialNumber = getIntent().getStringExtra("deviceSerialNumber");
        this.deviceSerialNumber = deviceSerialNumber;

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverCloseActivity,
                new IntentFilter("event-close-activity"));

        listDir = findViewById(R.id.listViewDir);

        // location selected directory from first screen
        SharedPreferences sharedPreferences = getSharedPreferences("app_data", MODE_PRIVATE);
        String selectedFolderUri = sharedPreferences.getString("selected_folder_uri", null);
        DocumentFile documentFileTreeUri = DocumentFile.fromTreeUri(ChooseFile_GFM.this, Uri.parse(selectedFolderUri));
        WorkWithFiles workWithFiles;
        workWithFiles = new WorkWithFiles();
        // The starting folder is GFM 3.0/files/<serial>/data/GFM_data under the chosen tree; it is
        // also the limit for going back.
        root = workWithFiles.findFile(documentFileTreeUri, "GFM 3.0", "files",  deviceSerialNumber, "data", "GFM_data");

        update_list_dir(root);
        selectedDirDocument = root;

        listDir.setOnItemClickListener((parent, view, position, id) -> {

            // The item text is the file name, so the child is found again by name in the folder
            // currently shown.
            String selectedFileName = listDir.getItemAtPosition(position).toString();

            DocumentFile selectedFile = workWithFiles.findChildDocument(selectedDirDocument, selectedFileName); //  selectedDir - текущая директория (documentFile)

            // Folders are entered and files are opened; anything that is neither is ignored.
            if (selectedFile.isDirectory()) {
                selectedDirDocument = selectedFile;
                update_list_dir(selectedFile);
            } else if (selectedFile.isFile()) {
                selectedFileDocument = selectedFile;
                sendData();
            }
        });

    }

    // Закрытие данного окна по событию "event-close-activity"
    private final BroadcastReceiver mMessageReceiverCloseActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String closeActivity = intent.getStringExtra("FINISH");
            if (closeActivity.equals("FINISH")) {
                ChooseFile_GFM.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCloseActivity);
    }

    /**
     * Starts the viewer with the file as the intent data; the read grant lets the viewer open that
     * document through its URI.
     */
    public void sendData() {

        // Создаем Intent для открытия файла в Viewer_GFM
        Intent intent = new Intent(this, Viewer_GFM.class);

        // Получаем Uri файла из SAF (Storage Access Framework)
        Uri fileUri = selectedFileDocument.getUri();

        // Добавляем Uri в Intent
        intent.setData(fileUri);

        // Добавляем флаг FLAG_GRANT_READ_URI_PERMISSION, чтобы передать разрешение на чтение файла
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Log.d("FRAGMENT", "send fileUri --- " + fileUri);

        // Запускаем просмотр файла
        startActivity(intent);
    }

    public void onClickBackDir(View view) {

        // Comparing URIs tells whether the starting folder is on screen; there, a message is shown
        // instead of going up.
        if (root.getUri().equals(selectedDirDocument.getUri())) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.cannot_str), Toast.LENGTH_LONG);
            toast.show();
        } else {
            selectedDirDocument = selectedDirDocument.getParentFile();
            update_list_dir(selectedDirDocument);
        }
    }

    /**
     * Rebuilds the list from scratch for each folder, and a new adapter replaces the old one.
     */
    public void update_list_dir(DocumentFile currentDir) {
        ArrayDir.clear();
        DocumentFile[] files = currentDir.listFiles();

        for (DocumentFile file : files) {
            String fileName = file.getName();
            // Пропускаем служебные файлы и папки
            if (!fileName.equals("TextDataFull.txt") && !fileName.equals("Pictures") && !fileName.equals("Laser_data") && !fileName.equals("TextDataFullLaser.txt") && !fileName.equals("configs") && !fileName.equals("tests") && !fileName.equals("calibrations") && !fileName.contains(".pdf")) {
                // Names are matched exactly, except that any name containing ".pdf" anywhere is
                // hidden.
                ArrayDir.add(fileName);
            }
        }

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ArrayDir);
        Log.d("FRAGMENT","ArrayDir --- " +  ArrayDir);
        listDir.setAdapter(adapter);
    }
}
