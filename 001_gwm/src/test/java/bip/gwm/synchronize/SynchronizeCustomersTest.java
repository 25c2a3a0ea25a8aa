/*
 * Runs the SynchronizeCustomers task and checks its console output for the current date and
 * minute.
 */
package bip.gwm.synchronize;

import static bip.gwm.RunnerTestSupport.postObject;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** SynchronizeCustomers logs the current time. */
class SynchronizeCustomersTest {

    @Test
    void logsTheCurrentTime() {
        // System.out is swapped for a buffer during the call and restored in finally, so an
        // exception from the request still leaves the real stream in place for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            postObject("/task/bip.gwm.synchronize.SynchronizeCustomers", Map.of());
        } finally {
            System.setOut(out);
        }
        // The minute is formatted after the call, in the default time zone, and must appear right
        // after the log text.
        String minute = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        assertTrue(captured.toString().contains("打印日志测试：" + minute), captured.toString());
    }
}
