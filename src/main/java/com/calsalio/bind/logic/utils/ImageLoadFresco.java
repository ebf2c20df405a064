/*
 * Sets a Fresco view's image from a URL string, using a small builder that holds the context, the
 * view and the URL.
 */
package com.calsalio.bind.logic.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads an image URL into a Fresco view.
 */
public class ImageLoadFresco {

    public static class LoadImageFrescoBuilder {
        private final Context context;
        private final SimpleDraweeView view;
        private final String url;

        public LoadImageFrescoBuilder(Context context, SimpleDraweeView view, String url) {
            this.context = context;
            this.view = view;
            this.url = url;
        }

        public void build() {
            // A missing view makes build a no-op.
            if (view == null) {
                return;
            }
            // A null or empty URL passes a null Uri instead of parsing an empty string.
            view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url), context);
        }
    }
}
