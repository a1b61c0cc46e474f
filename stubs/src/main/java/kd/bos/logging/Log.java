// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.logging;

/** Writes to standard error. */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void error(String message, Throwable error) {
        System.err.println("ERROR " + name + ": " + message + ": " + error);
    }
}
