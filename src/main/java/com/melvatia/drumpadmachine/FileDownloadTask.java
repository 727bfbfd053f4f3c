/*
 * Downloads one URL to a local file on an AsyncTask background thread and hands the HTTP status to
 * a listener on the main thread. downloadFile does the work and can also be called directly: it
 * can send a stored ETag for a conditional GET, asks for gzip, streams into a temporary file and
 * renames it over the target only on a 200. doInBackground delegates to runDownload, and
 * onPostExecute passes the stored result through deliverResult to the listener.
 */
package com.melvatia.drumpadmachine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class FileDownloadTask extends AsyncTask<Void, Void, Void>
{
    private URL url;
    private Context context;
    private String localPath;
    private DownloadListener listener;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes the write
     * visible to the main thread.
     */
    private int resultCode;
    private boolean useEtag;

    /**
     * A malformed URL cancels the task at once and leaves every other field unset. The download
     * then never runs, and because AsyncTask calls onCancelled rather than onPostExecute for a
     * cancelled task, the listener is not notified.
     */
    public FileDownloadTask( Context ctx, String fileURL, String destination, boolean etag, DownloadListener listener )
    {
        try {
            url = new URL( fileURL );
        } catch( MalformedURLException e ) {
            cancel( true );
            return;
        }
        context = ctx;
        localPath = destination;
        this.listener = listener;
        useEtag = etag;
    }

    protected Void runDownload( Void... params )
    {
        if( isCancelled() ) {
            return null;
        }

        resultCode = downloadFile( url, context, useEtag, localPath );

        return null;
    }

    protected void deliverResult( Void result )
    {
        if( listener != null )
            listener.onFinish( resultCode );
    }

    /**
     * Returns the HTTP status, or 500 if an exception is thrown. Only a 200 response writes the
     * file; any other code leaves the existing file untouched.
     */
    public static int downloadFile( URL url, Context ctx, boolean useEtag, String localPath )
    {
        // Starts at 500 so that any exception path returns it. On a 200 it takes the real status
        // only after the body has been written and renamed; any other status is taken as is.
        int responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        OutputStream out = null;
        InputStream in = null;
        HttpURLConnection connection = null;
        String eTagKey = null;

        try {

            // downloading file
            connection = (HttpURLConnection)url.openConnection();
            SharedPreferences storage = ctx.getSharedPreferences( "prefs", Context.MODE_PRIVATE );
            if( useEtag ) {
                // The tag is keyed by the destination path, e.g. ".../presets.json_etag", so each
                // local file keeps its own tag; a 304 reply then returns without touching the
                // file.
                eTagKey = localPath + "_etag";
                String oldETag = storage.getString( eTagKey, "" );
                connection.setRequestProperty( "If-None-Match", oldETag );
            }

            connection.setRequestProperty( "Accept-Encoding", "gzip" );
            connection.setRequestMethod( "GET" );
            // 30 s to connect and 60 s between reads. A failure after the status is read returns
            // 500, not that status.
            connection.setConnectTimeout( 30000 );// in millis
            connection.setReadTimeout( 60000 );

            int code = connection.getResponseCode();
            if( code == HttpURLConnection.HTTP_OK ) {

                String contentEncoding = connection.getContentEncoding();
                // Because the request sets Accept-Encoding itself, the connection does not
                // decompress transparently, so a gzip body is unwrapped here.
                if( contentEncoding != null && contentEncoding.equals( "gzip" ) ) {
                    in = new GZIPInputStream( connection.getInputStream() );
                }
                else {
                    in = connection.getInputStream();
                }
                byte buffer[] = new byte[10240];
                int bytesRead;

                // Save as a temp file
                String tmpPath = localPath + "_new";
                out = new FileOutputStream( tmpPath );
                while( (bytesRead = in.read( buffer )) != -1 ) {
                    out.write( buffer, 0, bytesRead );
                }
                out.close();

                // Rename
                File localFile = new File( localPath );
                if( localFile.exists() ) {
                    localFile.delete();
                }
                File tmpFile = new File( tmpPath );
                tmpFile.renameTo( localFile );

                // Saved only after a 200 that carries an ETag header; otherwise the previous tag
                // stays.
                if( useEtag ) {
                    String newETag = connection.getHeaderField( "ETag" );
                    if( newETag != null ) {
                        SharedPreferences.Editor editor = storage.edit();
                        editor.putString( eTagKey, newETag );
                        editor.apply();
                    }
                }
            }
            responseCode = code;
        } catch( MalformedURLException e ) {
            Log.e( ctx.getPackageName(), "MalformedURLException while downloading " + url );
            Crashlytics.log( "MalformedURLException while downloading " + url );
            Crashlytics.logException( e );
        } catch( SocketTimeoutException e ) {
            Log.e( ctx.getPackageName(), "SocketTimeoutException while downloading " + url );
            Crashlytics.log( "SocketTimeoutException while downloading " + url );
            Crashlytics.logException( e );
        } catch( ProtocolException e ) {
            Log.e( ctx.getPackageName(), "ProtocolException while downloading " + url );
            Crashlytics.log( "ProtocolException while downloading " + url );
            Crashlytics.logException( e );
        } catch( IOException e ) {
            Log.e( ctx.getPackageName(), "IOException while downloading " + url );
            Crashlytics.log( "IOException while downloading " + url );
            Crashlytics.logException( e );
        } catch( Exception e ) {
            Log.e( ctx.getPackageName(), "Exception while downloading " + url );
            Crashlytics.log( "IOException while downloading " + url );
            Crashlytics.logException( e );
        } finally {
            // Runs on every path; closing out again after the explicit close is harmless, and
            // disconnect releases the connection.
            IOUtils.closeQuietly( out );
            IOUtils.closeQuietly( in );
            if( connection != null ) {
                connection.disconnect();
            }
        }

        return responseCode;
    }

    @Override
    protected void onPostExecute( Void result )
    {
        deliverResult( result );
    }

    @Override
    protected Void doInBackground( Void... params )
    {
        return runDownload( params );
    }

    /**
     * Receives the status from downloadFile, or 500 when an exception was thrown.
     */
    interface DownloadListener
    {
        void onFinish( int result );
    }
}
