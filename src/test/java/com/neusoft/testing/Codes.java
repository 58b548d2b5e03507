package com.neusoft.testing;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The verification codes the server stand-in sends no SMS for: it prints each one to its log
 * (standard output), and a test reads the code there as a user would.
 */
public final class Codes {

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static boolean listening;

    private Codes() {
    }

    /** Starts keeping what is printed from now on (it still goes to standard output too). */
    public static synchronized void listen() {
        if (listening) {
            return;
        }
        listening = true;
        final PrintStream out = System.out;
        try {
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (printed) {
                        printed.write(b);
                    }
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    out.write(b, off, len);
                    synchronized (printed) {
                        printed.write(b, off, len);
                    }
                }
            }, true, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code the stand-in's log shows for this mobile number (waits for the line). */
    public static String sentTo(String mobile) {
        final Pattern line = Pattern.compile("verification code for " + Pattern.quote(mobile) + ": (\\d+)");
        final AtomicReference<String> code = new AtomicReference<>();
        Wait.until(() -> {
            String text;
            synchronized (printed) {
                text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
            }
            Matcher m = line.matcher(text);
            while (m.find()) {
                code.set(m.group(1));
            }
            return code.get() != null;
        });
        return code.get();
    }
}
