package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * One-shot countdown that runs a task on the Swing event thread once the delay has passed since the last
 * {@link #start}.
 */
public class Timeout {

    private final Timer timer;

    /**
     * @param delay    delay in milliseconds
     * @param runnable task to run when the delay expires
     */
    public Timeout(int delay, final Runnable runnable) {
        // A Swing Timer calls its listener on the event thread.
        timer = new Timer(delay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runnable.run();
            }
        });
        // One run per start.
        timer.setRepeats(false);
    }

    /**
     * Starts the countdown; if one is pending, it starts over, pushing the run back.
     */
    public void start() {
        // Restarting resets the full delay. With a 400 ms delay, starts at 0 and 200 ms give one
        // run, near 600 ms.
        timer.restart();
    }

    /**
     * Cancels a pending run.
     */
    public void stop() {
        timer.stop();
    }
}
