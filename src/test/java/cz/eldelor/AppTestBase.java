package cz.eldelor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Runs each test against the replacement server, started in-process on the port the pom gives
 * (stub.port) and reset to its seed data, with a fresh host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AppHost host;

    @Before
    public void startServer() throws Exception {
        StubServer.start(Integer.getInteger("stub.port", StubServer.DEFAULT_PORT));
        StubServer.reset();
        host = new AppHost();
        // Robolectric keeps the app's static fields from test to test; a new process has no EPG
        // update pending (a previous test's update may have ended with its looper).
        java.lang.reflect.Field pendingUpdate = cz.eldelor.db.EpgContentProvider.class.getDeclaredField("pendingUris");
        pendingUpdate.setAccessible(true);
        ((java.util.Set<?>) pendingUpdate.get(null)).clear();
    }

    @After
    public void closeApp() {
        host.close();
    }
}
