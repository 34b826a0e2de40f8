// Stand-in for com.google.android.gms.common.images.ImageManager (Google Play services base): decodes the image at a Uri and hands it back, with that same Uri, on the main looper.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStream;

public final class ImageManager
{
    public interface OnImageLoadedListener
    {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context m_Context;

    private ImageManager(Context context)
    {
        m_Context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ImageManager create(Context context)
    {
        return new ImageManager(context);
    }

    public void loadImage(OnImageLoadedListener listener, Uri uri)
    {
        // The decoding itself runs on the main looper here, with no cache; Play services loads and
        // caches images off the main thread and only delivers the callback on it.
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = decode(uri);
            if (bitmap == null)
                listener.onImageLoaded(uri, null, false);
            else
                listener.onImageLoaded(uri, new BitmapDrawable(m_Context.getResources(), bitmap), true);
        });
    }

    private Bitmap decode(Uri uri)
    {
        if (uri == null)
            return null;
        try (InputStream stream = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : m_Context.getContentResolver().openInputStream(uri))
        {
            return stream == null ? null : BitmapFactory.decodeStream(stream);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
