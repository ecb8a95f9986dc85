/*
 * Builds admin forms in code: a vertical LinearLayout collects outlined text fields, password
 * fields, dropdowns and switches in the order their builder methods are called. Each field builder
 * makes a TextInputLayout, puts its edit view inside, sets the hint and appends it with a 12dp
 * bottom margin. It then returns the layout, or an AdminDropdown for lists, so callers can read
 * the values later. Sizes are converted from dp with the context's display density.
 */
package com.melretor.cnccontrol.ui.admin

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melretor.cnccontrol.R
import kotlin.math.roundToInt

internal class AdminForm private constructor(private val context: Context) {
    private val density = context.resources.displayMetrics.density
    /**
     * Every builder appends to this view, so fields appear in the order they are built.
     */
    val container: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(0, dp(8), 0, dp(4))
    }

    fun text(hint: String, value: String = "", numeric: Boolean = false): TextInputLayout {
        val layout = fieldLayout()
        val editText = TextInputEditText(layout.context).apply {
            inputType = if (numeric) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT
            setText(value)
            setSingleLine(true)
            // Removes the edit view's own background, leaving the layout's outlined box as the
            // only frame.
            setBackgroundResource(0)
        }
        addField(layout, editText, hint)
        return layout
    }

    fun password(hint: String, value: String = ""): TextInputLayout {
        val layout = fieldLayout()
        val editText = TextInputEditText(layout.context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setText(value)
            setSingleLine(true)
            setBackgroundResource(0)
        }
        addField(layout, editText, hint)
        // Adds the show/hide toggle icon for the masked text.
        layout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        return layout
    }

    fun dropdown(
        hint: String,
        items: List<String>,
        selectedIndex: Int = 0,
        onSelected: ((Int) -> Unit)? = null
    ): AdminDropdown {
        val layout = fieldLayout()
        val view = AutoCompleteTextView(layout.context).apply {
            // TYPE_NULL blocks typing, and threshold 0 together with the click listener below lets
            // the list open without entering any text.
            inputType = InputType.TYPE_NULL
            threshold = 0
            setBackgroundResource(0)
            // Passing false sets the label without filtering the adapter; an out-of-range index
            // leaves the text empty.
            setText(items.getOrElse(selectedIndex) { "" }, false)
            setAdapter(
                ArrayAdapter(
                    layout.context,
                    android.R.layout.simple_list_item_1,
                    items
                )
            )
        }
        addField(layout, view, hint)
        layout.endIconMode = TextInputLayout.END_ICON_DROPDOWN_MENU
        return AdminDropdown(layout, view, items, selectedIndex).also { dropdown ->
            view.setOnItemClickListener { _, _, position, _ ->
                dropdown.selectedIndex = position
                onSelected?.invoke(position)
            }
            view.setOnClickListener { view.showDropDown() }
        }
    }

    fun switch(text: String, checked: Boolean): MaterialSwitch {
        val switchView = MaterialSwitch(context).apply {
            this.text = text
            isChecked = checked
            // Text color comes from the app's on_surface color; the switch gets the same 12dp
            // bottom margin as the fields.
            setTextColor(ContextCompat.getColor(context, R.color.on_surface))
        }
        container.addView(
            switchView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply { bottomMargin = dp(12) }
        )
        return switchView
    }

    private fun fieldLayout(): TextInputLayout =
        TextInputLayout(context).apply {
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
        }

    private fun addField(layout: TextInputLayout, editView: View, hint: String) {
        layout.addView(
            editView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        )
        layout.hint = hint
        container.addView(
            layout,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply { bottomMargin = dp(12) }
        )
    }

    /**
     * Rounds dp to whole pixels, e.g. 8dp at density 2.75 gives 22px.
     */
    private fun dp(value: Int): Int = (value * density).roundToInt()

    companion object {
        // The only way to build a form, since the constructor is private.
        fun create(context: Context): AdminForm = AdminForm(context)
    }
}
