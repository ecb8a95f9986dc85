package com.melretor.cnccontrol.ui.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.melretor.cnccontrol.databinding.DialogBadgeBinding
import com.melretor.cnccontrol.ui.scanner.QrBitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Modal QR-бейдж + текстовый код для шаринга.
 *
 * Кнопка «Скопировать» копирует именно [code] в системный буфер.
 *
 * **Lifecycle:** на view lifecycle фрагмента вешается
 * `DefaultLifecycleObserver`, который закрывает диалог на ON_DESTROY.
 */
object BadgeDialog {

    fun show(
        fragment: Fragment,
        title: String,
        subtitle: String,
        code: String,
    ) {
        // Defensive: если Fragment уже detached, не падаем в
        // requireContext IllegalStateException.
        if (!fragment.isAdded) return
        // Safe to call here because isAdded was checked above.
        val context = fragment.requireContext()
        val binding = DialogBadgeBinding.inflate(fragment.layoutInflater)

        binding.badgeTitle.text = title
        binding.badgeSubtitle.text = subtitle
        // A blank subtitle hides its view instead of leaving an empty gap.
        binding.badgeSubtitle.isVisible = subtitle.isNotBlank()
        binding.badgeCode.text = code

        val dialog = MaterialAlertDialogBuilder(context)
            .setView(binding.root)
            .create()

        binding.closeButton.setOnClickListener { dialog.dismiss() }
        binding.copyButton.setOnClickListener { copyToClipboard(context, code) }
        dialog.show()

        // Закрываем диалог, если view фрагмента уничтожается во время показа.
        dismissWhenViewDestroyed(fragment, dialog)

        // QR рисуем на Default dispatcher и показываем на main.
        renderQr(fragment, binding, code)
    }

    /**
     * Async QR rendering. Если view фрагмента к моменту завершения
     * генерации уже нет, мы тихо ничего не делаем.
     */
    private fun renderQr(fragment: Fragment, binding: DialogBadgeBinding, code: String) {
        // viewLifecycleOwner падает с IllegalStateException, если view
        // нет — guarded через fragment.view != null.
        if (fragment.view == null) return
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.Default) {
                // A generation failure becomes null instead of crashing the coroutine.
                runCatching { QrBitmapFactory.qr(code, size = 640) }.getOrNull()
            }
            // The view may have been destroyed while the QR was generated off the main thread, so
            // the bitmap is only set while a view still exists; a failed render leaves the image
            // empty.
            if (bitmap != null && fragment.view != null) {
                binding.qrImage.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Закрывает диалог, если Fragment-View уничтожается раньше, чем
     * юзер нажмёт Close. Используется view lifecycle фрагмента.
     */
    private fun dismissWhenViewDestroyed(fragment: Fragment, dialog: AlertDialog) {
        // Если Fragment без View, view lifecycle не доступен —
        // просто закрываем диалог, иначе `viewLifecycleOwner` кидает ISE.
        if (fragment.view == null) {
            // Without a view there is no lifecycle to tie the dialog to, so it is closed right
            // after being shown.
            dialog.dismiss()
            return
        }
        // The observer fires when the view lifecycle reaches ON_DESTROY; the isShowing check skips
        // a dialog already closed by the user.
        fragment.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (dialog.isShowing) dialog.dismiss()
            }
        })
    }

    private fun copyToClipboard(context: Context, code: String) {
        // Любая ошибка доступа к буферу показывается тостом, а не падением.
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clipboard == null) {
                Toast.makeText(context, "Не удалось скопировать код", Toast.LENGTH_SHORT).show()
                return
            }
            // Only the raw code is copied; the title and subtitle stay out of the clipboard.
            clipboard.setPrimaryClip(ClipData.newPlainText("Код бирки", code))
            Toast.makeText(context, "Код скопирован", Toast.LENGTH_SHORT).show()
        } catch (t: Throwable) {
            Toast.makeText(context, "Не удалось скопировать код", Toast.LENGTH_SHORT).show()
        }
    }
}
