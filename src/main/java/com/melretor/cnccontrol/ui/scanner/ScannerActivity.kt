/*
 * Reads one badge: the camera preview is decoded frame by frame with ZXing, and the first QR code
 * read ends the activity with RESULT_OK and the "extra_raw" string. The code can also be typed in
 * a dialog. Without the camera permission a panel asks for it; without a camera (or when CameraX
 * cannot start) the screen stays usable by manual entry. Close or back ends with RESULT_CANCELED.
 */
package com.melretor.cnccontrol.ui.scanner

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.databinding.ActivityScannerBinding
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ScannerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityScannerBinding
    private var camera: Camera? = null
    private var torchOn = false
    private var analysisExecutor: ExecutorService? = null

    private val requestCamera = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        showPermissionState(granted)
        if (granted) startCamera()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScannerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val expected = intent.getStringExtra(EXTRA_EXPECTED).orEmpty()
        val hint = intent.getStringExtra(EXTRA_HINT).orEmpty()
        binding.titleText.text = when (expected) {
            "USER" -> "Личная бирка"
            "MACHINE" -> "Бирка станка"
            "PART" -> "Бирка детали"
            else -> getString(R.string.scanner_title)
        }
        binding.hintText.text = hint.ifBlank { getString(R.string.scanner_hint) }

        // The torch is usable only once a camera with a flash unit is bound.
        binding.torchButton.isEnabled = false
        binding.torchButton.setOnClickListener { toggleTorch() }
        binding.manualButton.setOnClickListener { showManualDialog() }
        binding.closeButton.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        binding.permissionButton.setOnClickListener { requestCamera.launch(Manifest.permission.CAMERA) }

        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        showPermissionState(granted)
        if (granted) startCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        analysisExecutor?.shutdown()
    }

    private fun showPermissionState(granted: Boolean) {
        binding.permissionPanel.isVisible = !granted
    }

    private fun startCamera() {
        // Under Robolectric, or on a device without a camera, CameraX fails to start or finds no
        // camera; the failure only leaves the camera off, so manual entry stays usable.
        val future = try {
            ProcessCameraProvider.getInstance(this)
        } catch (e: Exception) {
            return
        }
        future.addListener({
            if (isFinishing || isDestroyed) return@addListener
            try {
                val provider = future.get()
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(binding.previewView.surfaceProvider)
                val executor = analysisExecutor ?: Executors.newSingleThreadExecutor().also { analysisExecutor = it }
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                analysis.setAnalyzer(executor, ::analyze)
                provider.unbindAll()
                val bound = provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                camera = bound
                binding.torchButton.isEnabled = bound.cameraInfo.hasFlashUnit()
            } catch (e: Exception) {
                camera = null
                binding.torchButton.isEnabled = false
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /** Runs on the analysis thread; the frame is always closed so the next one can arrive. */
    private fun analyze(image: ImageProxy) {
        val text = try {
            val plane = image.planes[0]
            val buffer = plane.buffer
            buffer.rewind()
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            decodeFrame(bytes, plane.rowStride, image.width, image.height)
        } finally {
            image.close()
        }
        if (text != null) runOnUiThread { deliver(text) }
    }

    private fun toggleTorch() {
        val current = camera ?: return
        torchOn = !torchOn
        current.cameraControl.enableTorch(torchOn)
    }

    private fun showManualDialog() {
        val density = resources.displayMetrics.density
        val pad = (24 * density).toInt()
        val gap = (8 * density).toInt()
        val til = TextInputLayout(this).apply {
            hint = "Код бирки"
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
            isErrorEnabled = true
        }
        val input = TextInputEditText(til.context).apply {
            inputType = InputType.TYPE_CLASS_TEXT
            setSingleLine(true)
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        til.addView(input, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ))
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, gap, pad, 0)
            addView(til, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ))
        }

        // The positive listener is set in the show listener so that a blank code keeps the dialog
        // open with an error.
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.scanner_manual)
            .setView(container)
            .setPositiveButton("Готово", null)
            .setNegativeButton(R.string.cancel, null)
            .create()

        dialog.setOnShowListener {
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE) ?: return@setOnShowListener
            positive.setOnClickListener {
                val code = input.text?.toString().orEmpty().trim()
                if (code.isEmpty()) {
                    til.error = "Введите код бирки"
                    return@setOnClickListener
                }
                til.error = null
                dialog.dismiss()
                deliver(code)
            }
            input.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    positive.performClick()
                    true
                } else {
                    false
                }
            }
            input.requestFocus()
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        dialog.show()
    }

    /** Only the first code counts: frames decoded after it are dropped once the activity finishes. */
    private fun deliver(raw: String) {
        if (isFinishing) return
        setResult(RESULT_OK, Intent().putExtra(EXTRA_RAW, raw))
        finish()
    }

    companion object {
        private const val EXTRA_EXPECTED = "extra_expected"
        private const val EXTRA_HINT = "extra_hint"
        private const val EXTRA_RAW = "extra_raw"

        fun intent(context: Context, expected: String, hint: String): Intent =
            Intent(context, ScannerActivity::class.java)
                .putExtra(EXTRA_EXPECTED, expected)
                .putExtra(EXTRA_HINT, hint)

        /**
         * Decodes the Y (luminance) plane of a YUV frame as ImageAnalysis gives it: [rowStride]
         * bytes per row, of which the first [width] are pixels. Returns the QR text, or null when
         * the frame holds no readable QR code.
         */
        fun decodeFrame(yPlane: ByteArray, rowStride: Int, width: Int, height: Int): String? {
            val source = PlanarYUVLuminanceSource(yPlane, rowStride, height, 0, 0, width, height, false)
            return try {
                QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
            } catch (e: ReaderException) {
                null
            }
        }
    }
}
