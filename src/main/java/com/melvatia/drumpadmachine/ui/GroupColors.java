/*
 * Maps a sound group number to its display color, used to tint group labels and indicators. Groups
 * 1 to 12 each have their own color resource, and any other value, including the default -1, gives
 * black. Colors come from the application instance's resources, so that instance must already
 * exist when this is called.
 */
package com.melvatia.drumpadmachine.ui;

import android.content.res.Resources;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.drumpad.machine.maker.R;

public class GroupColors {

    public static int colorForGroup(int group) {
        // get colors for groups of sounds (12 groups, black for any other)
        Resources res = DrumPadMachineApplication.getInstance().getResources();
        int groupColor;
        switch (group) {
            case 1:  groupColor = res.getColor(R.color.gr1); break;
            case 2:  groupColor = res.getColor(R.color.gr2); break;
            case 3:  groupColor = res.getColor(R.color.gr3); break;
            case 4:  groupColor = res.getColor(R.color.gr4); break;
            case 5:  groupColor = res.getColor(R.color.gr5); break;
            case 6:  groupColor = res.getColor(R.color.gr6); break;
            case 7:  groupColor = res.getColor(R.color.gr7); break;
            case 8:  groupColor = res.getColor(R.color.gr8); break;
            case 9: groupColor = res.getColor(R.color.gr9); break;
            case 10: groupColor = res.getColor(R.color.gr10); break;
            case 11: groupColor = res.getColor(R.color.gr11); break;
            case 12: groupColor = res.getColor(R.color.gr12); break;
            default: groupColor = res.getColor(R.color.black);
        }
        return groupColor;
    }
}
