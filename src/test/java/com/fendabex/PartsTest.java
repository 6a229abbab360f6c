/*
 * Exercises the image loader against the local server. A URL whose file-cache entry holds
 * non-image bytes first shows the placeholder, then is downloaded again, saved to the file cache
 * and shown. A second view with the same URL gets the identical Bitmap from memory.
 * StreamUtils.copyStream is then fed a stream that fails partway and must throw instead of
 * returning.
 */
package com.fendabex;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fendabex.image.FileCache;
import com.fendabex.image.ImageLoader;
import com.fendabex.image.StreamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {

    @Test
    public void imageLoaderShowsPlaceholderThenDownloadsCachesOnDiskAndServesFromMemory() throws Exception {
        Host.startServer();
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://merchant.rewards-sample.example/images/savanna-threads.png";
        // Cached earlier: a download that was no image. It is fetched again.
        FileOutputStream cached = new FileOutputStream(new FileCache(app).getFile(url));
        // Fills the cache file for this URL with bytes that decode to no image, so the loader
        // cannot take that file as a hit.
        cached.write("<html>Bad gateway</html>".getBytes("UTF-8"));
        cached.close();
        ImageLoader loader = new ImageLoader(app);
        final ImageView first = new ImageView(app);

        loader.displayImage(url, first);
        assertEquals(R.drawable.background, shadowOf(first.getDrawable()).getCreatedFromResId());

        assertTrue("the downloaded logo replaces the placeholder",
                Host.waitFor(() -> shadowOf(first.getDrawable()).getCreatedFromResId() != R.drawable.background, 15000));
        Bitmap logo = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertTrue(logo.getWidth() > 0);
        assertTrue("kept in the file cache", new FileCache(app).getFile(url).exists());

        ImageView second = new ImageView(app);
        loader.displayImage(url, second);
        // assertSame and not equality: the very same Bitmap object shows that no decode or
        // download took place.
        assertSame("served at once from memory", logo, ((BitmapDrawable) second.getDrawable()).getBitmap());

        // A download cut off partway is reported, not taken for a whole one.
        InputStream cutOff = new InputStream() {
            private int sent;

            @Override
            public int read() throws IOException {
                // Returns 100 bytes of 'x', for sent 0 to 99, and throws on the 101st read.
                if (sent++ < 100) {
                    return 'x';
                }
                throw new IOException("Connection reset");
            }
        };
        try {
            StreamUtils.copyStream(cutOff, new ByteArrayOutputStream());
            fail("copied as if whole");
        } catch (IOException expected) {
            // the loader drops the partial file
        }
    }
}
