/*
 * A TextView for the query-history line that empties its own context menu. It treats menu ids 0
 * and 1 as delete-one and delete-all requests that only show a toast. It has no default movement
 * method and is not editable by default.
 */
package com.lorrazo.ba.util.helpers;

import android.content.Context;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;

public class HistTextView extends TextView {

    public HistTextView(Context context) {
        super(context);
    }

    public HistTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HistTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //override this method to purge the context menu items.
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // The base menu is built first and then cleared, so no items or header from TextView
        // remain.
        super.onCreateContextMenu(menu);
        menu.clear();
        menu.clearHeader();
    }

    /**
     * Handles the history delete menu items with a toast.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Ids 0 and 1 are consumed after the toast, and every other id returns false without
        // calling super, so standard text actions go unhandled.
        switch (id) {
            case SIGLE_DELETE:
                UserApp.showToast("你要删除该条历史记录");
                return true;
            case ALL_DELETE:
                UserApp.showToast("你要删除全部历史记录");
                return true;
        }

        return false;
    }

    private static final int SIGLE_DELETE = 0;
    private static final int ALL_DELETE = 1;

    /**
     * No default movement method.
     */
    @Override
    protected MovementMethod getDefaultMovementMethod() {
        // Links in this view respond to taps only after a movement method is set, as
        // QueryHistoryHelper does with LinkMovementMethod.
        return null;
    }

    @Override
    public boolean getDefaultEditable() {
        return false;
    }
}
