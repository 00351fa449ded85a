/*
 * Runs as a WorkManager task that reads the file named by the input key "file_path" and POSTs its
 * raw bytes to a URL taken from the app's manifest meta-data. The file's name goes into a "name"
 * query parameter. A missing URL or a missing file returns failure, which WorkManager does not
 * rerun. An I/O error or a non-2xx reply returns retry, so WorkManager schedules another attempt.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Uploads one crash log, written by CustomExceptionHandler, to the crash-log server whose address
 * is the manifest's meta-data "crash_log_server_url": the file is POSTed as text with its name in
 * the query. Success when the server took it, retry when it could not be reached.
 */
public class UploadLogWorker extends Worker {
    public UploadLogWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // getString returns null when the key is absent, and new File(null) throws
        // NullPointerException, so a request must always carry "file_path".
        File file = new File(getInputData().getString("file_path"));
        String serverUrl;
        try {
            ApplicationInfo info = getApplicationContext().getPackageManager().getApplicationInfo(
                    getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the manifest declares no meta-data at all, so that case and a
            // missing key both leave serverUrl null.
            serverUrl = metaData == null ? null : metaData.getString("crash_log_server_url");
        } catch (PackageManager.NameNotFoundException e) {
            return Result.failure();
        }
        // These conditions do not change between attempts, which is why they end in failure rather
        // than retry.
        if (serverUrl == null || serverUrl.isEmpty() || !file.exists()) {
            return Result.failure();
        }
        try {
            // The whole file is held in memory before connecting; a read error lands in the
            // IOException branch and is retried.
            byte[] content = Files.readAllBytes(file.toPath());
            // URLEncoder turns spaces into plus signs, so a file named crash 1.txt is sent as
            // ?name=crash+1.txt.
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "?name="
                    + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
            connection.setRequestMethod("POST");
            // getOutputStream below throws unless output is enabled first.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // Closing the stream finishes the body before getResponseCode waits for the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(content);
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // Integer division keeps the hundreds digit: 200 and 204 give 2 and succeed, while 404
            // gives 4 and 500 gives 5, and both are retried.
            return code / 100 == 2 ? Result.success() : Result.retry();
        } catch (IOException e) {
            Log.d("UploadLogWorker", "Crash-log server not reached: " + e);
            return Result.retry();
        }
    }
}
