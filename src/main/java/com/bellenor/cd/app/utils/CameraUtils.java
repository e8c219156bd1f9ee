/*
 * Sets up photo capture by an external camera app: a JPEG path in the app's private files
 * directory, a capture intent that writes there through a FileProvider content Uri, and a reader
 * for the result's EXIF orientation. From the parameters, the File from prepareTakeNewPhotoFile is
 * passed to tryPrepareTakeNewPhotoIntent, and the same file is read once the camera returns.
 */
package com.bellenor.cd.app.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bellenor.liban.utils.AppUtils;
import com.bellenor.liban.utils.LogUtils;

import cz.cd.mujvlak.an.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class CameraUtils {

    private static final String TAG = "CameraUtils";


    /**
     * Returns filesDir/my_temp/<filename>.jpg without creating the file itself; for example "abc"
     * gives files/my_temp/abc.jpg. The folder is created on first use.
     */
    public static File prepareTakeNewPhotoFile(Context ctx, String filename) {
        File myTempFolder = new File(ctx.getFilesDir(), "my_temp");
        if (!myTempFolder.exists())
            myTempFolder.mkdirs();

        return new File(myTempFolder, filename + ".jpg");
    }

    /**
     * Returns a launchable intent, or null after logging or showing a toast if the file can't be
     * created or no activity handles the intent.
     */
    public static Intent tryPrepareTakeNewPhotoIntent(Context ctx, File tempDestPhotoFile, boolean useFrontCamera) {
        // Below API 33 the caller must already hold WRITE_EXTERNAL_STORAGE; without it this throws
        // instead of returning null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            throw new IllegalStateException();

        // Stays true when the file already exists, so an existing file at this path is reused.
        boolean exist = true;
        if (!tempDestPhotoFile.exists()) {
            try {
                exist = tempDestPhotoFile.createNewFile();
            } catch (IOException ex) { // Error occurred while creating the File
                LogUtils.e(TAG, "Exception thrown while creating temp new file for taking new photo", ex);
                return null;
            }
        }

        if (exist) {
            Uri contentUri = getUriForTakeNewPhotoFile(ctx, tempDestPhotoFile);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            if (useFrontCamera) {
                // These extras are not part of the MediaStore contract, so whether the front
                // camera opens depends on the camera app.
                takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                takePictureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            }

            // The camera app writes into this app's private storage, so besides the flags each
            // matching package gets an explicit read/write grant on the Uri.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<ResolveInfo> resInfoList = ctx.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                ctx.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // Suffix (2) marks that no activity resolves the intent; (1) below marks a file that
            // could not be created.
            if (takePictureIntent.resolveActivity(ctx.getPackageManager()) != null)
                return takePictureIntent;
            else {
                Toast.makeText(ctx, ctx.getString(R.string.err_unknown_error) + " (2)", Toast.LENGTH_SHORT).show();
                return null;
            }
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.err_unknown_error) + " (1)", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Returns the TAG_ORIENTATION value; a missing tag and a read failure both give 0, which
     * equals ORIENTATION_UNDEFINED, so callers cannot tell them apart.
     */
    public static int tryGetExifOrientation(File tempDestPhotoFile) {
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(tempDestPhotoFile.getPath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException ex) {
            LogUtils.e(TAG, "Exception while loading new taken photo orientation", ex);
            return 0;
        }
        return orientation;
    }

    private static Uri getUriForTakeNewPhotoFile(Context ctx, File file) {
        // The authority must match a FileProvider declared with a path covering my_temp, or
        // getUriForFile throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(ctx, AppUtils.getApplicationId(ctx) + ".fileprovider", file);
        return Uri.parse(contentUri.toString());
    }
}
