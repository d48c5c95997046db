/*
 * Estimates an image's main colors. Pixels are sampled at a fixed stride, near-white ones are
 * optionally dropped, and the RGB triples go to ColorQuantizer, whose ColorMap supplies the
 * palette. getDominantColor, getPalette and generatePalette all use quality 10 with white
 * filtering on.
 */
package com.melvonor.melvonor.utils.image.palette;

import android.graphics.Bitmap;

import java.util.Arrays;

public class ColorExtractor {

    public static int[] getDominantColor(Bitmap bitmap) {
        int[][] palette = getPalette(bitmap, 5);
        // The first palette entry of a 5-color quantization is taken as dominant.
        return palette == null ? null : palette[0];
    }

    public static int[][] getPalette(Bitmap bitmap, int colorCount) {
        ColorQuantizer.ColorMap palette = generatePalette(bitmap, colorCount);
        return palette == null ? null : palette.palette();
    }
    public static ColorQuantizer.ColorMap generatePalette(Bitmap bitmap, int colorCount) {
        return generatePaletteWithQuality(bitmap, colorCount, 10, true);
    }

    public static ColorQuantizer.ColorMap generatePaletteWithQuality(Bitmap bitmap, int colorCount, int quality, boolean filterWhite) {
        // colorCount must lie in 2..256 and quality must be at least 1. Quality is the sampling
        // stride, so 1 reads every pixel.
        if (colorCount < 2 || colorCount > 256) {
            throw new IllegalArgumentException("Specified colorCount must be between 2 and 256.");
        }
        if (quality < 1) {
            throw new IllegalArgumentException("Specified quality should be greater then 0.");
        }
        int[][] pixelData = getPixelColors(bitmap, quality, filterWhite);
        return ColorQuantizer.Quantizer.quantize(pixelData, colorCount);
    }

    private static int[][] getPixelColors(Bitmap bitmap, int quality, boolean filterWhite) {
        int pixelCount = 0;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        final int pixels = bitmapWidth * bitmapHeight;
        // Ceiling division sizes the array for every sampled index, e.g. 5000 pixels at quality 10
        // gives 500 slots.
        final int pixelCountWithQuality = (pixels + quality - 1) / quality;

        int[][] pixelData = new int[pixelCountWithQuality][];

        for (int i = 0; i < pixels; i += quality) {
            // The flat index maps to row and column, e.g. i = 130 on a 100-wide bitmap gives x 30,
            // y 1.
            int y = i / bitmapWidth;
            int x = i % bitmapWidth;
            int color = bitmap.getPixel(x, y);
            int red = (color >> 16) & 0xFF;
            int green = (color >> 8) & 0xFF;
            int blue = color & 0xFF;
            // A pixel is dropped only when all three channels exceed 250, and alpha is ignored.
            if (!filterWhite || red <= 250 || green <= 250 || blue <= 250) {
                pixelData[pixelCount++] = new int[]{
                        red, green, blue
                };
            }
        }
        // Trims the slots left empty by filtered pixels.
        return Arrays.copyOfRange(pixelData, 0, pixelCount);
    }
}
