/*
 * Adapts a decoder of DataType to Bitmap so that it yields a BitmapDrawable. handles defers to the
 * wrapped decoder. decode runs the wrapped decoder, then wraps the bitmap resource in a
 * LazyBitmapDrawableResource that uses the given Resources. The drawable itself is only made when
 * the resource's get is called.
 */
package media.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import java.io.IOException;

/**
 * Decodes a Bitmap with the wrapped decoder and exposes it as a {@link BitmapDrawable}.
 */
public class ResourceBitmapDrawableDecoder<DataType> implements ResourceDecoder<DataType, BitmapDrawable> {
    public final Resources resources;
    public final ResourceDecoder<DataType, Bitmap> decoder;

    public ResourceBitmapDrawableDecoder(@NonNull Resources resources, @NonNull ResourceDecoder<DataType, Bitmap> decoder) {
        // Preconditions.checkNotNull throws at construction if either argument is null.
        this.resources = Preconditions.checkNotNull(resources);
        this.decoder = Preconditions.checkNotNull(decoder);
    }

    @Override
    public boolean handles(@NonNull DataType source, @NonNull Options options) throws IOException {
        return decoder.handles(source, options);
    }

    @Override
    public Resource<BitmapDrawable> decode(@NonNull DataType source, int width, int height, @NonNull Options options)
            throws IOException {
        Resource<Bitmap> initialResource = decoder.decode(source, width, height, options);
        // If the wrapped decoder returns null, Glide's obtain also returns null, so a failed
        // decode passes through.
        return LazyBitmapDrawableResource.obtain(resources, initialResource);
    }
}
