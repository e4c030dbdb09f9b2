/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isBlank(Object s) { return s == null || s.toString().trim().isEmpty(); }
    public static boolean isNotBlank(Object s) { return !isBlank(s); }
    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
    public static boolean isNotEmpty(String s) { return !isEmpty(s); }
    public static boolean equals(String a, String b) { return a == null ? b == null : a.equals(b); }
    public static String join(Object[] items, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; items != null && i < items.length; i++) {
            sb.append(i == 0 ? "" : sep).append(items[i]);
        }
        return sb.toString();
    }
    public static boolean equalsIgnoreCase(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }
    public static String substringBeforeLast(String s, String sep) {
        int at = s == null || isEmpty(sep) ? -1 : s.lastIndexOf(sep);
        return at < 0 ? s : s.substring(0, at);
    }

    public static String substringAfterLast(String s, String sep) {
        int pos = (s == null || sep == null) ? -1 : s.lastIndexOf(sep);
        return s == null ? null : (pos < 0 ? "" : s.substring(pos + sep.length()));
    }
    /** The parts of s between any of the separator characters; empty parts are dropped. */
    public static String[] split(String s, String separatorChars) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        java.util.StringTokenizer st = new java.util.StringTokenizer(s == null ? "" : s, separatorChars);
        while (st.hasMoreTokens()) {
            parts.add(st.nextToken());
        }
        return parts.toArray(new String[0]);
    }
}
