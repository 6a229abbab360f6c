// Stand-in for the QREader library's QREader (github.nisrulz.qreader): the library is not served by
// the registries, and it drives a camera device, which this build has none of. Frames come from
// showToCamera instead; they are decoded with zxing.
package github.nisrulz.qreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** A QR scanner bound to a preview surface; reports decoded text to its listener while started. */
public class QREader {

    public static final int BACK_CAM = 0;

    /** Readers that are started and not stopped; showToCamera feeds frames to these. */
    private static final List<WeakReference<QREader>> RUNNING = new ArrayList<>();

    private final QRDataListener listener;

    private QREader(QRDataListener listener) {
        this.listener = listener;
    }

    public void start() {
        synchronized (RUNNING) {
            if (indexOfThis() < 0) {
                RUNNING.add(new WeakReference<>(this));
            }
        }
    }

    public void stop() {
        synchronized (RUNNING) {
            int index = indexOfThis();
            if (index >= 0) {
                RUNNING.remove(index);
            }
        }
    }

    /** Stops the reader; there is no camera to release here. */
    public void releaseAndCleanup() {
        stop();
    }

    /** Starts the reader; there is no preview surface to bind here. */
    public void initAndStart(SurfaceView surfaceView) {
        start();
    }

    /** Caller holds RUNNING. Drops entries whose reader was collected, then finds this one. */
    private int indexOfThis() {
        for (Iterator<WeakReference<QREader>> it = RUNNING.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        for (int i = 0; i < RUNNING.size(); i++) {
            if (RUNNING.get(i).get() == this) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The camera's side: decodes the frame with zxing and, when it holds a QR code, calls
     * onDetected on every started reader's listener, on the calling thread.
     */
    public static void showToCamera(Bitmap frame) {
        if (frame == null) {
            return;
        }
        List<QREader> readers = new ArrayList<>();
        synchronized (RUNNING) {
            for (WeakReference<QREader> ref : RUNNING) {
                QREader reader = ref.get();
                if (reader != null) {
                    readers.add(reader);
                }
            }
        }
        if (readers.isEmpty()) {
            return;
        }
        String text = decode(frame);
        if (text == null) {
            return;
        }
        // Listeners run on the caller's thread here; the real reader reports from its detector's
        // background thread.
        for (QREader reader : readers) {
            reader.listener.onDetected(text);
        }
    }

    private static String decode(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        QRCodeReader reader = new QRCodeReader();
        try {
            Result result = reader.decode(image);
            return result.getText();
        } catch (ReaderException e) {
            // The plain read misses some codes whose frame is exactly the code's picture: read
            // such a frame again as one.
            try {
                return reader.decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            } catch (ReaderException again) {
                return null;
            }
        }
    }

    /** Collects the listener for a new reader; the camera settings have no camera to set here. */
    public static class Builder {
        private final QRDataListener listener;

        public Builder(Context context, SurfaceView surfaceView, QRDataListener listener) {
            this.listener = listener;
        }

        public Builder facing(int facing) {
            return this;
        }

        public Builder enableAutofocus(boolean autofocus) {
            return this;
        }

        public Builder height(int height) {
            return this;
        }

        public Builder width(int width) {
            return this;
        }

        public QREader build() {
            return new QREader(listener);
        }
    }
}
