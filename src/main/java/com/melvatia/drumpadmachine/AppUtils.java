/*
 * Static helpers shared across the app: file and stream reading, storage path building, network
 * checks, popup and wait-dialog display, analytics logging, drawable lookup and A/B tag
 * normalising. Popups pass through showPopup, which turns resource ids into strings, and then
 * through showPopupWithText, which packs those strings into an Intent for PopupMessage.
 * Opened-item flags, the opened counter and the unlocked-preset list are all kept in the private
 * "prefs" SharedPreferences file. Unlocked presets are also cached in a static list, which
 * saveUnlockedPresets rebuilds and isPresetUnlocked refills from preferences whenever the id is
 * not already in it.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import com.drumpad.machine.maker.R;
import com.facebook.appevents.AppEventsLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Declared abstract and holding only static members, so it is never instantiated.
 */
public abstract class AppUtils
{
    /**
     * In-memory copy of the unlocked preset ids, null until saveUnlockedPresets or
     * isPresetUnlocked fills it; being static, it is shared by every caller in the process.
     */
    private static ArrayList<Integer> unlockedPresets;

    /**
     * Cancels the dialog first, then notifies the callback, which may be null.
     */
    private static void dismissWaitDialog( AlertDialog alertDialog, CancelCallback cancelCallback, View view)
    {
        alertDialog.cancel();
        if( cancelCallback != null )
            cancelCallback.onCancelled();
    }

    public static boolean isValid( String path )
    {
        return ActivityShareHelper.isValidPath(path);
    }

    /**
     * Returns the app-specific Download directory plus folder, with a trailing slash, e.g. folder
     * "presets" gives ".../files/Download/presets/". Returns "" when shared storage is unavailable
     * and the platform returns null, so callers must check before building file paths.
     */
    public static String getDownloadDir( Context ctx, String folder )
    {
        File f = ctx.getExternalFilesDir( Environment.DIRECTORY_DOWNLOADS );
        if( f == null )
            return "";

        return f.getAbsolutePath() + "/" + folder + "/";
    }

