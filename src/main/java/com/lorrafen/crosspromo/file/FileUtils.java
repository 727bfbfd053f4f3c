package com.lorrafen.crosspromo.file;

import android.text.TextUtils;
import android.util.Base64;

import io.reactivex.Completable;
import io.reactivex.Single;

import com.lorrafen.crosspromo.log.CrossPromoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Response;

public final class FileUtils {
    /**
     * Returns a Single of the path on success. A null or failed response, an empty name, a missing
     * body or any exception returns a failed Single.
     */
    public static Single<String> saveResponse(Response response, String targetFileName) {
        if (response == null || !response.isSuccessful()) {
            CrossPromoLog.debug("FileUtils. Response is null. Ignore save file");

            return Single.error(new IOException("No successful response"));
        }

        if (TextUtils.isEmpty(targetFileName)) {
            CrossPromoLog.debug("FileUtils. Target filename is null. Ignore save file");

            return Single.error(new IOException("No target file name"));
        }

        if (response.body() == null) {
            return Single.error(new IOException("No response body"));
        }

        FileOutputStream output = null;
        try {
            // A bare name has no parent directory, so this throws and ends in the catch branch.
            // The mkdirs result is not checked.
            final File outputDirectory = new File(targetFileName).getParentFile();
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs();
            }

            output = new FileOutputStream(new File(targetFileName));

            // The whole body is read into memory before writing.
            final byte[] body = response.body().bytes();
            output.write(body);

            CrossPromoLog.debug("FileUtils. File " + response.request().url() + " saved");
            return Single.just(targetFileName);
        } catch (Exception e) {
            CrossPromoLog.warning("Failed to save file: " + e.getLocalizedMessage());
            return Single.error(e);
        } finally {
            // Runs on every path, including when the stream was never opened and is still null.
            closeQuietly(output);
        }
    }

    public static String encodeFileName(String targetFileName) {
        try {
            // An empty or null name, like any encoding failure, yields "".
            if (TextUtils.isEmpty(targetFileName)) {
                return "";
            }

            // URL-safe UTF-8 Base64 (no '/' that would make a folder) with line breaks stripped,
            // keeping an ".html" suffix. For example, "a.html" becomes "YS5odG1s.html".
            final String filePrefix = Base64.encodeToString(targetFileName.getBytes("UTF-8"), Base64.URL_SAFE).replaceAll("\\n", "");
            return targetFileName.endsWith(".html") ? filePrefix + ".html" : filePrefix;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean fileExists(String path) {
        final File file = new File(path);
        return file.exists();
    }

    public static Completable deleteFileAsync(String path) {
        // An empty path completes at once without touching the file system. Otherwise delete runs
        // only if the file exists, and its result is discarded.
        return TextUtils.isEmpty(path)
                ? Completable.complete()
                : Single.just(path)
                .map(File::new)
                .filter(File::exists)
                .map(File::delete)
                .ignoreElement();
    }

    /**
     * Accepts null and ignores close failures.
     */
    public static void closeQuietly(OutputStream outputStream) {
        if (outputStream == null) {
            return;
        }

        try {
            outputStream.close();
        } catch (IOException ex) {
        }
    }

}
