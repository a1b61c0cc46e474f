/*
 * Test harness that writes the data to a temporary JSON file, runs ReportHost with the form id,
 * the file path and the actions, and returns everything it printed as text.
 */
package kd.taxc.tctsa.report;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import kd.bos.report.ReportHost;

/** Runs a form through the example on data given as JSON with single quotes. */
public final class ReportRun {
    private ReportRun() {
    }

    public static String run(String data, String formId, String... actions) throws Throwable {
        Path file = Files.createTempFile("report", ".json");
        // Every single quote becomes a double quote, so no data value may contain an apostrophe.
        Files.write(file, data.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        String[] args = new String[actions.length + 2];
        args[0] = formId;
        args[1] = file.toString();
        System.arraycopy(actions, 0, args, 2, actions.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush and UTF-8 so that the captured bytes decode back the same way below.
        ReportHost.run(new PrintStream(out, true, "UTF-8"), args);
        Files.delete(file);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
