/*
 * Shrinks and rotates photos of 200 KB or more, writing the result as a JPEG into a timestamped
 * temp file under MyApplication.getImageDir(). compressImage first reads the bounds and picks an
 * inSampleSize by comparing the EXIF dimensions with the screen size. It then decodes the image,
 * rotates it by the EXIF orientation and writes it at quality 50. When a temp file cannot be
 * created or the write fails, it returns the original file.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.callerix.cloudclassroom_xjgb.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtil {
	// 压缩图片大于200kb
    public static File compressImage(String filePath, Activity ct) {
    	
    	
        File temp = new File(filePath);
        // The threshold is 204800 bytes. A missing file has length 0 and is returned unchanged.
        if (temp.length() >= 200 * 1024) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            //只解码图片边沿
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, the decode only fills in options and returns no pixels.
            // The flag is cleared afterwards so the second decode produces a real bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;
            //得到屏幕的宽和高
            DisplayMetrics metrics = new DisplayMetrics();
            ct.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int showWidth = metrics.widthPixels;
            int showHeight = metrics.heightPixels;
            //采样比例，默认不缩放
            int simpWidth = 1;
            ExifInterface ei;
            try {
                ei = new ExifInterface(filePath);
                //取出图片的宽和高
                int width = ei.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                int height = ei.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                //计算压缩的比例
                if (width > height && width > showWidth) {
                    // For a landscape image the scale follows the width ratio, rounded to the
                    // nearest integer. For example, 4000 px on a 1080 px screen gives 3.70 + 0.5,
                    // which becomes 4.
                    simpWidth = (int) (width * 1.0f / showWidth + 0.5f);
                } else if (height > width && height > showHeight) {
                    simpWidth = (int) (height * 1.0f / showHeight + 0.5f);
                } else {
                    // Taken when the image fits the screen, is square or lacks EXIF size tags. The
                    // two ratios are summed, rounded and halved. For example, 800×600 on 1080×1920
                    // gives (int)(0.74 + 0.31 + 0.5) / 2 = 0. The decoder treats a sample size
                    // below 1 as 1.
                    simpWidth = ((int) (width * 1.0f / showWidth + height * 1.0f / showHeight + 0.5f)) / 2;
                }
            } catch (IOException e) {
                // When the EXIF data cannot be read, the sample size stays 1 and the image is
                // decoded at full size.
                e.printStackTrace();
            }
            // 设置压缩比例
            options.inSampleSize = simpWidth;
            //进行实质性的压缩
            bitmap = BitmapFactory.decodeFile(filePath, options);
            int degree = getExifRotation(filePath);
            Bitmap rotateBitmap = rotateBitmap(degree, bitmap);
            Uri fileUri = createTempImageUri();
            // No temp file could be created, so the rotated bitmap is freed and the original file
            // is returned.
            if (fileUri == null) {
                rotateBitmap.recycle();
                return temp;
            }
            File file = new File(fileUri.getPath());
            try {
                FileOutputStream fos = new FileOutputStream(file);
                boolean written = rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.close();
                if (!written) {
                    // A false return from compress is turned into an exception so that it shares
                    // the cleanup path with real write errors.
                    throw new IOException("compress failed");
                }
            } catch (IOException e) {
                e.printStackTrace();
                rotateBitmap.recycle();
                // Removes the partly written output before falling back to the original.
                file.delete();
                return temp;
            }
            // In the usual case the bitmap is still live, so it is freed and the written file is
            // returned. If it was already recycled, the file is copied into a second temp file and
            // that copy is returned, or the first file if no second temp file can be made.
            if (!rotateBitmap.isRecycled()) {
                rotateBitmap.recycle();
            } else {
                Uri tempUri = createTempImageUri();
                if (tempUri == null) {
                    return file;
                }
                File tempFile = new File(tempUri.getPath());
                copyFile(file, tempFile);
                return tempFile;
            }
            return file;
        }
        return temp;
    }
    
    public static Uri createTempImageUri() {
        // The name carries the time to the second. createTempFile adds a unique part, so two calls
        // within the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "tmp_" + timeStamp + "_";
        File storageDir = new File(MyApplication.getImageDir());
        File tempFile = null;
        try {
            tempFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unwritable image directory yields null, which callers must check.
            return null;
        }
        return Uri.fromFile(tempFile);
    }
    
    public static void copyFile(File src, File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies from position 0 through the source's full size. Errors are only printed, so
            // the destination may be left partial or empty.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }  
        }
    }
	
	public static int getExifRotation(String imgPath) {
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degree = 0;
            // Only the 90, 180 and 270 orientations map to a rotation; mirrored and other values
            // give 0, and so does a read error.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
            return degree;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Bitmap rotateBitmap(int degree, Bitmap origin) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the rotated pixels. For 90 and 270 degrees the new bitmap has its
        // width and height swapped.
        Bitmap bmp = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        return bmp;
    }

}
