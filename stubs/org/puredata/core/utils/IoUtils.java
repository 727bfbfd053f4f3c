/*
 * Stand-in for PureData for Android's IoUtils (libpd), which no registry here serves: unpacks a zip
 * stream (the bundled patch) into a folder.
 */
package org.puredata.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IoUtils {

    /**
     * Extracts the zip into directory and returns its files. A file already there is replaced only
     * when overwrite is set; it is listed either way. Entries that would land outside directory are
     * skipped. The stream is closed.
     */
    public static List<File> extractZipResource(InputStream in, File directory, boolean overwrite)
            throws IOException {
        List<File> files = new ArrayList<>();
        String root = directory.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(directory, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("can't create " + parent);
                }
                if (!file.exists() || overwrite) {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int read;
                        while ((read = zip.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                }
                files.add(file);
            }
        } finally {
            zip.close();
        }
        return files;
    }
}
