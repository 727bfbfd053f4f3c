/*
 * Binds seven views found under a root view into the fields of MainActivityDPM, and unbind later
 * nulls them all. A missing id or a wrong view type fails at once in the constructor, naming the
 * field in the error, and calling unbind twice throws.
 */
package com.melvatia.drumpadmachine;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drumpad.machine.maker.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivityDPM_ViewBinding implements Unbinder
{
    private MainActivityDPM target;

    public MainActivityDPM_ViewBinding( MainActivityDPM target, View view )
    {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException, quoting the given description, if
        // the id is absent or the view is not of the given class.
        target.mNavigationView = Utils.findRequiredViewAsType( view, R.id.bottom_navigation, "field 'mNavigationView'", BottomNavigationView.class );
        target.mSoundBarPic = Utils.findRequiredViewAsType( view, R.id.soundbar_pic, "field 'mSoundBarPic'", ImageView.class );
        target.mSoundBarAuthor = Utils.findRequiredViewAsType( view, R.id.sounbar_author, "field 'mSoundBarAuthor'", TextView.class );
        target.mSoundBarTitle = Utils.findRequiredViewAsType( view, R.id.sounbar_title, "field 'mSoundBarTitle'", TextView.class );
        target.mSoundBarAction = Utils.findRequiredView( view, R.id.soundbar_action, "field 'mSoundBarAction'" );
        target.mBanner = Utils.findRequiredViewAsType( view, R.id.bottomPanel, "field 'mBanner'", FrameLayout.class );
        target.mRoot = Utils.findRequiredView( view, R.id.root, "field 'mRoot'" );
    }

    @Override
    public void unbind()
    {
        MainActivityDPM target = this.target;
        // Clearing this.target first is what makes a second call reach the exception below.
        if( target != null ) {
            this.target = null;
            target.mNavigationView = null;
            target.mSoundBarPic = null;
            target.mSoundBarAuthor = null;
            target.mSoundBarTitle = null;
            target.mSoundBarAction = null;
            target.mBanner = null;
            target.mRoot = null;
        }
        else
            throw new IllegalStateException( "Bindings already cleared." );
    }
}
