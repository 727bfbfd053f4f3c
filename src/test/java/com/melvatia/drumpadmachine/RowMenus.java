/*
 * Lets tests pick a row's popup-menu item as a user would, idling the main looper after opening
 * the menu and after the click so the popup and the item's handler run.
 */
package com.melvatia.drumpadmachine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.drumpad.machine.maker.R;

import org.robolectric.RuntimeEnvironment;

/** Opens a list row's popup menu through its menu button and picks an item, as a user does. */
final class RowMenus {

    static void pick(View row, int item) {
        row.findViewById(R.id.context_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest popup window's content is taken as the menu's ListView; the item's view comes
        // from its adapter so the click carries a real view.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
