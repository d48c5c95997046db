/*
 * Reduces {r, g, b} pixels to at most maxColors representative colours. quantize drops each
 * channel to 5 bits, counts the pixels into one shared histogram and starts from a single box that
 * bounds the used colours. split then repeatedly median-cuts the box ranked highest, first by
 * pixel count up to three quarters of the target, then by count times volume. Every VBox reads the
 * same histogram and differs only in its bounds. ColorMap turns the final boxes into their mean
 * colours.
 */
package com.melvonor.melvonor.utils.image.palette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Modified median cut quantization (MMCQ, as in Color Thief): reduces {r, g, b} pixels to a few
 * representative colours.
 */
public final class ColorQuantizer {

    /**
     * Five bits per channel maps 0..255 to 0..31, so RSHIFT is 3 and MULT, the width of one
     * quantized step in 0..255 units, is 8.
     */
    private static final int SIGBITS = 5;
    private static final int RSHIFT = 8 - SIGBITS;
    private static final int MULT = 1 << RSHIFT;
    /**
     * Caps each splitting phase even while cuts keep succeeding.
     */
    private static final int MAX_ITERATIONS = 1000;
    private static final double FRACT_BY_POPULATION = 0.75;

    private static final Comparator<VBox> BY_COUNT = (a, b) -> Integer.compare(a.count(), b.count());
    /**
     * The product is taken as a long because a 32768-cell box holding many pixels would overflow
     * an int.
     */
    private static final Comparator<VBox> BY_COUNT_AND_VOLUME =
            (a, b) -> Long.compare((long) a.count() * a.volume(), (long) b.count() * b.volume());

    /**
     * Packs quantized r, g and b as r*1024 + g*32 + b. For example, (1, 2, 3) gives 1024 + 64 + 3
     * = 1091, inside 0..32767.
     */
    private static int index(int r, int g, int b) {
        return (r << (2 * SIGBITS)) + (g << SIGBITS) + b;
    }

    /** A box of the colour space (quantized bounds, inclusive) over the shared histogram. */
    private static final class VBox {
        final int[] min;
        final int[] max;
        final int[] histo;

        VBox(int[] min, int[] max, int[] histo) {
            this.min = min;
            this.max = max;
            this.histo = histo;
        }

        int volume() {
            return (max[0] - min[0] + 1) * (max[1] - min[1] + 1) * (max[2] - min[2] + 1);
        }

        int count() {
            int count = 0;
            for (int r = min[0]; r <= max[0]; r++) {
                for (int g = min[1]; g <= max[1]; g++) {
                    for (int b = min[2]; b <= max[2]; b++) {
                        count += histo[index(r, g, b)];
                    }
                }
            }
            return count;
        }

        /** Pixel-weighted mean colour of the box, or its centre when it holds no pixel. */
        int[] average() {
            long total = 0;
            long[] sums = new long[3];
            for (int r = min[0]; r <= max[0]; r++) {
                for (int g = min[1]; g <= max[1]; g++) {
                    for (int b = min[2]; b <= max[2]; b++) {
                        int h = histo[index(r, g, b)];
                        total += h;
                        // Each cell counts at its centre in 0..255 units, so quantized 4 stands
                        // for 4*8 + 4 = 36.
                        sums[0] += (long) h * ((r << RSHIFT) + MULT / 2);
                        sums[1] += (long) h * ((g << RSHIFT) + MULT / 2);
                        sums[2] += (long) h * ((b << RSHIFT) + MULT / 2);
                    }
                }
            }
            int[] color = new int[3];
            for (int c = 0; c < 3; c++) {
                // An empty box falls back to the centre of its bounds. For example, min 2 and max
                // 5 give 8*(2+5+1)/2 = 32.
                color[c] = total > 0 ? (int) (sums[c] / total) : MULT * (min[c] + max[c] + 1) / 2;
            }
            return color;
        }

