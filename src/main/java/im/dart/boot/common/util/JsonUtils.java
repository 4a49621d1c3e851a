/*
 * Serializes objects to JSON through one shared Jackson mapper, returning null instead of throwing
 * when serialization fails.
 */
package im.dart.boot.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 安全地转换为JSON
     *
     * @param obj 对象
     * @return JSON字符串，无法转换时为null
     */
    public static String safeToJson(Object obj) {
        try {
            // Jackson writes a null argument as the text null, so a null result means failure.
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

}
