// Stand-in for a QR-code generator library's content constants (package qrgenerator), written
// because the library is not served by the registries.
package qrgenerator;

import android.graphics.Bitmap;

/** Constants for QR images. */
public final class QRContents {

    private QRContents() {
    }

    /** The file format a QR image is saved in. */
    public enum ImageType {
        IMAGE_PNG(".png", Bitmap.CompressFormat.PNG),
        IMAGE_JPEG(".jpg", Bitmap.CompressFormat.JPEG);

        final String extension;
        final Bitmap.CompressFormat format;

        ImageType(String extension, Bitmap.CompressFormat format) {
            this.extension = extension;
            this.format = format;
        }
    }
}
