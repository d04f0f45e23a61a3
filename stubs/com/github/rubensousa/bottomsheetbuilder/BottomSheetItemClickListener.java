// Stand-in for the BottomSheetBuilder library's listener of a tapped row.
package com.github.rubensousa.bottomsheetbuilder;

import com.github.rubensousa.bottomsheetbuilder.items.BottomSheetMenuItem;

public interface BottomSheetItemClickListener {
    void onBottomSheetItemClick(BottomSheetMenuItem item);
}
