/*
 * Stand-in for the game's HTTP servers, which are not part of this project: one loopback server
 * on the port the manifest names (18080) that plays the cfg server (announcement, server list
 * under /cfg/), the CDN (obb.zip, zipped at start from the data folder's obb/) and the
 * assert server (POST /assertserver/submit stores the crash report and answers 200).
 * Settings: gameservers.port (18080), gameservers.data (stubs/data), gameservers.asserts
 * (<tmp>/rxjh-asserts).
 */
package com.evmeren.rxjh.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServers {
    private static HttpServer sServer;
    private static File sDataDir;
    private static File sAssertDir;
    private static byte[] sObbZip;

    /** Starts the servers on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        sDataDir = new File(System.getProperty("gameservers.data", "stubs/data"));
        sAssertDir = new File(System.getProperty("gameservers.asserts",
                new File(System.getProperty("java.io.tmpdir"), "rxjh-asserts").getPath()));
        sObbZip = zipFolder(new File(sDataDir, "obb"));
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sServer.createContext("/", GameServers::handle);
        sServer.start();
        System.out.println("GameServers: serving " + sDataDir + " on 127.0.0.1:" + sServer.getAddress().getPort());
        return sServer.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println("GameServers: " + ex.getRequestMethod() + " " + ex.getRequestURI());
        byte[] body = null;
        if ("POST".equals(ex.getRequestMethod()) && path.equals("/assertserver/submit")) {
            sAssertDir.mkdirs();
            File report = new File(sAssertDir, "assert_" + System.currentTimeMillis() + ".txt");
            try (InputStream is = ex.getRequestBody(); OutputStream os = new FileOutputStream(report)) {
                is.transferTo(os);
            }
            body = "OK".getBytes();
        } else if (path.endsWith("/obb.zip")) {
            body = sObbZip;
        } else {
            File f = new File(sDataDir, path);
            if (!path.contains("..") && f.isFile()) {
                body = Files.readAllBytes(f.toPath());
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    // The folder's files as a zip, named relative to it; null when the folder is missing.
    private static byte[] zipFolder(File dir) throws IOException {
        if (!dir.isDirectory()) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            for (File f : Files.walk(dir.toPath()).map(p -> p.toFile()).filter(File::isFile).sorted().toArray(File[]::new)) {
                zos.putNextEntry(new ZipEntry(dir.toPath().relativize(f.toPath()).toString().replace('\\', '/')));
                zos.write(Files.readAllBytes(f.toPath()));
                zos.closeEntry();
            }
        }
        return bos.toByteArray();
    }
}
