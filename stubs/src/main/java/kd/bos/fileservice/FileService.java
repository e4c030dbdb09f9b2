/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {
    InputStream getInputStream(String path);
}
