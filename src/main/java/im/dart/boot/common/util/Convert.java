package im.dart.boot.common.util;

public class Convert {

    /**
     * 转换为字符串
     *
     * @param obj 对象
     * @return 对象的字符串形式，null时为null
     */
    public static String toStr(Object obj) {
        return obj == null ? null : obj.toString();
    }

}
