// Stand-in for a QR-code generator library's image saver (package qrgenerator), written because the
// library is not served by the registries.
package qrgenerator;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes QR bitmaps to files. */
public final class QRSaver {

    private QRSaver() {
    }

    /**
     * Writes the bitmap as folder/name.png or folder/name.jpg, creating the folder if missing.
     * Returns false when the bitmap is null or the file could not be written.
     */
    public static boolean save(String folder, String name, Bitmap bitmap, QRContents.ImageType type) {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, name + type.extension);
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(type.format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
