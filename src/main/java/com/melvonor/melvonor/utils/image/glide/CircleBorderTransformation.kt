/*
 * A Glide transformation that circle-crops a bitmap and paints it onto a larger canvas filled with
 * the border colour. It then circle-crops the result again, leaving a coloured ring around the
 * image. The border width and colour go into the disk cache key, so each variant is cached
 * separately.
 */
package com.melvonor.melvonor.utils.image.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class CircleBorderTransformation(
    @Transient private val borderWidth: Int,
    @Transient private val borderColor: Int
) : BitmapTransformation() {


    override fun transform(pool: BitmapPool, bitmap: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val resultBitmap = TransformationUtils.circleCrop(pool, bitmap, outWidth, outHeight)
        // The second crop scales the bordered bitmap back to outWidth by outHeight, so the ring is
        // drawn inside the requested size. For example, a 100-pixel crop with borderWidth 4 grows
        // to 108 pixels, then shrinks back to 100.
        return TransformationUtils.circleCrop(pool, createBorderedBitmap(resultBitmap), outWidth, outHeight)
    }

    /**
     * Writes the class name, border width and color, so each border variant has its own cache key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("${javaClass.name}$borderWidth,$borderColor".toByteArray())
    }

    private fun createBorderedBitmap(src: Bitmap): Bitmap {

        // Grows the bitmap by borderWidth on each side. Drawing the source at an offset of
        // borderWidth centres it over the colour fill.
        val dest = Bitmap.createBitmap(
            2 * borderWidth + src.width,
            2 * borderWidth + src.height,
            src.config
        )
        val canvas = Canvas(dest)
        canvas.drawColor(borderColor)
        canvas.drawBitmap(src, borderWidth.toFloat(), borderWidth.toFloat(), null)
        return dest
    }
}
