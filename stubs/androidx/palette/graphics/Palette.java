// Stand-in for androidx.palette:palette (Google's Maven, not reachable here): only what
// CategoriesAdapter calls, Palette.from(bitmap).generate(listener); the listener gets an empty
// palette at once on the calling thread (the adapter reads its colours through ColorExtractor).
package androidx.palette.graphics;

import android.graphics.Bitmap;

public final class Palette {

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder();
    }

    public static final class Builder {
        public void generate(PaletteAsyncListener listener) {
            listener.onGenerated(new Palette());
        }
    }
}
