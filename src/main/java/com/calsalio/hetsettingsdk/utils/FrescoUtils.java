/*
 * Loads an image into a SimpleDraweeView from either a local file path or a URI string, decoding
 * it near a requested size. Both show methods skip null or empty input and a null view, run the
 * one-time pipeline setup, build an ImageRequest with ResizeOptions, and attach a fresh controller
 * to the view.
 */
package com.calsalio.hetsettingsdk.utils;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Static helpers that bind a resized image request to a SimpleDraweeView. A SimpleDraweeView can
 * only be built once Fresco is initialized, which the app does at start (AppDelegate); the helpers'
 * own initialize call comes only after the view exists.
 */
public class FrescoUtils {
    /**
     * Makes Fresco.initialize run at most once through these helpers, but it cannot see an
     * initialization done anywhere else.
     */
    private static boolean isInit = false;
    public static void showLocalDraweeView(SimpleDraweeView draweeView, String filePath, int width, int height) {
        if (filePath == null || "".equals(filePath)) {
            return;
        }
        if(draweeView==null)
            return;
        initialize(draweeView.getContext());
        // The path is set through the builder rather than parsed, so characters such as ? or #
        // stay part of the file path instead of starting a query or fragment.
        Uri uri = new Uri.Builder()
                .scheme("file")
                .path(filePath)
                .build();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setLocalThumbnailPreviewsEnabled(true)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        // Passing the view's current controller lets Fresco reuse it instead of allocating
        // another; the listener reacts to nothing.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(draweeView.getController()).setControllerListener(new BaseControllerListener<ImageInfo>()).build();
        draweeView.setController(controller);
    }

    public static void showNetDraweeView(SimpleDraweeView draweeView, String uriPath, int width, int height) {
        if (uriPath == null || "".equals(uriPath)) {
            return;
        }
        if(draweeView==null)
            return;
        initialize(draweeView.getContext());
        // Uri.parse takes the string as given, so it must already be a full URI, such as an http
        // or https address.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(uriPath))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(draweeView.getController()).setControllerListener(new BaseControllerListener<ImageInfo>()).build();
        draweeView.setController(controller);
    }

    public static void initialize(Context context){
        if(isInit){
            return;
        }
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context).setDownsampleEnabled(true).build());
        isInit=true;
    }
}
