// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/** Text by language; the current language is zh_CN. */
public class LocaleString {
    private static final String CURRENT = "zh_CN";
    private final Map<String, String> texts = new HashMap<>();

    public LocaleString(String text) {
        texts.put(CURRENT, text);
    }

    public String getLocaleValue() {
        return texts.get(CURRENT);
    }

    public String getLocaleValue_zh_CN() {
        return texts.get("zh_CN");
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
