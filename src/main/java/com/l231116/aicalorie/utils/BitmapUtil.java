/*
 * Prepares a photo for later use. decodePic reads the file at reduced resolution, applies the EXIF
 * rotation and scales it so its height becomes at most 800 pixels and a multiple of 40. It writes
 * the result as PNG, either over the source or to a new timestamped file under the app's external
 * TakePhoto folder. saveImageToLib does the writing, and obtainSaveImagePath with
 * obtainSaveImageName builds the new path when savePointMode is 1.
 */
package com.l231116.aicalorie.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.l231116.aicalorie.BaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    public static String decodePic(String filePath, int savePointMode) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass reads the dimensions without allocating pixels; the flag is then
            // cleared so the second decode returns a real bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;
            int width = options.outWidth;
            int height = options.outHeight;
            L.i(TAG, "图片原始宽高 -- >>  width: " + width + ", height: " + height);
            int inSampleSize = 1;
            if (options.outHeight > 800) {
                // Integer division picks the sampling factor, e.g. 2000 px high gives 2 and 1500
                // gives 1; the decoder may round it down to a power of two.
                inSampleSize = options.outHeight / 800;
            }
            options.inSampleSize = inSampleSize;
            L.w(TAG, "inSampleSize: " + inSampleSize);
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // If decoding fails, the null bitmap throws below and the catch returns the unchanged
            // path.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            // # 图片原高
            int oh = bitmap.getHeight();
            // # 图片调整后 高
            int it = 800;
            if (oh <= it) {
                it = oh;
            }
            // Target height is the smaller of 800 and the decoded height, rounded down to a
            // multiple of 40, e.g. 1000 gives 800 and scale 0.8, and 630 gives 600 and scale about
            // 0.952.
            it = it - (it % 40);
            float scale = (float) it / bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Rotation is applied before scaling, but the scale comes from the unrotated height,
            // so for a 90 or 270 degree image the multiple of 40 ends up as the width.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            matrix.postScale(scale, scale);
            Bitmap modifyBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            L.i(TAG, "修改之后的图片宽高 -- >>  width: " + modifyBitmap.getWidth() + ", height: " + modifyBitmap.getHeight());
            // Mode 1 writes to a new file; any other mode overwrites the source path.
            if (savePointMode == 1) {
                filePath = obtainSaveImagePath();
            }
            // A failed write gives the empty string, which decodePic passes on.
            filePath = saveImageToLib(modifyBitmap, filePath);
        } catch (Exception e) {
        }
        return filePath;
    }

    public static String saveImageToLib(Bitmap bitmap, String path) {
        File file;
        try {
            file = new File(path);
            // An existing file is deleted first so the new image fully replaces it.
            if (file.exists()) {
                boolean delete = file.delete();
                L.i("XXX", "saveImageToLib file exists  -->>> delete: " + delete);
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Always encoded as lossless PNG, whatever the file extension.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String obtainSaveImagePath() {
        File file;
        String imagePath = null;
        try {
            // getExternalFilesDir can return null, in which case the exception is swallowed and
            // null is returned, which makes saveImageToLib fail and return the empty string.
            String filesPath = BaseApp.mContext.getExternalFilesDir(null).getAbsolutePath();
            String dirPath = filesPath + File.separator + "TakePhoto" + File.separator;
            String imageName = obtainSaveImageName();
            file = new File(dirPath);
            if (!file.exists()) {
                // 创建文件夹
                boolean success = file.mkdir();
                if (!success) {
                    L.i("XXX", "mkdir file fail");
                }
            }
            file = new File(dirPath, imageName);
            if (!file.exists()) {
                // # 创建文件
                if (!file.createNewFile()) {
                    L.i("XXX", "create New File fail");
                }
            }
            imagePath = file.getAbsolutePath();
        } catch (Exception ignore) {

        }
        return imagePath;
    }

    private static String obtainSaveImageName() {
        long heat = System.currentTimeMillis();
        // The timestamp down to the millisecond keeps names distinct for calls made at least a
        // millisecond apart.
        return "AiCalorie_" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(heat) + ".jpg";
    }

}
