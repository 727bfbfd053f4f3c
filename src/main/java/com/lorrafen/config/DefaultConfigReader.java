/*
 * Finds the bundled default config asset, named by the project plus an optional tablet suffix, and
 * turns it into stored config. The constructor picks the asset path and only checks that the asset
 * is present, reporting through the logger and Crashlytics. loadDefaultConfig returns a
 * Completable that, when subscribed, reads the asset lines, decodes them from hex and then Base64,
 * and saves the text through ConfigStorage. Any failure in that chain is logged and swallowed, so
 * the Completable always completes.
 */
package com.lorrafen.config;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import io.reactivex.Single;

import com.crashlytics.android.Crashlytics;
import com.lorrafen.config.log.ConfigLogger;
import com.lorrafen.web.ApiUrls;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class DefaultConfigReader {

    private final Context context;

    /**
     * Used to save default config
     */
    private final ConfigStorage configStorage;

    /**
     * Default config file path
     */
    private final String assetPath;

    DefaultConfigReader(Context context, ConfigStorage configStorage) {
        this.context = context;
        this.configStorage = configStorage;

        //Project
        String projectName = ApiUrls.getProjectName(this.context);

        //Tablet json resource name
        if (isTablet(context)) {
            // Tablets read a separate asset with the _tablet suffix, so for a project named "x"
            // the path is "x_tablet".
            this.assetPath = projectName + "_tablet";
        } else {
            this.assetPath = projectName;
        }

        //Check default config availability
        verifyDefaultConfig();
    }

    /**
     * Runs once at construction; a missing asset or a failed listing is only reported and stops
     * neither construction nor later reads.
     */
    private void verifyDefaultConfig() {
        try {
            if (!assetExists(assetPath)) {
                reportError("Default config is missing");
            }
        } catch (Exception e) {
            reportError("Default config check error");
        }
    }

    private static void reportError(String message) {
        ConfigLogger.error(message);

        Crashlytics crashlytics = Crashlytics.getInstance();
        // The log call runs only when getInstance() returns an instance.
        if (crashlytics != null) {
            Crashlytics.log(Log.ERROR, "ConfigModule", message);
        }
    }

    /**
     * Loads default config, saves it and updates subscribers
     */
    io.reactivex.Completable loadDefaultConfig() {
        ConfigLogger.log("Default config read from " + assetPath);

        // filter plus toSingle turns a missing asset into a NoSuchElementException, which passes
        // through doOnError and is then dropped by onErrorComplete, so nothing is saved.
        return
                //Check default config availability
                Single.just(assetPath)
                        .filter(this::assetExists) //Check default config exists
                        .toSingle()
                        .map(this::readConfigContent) //Load default config from assets
                        .map(this::decodeHex)
                        .map(s -> Base64.decode(s, Base64.DEFAULT))
                        .map(String::new)
                        .doOnSuccess(this::saveDefaultConfig) //Save resource
                        .doOnError(this::logDefaultConfigMissing) //Log resource error
                        .ignoreElement()
                        .onErrorComplete(); //Complete
    }

    /**
     * Save default config to storage
     */
    private void saveDefaultConfig(String content) throws Exception {
        ConfigLogger.log("Default config ensured");
        configStorage.saveConfig(content);
    }

    private void logDefaultConfigMissing(Throwable error) throws Exception {
        ConfigLogger.log("Error DefaultConfig is missing");
    }

    /**
     * Decodes a hex string into characters
     */
    private String decodeHex(String hex) {
        // Takes two hex digits per char, so "4142" gives char codes 0x41 and 0x42, that is 65 and
        // 66. An odd-length string makes the last substring throw, which ends the chain with an
        // error.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            String s = hex.substring(i, i + 2);
            int n = Integer.parseInt(s, 16);
            result.append((char) n);
        }
        return result.toString();
    }

    /**
     * @return content of the default config asset
     */
    private String readConfigContent(String s) throws Exception {
        return readAssetContent();
    }

    /**
     * Lists the directory part of the path (the asset root when there is none) and matches the
     * file name exactly; a null listing counts as absent.
     */
    private boolean assetExists(String path) throws IOException {
        File file = new File(path);
        String fileName = file.getName();
        String dirName = file.getParent() == null ? "" : file.getParent();
        String[] existingFiles = context.getAssets().list(dirName);
        if (existingFiles != null) {
            for (String fName : existingFiles) {
                if (fName.equals(fileName)) return true;
            }
        }
        return false;
    }

    private String readAssetContent() throws IOException {
        BufferedReader input = null;
        try {
            InputStream in = context.getAssets().open(assetPath);
            input = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder total = new StringBuilder();
            // readLine drops line breaks, so the lines are joined without separators before the
            // hex decoding that follows.
            while ((line = input.readLine()) != null) {
                total.append(line);
            }
            return total.toString();
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * Close errors are ignored so they cannot replace the result or the exception of the try
     * block.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static boolean isTablet(Context context) {
        return context.getResources().getBoolean(ResourceIds.ConfigIds.is_tablet);
    }
}
