/*
 * Converts between JSON text and objects through one shared Jackson ObjectMapper. Jackson's
 * checked JsonProcessingException is turned into UncheckedIOException, so callers need no throws
 * clause.
 */
package kd.taxc.bdtaxr.common.utils.json;

import java.io.UncheckedIOException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {
    /**
     * ObjectMapper is thread-safe once configured, so one static instance serves every call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
