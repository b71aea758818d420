/*
 * Tests importing a picture from the system image picker. MainActivity's import button either
 * opens the picker directly or first asks for storage permission. The picked image is then stored
 * as a new picture record with files and a tab.
 */
package com.dravomex.camera.pro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.media.ExifInterface;

import com.dravomex.camera.pro.AppTest;
import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.main.MainActivity;
import com.dravomex.camera.pro.models.Picture;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PicturesPickerTest extends AppTest {

    /** Import with the permission held: the picker opens for images and its result is delivered. */
    private MainActivity importPicked(Uri picked) {
        // The permission is granted to the application before the activity starts, so the click
        // goes straight to the picker instead of asking.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = start();
        activity.findViewById(R.id.import_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // idle runs the queued work, so the import has finished before the caller checks its
        // results.
        idle();
        return activity;
    }

    @Test
    public void aPickedImageBecomesANewPictureWithItsExifDate() throws Exception {
        String path = path("picked.jpg");
        // A solid-colour image is written and then given an EXIF date, which the import should
        // carry over.
        Utils.saveFile(path, solid(0xFF336699));
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2019:05:04 10:20:30");
        exif.saveAttributes();
        MainActivity activity = importPicked(Uri.fromFile(new File(path)));

        Picture picture = realm.getPictureList().get(0);
        // On an empty database the first picture id is 1234567890, the same starting value
        // RealmDBTest checks.
        assertEquals(Long.valueOf(1234567890L), picture.getId());
        assertEquals(exif.getDateTime(), picture.getPhotoDate().getTime());
        // The unfiltered copy must keep the source's EXIF date.
        assertEquals("2019:05:04 10:20:30", new ExifInterface(picture.getUrlNoFilter()).getAttribute(ExifInterface.TAG_DATETIME));
        assertTrue(new File(picture.getUrl()).exists());
        assertTrue(new File(picture.getThumbnailUrl()).exists());
        // The new picture's tab is titled "Picture " followed by its id.
        assertEquals("Picture 1234567890", ((TabLayout) activity.findViewById(R.id.pager_tab)).getTabAt(0).getText());
    }

    @Test
    public void aFailedDecodeIsReported() {
        // The file is never written, so decoding fails; the user sees a toast and no record is
        // created.
        MainActivity activity = importPicked(Uri.fromFile(new File(path("missing.jpg"))));
        assertEquals(activity.getString(R.string.failed_to_import_photo), ShadowToast.getTextOfLatestToast());
        assertTrue(realm.getPictureList().isEmpty());
    }

    @Test
    public void aFreshGrantOpensThePickerForImages() {
        MainActivity activity = start();
        activity.findViewById(R.id.import_picture).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The grant is delivered by hand, as the system would after its dialog, and the picker
        // must then open.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("image/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());
    }
}
