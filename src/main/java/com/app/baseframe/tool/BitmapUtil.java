package com.app.baseframe.tool;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {

    /**
     * Saves bitmap as a JPEG named name in the app's files dir "pictures/", lowering the JPEG
     * quality until the file is at most maxKb kilobytes. Gives the file's path, or null when it
     * could not be written.
     */
    public static String savePicture(Context context, String name, Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        while (jpeg.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            jpeg.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        }
        File dir = new File(context.getFilesDir(), "pictures");
        dir.mkdirs();
        File file = new File(dir, new File(name).getName());
        try (OutputStream out = new FileOutputStream(file)) {
            jpeg.writeTo(out);
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }
}
