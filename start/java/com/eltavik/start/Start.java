package com.eltavik.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app from its launcher activity under Robolectric against the REST server
 * stand-in, driven by commands on standard input ({@link Console}). Run it with
 * {@code mvn -B -q test-compile exec:exec@start}.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        // Only sets a default, so a value passed on the command line with -D is kept.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with status 0 only if the run had no failures.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
