/*
 * Binds and unbinds the label field of a FragmentStuff. The constructor looks the view up in the
 * given source and stores it, and unbind clears both the target reference and the field.
 */
package com.melvatia.drumpadmachine.activities.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drumpad.machine.maker.R;

public class FragmentStuff_ViewBinding implements Unbinder {

    private FragmentStuff target;

    public FragmentStuff_ViewBinding(FragmentStuff target, View source) {
        this.target = target;

        // Throws if no view with that id exists or it is not a TextView; the description string
        // names the field in that error.
        target.mLabel = Utils.findRequiredViewAsType(source, R.id.stuff_label, "field 'mLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        FragmentStuff target = this.target;

        if (target == null) {
            // unbind works only once, because the first call clears the target and a second call
            // ends here.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.mLabel = null;
        }
    }
}
