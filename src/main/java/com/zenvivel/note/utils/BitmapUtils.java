/*
 * Loads images from drawable resources and from file or content URIs into bitmaps, shrinking them
 * toward a target width and turning them upright by their stored rotation. Decoded bitmaps can be
 * shared through one static, byte-bounded LRU cache, keyed by resource id or by URI text plus
 * width. loadBitmap picks a rotation source by URI scheme, reads the bounds, derives a sample
 * size, decodes, rotates and caches. readBitmapSize applies the same sample-size rule to predict
 * the decoded size without decoding pixels, and saveBitmapAsPng writes loadBitmap's result to a
 * file.
 */
package com.zenvivel.note.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.util.LruCache;

import androidx.exifinterface.media.ExifInterface;

import com.fssmyxgs.hbbqapp.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {
    private static short[] encoded = { 7377, 7390, 7387, 7378, 2524,
            2529, 2554, 2550, 2557, 2535, 2546, 2535, 2554, 2556, 2557, 9346,
            9375, 9348, 9352, 9347, 9369, 9356, 9369, 9348, 9346, 9347 };

    /**
     * Capacity is 1024 * 1024 * 16 = 16,777,216 bytes, because sizeOf reports each bitmap's byte
     * count, so least recently used bitmaps are evicted once the total passes that.
     */
    public static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
            1024 * 1024 * 16) {
        @SuppressLint("NewApi")
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * With fromCache true, the id's decimal text is the key, so resId 42 uses "42". With fromCache
     * false, the cache is neither read nor written.
     */
    public static Bitmap decodeResourceBitmap(Resources res, int resId,
                                              boolean fromCache) {
        Bitmap bitmap = null;
        if (fromCache) {
            bitmap = bitmapCache.get(String.valueOf(resId));
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(res, resId);
            if (fromCache) {
                bitmapCache.put(String.valueOf(resId), bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Returns null when the stream cannot be opened (FileNotFoundException). Any other exception,
     * such as a URI with no scheme failing the equals call, returns the cached missing-picture
     * drawable instead.
     */
    public static Bitmap loadBitmap(final Context context, Uri uri,
                                    int width, boolean isFromCache) {
        try {
            int degree;
            // URIs with the decoded scheme are read as file paths for EXIF data, and all others
            // query the content provider. The rotation is looked up even when the cache then
            // answers.
            if(uri.getScheme().equals(decode(0, 4, 7351))){
                degree=readRotationDegrees(uri.getPath());
            }else{
                degree = queryRotationDegrees(context, uri);
            }
            Bitmap bitmap = null;
            if (isFromCache) {
                // The key is the URI text followed by the width, so one URI at 1080 and at 720
                // gives two entries. Cached bitmaps are stored already rotated.
                bitmap = bitmapCache.get(uri.toString() + width);
            }

            if (bitmap != null) {
                return bitmap;
            }

            ContentResolver resolver = context.getContentResolver();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass fills only outWidth and outHeight and consumes the stream, so
                // the real decode opens a new one.
                options.inJustDecodeBounds = true;
                try (InputStream in = resolver.openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null,
                            options); // 此时返回的bitmap为null
                }

                // The sample size is outWidth / width + 1 for wider images, else 1: 4000 / 1080 +
                // 1 = 4. A 2, which arises when width < outWidth < 2 * width, becomes 1, so a
                // 1500-pixel image at width 1080 decodes at full size. A width of 0 throws here
                // and yields the missing-picture drawable.
                int scale = options.outWidth;
                if (scale > width) {
                    scale = (scale / width) + 1;
                } else {
                    scale = 1;
                }
                if (scale == 2) {
                    scale = 1;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                try (InputStream in = resolver.openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in,
                            null, options);
                }

                if (degree != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }

            // Null results are never cached, so a failed open is tried again on the next call.
            if (bitmap != null && isFromCache) {
                bitmapCache.put(uri.toString() + width, bitmap);
            }

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return decodeResourceBitmap(context.getResources(),
                    R.drawable.picture_missing, true);
        }
    }

    /**
     * backupUri is read only if uri fails. Since readBitmapSize zeroes size before each try, size
     * ends as (0, 0) when both fail.
     */
    public static void readSizeWithFallback(final Context context, Uri uri, Uri backupUri,
                                      int width, Point size) {
        if (!readBitmapSize(context, uri, width, size)) {
            readBitmapSize(context, backupUri, width, size);
        }
    }

    /**
     * Sets size to the dimensions loadBitmap would decode at and returns true, ignoring rotation.
     * Any exception leaves (0, 0) and returns false. Example: 4000 x 3000 at width 1080 gives
     * scale 4, so 1000 x 750.
     */
    public static boolean readBitmapSize(Context context, Uri uri, int width,
                                      Point size) {
        size.x = 0;
        size.y = 0;
        try {
            ContentResolver resolver = context.getContentResolver();
            try {
                // A SecurityException from keeping read and write access is only logged, and the
                // size is still read.
                resolver.takePersistableUriPermission(uri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null,
                        options); // 此时返回的bitmap为null
            }

            int scale = options.outWidth;
            if (scale > width) {
                scale = (scale / width) + 1;
            } else {
                scale = 1;
            }
            if (scale == 2) {
                scale = 1;
            }

            size.x = options.outWidth / scale;
            size.y = options.outHeight / scale;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Gives 90, 180 or 270 for the matching ExifInterface orientation constants. Any other value,
     * a missing attribute (-1) or an unreadable file gives 0.
     */
    public static int readRotationDegrees(String filePath) {
        int rotationDegrees = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int rotation = exif.getAttributeInt(decode(4, 15, 2451),
                    -1);
            if (rotation != -1) {
                switch (rotation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotationDegrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotationDegrees = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotationDegrees = 270;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotationDegrees;
    }

    /**
     * Reads one decoded column from the first row. A null cursor, empty result or missing column
     * throws inside the try and gives 0, and finally closes the cursor either way.
     */
    public static int queryRotationDegrees(final Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{decode(15, 26, 9453)}, null, null, null);
            cursor.moveToNext();
            return cursor.getInt(0);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The image is decoded at screen width, uncached and rotated. PNG is lossless, so quality 100
     * changes nothing. Failures, a null bitmap included, are only logged.
     */
    public static void saveBitmapAsPng(final Context context, Uri uri, String filepath) {
        Bitmap bitmap = loadBitmap(context, uri,
                ScreenUtils.getScreenWidth(context), false);
        OutputStream out = null;
        try {
            File file = new File(filepath);
            out = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    // XOR-decodes the slice [start, end) of the encoded table with the given key
    private static String decode(int start, int end, int key) {
        char[] buf = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(buf);
    }
}
