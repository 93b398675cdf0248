/*
 * Volley image listener that copies a loaded bitmap into one ImageView and does nothing on errors.
 */
package com.zaldenix.game.dialog;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Puts a loaded image into the view. Errors keep the view's current image.
 */
public class AvatarImageListener implements ImageLoader.ImageListener {

    private ImageView mImageView;

    public AvatarImageListener(ImageView imageView) {
        mImageView = imageView;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();
        // Volley may call onResponse at once with a null bitmap before the request completes;
        // skipping it keeps whatever image is already shown.
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
