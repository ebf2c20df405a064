/*
 * Builds a camera capture intent that writes into a newly created JPEG file and remembers that
 * file's absolute path so it can later be sent to the media scanner. The path is the mutable state
 * that ties the methods together. dispatchTakePictureIntent sets it through createImageFile, and
 * galleryAddPic and getCurrentPhotoPath read it. The two instance-state methods carry it across
 * recreation of the host, so the path is still there when the camera result comes back.
 */
package com.calsalio.hetsettingsdk.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a feedback photo with the camera app into a new file of this app.
 */
public class ImageCaptureManager {

    /**
     * Bundle key under which the pending photo path is saved and restored.
     */
    private static final String KEY_PHOTO_PATH = "feedback_capture_photo_path";

    private final Context mContext;
    private String mCurrentPhotoPath;

    public ImageCaptureManager(Context context) {
        mContext = context;
    }

    private File createImageFile() throws IOException {
        // Uses the app-specific external Pictures folder, and an internal files/Pictures folder
        // when getExternalFilesDir returns null because external storage is unavailable.
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(mContext.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        // Locale.US keeps the timestamp digits ASCII whatever the device locale; createTempFile
        // adds a random part to the name, so two captures in the same second don't clash.
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File image = File.createTempFile(name, ".jpg", dir);
        // Side effect the other methods rely on: the path is recorded before the intent is
        // returned.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /** The camera intent writing into a new file (through the app's file provider). */
    public Intent dispatchTakePictureIntent() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera check comes before the file is created, so no empty file is left behind when
        // no app can take the picture.
        if (intent.resolveActivity(mContext.getPackageManager()) == null) {
            throw new IOException("no camera app");
        }
        File photo = createImageFile();
        // The authority must match the provider declared for packageName + ".fileprovider";
        // FileProvider throws IllegalArgumentException for a file outside its configured paths.
        Uri output = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app write the picture through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Tells the media scanner about the new photo. */
    public void galleryAddPic() {
        // Nothing to scan until a file has been created or restored.
        if (mCurrentPhotoPath == null) {
            return;
        }
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(new File(mCurrentPhotoPath)));
        mContext.sendBroadcast(scan);
    }

    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // A null path is not saved, so a later restore keeps whatever path is already set.
        if (savedInstanceState != null && mCurrentPhotoPath != null) {
            savedInstanceState.putString(KEY_PHOTO_PATH, mCurrentPhotoPath);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PHOTO_PATH)) {
            mCurrentPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        }
    }
}
