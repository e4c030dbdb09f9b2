/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The attachment file service reads files from a local folder: the system property
 * "fileservice.local.dir", or the temp folder when it is not set. A path is taken relative to it.
 */
public class FileServiceFactory {

    private static final FileService ATTACHMENT = new FileService() {
        @Override
        public InputStream getInputStream(String path) {
            File root = new File(System.getProperty("fileservice.local.dir", System.getProperty("java.io.tmpdir")));
            try {
                return new FileInputStream(new File(root, path));
            } catch (FileNotFoundException e) {
                throw new IllegalArgumentException("no attachment at " + path, e);
            }
        }
    };

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }
}
