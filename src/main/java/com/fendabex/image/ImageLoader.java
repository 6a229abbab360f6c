/*
 * Loads images by URL into ImageViews off the UI thread, trying an in-memory cache, then a file
 * cache, then the network. displayImage records which URL each view last asked for in viewUrls,
 * then either shows a cached bitmap at once or shows a placeholder and submits a BitmapLoader to a
 * five-thread pool. The worker decodes or downloads the image, stores it in memoryCache and posts
 * a BitmapDisplayer to the handler. Each step checks viewUrls, so a recycled view that has since
 * been given another URL is never overwritten with a stale image.
 */
package com.fendabex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.widget.ImageView;

import com.fendabex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private MemoryCache memoryCache = new MemoryCache();
    private FileCache fileCache;
    /**
     * Keyed weakly by view so entries can go once a view is otherwise unreferenced; synchronized
     * because the UI thread writes it while pool threads read it.
     */
    private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ExecutorService executor;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, so ImageLoader must
     * be built on the UI thread for BitmapDisplayer to run there.
     */
    private Handler handler = new Handler(); //handler to display images in UI

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
        // At most five downloads or decodes run at once; further requests wait in the pool's
        // queue.
        executor = Executors.newFixedThreadPool(5);
    }

    public void displayImage(String url, ImageView imageView){

        // Recorded before anything else, so any earlier pending request for this view now fails
        // imageViewReused and will not replace the image shown for this URL.
        viewUrls.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            queuePhoto(url, imageView);
            imageView.setImageResource(R.drawable.background);
        }
    }

    private void queuePhoto(String url, ImageView imageView){
        LoadRequest loadRequest = new LoadRequest(url, imageView);
        executor.submit(new BitmapLoader(loadRequest));
    }

    private Bitmap downloadBitmap(String url) {
        //Try the file cache first
        File file = fileCache.getFile(url);
        // Returns null both when no cache file exists and when the file does not decode, and
        // either case falls through to a fresh download.
        Bitmap bitmap = decodeFile(file);
        if (bitmap != null) {
            return bitmap;
        }
        // Each worker writes its own file and renames it into place, so two workers fetching the
        // same URL never write the cache file at once.
        File part = new File(file.getPath() + "." + Thread.currentThread().getId());
        HttpURLConnection con = null;
        try {
            //from web
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setInstanceFollowRedirects(true);
            InputStream inputStream = con.getInputStream();
            // The download is saved to the cache and decoded from disk, so network and cached
            // images get the same downscaling.
            OutputStream outputStream = new FileOutputStream(part);
            StreamUtils.copyStream(inputStream, outputStream);
            outputStream.close();
            inputStream.close();
            con.disconnect();
            // Only after the rename does the file become visible at the cache path, so decodeFile
            // never reads a half-written download.
            part.renameTo(file);
            return decodeFile(file);
        } catch (Throwable ex) {
            ex.printStackTrace();
            // A failed download leaves no partial file in the cache.
            part.delete();
            if (con != null)
                con.disconnect();
            // Clearing the memory cache frees held bitmaps after running out of memory; null is
            // returned, so the displayer shows the placeholder.
            if (ex instanceof OutOfMemoryError)
                memoryCache.clear();
            return null;
        }
    }

    private Bitmap decodeFile(File file) {
        //This decodes and resizes the loaded image
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            FileInputStream fileInputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();

            final int REQUIRED_SIZE = 512;
            int width_tmp = options.outWidth;
            int heigth_tmp = options.outHeight;
            int scale = 1;
            // Halves while both halved sides stay at least 512. Example: 3000x2000 halves to
            // 1500x1000 (scale 2), then stops because 1000/2 = 500 is below 512, so the image
            // decodes at about 1500x1000. If either side is under 1024, scale stays 1.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || heigth_tmp / 2 < REQUIRED_SIZE)
                    break;
                width_tmp /= 2;
                heigth_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            FileInputStream fileInputStream2 = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream2, null, decodeOptions);
            // Not an image, e.g. a truncated download: no bitmap, so the caller downloads again.
            if (bitmap == null) {
                fileInputStream2.close();
                return null;
            }

            //check the rotation of the image and display it properly
            ExifInterface exif;
            // Stays undefined if reading EXIF throws, which falls through to 0 degrees below.
            int orientation = ExifInterface.ORIENTATION_UNDEFINED;
            try {
                exif = new ExifInterface(file.getAbsolutePath());
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The three rotated orientations map to 90, 180 and 270 degrees. Any other value,
            // including a missing tag (read as normal), leaves the image unrotated.
            int degrees = 0;
            if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                degrees = 0;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The rotation is applied to the downsampled bitmap; with 0 degrees the matrix is the
            // identity.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            fileInputStream2.close();
            return bitmap;
        } catch (FileNotFoundException fnfe) {
            // A missing cache file is the normal cache-miss case, so it is returned silently
            // without a stack trace.
            return null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    //Url and view of a queued image
    private class LoadRequest {
        public String url;
        public ImageView imageView;

        public LoadRequest(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }
    }

    //Task for the executor
    class BitmapLoader implements Runnable {

        /**
         * Holds the URL together with the view it was requested for, so the view's current URL can
         * be compared against it later.
         */
        LoadRequest photoToLoad;

        BitmapLoader(LoadRequest loadRequest) {
            this.photoToLoad = loadRequest;
        }

        @Override
        public void run() {

            try {
                // Skips all work if the view was given another URL before this task started.
                if (imageViewReused(photoToLoad))
                    return;
                Bitmap bitmap = downloadBitmap(photoToLoad.url);
                // Cached even when the view has moved on, so a later displayImage for this URL
                // hits memory.
                memoryCache.put(photoToLoad.url, bitmap);
                // Checked again because the download can take long enough for the view to be
                // reused meanwhile.
                if (imageViewReused(photoToLoad))
                    return;
                BitmapDisplayer bitmapDisplayer = new BitmapDisplayer(bitmap, photoToLoad);
                handler.post(bitmapDisplayer);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Reports reuse when the view's latest recorded URL is absent or differs from the one this
     * request was made for; workers and displayers stop on true.
     */
    boolean imageViewReused(LoadRequest loadRequest) {
        String latestUrl = viewUrls.get(loadRequest.imageView);
        if (latestUrl == null || !latestUrl.equals(loadRequest.url)) {
            return true;
        } else {
            return false;
        }
    }

    //Display bitmap in UI thread
    class BitmapDisplayer implements Runnable {

        Bitmap bitmap;
        LoadRequest photoToLoad;

        public BitmapDisplayer(Bitmap bitmap, LoadRequest loadRequest) {
            this.bitmap = bitmap;
            this.photoToLoad = loadRequest;
        }

        public void run() {

            // Checked once more on the UI thread, since the view may be reassigned between posting
            // and running.
            if (imageViewReused(photoToLoad)) {
                return;
            } else {
                if (bitmap != null) {
                    photoToLoad.imageView.setImageBitmap(bitmap);
                } else {
                    // A failed load leaves the placeholder rather than a blank view.
                    photoToLoad.imageView.setImageResource(R.drawable.background);
                }
            }
        }
    }

}
