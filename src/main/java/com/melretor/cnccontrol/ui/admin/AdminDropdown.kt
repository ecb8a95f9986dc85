/*
 * Keeps a dropdown's layout and text view together with its labels and the selected position.
 */
package com.melretor.cnccontrol.ui.admin

import android.widget.AutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout

internal class AdminDropdown(
    val layout: TextInputLayout,
    val view: AutoCompleteTextView,
    private val items: List<String>,
    initialIndex: Int
) {
    /**
     * Clamps to the list bounds, so 5 with three items becomes 2; an empty list forces 0, and its
     * label is then empty.
     */
    var selectedIndex: Int = initialIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0))

    val selectedLabel: String
        get() = items.getOrElse(selectedIndex) { "" }
}
