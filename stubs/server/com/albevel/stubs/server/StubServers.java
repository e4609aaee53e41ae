/*
 * Stand-in for the three servers the app talks to, started together on this machine (127.0.0.1
 * only): the API (ApiServer), the IM socket.io server (ImServer) and the photo upload
 * (UploadServer). API and IM share one Store, loaded from the seed file at start.
 *
 * From tests in the same JVM:
 *     StubServers servers = StubServers.start(0, 0, 0);   // ports; 0 takes any free port
 *     servers.apiUrl()     "http://127.0.0.1:PORT/"             for doctor.apiUrl
 *     servers.imUrl()      "http://127.0.0.1:PORT"              for doctor.imUrl
 *     servers.uploadUrl()  "http://127.0.0.1:PORT/up/im/image"  for doctor.uploadUrl
 *     servers.apiPort(), imPort(), uploadPort(), store()
 *     servers.reachable(false); ... servers.reachable(true);   // a lost network and its return
 *     servers.stop();
 * StubServers.startFromSettings() starts them on the ports of the app's settings, the system
 * properties doctor.apiUrl, doctor.imUrl and doctor.uploadUrl (18080, 18081 and 18082 for any
 * that is unset); StubServers.stopAll() stops every set started here.
 * From a shell: java -cp ... com.albevel.stubs.server.StubServers [apiPort imPort uploadPort]
 * (default 18080 18081 18082) prints the addresses and runs until stopped.
 *
 * Settings, as system properties: ywt.appid and ywt.secret, the keys the JNI stand-in
 * (stubs/jni/ywt.c) hands the app (then the environment's YWT_APPID and YWT_SECRET, then
 * "doctor-local" and "local-signing-key"); stubs.seed, the seed file (default stubs/seed.json,
 * from the working directory).
 */
package com.albevel.stubs.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class StubServers {

    private static final List<StubServers> STARTED = new ArrayList<>();

    private final Store store;
    private final ApiServer api;
    private final ImServer im;
    private final UploadServer upload;
    /** The ports the API and upload servers were on while cut off. */
    private int apiPort, uploadPort;

    private StubServers(Store store) {
        this.store = store;
        this.api = new ApiServer(store, setting("ywt.appid", "YWT_APPID", "doctor-local"),
                setting("ywt.secret", "YWT_SECRET", "local-signing-key"));
        this.im = new ImServer(store);
        this.upload = new UploadServer();
    }

    public static StubServers start(int apiPort, int imPort, int uploadPort) {
        try {
            Path seed = Paths.get(System.getProperty("stubs.seed", "stubs/seed.json"));
            StubServers servers = new StubServers(Store.load(seed));
            servers.api.start(apiPort);
            servers.im.start(imPort);
            servers.upload.start(uploadPort);
            synchronized (STARTED) {
                STARTED.add(servers);
            }
            return servers;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static StubServers startFromSettings() {
        return start(port("doctor.apiUrl", 18080), port("doctor.imUrl", 18081), port("doctor.uploadUrl", 18082));
    }

    public static void stopAll() {
        synchronized (STARTED) {
            for (StubServers servers : new ArrayList<>(STARTED)) {
                servers.stop();
            }
        }
    }

    public void stop() {
        api.stop();
        im.stop();
        upload.stop();
        synchronized (STARTED) {
            STARTED.remove(this);
        }
    }

    /**
     * Cuts the app off from the API and upload servers (false: their requests fail as on a lost
     * network) or lets it reach them again on the same ports (true); their data stays, and the IM
     * link is left as it is.
     */
    public void reachable(boolean up) {
        try {
            if (up) {
                api.start(apiPort);
                upload.start(uploadPort);
            } else {
                apiPort = api.port();
                uploadPort = upload.port();
                api.stop();
                upload.stop();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int apiPort() {
        return api.port();
    }

    public int imPort() {
        return im.port();
    }

    public int uploadPort() {
        return upload.port();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + apiPort() + "/";
    }

    public String imUrl() {
        return "http://127.0.0.1:" + imPort();
    }

    public String uploadUrl() {
        return "http://127.0.0.1:" + uploadPort() + "/up/im/image";
    }

    public Store store() {
        return store;
    }

    public static void main(String[] args) {
        StubServers servers = args.length == 3
                ? start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]))
                : start(18080, 18081, 18082);
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        System.out.println("API    " + servers.apiUrl());
        System.out.println("IM     " + servers.imUrl());
        System.out.println("Upload " + servers.uploadUrl());
        System.out.println("Run the app with -Ddoctor.apiUrl=" + servers.apiUrl() + " -Ddoctor.imUrl=" + servers.imUrl()
                + " -Ddoctor.uploadUrl=" + servers.uploadUrl());
    }

    private static int port(String property, int fallback) {
        String url = System.getProperty(property);
        int port = url == null ? -1 : URI.create(url).getPort();
        return port > 0 ? port : fallback;
    }

    private static String setting(String property, String variable, String fallback) {
        String value = System.getProperty(property, System.getenv(variable));
        return value != null ? value : fallback;
    }
}
