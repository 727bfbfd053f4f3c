/*
 * Saved view state that adds a checked flag and a group number to the parent's state, and both
 * GroupFxControl and GroupPanel use it. writeToParcel writes the super state, then checked as 1 or
 * 0, then group, and the private Parcel constructor reads them in that same order.
 */
package com.melvatia.drumpadmachine.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class GroupSavedState extends View.BaseSavedState {
    protected boolean checked;
    protected int group;

    protected GroupSavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * The public static CREATOR rebuilds saved states from a Parcel through the private
     * constructor.
     */
    public static final Creator<GroupSavedState> CREATOR = new Creator<GroupSavedState>() {
        @Override
        public GroupSavedState createFromParcel(Parcel parcel) {
            return createState(parcel);
        }

        @Override
        public GroupSavedState[] newArray(int size) {
            return newStateArray(size);
        }

        @SuppressWarnings("unused")
        public GroupSavedState createState(Parcel parcel) {
            return new GroupSavedState(parcel);
        }


        @SuppressWarnings("unused")
        public GroupSavedState[] newStateArray(int size) {
            return new GroupSavedState[size];
        }

    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The boolean is stored as an int, and on reading only 1 counts as true.
        out.writeInt(checked ? 1 : 0);
        out.writeInt(group);
    }

    private GroupSavedState(Parcel in) {
        super(in);
        checked = in.readInt() == 1;
        group = in.readInt();
    }
}
