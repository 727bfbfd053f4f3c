/*
 * A checkable on/off toggle for one group's effect: it inflates a label and an icon into itself,
 * reads its group number from the SoundBtn group attribute, and colours both with that group's
 * colour. A click toggles the state, and each real change sets the background alpha (20% off, full
 * on), switches the text between the on and off strings, turns the colour black when on, adds
 * state_checked to the drawable state and notifies the listener. The checked flag and group
 * survive recreation through GroupSavedState.
 */
package com.melvatia.drumpadmachine.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvatia.drumpadmachine.AppStyleables;
import com.drumpad.machine.maker.R;

public class GroupFxControl extends LinearLayout implements Checkable {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(GroupFxControl groupControl, boolean isChecked);
    }

    private int group;
    private TextView label;
    private ImageView icon;

    private OnCheckedChangedListener listener;

    private boolean checked;
    /**
     * Merged into the drawable state when checked, so state selectors in the background can react.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public GroupFxControl(Context context) {
        super(context);
        readAttributes(null);
    }

    public GroupFxControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public GroupFxControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clipping to the outline keeps the children inside the background's outline; the call
            // exists only from API 21.
            setClipToOutline(true);
        }
        // attachToRoot true adds the inflated views as children of this layout, which findViewById
        // needs just below.
        LayoutInflater.from(getContext()).inflate(R.layout.section_fx_group_control, this, true);
        label = findViewById(R.id.fx_gr_label);
        icon = findViewById(R.id.fx_gr_icon);
        if (getBackground() != null) {
            // The control starts unchecked, so the background starts at 51 of 255.
            getBackground().setAlpha(51); // 20%
        }
        if (attrs != null) {
            // Only attributes set in XML appear in getIndex, and the TypedArray must be recycled
            // after the loop.
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppStyleables.SoundBtnAttrs.SoundBtn);
            for (int i = 0; i < typedArray.getIndexCount(); i++) {
                final int attr = typedArray.getIndex(i);
                switch (attr) {
                    // If the group attribute is absent, group stays 0 and no colour is set here.
                    case R.styleable.SoundBtn_group:
                        group = typedArray.getInt(attr, -1);
                        // update text color
                        setTextColor(GroupColors.colorForGroup(group));
                        break;
                    default:
                        break;
                }
            }
            typedArray.recycle();
        }
    }

    private void setTextColor(int color) {
        label.setTextColor(color);
        androidx.core.widget.ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(color));
    }

    private void setText(int text) {
        label.setText(text);
    }

    public int getGroup() {
        return group;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the value already held does nothing, so a fresh view keeps the layout's own text
        // until the state first changes.
        if (this.checked != checked) {
            this.checked = checked;
            // update background
            if (getBackground() != null) {
                getBackground().setAlpha(checked ? 255 : 51); // 20%
            }
            setText(this.checked ? R.string.fx_on : R.string.fx_off);
            // Black text when on, the group colour when off.
            setTextColor(this.checked ? Color.BLACK : GroupColors.colorForGroup(getGroup()));
            refreshDrawableState();
            // The listener is called after the visuals are updated, and also when
            // onRestoreInstanceState calls setChecked.
            notifyCheckedChanged(this.checked);
        }
    }

    private void notifyCheckedChanged(boolean isChecked) {
        if (listener != null) {
            listener.onCheckedChanged(this, isChecked);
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
        // Reserves one extra slot, which mergeDrawableStates fills with state_checked.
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
        // Any other state type goes straight to the superclass.
        if (!(state instanceof GroupSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final GroupSavedState ss = (GroupSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // setChecked runs before group is restored, so the off colour comes from the group this
        // view already holds.
        setChecked(ss.checked);
        this.group = ss.group;
    }
}
