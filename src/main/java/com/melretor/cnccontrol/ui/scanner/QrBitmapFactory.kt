package com.melretor.cnccontrol.ui.scanner

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Рисует QR-код бирки. Содержимое QR — ровно [code], поэтому сканер возвращает тот же текст.
 */
object QrBitmapFactory {

    /**
     * Black modules on white, with ZXing's standard quiet zone. The bitmap is at least [size]
     * pixels square (ZXing widens it when the code needs more modules than fit).
     */
    fun qr(code: String, size: Int): Bitmap {
        // UTF-8 keeps non-Latin codes intact; ZXing's default charset is ISO-8859-1.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")
        val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size, hints)
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height) { i ->
            if (matrix.get(i % width, i / width)) Color.BLACK else Color.WHITE
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }
}
