// Stand-in for the camera QR scanner view of cn.bingoogolapple.qrcode (BGAQRCode): the camera is a
// device, so this plain view takes the text of a scanned code through scan() and hands it to the
// delegate as a camera scan would.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    /** The view that spots codes now, if any. */
    private static QRCodeView spotting;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private boolean cameraOn;
    private boolean spot;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        startCamera(0);
    }

    public void startCamera(int cameraFacing) {
        cameraOn = true;
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        cameraOn = false;
    }

    public void startSpotAndShowRect() {
        spot = true;
        spotting = this;
    }

    public void stopSpotAndHiddenRect() {
        spot = false;
        if (spotting == this) {
            spotting = null;
        }
    }

    /** No lamp here: the flash calls change nothing. */
    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * A code with this text comes before the camera: the delegate gets it on the main thread when
     * the camera is on and spotting. False when nothing was scanning.
     */
    public boolean scan(final String text) {
        if (!cameraOn || !spot || delegate == null) {
            return false;
        }
        final Delegate d = delegate;
        handler.post(new Runnable() {
            @Override
            public void run() {
                d.onScanQRCodeSuccess(text);
            }
        });
        return true;
    }

    /**
     * scan() on the view that spots codes now; false when none does.
     */
    public static boolean scanActive(String text) {
        QRCodeView v = spotting;
        return v != null && v.scan(text);
    }
}
