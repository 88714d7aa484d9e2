package com.eltavik.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start's single Robolectric run (its sandbox is the Android host): the command loop on
 * standard input. Not a test (no Test in its name): Surefire leaves it alone; {@link Start} runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a phone's screen, so the player's controls fit on it
public class Session {
    /**
     * An exception thrown here fails the run, so Start prints its trace and exits with status 1.
     */
    @Test
    public void run() throws Exception {
        new Console(System.in, System.out).run();
    }
}
