package com.calsalio.hetloginbizsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.calsalio.hetloginbizsdk.HetLoginSDKContext;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.utils.HetFrescoUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Avatar picture: camera (request 1) or gallery (request 2), square crop with uCrop (request 3),
 * and saving an avatar to the pictures folder.
 */
public class HetAvatarManager {

    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 2;
    public static final int REQUEST_CROP = 3;
    private static final int AVATAR_SIZE = 480;

    /** Where the camera writes the photo. */
    public static Uri mAvatarUri;
    private static volatile HetAvatarManager mInstance;

    public static HetAvatarManager getInstance() {
        if (mInstance == null) {
            synchronized (HetAvatarManager.class) {
                if (mInstance == null) {
                    mInstance = new HetAvatarManager();
                }
            }
        }
        return mInstance;
    }

    public void takePhoto(Activity activity) {
        File photo = new File(dir(activity), "avatar_photo.jpg");
        mAvatarUri = Uri.fromFile(photo);
        // the camera app writes through a content uri of this app's file provider
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Square crop of source into getZoomImageSaveName(); the screen gets it on request 3. */
    public void startCropPhotoForUCrop(Uri source, Activity activity) {
        UCrop.of(source, Uri.fromFile(new File(getZoomImageSaveName())))
                .withAspectRatio(1, 1)
                .withMaxResultSize(AVATAR_SIZE, AVATAR_SIZE)
                .start(activity, REQUEST_CROP);
    }

    /** Path of the cropped avatar. */
    public String getZoomImageSaveName() {
        return new File(dir(HetLoginSDKContext.getInstance().getContext()), "avatar_zoom.jpg").getAbsolutePath();
    }

    /** Saves the avatar at url as name.jpg; a failed save reaches onFailure. */
    public void saveAvater(String url, String name, final ILoginCallback callback) {
        Context context = HetLoginSDKContext.getInstance().getContext();
        HetFrescoUtil.savePicture(url, name, context, new ILoginCallback() {
            @Override
            public void onSuccess(Object msg, int code) {
                // HetFrescoUtil reports failures as onSuccess(msg, -1)
                if (code == -1) {
                    callback.onFailure(code, String.valueOf(msg), code);
                } else {
                    callback.onSuccess(msg, code);
                }
            }

            @Override
            public void onFailure(int code, String msg, int id) {
                callback.onFailure(code, msg, id);
            }
        });
    }

    private static File dir(Context context) {
        File dir = new File(context.getCacheDir(), "avatar");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
