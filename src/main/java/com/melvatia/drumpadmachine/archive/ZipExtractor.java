/*
 * Unpacks a zip stream into a target directory, writing each entry under that directory and
 * skipping any entry whose resolved path falls outside it. extractFile opens an archive already on
 * disk, hands it to extract, and then deletes that archive. A cancel flag, set through cancel, is
 * checked before each entry and each buffer read. The listener is told the running count of files
 * written.
 */
package com.melvatia.drumpadmachine.archive;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.melvatia.drumpadmachine.download.PresetDownloader.DownloadListener;

import org.apache.commons.io.IOUtils;

public class ZipExtractor {
    private ZipInputStream mZipFile;
    private InputStream mInputStream;
    /**
     * Set by cancel; once true, extract stops at the next entry or read, and nothing on this
     * instance clears it again.
     */
    private boolean mCancelled;

    private DownloadListener listener;

    public ZipExtractor(DownloadListener listener) {
        this.listener = listener;
    }

    public boolean extractFile(String path, String fileName) {
        boolean status = false;
        try {
            status = extract(path, new FileInputStream(path + fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs even when the archive could not be opened, so the zip is removed whether
            // unpacking succeeded, failed or never started.
            deleteFile(path, fileName);
        }
        return status;
    }

    public boolean extract(String path, InputStream inputStream) {
        final int BUFFER_SIZE = 1024;
        FileOutputStream fileOutputStream = null;
        try {
            mInputStream = inputStream;
            mZipFile = new ZipInputStream(new BufferedInputStream(mInputStream));
            ZipEntry zipEntry;
            File unzipDirectory = new File(path);
            if (!unzipDirectory.exists()) {
                //noinspection ResultOfMethodCallIgnored
                unzipDirectory.mkdirs();
            }

            // The canonical form resolves ".." and links once, so each entry can then be compared
            // against it by prefix.
            String canonicalDirectory = unzipDirectory.getCanonicalPath();

            byte[] buffer = new byte[BUFFER_SIZE];
            int currentCount = 0;
            while (!mCancelled && (zipEntry = mZipFile.getNextEntry()) != null) {
                String zipEntryName = zipEntry.getName();
                File entryFile = new File(path + "/" + zipEntryName);
                // An entry named "../x" under "/data/p" resolves to "/data/x" and is skipped, and
                // the loop moves on to the next entry.
                if (!isInsideDirectory(canonicalDirectory, entryFile)) {
                    mZipFile.closeEntry();
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    entryFile.mkdirs();
                } else {
                    fileOutputStream = new FileOutputStream(entryFile);
                    int count;
                    while (!mCancelled && (count = mZipFile.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                    // Counts only file entries, starting at 1, and fires even when a cancel cut
                    // the file short.
                    listener.onFileExtracted(++currentCount);

                    fileOutputStream.close();
                    mZipFile.closeEntry();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(mInputStream);
            IOUtils.closeQuietly(mZipFile);
            IOUtils.closeQuietly(fileOutputStream);
        }
        // A run stopped by cancel also returns true, so callers tell a cancel apart by their own
        // flag.
        return true;
    }

    private static boolean isInsideDirectory(String canonicalDirectory, File file) throws IOException {
        String canonicalFile = file.getCanonicalPath();
        // Appending the separator keeps a sibling such as "/data/p2/x" from matching "/data/p"; an
        // entry that resolves to the directory itself is accepted.
        return canonicalFile.equals(canonicalDirectory)
                || canonicalFile.startsWith(canonicalDirectory.endsWith(File.separator)
                        ? canonicalDirectory : canonicalDirectory + File.separator);
    }

    private void deleteFile(String path, String fileName) {
        File file = new File(path + fileName);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    public void cancel() {
        mCancelled = true;
    }
}
