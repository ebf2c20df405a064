/*
 * Saves an image from a URI into a per-app images folder and reports the outcome through an
 * ILoginCallback. savePicture first derives Fresco's encoded cache key for the URI and looks for a
 * file in Fresco's main or small-image disk cache. On a hit it copies that file byte for byte; on
 * a miss it fetches and decodes the image through the pipeline and writes it out as JPEG. Both
 * paths write to the folder from getfolderPath as fileName plus ".jpg", and both report through
 * onSuccess, with code 0 for saved and -1 for failed.
 */
package com.calsalio.hetloginbizsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calsalio.hetloginbizsdk.R;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.log.Logc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Desc:Fresco相关工具类
 * <p>
 */

public class HetFrescoUtil {

    /**
     * Suffix appended to the chosen base path; the leading and trailing slashes make the result a
     * directory path.
     */
    public static final String IMAGE_PIC_CACHE_DIR = "/images/";
    private static final String TAG = "HetFrescoUtil";

    /***
     * 获取图片缓存的目录
     *
     * @return
     */
    public static String getfolderPath(Context context) {
        String folderPath = null;
        // Uses the app's external files directory when external storage is mounted, otherwise the
        // internal files directory; either way the path ends in /images/.
        if (isExistSDCard()) {
            folderPath = context.getExternalFilesDir(null) + IMAGE_PIC_CACHE_DIR;
        } else {
            folderPath = context.getFilesDir().getAbsolutePath() + IMAGE_PIC_CACHE_DIR;
        }

        return folderPath;
    }

    /**
     * 保存图片：优先从磁盘缓存拷贝，缓存中没有则下载
     *
     * @param uri
     * @param fileName
     * @param context
     */
    public static void savePicture(String uri, String fileName, Context context, ILoginCallback iCallback) {
        String folderPath = getfolderPath(context);
        File fileFolder = new File(folderPath);
        // mkdir creates only the final folder and its result is not checked, so a failure here
        // shows up later as a copy or write failure.
        if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
            fileFolder.mkdir();
        }

        try {
            // The key is built the way Fresco keys encoded images on disk, so an image already
            // loaded from this URI can be found without a network request.
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(Uri.parse(uri)), null);
            File imageFile = getCachedImageOnDisk(cacheKey);

            // On a cache miss the download runs asynchronously, and the callback fires later from
            // the subscriber rather than before this method returns.
            if (null == imageFile) {
                downLoadImage(Uri.parse(uri), fileName, context, iCallback);
            } else {
                if (copyTo(imageFile, fileFolder, fileName)) {
                    if (null != iCallback) {
                        iCallback.onSuccess(context.getString(R.string.login_local_photo_save_success), 0);
                    }
                } else {
                    if (null != iCallback) {
                        iCallback.onSuccess(context.getString(R.string.login_save_fail), -1);
                    }
                }
            }
        } catch (NoSuchMethodError e) {
            // A NoSuchMethodError from the Fresco calls above is logged and reported as a failure
            // instead of propagating.
            Logc.d(TAG, e.toString());
            if (null != iCallback) {
                iCallback.onSuccess(context.getString(R.string.login_save_fail), -1);
            }
        }
    }

    public static boolean isExistSDCard() {
        // Only the MEDIA_MOUNTED state counts; read-only or any other state makes getfolderPath
        // fall back to internal storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断sd 卡是否存在
            return true;
        }
        return false;
    }

    /**
     * 获取缓存对应的文件
     *
     * @param cacheKey 图片对应的内存cacheKey
     * @return File
     */
    public static File getCachedImageOnDisk(CacheKey cacheKey) {
        File localFile = null;
        // The main cache is checked first, then the small-image cache; a null key or a miss in
        // both yields null, which savePicture treats as the cue to download.
        if (cacheKey != null) {
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                // The resource is cast to FileBinaryResource to reach the file that backs the
                // cache entry.
                localFile = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                localFile = ((FileBinaryResource) ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey)).getFile();
            }
        }
        return localFile;
    }

    /**
     * 文件拷贝
     *
     * @param src        源文件
     * @param desDir     待保存的文件目录
     * @param targetName 文件名
     */
    public static boolean copyTo(File src, File desDir, String targetName) {
        FileInputStream inputStream = null;
        FileChannel inputChannel = null;
        FileOutputStream outputStream = null;
        FileChannel outputChannel = null;
        boolean copied = false;
        try {
            inputStream = new FileInputStream(src);
            inputChannel = inputStream.getChannel();
            // The target is always desDir/targetName.jpg, whatever the source format, and an
            // existing file there is overwritten.
            outputStream = new FileOutputStream(new File(desDir, targetName + ".jpg"));
            outputChannel = outputStream.getChannel();
            // Copies from offset 0 for the full source size; copied becomes true only if no
            // IOException is thrown.
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            copied = true;
        } catch (IOException e) {
            // 拷贝失败，关闭流后返回false
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (inputChannel != null)
                    inputChannel.close();
                if (outputStream != null)
                    outputStream.close();
                if (outputChannel != null)
                    outputChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException while closing makes the method return false even if the copy
                // itself succeeded.
                return false;
            }
        }
        return copied;
    }

    /**
     * Fetches and decodes the image through the Fresco pipeline, writes the bitmap as JPEG into
     * the images folder and reports through iCallback; it returns at once and the result arrives
     * through the subscriber.
     */
    public static void downLoadImage(Uri uri, final String fileName, final Context context, final ILoginCallback iCallback) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
        // CallerThreadExecutor runs the subscriber callbacks on whichever thread delivers the
        // result, so the file write and the callback happen on that thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // A null bitmap is reported as a failure with code -1 and nothing is written.
                if (bitmap == null) {
                    Logc.e(TAG, "保存图片失败啦,无法下载图片");
                    if (null != iCallback) {
                        iCallback.onSuccess(context.getString(R.string.login_save_fail), -1);
                    }
                    return;
                }
                // Resolves and creates the folder again, so this method also works when called
                // directly rather than through savePicture.
                File appDir = new File(getfolderPath(context));
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
                File file = new File(appDir, fileName + ".jpg");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    // Quality 100 is the highest JPEG quality; a false result from compress is
                    // turned into an IOException so it takes the same failure path as write
                    // errors.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        throw new IOException("bitmap compress failed");
                    }

                    if (null != iCallback) {
                        iCallback.onSuccess(context.getString(R.string.login_local_photo_save_success), 0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (null != iCallback) {
                        iCallback.onSuccess(context.getString(R.string.login_save_fail), -1);
                    }
                } finally {
                    // The stream is flushed and closed on success and failure alike; an error here
                    // is only printed and does not change the callback already sent.
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {

                // A failed fetch or decode is reported with the same failure message and code -1
                // as the other failures.
                if (null != iCallback) {
                    iCallback.onSuccess(context.getString(R.string.login_save_fail), -1);
                }
            }
        }, CallerThreadExecutor.getInstance());

    }
}
