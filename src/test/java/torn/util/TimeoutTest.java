/*
 * Checks Timeout with a 400 ms delay: a second start 200 ms in pushes the single run back, that
 * run happens on the event thread, and stop cancels a pending run.
 */
package torn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class TimeoutTest {

    @Test
    public void startPushesThePendingRunBackAndStopCancelsIt() throws Exception {
        final AtomicInteger runsOnEdt = new AtomicInteger();
        final AtomicLong ranAt = new AtomicLong();
        Timeout timeout = new Timeout(400, new Runnable() {
            public void run() {
                if (SwingUtilities.isEventDispatchThread()) runsOnEdt.incrementAndGet();
                ranAt.set(System.nanoTime());
            }
        });
        timeout.start();
        Thread.sleep(200);
        long restartedAt = System.nanoTime();
        // Had the first start stood, the run would come near 400 ms in; restarted here, it comes
        // no earlier than 400 ms from this moment.
        timeout.start();
        Thread.sleep(900);
        assertEquals(1, runsOnEdt.get());
        assertTrue(ranAt.get() - restartedAt >= 400000000L);

        timeout.start();
        timeout.stop();
        // Sleeps past the delay to show that nothing ran after stop.
        Thread.sleep(600);
        assertEquals(1, runsOnEdt.get());
    }
}
