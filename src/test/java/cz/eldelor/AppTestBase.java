package cz.eldelor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;

import cz.eldelor.db.EpgContentProvider;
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
        freshProcess();
        host = new AppHost();
    }

    /**
     * Each test starts the app as a new process would. Robolectric keeps one class loader for all
     * tests, so the app's static state of an earlier test is dropped here: an EPG update it left
     * pending would keep every later query waiting for it.
     */
    private static void freshProcess() throws Exception {
        Field pending = EpgContentProvider.class.getDeclaredField("pendingUris");
        pending.setAccessible(true);
        ((Set<?>) pending.get(null)).clear();
        EpgContentProvider.resetDiskFull();
    }

    @After
    public void closeApp() {
        host.close();
    }
}
