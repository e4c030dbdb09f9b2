/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

/** JSON text of plain objects. */
public class JSONUtils {
    public static String toString(Object obj) throws IOException {
        return JSON.toJSONString(obj);
    }
}
