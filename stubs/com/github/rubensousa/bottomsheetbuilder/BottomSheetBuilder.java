// Stand-in for the BottomSheetBuilder library, which no registry here serves: only what the
// adapters call. It lists the menu's items, one row each, in the design library's bottom sheet.
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rubensousa.bottomsheetbuilder.items.BottomSheetMenuItem;

public class BottomSheetBuilder {
    public static final int MODE_LIST = 0;
    private Context context;
    private int themeRes;
    private int colorRes;
    private int menuRes;
    private BottomSheetItemClickListener listener;

    public BottomSheetBuilder(Context context, int themeRes) {
        this.context = context;
        this.themeRes = themeRes;
    }

    /** Only the list mode is stood in for. */
    public BottomSheetBuilder setMode(int mode) {
        return this;
    }

    public BottomSheetBuilder setBackgroundColor(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public BottomSheetBuilder setMenu(int menuRes) {
        this.menuRes = menuRes;
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public BottomSheetMenuDialog createDialog() {
        final BottomSheetMenuDialog dialog = new BottomSheetMenuDialog(context, themeRes);
        Menu menu = new MenuBuilder(context);
        new MenuInflater(context).inflate(menuRes, menu);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Each row shows only the item's title. The menu item's icon is not drawn, unlike the
            // library, whose list rows show an item's icon beside its title.
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBottomSheetItemClick(new BottomSheetMenuItem(item));
                    }
                    dialog.dismiss();
                }
            });
            list.addView(row);
        }
        dialog.setContentView(list);
        return dialog;
    }
}
