/*
 * Html.fromHtml calls getDrawable once per image tag; each call returns an empty placeholder at
 * once and lets Picasso fill it later. The TextView's text is then set again so the layout is
 * measured with the image's size.
 */
package com.fennotro.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Loads the images of HTML text through Picasso and redraws the TextView once each arrives.
 */
public class PicassoImageGetter implements Html.ImageGetter {
    private final Context context;
    private final TextView textView;

    public PicassoImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        BitmapDrawablePlaceHolder drawable = new BitmapDrawablePlaceHolder();
        // The placeholder is the Picasso target, so the loaded bitmap arrives in onBitmapLoaded
        // below.
        Picasso.get().load(source).into(drawable);
        return drawable;
    }

    private class BitmapDrawablePlaceHolder extends BitmapDrawable implements Target {
        private Drawable drawable;

        BitmapDrawablePlaceHolder() {
            // Starts with no bitmap and zero bounds, so the image takes no room until it is
            // loaded.
            super(context.getResources(), (Bitmap) null);
        }

        @Override
        public void draw(android.graphics.Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Both the inner drawable and the placeholder get the bitmap's pixel size, e.g. 200 by
            // 100; the image span takes its size from the placeholder's bounds.
            setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Setting the same text again makes the TextView lay out anew with the new bounds.
            textView.setText(textView.getText());
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