    public static boolean isNetworkAvailable( Context ctx )
    {
        // A null context reports no network rather than throwing.
        if( ctx == null )
            return false;

        ConnectivityManager connectivityManager =
                (ConnectivityManager)ctx.getSystemService( Context.CONNECTIVITY_SERVICE );
        // The default network must exist and be connected, not just connecting.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reads only the first line and parses it as a decimal int. Any failure returns 1 instead,
     * such as a missing file, an empty file, or text like " 3" with a leading space.
     */
    public static int readIntFromFile( File f )
    {
        try {
            BufferedReader br = new BufferedReader( new FileReader( f ) );
            String versionString = br.readLine();
            br.close();
            return Integer.parseInt( versionString );
        } catch( Exception e ) {
        }

        return 1;
    }

    /**
     * Shortcut for a popup with a single OK button: -1 marks the clarification and cancel texts as
     * absent, the cancel button is hidden, and a request code of -1 means no result is expected.
     */
    public static void showPopup( Context ctx, int headerResId, int textResId, int okId )
    {
        showPopup( ctx, headerResId, textResId, -1, okId, -1, false, -1 );
    }

    public static void showPopup( Context ctx, int headerResId, int textResId,
                                  int clarificationResId, int okId, int cancelId,
                                  boolean showCancelButton, int activityRequest )
    {
        showPopup( ctx, headerResId, textResId,
                clarificationResId, okId, cancelId, showCancelButton, activityRequest, null );
    }

    /**
     * An Activity argument selects this overload at compile time; like the Context overload, it
     * ends in the Object overload with no extra values.
     */
    static void showPopup( Activity activity, int headerResId, int textResId,
                                  int clarificationResId, int okId, int cancelId,
                                  boolean showCancelButton, int activityRequest )
    {
        showPopup( activity, headerResId, textResId,
                clarificationResId, okId, cancelId, showCancelButton, activityRequest, null );
    }

    public static void showPopup( Object host, int headerResId, int textResId,
                                  int clarificationResId, int okId, int cancelId,
                                  boolean showCancelButton, int activityRequest, Bundle extraValues )
    {
        Context ctx;
        // Only an Activity or a Fragment is accepted here. Any other object shows nothing.
        if( host instanceof Activity )
            ctx = (Activity)host;
        else if( host instanceof androidx.fragment.app.Fragment)
            ctx = ((androidx.fragment.app.Fragment)host).getActivity();
        else
            return;

        Resources res = ctx.getResources();
        String header = res.getString( headerResId );
        String message = res.getString( textResId );

        // A resource id of 0 or -1 means "no text"; the resulting null makes showPopupWithText
        // leave that extra out, so PopupMessage keeps the layout's own text.
        String clarification = null;
        if( clarificationResId != 0 && clarificationResId != -1 )
            clarification = res.getString( clarificationResId );
        String ok = null;
        if( okId != 0 && okId != -1 )
            ok = res.getString( okId );
        String cancel = null;
        if( cancelId != 0 && cancelId != -1 )
            cancel = res.getString( cancelId );

        showPopupWithText( host, header, message, clarification, ok, cancel,
                showCancelButton, activityRequest, extraValues, R.layout.popup_message );
    }

    /**
     * Packs the texts into an Intent for PopupMessage, whose extra keys must match the ones read
     * there, and starts it. The layout argument lets callers pick another popup layout, as long as
     * it provides the view ids PopupMessage looks up.
     */
    static void showPopupWithText( Object host, String header, String message, String clarification,
                                  String okButton, String cancelButton,
                                  boolean showCancelButton, int activityRequest,
                                  Bundle extraValues, int layout )
    {
        Context ctx;
        if( host  instanceof Context )
            ctx = (Context)host;
        else if( host instanceof androidx.fragment.app.Fragment)
            ctx = ((androidx.fragment.app.Fragment)host).getActivity();
        else
            return;

        Intent popupIntent = new Intent( ctx, PopupMessage.class );
        popupIntent.putExtra( "layout", layout );
        popupIntent.putExtra( "header", header );
        popupIntent.putExtra( "message", message );
        // Null or empty texts are left out of the Intent, so the popup shows the layout's default
        // labels or, for the clarification, removes that view.
        if( clarification != null && !clarification.isEmpty() )
            popupIntent.putExtra( "clarificationMessage", clarification );
        if( okButton != null && !okButton.isEmpty() )
            popupIntent.putExtra( "okButtonText", okButton );
        if( cancelButton != null && !cancelButton.isEmpty() )
            popupIntent.putExtra( "cancelButtonText", cancelButton );
        popupIntent.putExtra( "showCancelButton", showCancelButton );
        // Put even when null; PopupMessage reads it back as an optional bundle.
        popupIntent.putExtra( "extraValues", extraValues );
        // A result comes back only when started from an Activity or Fragment. From a plain Context the
        // request code is ignored, and the new-task flag is required.
        if( activityRequest != -1 ) {
            // A Fragment host receives the result in its own onActivityResult rather than in its
            // Activity's.
            if( host instanceof Activity )
                ((Activity) host).startActivityForResult( popupIntent, activityRequest );
            else if( host instanceof androidx.fragment.app.Fragment)
                ((androidx.fragment.app.Fragment) host).startActivityForResult( popupIntent, activityRequest );
            else {
                popupIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                ctx.startActivity( popupIntent );
            }
        }
        else {
            if( !(host instanceof Activity) && !(host instanceof androidx.fragment.app.Fragment) )
                popupIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            ctx.startActivity( popupIntent );
        }
    }

    /**
     * Resolves the text resource and delegates to the String overload; the returned dialog is
     * already showing, and the caller must dismiss it when the work ends.
     */
    public static AlertDialog showWaitDialog( Activity activity, int waitTextResId, boolean cancelable,
                                              CancelCallback cancelCallback )
    {
        String waitHeader = activity.getResources().getString( waitTextResId );

        return showWaitDialog( activity, waitHeader, cancelable, cancelCallback );
    }

    static AlertDialog showWaitDialog( Activity activity, String waitText, boolean cancelable,
                                       CancelCallback cancelCallback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( activity );

        ViewGroup vg = (ViewGroup)activity.getLayoutInflater().inflate( R.layout.dialog_wait_status, null );
        builder.setView( vg );
        // A null text keeps whatever the layout's header already shows.
        if( waitText != null ) {
            TextView header = vg.findViewById( R.id.header );
            header.setText( waitText );
        }
        builder.setCancelable( cancelable );
        View cancelButton = vg.findViewById( R.id.cancel );
        AlertDialog alertDialog = builder.create();
        // Transparent window background, so only the inflated layout's own drawing is visible.
        alertDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        // cancelable governs both the back key (through setCancelable) and the in-layout cancel
        // button. The callback runs only from the button; a back-key cancel closes the dialog
        // without calling it.
        if( cancelable ) {
            cancelButton.setOnClickListener( view -> dismissWaitDialog(
                    alertDialog, cancelCallback, view
            ));
        }
        else
            vg.removeView( cancelButton );
        alertDialog.show();

        return alertDialog;
    }

    /**
     * Keys are "opened " plus the target, e.g. target "42" is stored as "opened 42"; a target
     * never marked reads false.
     */
    public static boolean hasOpened( Context context, String target )
    {
        SharedPreferences storage = context.getSharedPreferences( "prefs", Context.MODE_PRIVATE );
        return storage.getBoolean( "opened " + target, false );
    }

    public static void markOpened( Context context, String target )
    {
        SharedPreferences storage = context.getSharedPreferences( "prefs", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = storage.edit();
        editor.putBoolean( "opened " + target, true );

        // The presets_opened counter grows on every call, including repeated calls for the same
        // target, so it counts calls rather than distinct targets.
        int before = storage.getInt( "presets_opened", 0 );
        ++before;
        editor.putInt( "presets_opened", before );
        editor.apply();
    }

    /**
     * Unlike getDownloadDir, this adds no trailing slash: folder "sounds" gives "<external
     * storage>/sounds".
     */
    public static String getStoragePath( String folder )
    {
        return Environment.getExternalStorageDirectory().getPath() + "/" + folder;
    }

    /**
     * Reads the whole stream as text in the default charset and ends every line with "\n", so
     * "a\r\nb" becomes "a\nb\n" and an empty stream gives "". The reader, and through it the
     * stream, is closed even on failure, and a read error surfaces as a fresh IOException.
     */
    public static String readStream( InputStream is ) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader( new InputStreamReader( is ) );
            try {
                String line;
                while( (line = br.readLine()) != null ) {
                    sb.append( line ).append( "\n" );
                }
            } finally {
                br.close();
            }
        } catch( IOException e ) {
            throw new IOException();
        }

        return sb.toString();
    }

