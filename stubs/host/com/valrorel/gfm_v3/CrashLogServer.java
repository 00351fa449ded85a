/*
 * Stand-in for the maker's crash-log server: an HTTP server on this machine (loopback, a free
 * port) that takes each POSTed log, stores it in a folder under the name given in the query
 * ("name=crash_....log") and answers 200. Tests point the manifest's crash_log_server_url at it.
 */
package com.valrorel.gfm_v3;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CrashLogServer {
    public final File folder;
    private final HttpServer server;

    public CrashLogServer(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/crash-logs", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String name = query != null && query.startsWith("name=")
                    ? new File(URLDecoder.decode(query.substring(5), "UTF-8")).getName() : "crash.log";
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    Files.write(new File(folder, name).toPath(), in.readAllBytes());
                }
                status = 200;
            }
            byte[] answer = (status == 200 ? "stored " + name : "POST a log").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/crash-logs";
    }

    public void stop() {
        server.stop(0);
    }
}
