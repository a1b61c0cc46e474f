// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.dataentity.resource;

public class ResManager {
    /** Returns the text itself: the stand-in has one language. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