        /** Cuts the box across its widest channel at the pixel median; null when it cannot be cut. */
        VBox[] medianCut() {
            // Picks the channel with the widest quantized range; on a tie the earlier channel wins
            // (r, then g, then b).
            int axis = 0;
            for (int c = 1; c < 3; c++) {
                if (max[c] - min[c] > max[axis] - min[axis]) {
                    axis = c;
                }
            }
            int lo = min[axis];
            int hi = max[axis];
            // A box one slice wide on its widest axis, and so on every axis, or one holding fewer
            // than two pixels, is left whole, and split then stops.
            if (lo == hi || count() < 2) {
                return null;
            }
            // Indexed by absolute slice value, so entries below lo stay unused. partialSum[i]
            // holds the pixel count of slices lo..i.
            int[] partialSum = new int[hi + 1];
            int total = 0;
            for (int i = lo; i <= hi; i++) {
                int[] sliceMin = min.clone();
                int[] sliceMax = max.clone();
                sliceMin[axis] = i;
                sliceMax[axis] = i;
                total += new VBox(sliceMin, sliceMax, histo).count();
                partialSum[i] = total;
            }
            for (int i = lo; i <= hi; i++) {
                // The first slice whose running count passes half the total is the median slice.
                if (partialSum[i] > total / 2) {
                    int left = i - lo;
                    int right = hi - i;
                    // The cut moves from the median into the longer side by half that side's
                    // length, bounded so each half keeps at least one slice. For example, lo 0, hi
                    // 10 and median 2 give left 2, right 8 and cut = min(9, 2 + 4) = 6, so the
                    // halves are 0..6 and 7..10.
                    int cut = left <= right ? Math.min(hi - 1, i + right / 2) : Math.max(lo, i - 1 - left / 2);
                    int[] max1 = max.clone();
                    int[] min2 = min.clone();
                    max1[axis] = cut;
                    min2[axis] = cut + 1;
                    // Bounds arrays are cloned so neither half shares them with the other or with
                    // this box; only histo is shared.
                    return new VBox[]{new VBox(min.clone(), max1, histo), new VBox(min2, max.clone(), histo)};
                }
            }
            return null;
        }
    }

    /** The boxes found, most dominant first. */
    public static final class ColorMap {
        private final List<VBox> boxes;

        ColorMap(List<VBox> boxes) {
            this.boxes = boxes;
        }

        /** @return one {r, g, b} colour per box, the most dominant first */
        public int[][] palette() {
            int[][] palette = new int[boxes.size()][];
            for (int i = 0; i < palette.length; i++) {
                palette[i] = boxes.get(i).average();
            }
            return palette;
        }
    }

    public static final class Quantizer {

        /** @return the colour map of at most maxColors colours, or null for no pixel / a bad count */
        public static ColorMap quantize(int[][] pixels, int maxColors) {
            // Returns null when there are no pixels or the count is outside 2..256.
            if (pixels.length == 0 || maxColors < 2 || maxColors > 256) {
                return null;
            }
            // Holds one counter for each of the 2^15 = 32768 quantized colours.
            int[] histo = new int[1 << (3 * SIGBITS)];
            // min starts at MAX_VALUE so the first pixel sets it, and the loop leaves the tightest
            // box around the colours used.
            int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
            int[] max = {0, 0, 0};
            for (int[] pixel : pixels) {
                int[] q = {pixel[0] >> RSHIFT, pixel[1] >> RSHIFT, pixel[2] >> RSHIFT};
                histo[index(q[0], q[1], q[2])]++;
                for (int c = 0; c < 3; c++) {
                    min[c] = Math.min(min[c], q[c]);
                    max[c] = Math.max(max[c], q[c]);
                }
            }
            List<VBox> boxes = new ArrayList<>();
            boxes.add(new VBox(min, max, histo));
            // First split by population, then by population times volume for the rest.
            split(boxes, BY_COUNT, FRACT_BY_POPULATION * maxColors);
            // With maxColors 8, the first phase runs until there are 6 boxes (0.75 * 8) and this
            // one until there are 8.
            split(boxes, BY_COUNT_AND_VOLUME, maxColors);
            // Largest count times volume comes first, which is the order palette reports.
            Collections.sort(boxes, Collections.reverseOrder(BY_COUNT_AND_VOLUME));
            return new ColorMap(boxes);
        }

        private static void split(List<VBox> boxes, Comparator<VBox> order, double target) {
            // Stops at the target, at MAX_ITERATIONS, or at a box that cannot be cut; the last
            // case can leave fewer than maxColors boxes.
            for (int iteration = 0; iteration < MAX_ITERATIONS && boxes.size() < target; iteration++) {
                Collections.sort(boxes, order);
                // After the ascending sort the last box ranks highest, so it is the one cut. Its
                // first half takes its place and the second is appended.
                VBox[] cut = boxes.get(boxes.size() - 1).medianCut();
                if (cut == null) {
                    return;
                }
                boxes.set(boxes.size() - 1, cut[0]);
                boxes.add(cut[1]);
            }
        }
    }
}
