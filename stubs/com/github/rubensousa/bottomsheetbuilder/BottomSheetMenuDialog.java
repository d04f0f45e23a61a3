// Stand-in for the BottomSheetBuilder library's dialog: the design library's bottom sheet.
package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;

public class BottomSheetMenuDialog extends BottomSheetDialog {
    public BottomSheetMenuDialog(Context context, int themeRes) {
        super(context, themeRes);
    }
}
