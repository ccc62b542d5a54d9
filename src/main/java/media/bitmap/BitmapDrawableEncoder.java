package media.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.File;

/**
 * Encodes a BitmapDrawable by passing its bitmap to the wrapped Bitmap encoder.
 */
public class BitmapDrawableEncoder implements ResourceEncoder<BitmapDrawable> {

    public final BitmapPool bitmapPool;
    public final ResourceEncoder<Bitmap> encoder;

    public BitmapDrawableEncoder(BitmapPool bitmapPool, ResourceEncoder<Bitmap> encoder) {
        this.bitmapPool = bitmapPool;
        this.encoder = encoder;
    }

    @Override
    @NonNull
    public EncodeStrategy getEncodeStrategy(@NonNull Options options) {
        // Uses the wrapped encoder's strategy.
        return encoder.getEncodeStrategy(options);
    }

    /**
     * Writes the drawable's bitmap to the file using the wrapped bitmap encoder.
     *
     * @param data The drawable resource to write.
     * @param file The file to write the data to.
     * @param options Options passed on to the wrapped encoder.
     */
    @Override
    public boolean encode(@NonNull Resource<BitmapDrawable> data, @NonNull File file, @NonNull Options options) {
        // The drawable's bitmap is rewrapped as a pooled Bitmap resource, because the wrapped
        // encoder takes Resource<Bitmap>.
        return encoder.encode(
                new BitmapResource(data.get().getBitmap(), bitmapPool),
                file,
                options);
    }
}
