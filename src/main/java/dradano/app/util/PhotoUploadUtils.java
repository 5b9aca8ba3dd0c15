/*
 * Static helpers that let an activity pick a photo from the gallery (plain or cropped) or take one
 * with the camera, then turn the result into a single image file in the disk cache directory for
 * upload. The static mContext is shared state and must be set before use: without it no file is
 * produced, and the plain album picker is never shown. Pickers and the camera return through the
 * activity's onActivityResult, with code 1004 for the album and 1005 for the camera. The camera
 * and storeUploadFile use one fixed file name, so each new photo replaces the last, while
 * compressUploadPhoto downsamples toward 300x300 and writes under a name the caller chooses.
 */
package dradano.app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import dradano.app.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传图片工具类
 * 
 */
public class PhotoUploadUtils
{
    /**
     * 压缩上传图片的宽度
     */
    private static final int UPLOAD_MAX_WEITH = 300;

    /**
     * 压缩上传图片的高度
     */
    private static final int UPLOAD_MAX_HEIGHT = 300;

    /**
     * 临时存储的用于上传的图片名称
     */
    public static final String UPLOAD_PHOTO_FILE_NAME = "symbol_upload_photo.png";

    /**
     * 上下文对象
     */
    public static Context mContext = null;

    /**
     * 从相册中选取图片
     * 
     * @param activity 界面activity
     */
    public static void getFromAlbum(Activity activity)
    {
        // 调用系统相册程序,选择照片
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Without mContext the chooser title cannot be loaded, so no picker is started and the
        // activity gets no result callback.
        if (mContext != null) {
            String title = mContext.getString(R.string.select_photo_from_album);
            // Request code 1004 is also used by getFromAlbumCrop, so a result with this code may
            // come from either picker.
            activity.startActivityForResult(Intent.createChooser(intent, title), 1004);
        }
    }

    /**
     * 从相册中选取图片,裁剪之后回调onActivityResult执行
     * 
     * @param activity 界面activity
     */
    public static void getFromAlbumCrop(Activity activity)
    {
        // 调用系统相册程序,选择照片进行裁剪
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // These extras request a square 1:1 crop scaled to 300x300, with the cropped bitmap
        // returned inside the result Intent rather than as a file.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", UPLOAD_MAX_WEITH);
        intent.putExtra("outputY", UPLOAD_MAX_HEIGHT);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, 1004);
    }

    /**
     * 调用照相程序，将通过照相拍摄的到的图片存储到上传目录中
     * 
     * @param activity 界面activity
     */
    public static void getFromCamera(Activity activity)
    {
        // 调用系统照相程序，将照的图片存储到上传目录中
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its image straight to the same cache file getUploadFile names, so the
        // result is read from that file, not from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getUploadFile()));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Request code 1005 tells camera results apart from the album pickers' 1004.
        activity.startActivityForResult(intent, 1005);
    }

    /**
     * 获取图片上传文件
     * 
     * @return File 返回图片上传文件
     */
    public static File getUploadFile()
    {
        File uploadFile = null;

        // Returns null instead of a path when mContext was never set, so callers have to check for
        // it.
        if (mContext == null) {
            return null;
        }

        // Only a path is built here; nothing is created on disk, and every call names the same
        // file.
        uploadFile = new File(CommonUtil.getDiskCacheDir(mContext), UPLOAD_PHOTO_FILE_NAME);

        return uploadFile;
    }

    /**
     * 将Bitmap的图片转存为文件
     * 
     * @param bmp Bitmap对象
     * @return File 返回转存的文件
     */
    public static File storeUploadFile(Bitmap bmp)
    {
        // A null bitmap returns at once, before the file system is touched.
        if (bmp == null) {
            return null;
        }

        File uploadFile = null;
        BufferedOutputStream bufOutput = null;
        try {
            if (mContext == null) {
                return null;
            }

            uploadFile = new File(CommonUtil.getDiskCacheDir(mContext), UPLOAD_PHOTO_FILE_NAME);
            // Any earlier upload is removed first because every call reuses the same fixed file
            // name.
            if (uploadFile != null && uploadFile.exists()) {
                uploadFile.delete();
            }

            // 将裁剪之后的图片保存在一个文件文件中
            bufOutput = new BufferedOutputStream(new FileOutputStream(uploadFile));
            // Encodes as JPEG at quality 100 with no scaling, so the file keeps the bitmap's own
            // pixel size.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bufOutput);
        } catch (FileNotFoundException e) {
            // An unopenable file or running out of memory while encoding both give a null result
            // instead of an exception.
            uploadFile = null;
        } catch (OutOfMemoryError e) {
            uploadFile = null;
        } finally {
            // The bitmap is recycled on every path, including the null-context return, so the
            // caller must not use it afterwards.
            if (bmp != null) {
                bmp.recycle();
            }

            if (bufOutput != null) {
                try {
                    bufOutput.close();
                } catch (IOException e) {

                }
            }
        }

        return uploadFile;
    }

    /**
     * 获取Uri的文件路径
     * 
     * @param activity 界面Activity对象
     * @param uri 路径的Uri
     * @return String 返回路径字符串
     */
    public static String getUriFilePath(Activity activity, Uri uri)
    {
        String uriPath = null;

        if (uri != null) {
            String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // Asks for the file path column only; null when the provider has no such row.
                Cursor cursor = activity.managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                    uriPath = cursor.getString(0);
            } else {
                uriPath = uri.getPath();
            }
        }
        // Null when the Uri is null, the query finds no row, or the row holds no path.
        return uriPath;
    }

    /**
     * 根据压缩上传图片的宽度和高度，将图片文件转存到上传文件中
     * 
     * @param srcPhoto 需要上传的图片
     * @param uploadPhotoName 转存后的图片名称
     * @return File 返回文件
     */
    public static File compressUploadPhoto(File srcPhoto, String uploadPhotoName) throws OutOfMemoryError
    {
        String imageFileName = srcPhoto.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass fills only the width and height into options, and bm stays null; the real
        // decode comes second.
        options.inJustDecodeBounds = true;

        Bitmap bm = BitmapFactory.decodeFile(imageFileName, options);

        // If the computed factor is 4, a 1200x1600 photo decodes at about 300x400, cutting memory
        // before the second decode.
        int sampleSize = ImageUtils.calculateInSampleSize(options, UPLOAD_MAX_WEITH, UPLOAD_MAX_HEIGHT);
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // Null here means the file could not be decoded as an image.
        bm = BitmapFactory.decodeFile(imageFileName, options);

        File uploadFile = null;
        BufferedOutputStream bufOutput = null;
        try {
            // No context, or a source that is not an image: nothing is written, and any decoded
            // bitmap is recycled below.
            if (mContext == null || bm == null) {
                return null;
            }

            // Unlike storeUploadFile, the caller picks the name and no existing file is deleted;
            // FileOutputStream overwrites its contents.
            uploadFile = new File(CommonUtil.getDiskCacheDir(mContext), uploadPhotoName);

            // 将压缩之后的图片保存在一个文件文件中
            bufOutput = new BufferedOutputStream(new FileOutputStream(uploadFile));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bufOutput);
        } catch (FileNotFoundException e) {
            // Only an unopenable output file is caught; an OutOfMemoryError from decoding or
            // encoding reaches the caller, after the finally block runs.
            uploadFile = null;
        } finally {
            // Recycled on every path, because the only output is the written file.
            if (bm != null) {
                bm.recycle();
            }

            if (bufOutput != null) {
                try {
                    bufOutput.close();
                } catch (IOException e) {

                }
            }
        }

        return uploadFile;
    }
}
