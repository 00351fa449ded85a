/*
 * Records crashes as log files in the app's external "crash_logs" folder and queues a WorkManager
 * job, which needs a network connection, to upload each file. As the uncaught-exception handler it
 * writes the log, then hands the exception to whatever default handler was set when it was
 * constructed. logError uses a throwaway instance to log a caught exception the same way, without
 * that hand-off. writeToFile catches every Exception, so a failure while logging never stops the
 * hand-off.
 */
package com.valrorel.gfm_v3;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    String deviceSerialNumber;

    public CustomExceptionHandler(Context context, String deviceSerialNumber) {
        // Captured at construction, so building this before installing it keeps the earlier
        // handler, which still decides how the process ends.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context.getApplicationContext();
        this.deviceSerialNumber = deviceSerialNumber;
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        writeToFile(e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }


    public static void logError(Context context, Throwable e, String deviceSerialNumber) {
        new CustomExceptionHandler(context, deviceSerialNumber).writeToFile(e);
    }


    private void writeToFile(Throwable e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();


            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // Names have one-second resolution, so two logs in the same second share a file and
            // the later write replaces the earlier one.
            String filename = "crash_" + timestamp + ".log";


            File directory = context.getExternalFilesDir("crash_logs");
            // getExternalFilesDir can return null when storage is unavailable; the resulting
            // exception falls to the outer catch and no log is kept.
            if (!directory.exists()) directory.mkdirs();
            File file = new File(directory, filename);


            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(("--- " + new Date() + " ---\n").getBytes());
                fos.write(("Brand: " + Build.BRAND +
                        "\nModel: " + Build.MODEL +
                        "\nOS: Android " + Build.VERSION.RELEASE +
                        "\nGFM Version: " + "3.0" +
                        "\nApp Version: " + "1.0.3" +
                        "\nDevice Serial Number: " + deviceSerialNumber +
                        "\n").getBytes());
                fos.write(stackTrace.getBytes());
            }


            Data inputData = new Data.Builder()
                    .putString("file_path", file.getAbsolutePath())
                    .build();

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            OneTimeWorkRequest uploadRequest =
                    new OneTimeWorkRequest.Builder(UploadLogWorker.class)
                            .setInputData(inputData)
                            .setConstraints(constraints)
                            .build();


            Operation operation = WorkManager.getInstance(context)
                    .enqueueUniqueWork("UploadLogWork", ExistingWorkPolicy.APPEND_OR_REPLACE, uploadRequest);

            Log.d("CustomExceptionHandler", "File saved and Work enqueued.");


            // Give WorkManager a moment to persist the request before the process dies
            try {
                // A timeout or execution failure here falls to the outer catch and is only logged;
                // the file is already written.
                operation.getResult().get(1, TimeUnit.SECONDS);
                Log.d("CustomExceptionHandler", "Work request successfully saved to DB.");
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

        } catch (Exception ex) {
            Log.e("CustomExceptionHandler", "Error writing crash file", ex);
        }
    }
}
