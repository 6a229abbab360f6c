package com.fendabex.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {
    private File cacheDir;

    /**
     * Uses a "FendaBex" folder on external storage when it is mounted, otherwise the app cache
     * directory.
     */
    public FileCache(Context context){
        //Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(),"FendaBex");
        else
            cacheDir = context.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String url){
        //Identify images by thier hashcodes
        //This avoids most of the potential invalid filename character issues
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
    }
}
