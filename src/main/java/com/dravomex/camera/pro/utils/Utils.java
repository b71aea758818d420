package com.dravomex.camera.pro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.models.Picture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {
    /** How long a redevelopment takes from its start. */
    public static final long REDEVELOPMENT_TIME = TimeUnit.HOURS.toMillis(1);

    /** The EXIF tags that copyExif carries over. The orientation stays out: files are saved upright. */
    private static final String[] EXIF_TAGS = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF};

    /** Null when the file is missing or can't be decoded. */
    public static Bitmap readBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the bitmap as a JPEG; a failed write is logged and leaves what it wrote. */
    public static File saveFile(String path, Bitmap bitmap) {
        File file = new File(path);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Copies the picture into the device's pictures folder. With notifyGallery the copy is handed
     * to the media scanner, so that galleries show it; with showToast the user is told.
     */
    public static void savePhoto(String path, Context context, boolean notifyGallery, boolean showToast) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        File copy = new File(folder, new File(path).getName());
        folder.mkdirs();
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (notifyGallery) {
            MediaScannerConnection.scanFile(context, new String[]{copy.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        }
        if (showToast) {
            Toast.makeText(context, R.string.photo_saved, Toast.LENGTH_SHORT).show();
        }
    }

    public static void copyPicturesToGallery(Long filmId, RealmDB realm, Context context) {
        for (Picture picture : realm.getRealm().where(Picture.class).equalTo("filmId", filmId).findAll()) {
            savePhoto(picture.getUrl(), context, true, false);
        }
    }

    /** A content Uri of the file that another app can read, through the app's FileProvider. */
    public static Uri sharePicture(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    public static void copyExif(ExifInterface source, File target) throws IOException {
        ExifInterface exif = new ExifInterface(target.getAbsolutePath());
        for (String tag : EXIF_TAGS) {
            if (source.getAttribute(tag) != null) exif.setAttribute(tag, source.getAttribute(tag));
        }
        exif.saveAttributes();
    }

    /** Milliseconds until the date; negative once it has passed. */
    public static long getDelay(Date date) {
        return date.getTime() - System.currentTimeMillis();
    }

    public static long getNewFilmDelay(Long date) {
        return getDelay(new Date(date));
    }

    /** Milliseconds until a redevelopment started at start ends. */
    public static long getReDevelopmentDelay(long start) {
        return getDelay(new Date(start + REDEVELOPMENT_TIME));
    }
}
