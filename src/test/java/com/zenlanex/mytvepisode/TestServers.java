package com.zenlanex.mytvepisode;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-ins in stubs/ once per JVM (node processes that end with the JVM, since they
 * stop when their stdin closes) and points the app at them through its system properties.
 */
public final class TestServers {
    public static final String API_PROPERTY = "mytvepisode.apiBaseUrl";
    public static final String FIREBASE_PROPERTY = "mytvepisode.firebaseUrl";
    private static final String DATA_FILE_PROPERTY = "mytvepisode.test.apiDataFile";
    private static final String FIREBASE_STARTED_PROPERTY = "mytvepisode.test.firebaseStarted";

    private TestServers() {
    }

    /** Serves the given data (format at the top of stubs/api-server/server.js) from now on. */
    public static synchronized void serveApiData(String json) throws IOException {
        if (System.getProperty(API_PROPERTY) == null) {
            File data = File.createTempFile("api-data", ".json");
            data.deleteOnExit();
            System.setProperty(DATA_FILE_PROPERTY, data.getPath());
            Files.writeString(data.toPath(), "{}");
            int port = start("stubs/api-server/server.js", 0, data.getPath());
            System.setProperty(API_PROPERTY, "http://127.0.0.1:" + port + "/");
        }
        File data = new File(System.getProperty(DATA_FILE_PROPERTY));
        File tmp = new File(data.getPath() + ".tmp");
        Files.writeString(tmp.toPath(), json);
        Files.move(tmp.toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Starts the local Firebase database (once) and replaces its "topten" node. */
    public static synchronized void seedFirebaseTopTen(String json) throws IOException {
        if (System.getProperty(FIREBASE_STARTED_PROPERTY) == null) { // JVM-wide, as sandboxes reload this class
            // The build fixes the port (see pom.xml); run alone, any free port will do.
            String url = System.getProperty(FIREBASE_PROPERTY);
            int port = start("stubs/firebase-server/server.js", url == null ? 0 : URI.create(url).getPort(), "");
            System.setProperty(FIREBASE_PROPERTY, "http://localhost:" + port + "/");
            System.setProperty(FIREBASE_STARTED_PROPERTY, "true");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(firebaseRestUrl("topten")).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().readAllBytes();
    }

    /** The server's own view of a node, through firebase-server's REST mode. */
    public static String readFirebase(String path) throws IOException {
        return new String(new URL(firebaseRestUrl(path)).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String firebaseRestUrl(String path) {
        return System.getProperty(FIREBASE_PROPERTY).replace("localhost", "127.0.0.1") + path + ".json";
    }

    private static int start(String script, int port, String argument) throws IOException {
        if (port == 0) {
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        ProcessBuilder builder = argument.isEmpty()
                ? new ProcessBuilder("node", script, String.valueOf(port))
                : new ProcessBuilder("node", script, String.valueOf(port), argument);
        Process process = builder.redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null && !line.startsWith("READY")) {
            System.err.println("[" + script + "] " + line);
        }
        if (line == null) {
            throw new IOException(script + " did not start");
        }
        Thread drain = new Thread(() -> {
            try {
                while (reader.readLine() != null) {
                }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        return Integer.parseInt(line.substring("READY ".length()).trim());
    }

    /** Lets the app's calls under way deliver their callbacks in this test, not in the next one. */
    public static void settleNetwork() {
        okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) RestClient.get().callFactory()).dispatcher();
        do {
            idleUntil(() -> dispatcher.runningCallsCount() == 0);
            shadowOf(getMainLooper()).idle();
        } while (dispatcher.runningCallsCount() > 0);
    }

    /** Runs the main looper until the condition holds (network callbacks arrive from other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached within 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
