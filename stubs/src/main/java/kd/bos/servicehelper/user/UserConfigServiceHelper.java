// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

/** A user's saved settings, kept in memory. */
public class UserConfigServiceHelper {
    private static final Map<String, String> SETTINGS = new HashMap<>();

    public static void clearSetting(long userId, String key) {
        // Clears this in-memory map only, not stored settings.
        SETTINGS.remove(userId + "_" + key);
    }
}
