/*
 * A checkable container that carries a group number from the SoundBtn group attribute. Its checked
 * state only changes the drawable state, adding state_checked so background selectors can change.
 * Checked and group are saved and restored through GroupSavedState. Unlike GroupFxControl it
 * inflates nothing and has no listener, and the one-argument constructor reads no attributes, so
 * group stays 0.
 */
package com.melvatia.drumpadmachine.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.melvatia.drumpadmachine.AppStyleables;
import com.drumpad.machine.maker.R;

public class GroupPanel extends LinearLayout implements Checkable {

    private int group;

    private boolean checked;

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public GroupPanel(Context context) {
        super(context);
    }

    public GroupPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public GroupPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Reads only attributes set in XML; when group is absent it stays 0, and the -1 default is
     * reached only through getInt.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppStyleables.SoundBtnAttrs.SoundBtn);
            for (int i = 0; i < typedArray.getIndexCount(); i++) {
                final int attr = typedArray.getIndex(i);
                switch (attr) {
                    case R.styleable.SoundBtn_group:
                        group = typedArray.getInt(attr, -1);
                        break;
                    default:
                        break;
                }
            }
            typedArray.recycle();
        }
    }

    public int getGroup() {
        return group;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the value already held does nothing; a change only refreshes the drawable state.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick lets any click listener see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final GroupSavedState ss = new GroupSavedState(superState);
        ss.checked = checked;
        ss.group = group;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof GroupSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final GroupSavedState ss = (GroupSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // setChecked refreshes the drawable state, and then the group is taken from the saved
        // state.
        setChecked(ss.checked);
        this.group = ss.group;
    }
}
