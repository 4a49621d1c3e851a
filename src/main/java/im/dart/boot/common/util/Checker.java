/*
 * Decides emptiness for any object: null, zero-length character sequences, empty collections and
 * maps, and zero-length arrays of any element type count as empty, and isNotEmpty negates that
 * result.
 */
package im.dart.boot.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class Checker {

    /**
     * 判断对象是否为空
     *
     * @param obj 对象
     * @return null、空字符串、空集合、空Map或长度为0的数组时为true
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            // Only length counts, so a string holding one space has length 1 and is not empty.
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Array.getLength works for primitive and object arrays alike, so both int[0] and
        // String[0] are empty.
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        // Any other non-null object, such as the number 0, is not empty.
        return false;
    }

    /**
     * 判断对象是否不为空
     *
     * @param obj 对象
     * @return 与isEmpty相反
     */
    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

}
