/*
 * Robolectric tests for the crash-log path from CustomExceptionHandler.logError through
 * UploadLogWorker to a local CrashLogServer. pointAt puts the server URL into the package's
 * manifest meta-data, which the worker reads when it runs, so it must be called before logError.
 * One test checks the written log's content and that the server holds an identical copy. The other
 * stops the server first and checks that the unique work "UploadLogWork" has run and is queued
 * again.
 */
package com.valrorel.gfm_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    Host host;
    CrashLogServer server;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Each test gets a fresh temporary folder in which the server stores what it receives.
        server = new CrashLogServer(Files.createTempDirectory("crash-server").toFile());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        host.close();
    }

    void pointAt(String url) {
        // Changing the metaData of Robolectric's mutable package info is what the worker's
        // getApplicationInfo call sees.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName())
                .applicationInfo.metaData.putString("crash_log_server_url", url);
    }

    @Test
    public void logErrorWritesTheLogAndTheUploadReachesTheServer() throws Exception {
        pointAt(server.url());
        MainActivity main = host.startMain().get();
        CustomExceptionHandler.logError(main, new IllegalStateException("probe failure"), "12345");
        File[] logs = host.app.getExternalFilesDir("crash_logs").listFiles();
        assertEquals(1, logs.length);
        String content = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(content, content.contains("Device Serial Number: 12345"));
        assertTrue(content, content.contains("java.lang.IllegalStateException: probe failure"));

        // The received copy is looked up by the log's own file name, the name the worker sends in
        // its query.
        File received = new File(server.folder, logs[0].getName());
        assertTrue(host.await(received::exists, 10000));
        assertEquals(content, new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withTheServerDownTheUploadIsRetried() throws Exception {
        pointAt(server.url());
        // With the server stopped before logError, the worker's connection fails and it returns
        // retry.
        server.stop();
        MainActivity main = host.startMain().get();
        CustomExceptionHandler.logError(main, new RuntimeException("no server"), "12345");
        assertTrue(host.await(() -> {
            try {
                List<WorkInfo> work = WorkManager.getInstance(host.app).getWorkInfosForUniqueWork("UploadLogWork").get();
                // ENQUEUED with at least one run attempt means a run has happened and another is
                // scheduled; a failure result would leave the work FAILED instead.
                return work.size() == 1 && work.get(0).getRunAttemptCount() >= 1
                        && work.get(0).getState() == WorkInfo.State.ENQUEUED;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
    }
}
