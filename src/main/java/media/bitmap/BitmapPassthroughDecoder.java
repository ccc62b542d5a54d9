/*
 * Glide decoder that accepts any Bitmap and returns it unchanged inside a resource that is not
 * pooled. recycle does nothing, so the bitmap stays owned by whoever supplied it.
 */
package media.bitmap;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.engine.Resource;

/**
 * Decoder that hands back the given Bitmap unchanged, wrapped in a resource.
 */
public final class BitmapPassthroughDecoder implements ResourceDecoder<Bitmap, Bitmap> {

    public BitmapPassthroughDecoder() {
    }

    @Override
    public boolean handles(@NonNull Bitmap source, @NonNull Options options) {
        // Accepts every source, whatever the options are.
        return true;
    }

    @Override
    public Resource<Bitmap> decode(@NonNull Bitmap source, int width, int height, @NonNull Options options) {
        // The width, height and options are ignored, so no scaling takes place.
        return new BitmapResource(source);
    }

    public static final class BitmapResource implements Resource<Bitmap> {
        public final Bitmap bitmap;

        public BitmapResource(@NonNull Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @NonNull
        @Override
        public Class<Bitmap> getResourceClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public Bitmap get() {
            return bitmap;
        }

        @Override
        public int getSize() {
            // Glide's Util works out the byte size from the bitmap itself, for use in cache size
            // accounting.
            return Util.getBitmapByteSize(bitmap);
        }

        @Override
        public void recycle() {
            // Do nothing.
        }
    }
}
