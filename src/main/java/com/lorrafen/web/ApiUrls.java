/*
 * Builds the service endpoints for the running app. The package name picks a project name, the
 * project name and the build type pick the base address, and each public getter appends its own
 * path under /api.php. The lorrafen.api.base system property overrides the base for every getter.
 */
package com.lorrafen.web;

import android.content.Context;

import com.lorrafen.util.AppInfo;

public class ApiUrls {

    public static String getTermsUrl(Context context) {
        return buildBaseUrl(context, getProjectName(context)) + "/api.php/terms";
    }

    public static String getGdprUrl(Context context) {
        return buildBaseUrl(context, getProjectName(context)) + "/api.php/gdpr";
    }

    public static String getApiUrl(Context context) {
        return buildBaseUrl(context, getProjectName(context)) + "/api.php";
    }

    /**
     * Debuggable builds insert "-test" after the project name. For example, project "sudoku" gives
     * host "api-sudoku-test-android" instead of "api-sudoku-android".
     * The system property lorrafen.api.base, when set, replaces the whole base (runs and tests on
     * this machine).
     */
    private static String buildBaseUrl(Context context, String project) {
        String base = System.getProperty("lorrafen.api.base");
        if (base != null) return base;
        return AppInfo.isDebuggable(context)
                ? "https://api-" + project + "-test-android.gamestudio.example"
                : "https://api-" + project + "-android.gamestudio.example";
    }

    /**
     * Exact match on the package name across ten known packages; any other package falls back to
     * "sample". For example, the package mapped to "sudoku" in a release build gets its terms from
     * the api-sudoku-android host at /api.php/terms.
     */
    public static String getProjectName(Context context) {
        String packageName = context.getPackageName();
        switch (packageName) {
            case "com.europosit.pixelcoloring":
                return "colorbox";
            case "com.lorrafen.pixel.art.build":
                return "pixelartbuild";
            case "com.lorrafen.sudoku.android":
                return "sudoku";
            case "com.melvatia.drumpadmachine":
                return "dpm";
            case "com.lorrafen.poly.art":
                return "polyart";
            case "com.lorrafen.chamy":
                return "chamy";
            case "com.lorrafen.jigsaw.puzzles":
                return "puzzles";
            case "com.lorrafen.differences":
                return "differences";
            case "com.drumpad.machine.maker":
                return "groovepad";
            case "com.lorrafen.nonogram":
                return "nonogram";
            default:
                return "sample";
        }
    }
}
