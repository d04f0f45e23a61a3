// Stand-in for the BottomSheetBuilder library's item: the tapped menu item.
package com.github.rubensousa.bottomsheetbuilder.items;

import android.view.MenuItem;

public class BottomSheetMenuItem {
    private MenuItem item;

    public BottomSheetMenuItem(MenuItem item) {
        this.item = item;
    }

    public int getId() {
        return item.getItemId();
    }
}