    /**
     * Writes the event to logcat and then to the Facebook AppEventsLogger with one integer
     * parameter. Both steps swallow every exception, so a logging failure never reaches the
     * caller. paramValue is narrowed to int, so values beyond the int range wrap, e.g. 4294967301
     * becomes 5. eventGoogleCategory appears only in the log line.
     */
    public static void logEvent( String eventName, String paramName, long paramValue,
                                 String eventGoogleCategory )
    {
        try{
            Log.d( "logEvent_", " eventName= " + eventName +
                    " paramName = " + paramName + " paramValue = "  + paramValue +
                    " eventGoogleCategory = " + eventGoogleCategory);
        }catch (Exception ignored){}
        try {
            if( isNetworkAvailable( DrumPadMachineApplication.getInstance() ))
            {
            }
            AppEventsLogger logger = AppEventsLogger.newLogger(
                    DrumPadMachineApplication.getInstance() );
            Bundle parameters = new Bundle();
            parameters.putInt( paramName, (int)paramValue );
            logger.logEvent( eventName, parameters );
        }catch (Exception ignored){

        }
    }

    /**
     * Rebuilds the static cache from the array and stores the array's JSON text under
     * "unlocked_presets". If an element is not an int, the cache keeps only the ids read before
     * it, while preferences still receive the full array text.
     */
    static void saveUnlockedPresets( Context context, JSONArray unlockedPresets )
    {
        AppUtils.unlockedPresets = new ArrayList<>( unlockedPresets.length() );
        try {
            for( int i = 0; i < unlockedPresets.length(); ++i )
                AppUtils.unlockedPresets.add( unlockedPresets.getInt( i ) );
        } catch( JSONException e ) {
        }

        SharedPreferences storage = context.getSharedPreferences( "prefs", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = storage.edit();
        editor.putString( "unlocked_presets", unlockedPresets.toString() );
        editor.apply();
    }

    /**
     * Checks the cache first; on a miss, or when the cache is still null, it re-parses
     * "unlocked_presets" from preferences, replaces the cache and checks again, so every miss
     * costs a preferences read and parse. Malformed JSON yields false.
     */
    static boolean isPresetUnlocked( Context context, int presetId )
    {
        if( unlockedPresets != null ) {
            if( unlockedPresets.contains( presetId ) )
                return true;
        }

        SharedPreferences storage = context.getSharedPreferences( "prefs", Context.MODE_PRIVATE );
        String presetsString = storage.getString( "unlocked_presets", "[]" );
        try {
            JSONArray presets = new JSONArray( presetsString );
            unlockedPresets = new ArrayList<>( presets.length() );
            for( int i = 0; i < presets.length(); ++i ) {
                unlockedPresets.add( presets.getInt( i ) );
            }
            if( unlockedPresets.contains( presetId ) )
                return true;
        } catch( JSONException e ) {
        }

        return false;
    }

    /**
     * Returns true only when the id is newly added; an id already stored returns false, and so
     * does unreadable stored JSON. The add goes through saveUnlockedPresets, so the cache and
     * preferences stay in step. Example: with "[3,7]" stored, unlockPreset(ctx, 5) saves "[3,7,5]"
     * and returns true, and a second call returns false.
     */
    static boolean unlockPreset( Context context, int presetId )
    {
        SharedPreferences storage = context.getSharedPreferences( "prefs", Context.MODE_PRIVATE );
        String presetsString = storage.getString( "unlocked_presets", "[]" );
        try {
            JSONArray presets = new JSONArray( presetsString );
            for( int i = 0; i < presets.length(); ++i ) {
                if( presets.getInt( i ) == presetId )
                    return false;
            }
            presets.put( presetId );
            saveUnlockedPresets( context, presets );
            return true;
        } catch( JSONException e ) {
        }

        return false;
    }

    /**
     * Resolves the drawable against the application context and theme. API 21 and up use the
     * screen's own density, while older versions go through AppCompatResources, which can also
     * inflate vector drawables there.
     */
    public static Drawable getDrawableById(int drawableId)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Resources res = DrumPadMachineApplication.getInstance().getResources();
            return ResourcesCompat.getDrawableForDensity(res, drawableId, res.getDisplayMetrics().densityDpi, DrumPadMachineApplication.getInstance().getTheme());
        }
        else
        {
            return AppCompatResources.getDrawable(DrumPadMachineApplication.getInstance(), drawableId);
        }
    }

    /**
     * Matches the tag case-insensitively against four known names and returns the lower-case form;
     * anything else, including null, maps to "ab_test_content_out". Example:
     * "AB_Test_Content_Light" returns "ab_test_content_light".
     */
    public static String getAbTestContent( String tag )
    {
        String result = "ab_test_content_out";

        if("ab_test_content_hard".equalsIgnoreCase( tag ))
        {
            result = "ab_test_content_hard";
        }
        else if("ab_test_content_medium".equalsIgnoreCase( tag ))
        {
            result = "ab_test_content_medium";
        }
        else if("ab_test_content_light".equalsIgnoreCase( tag ))
        {
            result = "ab_test_content_light";
        }
        else if("ab_test_content_superlight".equalsIgnoreCase( tag ))
        {
            result = "ab_test_content_superlight";
        }
        return result;
    }

    /**
     * Notified when the user taps the wait dialog's cancel button.
     */
    public interface CancelCallback
    {
        void onCancelled();
    }
}
