package fr.ralrilix.alertescitoyens;

import java.nio.file.Paths;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import server.BackendServer;

/**
 * Starts the backend's replacement (stubs/server) before the tests or the start command run, and
 * stops it after; surefire's listener.
 */
public class ServerListener extends RunListener {
    private BackendServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = BackendServer.start(Paths.get("stubs/server/data"), Paths.get(System.getProperty("javax.net.ssl.trustStore")));
    }

    @Override
    public void testRunFinished(Result result) {
        server.stop();
    }
}
