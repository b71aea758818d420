/*
 * Plays the app's short UI sounds through one shared SoundPool, which getInstance creates lazily
 * and release tears down. The constructor loads five samples and sets the playback volume once
 * from the music stream's current level. A play call runs only after a sample has loaded, sound
 * has been enabled and the playing flag is clear. Only playFlashSound sets that flag, so while it
 * is set every other play call is skipped until stopFlashSound or stopLoadFilm clears it.
 */
package com.dravomex.camera.pro.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.dravomex.camera.pro.R;

public class SoundPoolManager {

    private static SoundPoolManager instance;
    private AudioManager audioManager;
    private SoundPool soundPool;
    private boolean playing = false;
    private boolean loaded = false;
    private float volume;
    private float actualVolume;
    private float maxVolume;
    private int flashSoundId;
    private final int readyWheelSoundId;
    private final int scrollWheelSoundId;

    // Stream ids
    private int flashStreamId;
    private int wheelScrollStreamId;
    private int wheelStopStreamId;

    private int photoStreamId;
    private int photoSoundId;

    private boolean soundEnabled;

    private int loadFilmStreamId;
    private final int loadSoundId;

    /**
     * The Context is used only on the first call; later calls return the existing instance
     * whatever context is passed.
     */
    public static SoundPoolManager getInstance(Context context) {
        if(instance==null) {
            instance = new SoundPoolManager(context);
        }
        return instance;
    }

    private SoundPoolManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        actualVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Ratio of current to maximum music volume, read once; for example, level 9 of 15 gives
        // 0.6 on both channels. Later volume changes are not picked up.
        volume = actualVolume / maxVolume;
        // At most two sounds play at once; beyond that SoundPool stops the lowest-priority stream,
        // which may be the new one.
        int maxStream = 2;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(maxStream).build();
        } else {
            soundPool = new SoundPool(maxStream, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set when any one sample finishes loading; load state is not tracked per sample.
                loaded = true;
            }

        });
        this.flashSoundId = soundPool.load(context, R.raw.flash_sound, 1);
        this.photoSoundId = soundPool.load(context, R.raw.shutter_sound, 1);

        loadSoundId = soundPool.load(context, R.raw.load_film, 1);
        scrollWheelSoundId = soundPool.load(context, R.raw.wind, 1);
        readyWheelSoundId = soundPool.load(context, R.raw.wind_ready, 1);

    }

    public void playFlashSound() {
        if (loaded  && !playing && isSoundEnabled()) {
            // Plays at priority 1, with no loop and at normal rate; the stream id is kept so
            // stopFlashSound can stop it.
            flashStreamId = soundPool.play(flashSoundId, volume, volume, 1, 0, 1f);
            playing = true;
        }
    }

    public void stopFlashSound() {
        if (playing) {
            soundPool.stop(flashStreamId);
            playing = false;
        }
    }

    public void playPhotoShot() {
        if (loaded && !playing && isSoundEnabled()) {
            // Priority 2 ranks above priority-1 sounds when both streams are busy.
            photoStreamId = soundPool.play(photoSoundId, volume, volume, 2, 0, 1f);
            playing = false;
        }
    }

    public void playWheelScroll() {
        if (loaded  && !playing && isSoundEnabled()) {
            wheelScrollStreamId = soundPool.play(scrollWheelSoundId, volume, volume, 2, 0, 1f);
            playing = false;
        }
    }

    public void playWheelStop() {
        if (loaded  && !playing && isSoundEnabled()) {
            wheelStopStreamId = soundPool.play(readyWheelSoundId, volume, volume, 2, 0, 1f);
            playing = false;
        }
    }

    public void playLoadFilm() {
        if (loaded  && !playing && isSoundEnabled()) {
            loadFilmStreamId = soundPool.play(loadSoundId, volume, volume, 1, 0, 1f);
            playing = false;
        }
    }

    public void playScrollWheel() {
        if (loaded  && !playing && isSoundEnabled()) {
            wheelScrollStreamId = soundPool.play(scrollWheelSoundId, volume, volume, 1, 0, 1f);
            playing = false;
        }
    }

    public void stopLoadFilm() {
        if (playing) {
            soundPool.stop(loadFilmStreamId);
            playing = false;
        }
    }



    public void release() {
        if(soundPool != null){
            // Only the flash and shutter samples are unloaded by id; SoundPool.release then frees
            // the whole pool.
            soundPool.unload(flashSoundId);
            soundPool.unload(photoSoundId);
            soundPool.release();
            soundPool = null;
        }
        // Clearing the singleton makes the next getInstance build a fresh pool and load the
        // samples again.
        instance = null;
    }

    /**
     * The value last passed to setSoundEnabled; false until then.
     */
    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Each play call checks this flag when it runs, so disabling affects later calls but does not
     * stop a sound that is already playing.
     */
    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
    }

}
