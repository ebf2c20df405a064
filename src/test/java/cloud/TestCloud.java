package cloud;

import com.calsalio.basic.constact.AppGlobalHost;

/**
 * Test helper: one cloud stand-in per test JVM. The app's API singletons keep the host they were
 * first built with, so every test class shares this server and makes its own users and devices.
 */
public final class TestCloud {
    private static CloudServer server;

    private TestCloud() {
    }

    public static synchronized CloudServer get() {
        if (server == null) {
            server = CloudServer.start(0);
        }
        AppGlobalHost.setHostHttp(server.url());
        return server;
    }
}
