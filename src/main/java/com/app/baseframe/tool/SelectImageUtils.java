/*
 * Lets an activity obtain a photo and hand it to a listener as a downscaled Bitmap plus a
 * re-encoded JPEG file. toCamera or toAlbum stores the crop flag and the file-name tag, then
 * starts the external picker. The activity must then forward its onActivityResult arguments to
 * dealImageData, which reads the picture through decode, optionally squares it, writes it to a
 * path from newImageFile and calls back. tag, crop and photoFile live in this instance between the
 * two calls, so the object that started a request must also receive its result.
 */
package com.app.baseframe.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or picks one from the gallery, started from the given activity.
 * Its onActivityResult hands the result to dealImageData, which reports the picture as a Bitmap and
 * a JPEG file to the listener. With crop the picture is cut to its centre square.
 * The camera writes into the app's cache dir "images/", shared through the FileProvider
 * "<package>.fileprovider".
 */
public class SelectImageUtils {

    /**
     * Request codes passed to startActivityForResult; dealImageData ignores results that carry any
     * other code.
     */
    public static final int TAKE_PHOTO = 0;
    public static final int SELECT_PIC = 1;
    /**
     * Longest side, in pixels, that decode aims for when it picks a sample size.
     */
    private static final int MAX_SIDE = 1600;

    private final Activity activity;
    private final takePictureListener listener;
    private String tag = "album";
    private boolean crop;
    /**
     * Path the camera is told to write to; set only by toCamera and read back in dealImageData.
     */
    private File photoFile;

    public SelectImageUtils(Activity activity, takePictureListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void toCamera(String tag, boolean crop) {
        this.tag = tag;
        this.crop = crop;
        // The path is chosen before launching so the camera can be given a content URI for it. The
        // authority must match a FileProvider declared for the app, or getUriForFile throws.
        photoFile = newImageFile();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without these grants the camera app could not write to the private cache file behind the
        // URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, TAKE_PHOTO);
    }

    public void toAlbum(boolean crop) {
        this.tag = "album";
        this.crop = crop;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // When no app handles ACTION_PICK for images, the generic document picker is used instead,
        // so the request still goes out.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        }
        activity.startActivityForResult(intent, SELECT_PIC);
    }

    public void dealImageData(int requestCode, int resultCode, Intent data) {
        // Cancelled results and foreign request codes end here without calling the listener.
        if (resultCode != Activity.RESULT_OK || (requestCode != TAKE_PHOTO && requestCode != SELECT_PIC)) {
            return;
        }
        try {
            Bitmap bitmap = null;
            if (requestCode == TAKE_PHOTO) {
                // A non-empty photoFile means the camera wrote the full image. Otherwise only the
                // small thumbnail that some camera apps put in the "data" extra is available.
                if (photoFile != null && photoFile.length() > 0) {
                    bitmap = decode(new FileInputStream(photoFile));
                } else if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    bitmap = (Bitmap) extras.get("data");
                }
            } else if (data != null && data.getData() != null) {
                bitmap = decode(activity.getContentResolver().openInputStream(data.getData()));
            }
            // Covers every path that yields no image: missing intent data, no thumbnail, or decode
            // returning null for bytes it cannot read.
            if (bitmap == null) {
                listener.failed();
                return;
            }
            // Centre square example: 4000x3000 gives side 3000 and offsets (500, 0), which cuts
            // 500 px from the left and right.
            if (crop) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            }
            // The result is always re-encoded as JPEG at quality 90 into a new cache file, even
            // for gallery picks.
            File file = newImageFile();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The camera's original is no longer needed once its re-encoded copy exists.
            if (requestCode == TAKE_PHOTO && photoFile != null) {
                photoFile.delete();
            }
            listener.pictureResult(bitmap, file);
        } catch (IOException | SecurityException e) {
            listener.failed();
        }
    }

    /**
     * Builds a time-stamped path such as "album_<millis>.jpg" under cache "images/". The file
     * itself only appears when something writes to it.
     */
    private File newImageFile() {
        File dir = new File(activity.getCacheDir(), "images");
        dir.mkdirs();
        return new File(dir, tag + "_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Reads the whole stream into memory so the bytes can be decoded twice: once for bounds only,
     * then for pixels. The stream passed in is closed here.
     */
    private static Bitmap decode(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        byte[] bytes;
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            bytes = buffer.toByteArray();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits. For 4000 px the loop tests 4000 and
        // 2000, then stops at sample 4, giving about 1000 px. For undecodable bytes outWidth is
        // -1, so the loop does not run and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public interface takePictureListener {
        void pictureResult(Bitmap bitmap, File file);

        void failed();
    }
}
