/*
 * Binds the views of PadsActivity from a source view and attaches click handlers for the FX
 * toggle, stop, back, scene-change and record buttons. Each clickable view is also held in a
 * private field so that unbind can detach its listener, since some of these views have no field on
 * the activity. The handlers use DebouncingOnClickListener, which ignores further clicks until the
 * main thread has run after the first one, so a double tap fires the action once.
 */
package com.melvatia.drumpadmachine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvatia.drumpadmachine.ui.FXTouchPanel;
import com.drumpad.machine.maker.R;
import com.google.android.material.tabs.TabLayout;

public class PadsActivity_ViewBinding implements Unbinder
{
    private PadsActivity target;
    private View fxModeButtonView;
    private View stopView;
    private View backView;
    private View changeSceneView;
    private View toggleRecordView;

    public PadsActivity_ViewBinding( final PadsActivity target, View source )
    {
        this.target = target;

        View view;
        target.mLabel = Utils.findRequiredViewAsType( source, R.id.label, "field 'mLabel'", TextView.class );
        target.root = Utils.findRequiredViewAsType( source, R.id.root, "field 'root'", ViewGroup.class );
        target.mTutorial = Utils.findRequiredView( source, R.id.openTutorial, "field 'mTutorial'" );
        target.mFxSection = Utils.findRequiredView( source, R.id.fx_panel, "field 'mFxSection'" );
        target.mFxTouchPanel = Utils.findRequiredViewAsType( source, R.id.effects_panel, "field 'mFxTouchPanel'", FXTouchPanel.class );
        target.mEffectsTab = Utils.findRequiredViewAsType( source, R.id.effects, "field 'mEffectsTab'", TabLayout.class );

        // The same view fills mFXModeButton and receives the switchFxPanel handler, which is why
        // the description names both.
        view = Utils.findRequiredView( source, R.id.bpmBtnMain, "field 'mFXModeButton' and method 'switchFxPanel'" );
        target.mFXModeButton = view;

        fxModeButtonView = view;
        view.setOnClickListener( new DebouncingOnClickListener(){

            @Override
            public void doClick( View view )
            {
                target.switchFxPanel();
            }
        } );

        target.mRecordButtonIcon = Utils.findRequiredViewAsType( source, R.id.toggleButtonRecordIcon, "field 'mRecordButtonIcon'", ImageView.class );
        target.mRecordButtonText = Utils.findRequiredViewAsType( source, R.id.toggleButtonRecordLabel, "field 'mRecordButtonText'", TextView.class );
        target.mHold = Utils.findRequiredViewAsType( source, R.id.hold, "field 'mHold'", CheckedTextView.class );

        view = Utils.findRequiredView( source, R.id.stop_sound, "field 'mStop' and method 'stop'" );
        target.mStop = view;

        stopView = view;
        view.setOnClickListener( new DebouncingOnClickListener(){

            @Override
            public void doClick( View view )
            {
                target.stop();
            }
        } );

        // Handler only: the back button has no field on the activity, and a tap runs the
        // activity's onBackPressed.
        view = Utils.findRequiredView( source, R.id.back_btn, "method 'onBackPressed'" );
        backView = view;
        view.setOnClickListener( new DebouncingOnClickListener(){

            @Override
            public void doClick( View view )
            {
                target.onBackPressed();
            }
        } );
        view = Utils.findRequiredView( source, R.id.btn_change_scene, "method 'switchScene'" );
        changeSceneView = view;
        view.setOnClickListener( new DebouncingOnClickListener(){

            @Override
            public void doClick( View view )
            {
                // switchScene receives the clicked view, unlike the other handlers, which take no
                // argument.
                target.switchScene( view );
            }
        } );
        view = Utils.findRequiredView( source, R.id.toggleButtonRecord, "method 'toggleRecord'" );
        toggleRecordView = view;
        view.setOnClickListener( new DebouncingOnClickListener(){

            @Override
            public void doClick( View view )
            {
                target.toggleRecord();
            }
        } );
    }

    /**
     * Nulls each activity field, then removes each listener before dropping the private reference,
     * so the views no longer call into the activity. Unbind only once; a second call throws.
     */
    @Override
    public void unbind()
    {
        PadsActivity target = this.target;
        if( target != null ) {
            this.target = null;
            target.mLabel = null;
            target.root = null;
            target.mTutorial = null;
            target.mFxSection = null;
            target.mFxTouchPanel = null;
            target.mEffectsTab = null;
            target.mFXModeButton = null;
            target.mRecordButtonIcon = null;
            target.mRecordButtonText = null;
            target.mHold = null;
            target.mStop = null;
            fxModeButtonView.setOnClickListener( null );
            fxModeButtonView = null;
            stopView.setOnClickListener( null );
            stopView = null;
            backView.setOnClickListener( null );
            backView = null;
            changeSceneView.setOnClickListener( null );
            changeSceneView = null;
            toggleRecordView.setOnClickListener( null );
            toggleRecordView = null;
        }
        else
            throw new IllegalStateException( "Bindings already cleared." );
    }
}
