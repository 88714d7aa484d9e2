package com.eltavik.start;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The start's command loop: reads the user's commands, one a line, hands them to the {@link Host}
 * and prints after each what the screen shows and which requests the server answered.
 */
public class Console {
    static final String HELP = String.join("\n",
            "commands (a view is named by its id; NAME#N or NAME N is the N-th shown view with that id, from 0):",
            "  tap NAME [N]            tap a view (a list item taps that item)",
            "  type NAME[#N] TEXT      type TEXT into a text field (replacing what it holds)",
            "  back                    the back key",
            "  wait [MS]               let MS ms pass (default 1000) while background work completes",
            "  drag NAME[#N] DX DY     drag a finger from the view's centre by DX, DY pixels",
            "  seek NAME[#N] VALUE     touch a seek bar where VALUE lies",
            "  scroll NAME[#N] DY      scroll a list or scroll view by DY pixels",
            "  launch                  start the launcher activity again (the app's icon)",
            "  set NAME [VALUE]        set (or, without VALUE, clear) a system property, e.g.",
            "                          facebook.access.token (the sign-in stand-in's token) or",
            "                          eltavik.api.url (the app's server address)",
            "  show                    print the screen again",
            "  help                    this text",
            "  quit                    stop (so does the end of the input)",
            "lines starting with # are comments");

    private final BufferedReader in;
    private final PrintStream out;

    public Console(InputStream in, PrintStream out) {
        this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        this.out = out;
    }

    public void run() throws IOException {
        Host host = Host.start();
        host.reportCrashes = true;
        try {
            out.println("server stand-in: " + System.getProperty(Host.URL_PROPERTY) + "  (type `help` for the commands)");
            host.launch();
            out.print(host.report());
            out.flush();
            String line;
            // readLine returns null at the end of the input, which ends the loop as quit does.
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                out.println();
                if (System.console() == null) {
                    // Typed input shows on a terminal already; from a script it is echoed.
                    out.println("> " + line);
                }
                if (line.equals("quit") || line.equals("exit")) {
                    break;
                }
                try {
                    // False means the command printed its own answer, so no screen report follows
                    // it.
                    if (!execute(host, line)) {
                        out.flush();
                        continue;
                    }
                } catch (IllegalArgumentException e) {
                    out.println("error: " + e.getMessage());
                }
                out.print(host.report());
                out.flush();
            }
        } finally {
            // The host is stopped even when reading the input fails.
            host.stop();
            out.println("stopped");
            out.flush();
        }
    }

    /** Runs one command; false when it printed its own answer (help, a usage error). */
    private boolean execute(Host host, String line) {
        // words[0] is the command itself, so need(words, 2, ...) asks for one argument after it.
        String[] words = line.split("\\s+");
        String command = words[0];
        switch (command) {
            case "tap":
                need(words, 2, "tap NAME [N]");
                // "tap NAME N" and "tap NAME#N" both pick the N-th view; a separate N wins over a
                // "#N".
                host.tap(name(words[1]), words.length > 2 ? parse(words[2]) : index(words[1]));
                return true;
            case "type": {
                need(words, 2, "type NAME[#N] TEXT");
                // A limit of 3 keeps TEXT whole with its inner spaces; without TEXT the field is
                // emptied.
                String[] parts = line.split("\\s+", 3);
                host.type(name(parts[1]), index(parts[1]), parts.length > 2 ? parts[2] : "");
                return true;
            }
            case "back":
                host.back();
                return true;
            case "wait":
                host.waitMs(words.length > 1 ? parse(words[1]) : 1000);
                return true;
            case "drag":
                need(words, 4, "drag NAME[#N] DX DY");
                host.drag(name(words[1]), index(words[1]), parse(words[2]), parse(words[3]));
                return true;
            case "seek":
                need(words, 3, "seek NAME[#N] VALUE");
                host.seek(name(words[1]), index(words[1]), parse(words[2]));
                return true;
            case "scroll":
                need(words, 3, "scroll NAME[#N] DY");
                host.scroll(name(words[1]), index(words[1]), parse(words[2]));
                return true;
            case "launch":
                host.launch();
                return true;
            case "set": {
                need(words, 2, "set NAME [VALUE]");
                // Split like type's, so VALUE may hold spaces.
                String[] parts = line.split("\\s+", 3);
                if (parts.length > 2) {
                    System.setProperty(parts[1], parts[2]);
                } else {
                    System.clearProperty(parts[1]);
                }
                // Settles so the app has reacted to the property before the screen is reported.
                host.settle();
                return true;
            }
            case "show":
                host.settle();
                return true;
            case "help":
                out.println(HELP);
                return false;
            default:
                out.println("unknown command; " + HELP);
                return false;
        }
    }

    private static void need(String[] words, int count, String usage) {
        if (words.length < count) {
            throw new IllegalArgumentException("usage: " + usage);
        }
    }

    private static String name(String word) {
        int hash = word.indexOf('#');
        return hash < 0 ? word : word.substring(0, hash);
    }

    private static int index(String word) {
        int hash = word.indexOf('#');
        // "list#2" gives index 2; a name without "#" gives 0.
        return hash < 0 ? 0 : parse(word.substring(hash + 1));
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            // A bad number becomes the error the loop prints, instead of ending the run.
            throw new IllegalArgumentException("not a number: " + number);
        }
    }
}
