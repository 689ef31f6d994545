package cz.eldelor;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

public class TimeSyncTest extends AppTestBase {

    @Test
    public void enteringTheForegroundTakesTheShiftFromTheServersDate() {
        App.getInstance().serverTimeShift = Long.MIN_VALUE;
        host.launch();
        host.waitFor("the time sync", () -> App.getInstance().serverTimeShift != Long.MIN_VALUE, 10000);
        assertTrue(StubServer.requests().contains("HEAD http://127.0.0.1:" + StubServer.port() + "/"));
        // Both clocks are this machine's; the header has whole seconds, so the device is up to a
        // second ahead of it.
        long shift = App.getInstance().serverTimeShift;
        assertTrue(String.valueOf(shift), shift >= 0 && shift < 1500);
    }
}
