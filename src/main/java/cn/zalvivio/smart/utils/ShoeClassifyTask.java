package cn.zalvivio.smart.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs a catalogue request or an image download off the main thread and reports on the main
 * thread: onSuccess with the parsed result or bitmap, onError when it is null or fails.
 * execute() requests; execute(cached) parses the cached response instead of requesting.
 */
public class ShoeClassifyTask extends AsyncTask<Object, Void, Object> {

    public interface IRequest {
        /** The raw response, or null on failure (background thread). */
        Object doRequest();

        /** The parsed result of a raw response, or null (background thread). */
        Object parseResult(Object result);
    }

    public interface IDownloadImage {
        Bitmap downloadBitmap();
    }

    public interface IRequestCallback {
        void onSuccess(Object result);

        void onError();
    }

    private IRequest mRequest;
    private IDownloadImage mDownloadImage;
    private final IRequestCallback mCallback;

    public ShoeClassifyTask(IRequest request, IRequestCallback callback) {
        mRequest = request;
        mCallback = callback;
    }

    public ShoeClassifyTask(IDownloadImage downloadImage, IRequestCallback callback) {
        mDownloadImage = downloadImage;
        mCallback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            if (mDownloadImage != null) {
                return mDownloadImage.downloadBitmap();
            }
            Object raw = params != null && params.length > 0 && params[0] != null ? params[0] : mRequest.doRequest();
            return raw == null ? null : mRequest.parseResult(raw);
        } catch (RuntimeException e) {
            Log.e("ShoeClassifyTask", e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (mCallback == null) {
            return;
        }
        if (result == null) {
            mCallback.onError();
        } else {
            mCallback.onSuccess(result);
        }
    }
}
