/*
 * Helpers shared by admin fragments: show view-model messages as long Snackbars and acknowledge
 * each one, toggle an empty-state view from a count, and render seconds as minutes text.
 */
package com.melretor.cnccontrol.ui.admin

import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

internal fun Fragment.collectAdminUiMessages(
    viewModel: AdminViewModel,
    root: View
) {
    viewLifecycleOwner.lifecycleScope.launch {
        // Collection runs only while the view lifecycle is at least STARTED and restarts when it
        // returns there; null messages are skipped.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.message.collect { message ->
                if (message != null) {
                    Snackbar.make(root, message, Snackbar.LENGTH_LONG).show()
                    viewModel.consumeMessage()
                }
            }
        }
    }
}

internal fun updateAdminEmptyState(emptyView: View, count: Int) {
    emptyView.isVisible = count == 0
}

// Whole minutes without a fraction, otherwise one decimal place.
internal fun standardMinutesText(seconds: Int): String {
    val minutes = seconds / 60.0
    // For example 120 seconds gives 2.0 and prints "2", while 90 gives 1.5 and prints "1.5" with
    // the default locale's decimal separator.
    return if (minutes % 1.0 == 0.0) {
        minutes.toInt().toString()
    } else {
        String.format("%.1f", minutes)
    }
}
