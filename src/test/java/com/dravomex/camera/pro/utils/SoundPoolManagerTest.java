/*
 * Checks when SoundPoolManager actually plays a sound, using Robolectric's shadow of its
 * SoundPool.
 */
package com.dravomex.camera.pro.utils;

import android.media.SoundPool;

import com.dravomex.camera.pro.AppTest;
import com.dravomex.camera.pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SoundPoolManagerTest extends AppTest {

    @Test
    public void aSoundPlaysOnlyWhenLoadedEnabledAndNotBlocked() throws Exception {
        SoundPoolManager sounds = SoundPoolManager.getInstance(context);
        // soundPool is a private field and is read by name, so renaming it breaks this test.
        ShadowSoundPool pool = shadowOf((SoundPool) field(sounds, "soundPool"));
        sounds.setSoundEnabled(true);
        // Sound is enabled, but the shutter sound has not loaded yet, so it is not played.
        sounds.playPhotoShot();
        assertFalse(pool.wasResourcePlayed(R.raw.shutter_sound));

        // Marks the shutter sound as loaded; it is still not played while sound is disabled.
        pool.notifyResourceLoaded(R.raw.shutter_sound, true);
        sounds.setSoundEnabled(false);
        sounds.playPhotoShot();
        assertFalse(pool.wasResourcePlayed(R.raw.shutter_sound));

        sounds.setSoundEnabled(true);
        sounds.playFlashSound();
        sounds.playWheelScroll();
        assertTrue(pool.wasResourcePlayed(R.raw.flash_sound));
        // Flash was played here, but the wheel sound was not.
        assertFalse(pool.wasResourcePlayed(R.raw.wind));

        sounds.stopFlashSound();
        sounds.playPhotoShot();
        // After stopFlashSound the shutter sound plays, since it is loaded and sound is enabled.
        assertTrue(pool.wasResourcePlayed(R.raw.shutter_sound));
        sounds.release();
    }
}
