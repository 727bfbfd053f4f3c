/*
 * Shows a message popup as its own Activity, filled from the extras that
 * AppUtils.showPopupWithText puts in the Intent. Optional texts replace the layout's button
 * labels, and the cancel button and clarification text are removed from the view tree when not
 * requested. OK and cancel finish with RESULT_OK or RESULT_CANCELED for a caller that used
 * startActivityForResult; OK first runs an optional action carried in extraValues.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drumpad.machine.maker.R;

import java.io.File;

public class PopupMessage extends Activity
{
    Bundle extraValues;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The volume keys adjust the music stream while the popup is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

        Bundle bundle = getIntent().getExtras();

        // The layout extra chooses the view tree; it must contain the header and message views,
        // which are used without null checks.
        setContentView( bundle.getInt( "layout", R.layout.popup_message ) );

        TextView header = findViewById( R.id.header );
        header.setText( bundle.getString( "header" ) );

        TextView message = findViewById( R.id.message );
        message.setText( bundle.getString( "message" ) );

        String buttonText = bundle.getString( "okButtonText" );
        if( buttonText != null )
            ((TextView)findViewById( R.id.buttonOKText )).setText( buttonText );
        buttonText = bundle.getString( "cancelButtonText" );
        if( buttonText != null )
            ((TextView)findViewById( R.id.buttonNegative )).setText( buttonText );
        if( !bundle.getBoolean( "showCancelButton", false ) ) {
            View negative = findViewById( R.id.buttonNegative );
            if( negative != null )
            {
                ViewGroup parent = (ViewGroup)negative.getParent();
                parent.removeView( negative );
            }
        }

        String msg = bundle.getString( "clarificationMessage" );
        TextView clarification = findViewById( R.id.clarificationMessage );
        if( msg == null ) {
            if( clarification != null ) {
                ViewGroup parent = (ViewGroup)clarification.getParent();
                parent.removeView( clarification );
            }
        }
        else
            clarification.setText( msg );

        extraValues = bundle.getBundle( "extraValues" );
    }

    public void okPressed( View view )
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra( "extraValues" );
        if( bundle != null && bundle.containsKey( "action" ) ) {
            switch( bundle.getString( "action" ) ) {
            // Only "removeFile" is handled, and it deletes the file at filePath; any other action
            // is ignored, and OK still finishes normally.
            case "removeFile":
                String filepath = bundle.getString( "filePath" );
                File f = new File( filepath );
                f.delete();
                break;
            }
        }

        setResult( Activity.RESULT_OK );
        finish();
    }

    public void cancelPressed( View view )
    {
        setResult( Activity.RESULT_CANCELED );
        finish();
    }
}
