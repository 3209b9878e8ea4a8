package com.ixrovio.library.selector.listener;

import java.util.Map;
import java.util.Set;

/**
 * Result of SelectorBase.showDataPickDialog.
 */
public interface OnDataPickedListener {
    /** The user chose "no preference": the field is to be emptied. */
    void clear();

    /**
     * @param dataSet       the picked entries (key, shown value)
     * @param keySelected   the picked key; with several picked, the sum of their keys
     * @param valueSelected the picked value; with several picked, the values joined by ", "
     * @param indexSelected position of the (last) picked entry in the selector's list
     */
    void onDataPicked(Set<Map.Entry<String, String>> dataSet, String keySelected, String valueSelected,
                      int indexSelected);

    /** The dialog was left without a choice. */
    void back();
}
