/*
 * Writes a bitmap as a PNG file, named by the caller, into the app's cache directory and replaces
 * any file with that name. An IOException is caught here, so the caller is not told that a write
 * failed.
 */
package storage;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Ad icons saved as PNG files in the cache folder.
 */
public class BitmapCache {

    private File folder;

    public BitmapCache(Context context) {
        this.folder = context.getCacheDir();
    }

    public void putBitmap(String name, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ignored) { }
    }
}
