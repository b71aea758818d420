/*
 * Robolectric tests of MainActivity's picture screens: tab order in the pager, position kept
 * across recreation, the date and action buttons, and the delete, share, save, redevelop and
 * reward buttons. Each test seeds pictures through addPicture before start(), and the redevelop
 * cases wait for work done off the main thread.
 */
package com.dravomex.camera.pro.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dravomex.camera.pro.AppTest;
import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.models.Picture;
import com.dravomex.camera.pro.ulti.PreferenceStore;
import com.dravomex.camera.pro.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PictureScreensTest extends AppTest {

    /**
     * Created at 100, 300 and 200, the pictures sort newest first as 2, 3, 1, so tab 0 reads
     * Picture 2 and tab 2 reads Picture 1.
     */
    @Test
    public void pagerShowsOneTabPerPictureNewestFirstAndOpensTheGivenOne() {
        addPicture(1, 1, 100);
        addPicture(2, 1, 300);
        addPicture(3, 1, 200);
        MainActivity activity = start();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.pager_tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Picture 2", tabs.getTabAt(0).getText());
        assertEquals("Picture 1", tabs.getTabAt(2).getText());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        activity.showFragment(com.dravomex.camera.pro.main.fragments.PictureSliderFragment.newInstance(1L, true), false);
        idle();
        // Opening id 1 selects page 2, where that picture sits in the newest-first order.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        activity.showFragment(com.dravomex.camera.pro.main.fragments.PictureSliderFragment.newInstance(42L, true), false);
        idle();
        // An id with no picture falls back to the first page rather than failing.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void pageKeepsItsPositionAcrossRecreation() {
        addPicture(1, 1, 100);
        addPicture(2, 1, 200);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1);
        // recreate() must restore the page moved to 1 above from saved state, not reset it to the
        // first page.
        controller.recreate();
        idle();
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void pictureScreenShowsTheDateAndHidesActionsWhilePaused() {
        Picture picture = addPicture(1, 1, 100);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = controller.get();
        // The expected text is built with the same Utils.formatDateTime call rather than a
        // literal, so the default locale and time zone can't break the check.
        assertEquals(Utils.formatDateTime(picture.getCreationDate()), ((TextView) activity.findViewById(R.id.date)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trash).getVisibility());
        controller.pause();
        // Once paused, the actions turn INVISIBLE, not GONE, so they keep their space in the
        // layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.trash).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void deleteAsksFirst() {
        Picture picture = addPicture(1, 1, 100);
        MainActivity activity = start();
        activity.findViewById(R.id.trash).performClick();
        // The first answer is the negative button, after which the record and the file must both
        // survive. dialog() returns the newest dialog, so the second tap below reads a fresh one.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(realm.getPicture(1L));
        assertTrue(new File(picture.getUrl()).exists());

        activity.findViewById(R.id.trash).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(realm.getPicture(1L));
        assertFalse(new File(picture.getUrl()).exists());
        // Confirming removes the record and the file and closes the activity.
        assertTrue(activity.isFinishing());
    }

    /**
     * The chooser wraps the send intent under EXTRA_INTENT. The Uri's authority is the package
     * name plus .fileprovider, as Utils.sharePicture builds it, and its last segment is the file
     * name.
     */
    @Test
    public void shareOffersTheFileAsAJpegStream() {
        addPicture(1, 1, 100);
        MainActivity activity = start();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.dravomex.camera.pro.fileprovider", stream.getAuthority());
        assertEquals("1.jpg", stream.getLastPathSegment());
    }

    @Test
    public void saveCopiesThePictureToTheGallery() throws Exception {
        Picture picture = addPicture(1, 1, 100);
        MainActivity activity = start();
        activity.findViewById(R.id.save).performClick();
        // savePhoto names the folder after R.string.app_name, so this path expects that string to
        // be Camera. The copy matches byte for byte because savePhoto streams the file without
        // re-encoding.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera/1.jpg");
        assertArrayEquals(bytes(picture.getUrl()), bytes(copy.getPath()));
        assertEquals(activity.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Without the licence, the tap shows the pro_licence_needed message and leaves the file
     * untouched.
     */
    @Test
    public void redevelopNeedsTheLicenceAndRewritesFromTheOriginal() throws Exception {
        final Picture picture = addPicture(1, 1, 100);
        byte[] before = bytes(picture.getUrl());
        MainActivity activity = start();
        activity.findViewById(R.id.redevelop).performClick();
        assertEquals(activity.getString(R.string.pro_licence_needed), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertArrayEquals(before, bytes(picture.getUrl()));

        setPro(true);
        activity.findViewById(R.id.redevelop).performClick();
        // With the licence, a confirmation comes first. Redevelopment then runs off the main
        // thread, so the test polls lastModifyDate until it is set.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return field(picture, "lastModifyDate") != null;
            }
        });
        assertFalse(java.util.Arrays.equals(before, bytes(picture.getUrl())));
        BitmapFactory.Options thumbnail = new BitmapFactory.Options();
        BitmapFactory.decodeFile(picture.getThumbnailUrl(), thumbnail);
        // The rewritten thumbnail is expected to be 400 pixels wide.
        assertEquals(400, thumbnail.outWidth);
        // The toast gets a wait of its own, since it may be shown after lastModifyDate is set.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "The picture has been redeveloped".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void redevelopWithAnUnreadableOriginalWritesNothing() throws Exception {
        Picture picture = addPicture(1, 1, 100);
        // Deleting the original leaves redevelopment nothing to decode.
        new File(picture.getUrlNoFilter()).delete();
        byte[] before = bytes(picture.getUrl());
        setPro(true);
        MainActivity activity = start();
        activity.findViewById(R.id.redevelop).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The background looper is drained first, so whatever it posts back to the main looper
        // runs in the next idle().
        shadowOf(activity.getBackgroundHandler().getLooper()).idle();
        idle();
        assertArrayEquals(before, bytes(picture.getUrl()));
        assertFalse(new File(picture.getThumbnailUrl()).exists());
        // The unchanged file, the missing thumbnail and the null lastModifyDate together show that
        // the failed run wrote nothing.
        assertNull(field(picture, "lastModifyDate"));
    }

    /**
     * One tap on reward hides both the reward button and the banner with GONE, raises the stored
     * KEY_REWARDS count to 1 and shows the reward_text toast.
     */
    @Test
    public void rewardHidesTheAdsAndCounts() {
        addPicture(1, 1, 100);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reward).getVisibility());
        activity.findViewById(R.id.reward).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.reward).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
        assertEquals(1, PreferenceStore.getInt(context, Settings.KEY_REWARDS));
        assertEquals(activity.getString(R.string.reward_text), ShadowToast.getTextOfLatestToast());
    }
}
