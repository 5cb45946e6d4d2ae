/*
 * Queues every sound effect and both music tracks on an AssetManager, then plays them by name.
 * Each play first checks isLoaded, so calls made before loading finishes do nothing. load must run
 * before any other method, since manager stays null until then.
 */
package org.norreria.core.system;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Sounds and music. The on/off choice is saved under "_sound".
 */
public class SoundManager {

    public enum Sounds {
        BUTTON, POWERBOX, DEAD, HIT01, HIT02, HIT03, HIT04, COIN, START;

        /**
         * HIT01 maps to sfx/hit01.wav, so renaming a constant changes the file it needs.
         */
        private String file() {
            return "sfx/" + name().toLowerCase() + ".wav";
        }
    }

    private static final String MENU_MUSIC = "sfx/menu_music.wav";
    private static final String INGAME_MUSIC = "sfx/ingame_music.wav";

    private static SoundManager instance;
    private AssetManager manager;
    private boolean soundEnabled = true;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void load(AssetManager manager) {
        this.manager = manager;
        // Only queues the assets; they become ready through the AssetManager's own update or
        // finishLoading.
        for (Sounds sound : Sounds.values()) {
            manager.load(sound.file(), Sound.class);
        }
        manager.load(MENU_MUSIC, Music.class);
        manager.load(INGAME_MUSIC, Music.class);
    }

    public void playSound(Sounds sound) {
        if (soundEnabled && manager.isLoaded(sound.file())) {
            manager.get(sound.file(), Sound.class).play();
        }
    }

    public void playMenuMusic() {
        playMusic(MENU_MUSIC, INGAME_MUSIC);
    }

    public void playIngameMusic() {
        playMusic(INGAME_MUSIC, MENU_MUSIC);
    }

    /**
     * Stops the other track first, even with sound off, so the two tracks never overlap; the
     * chosen track loops.
     */
    private void playMusic(String file, String other) {
        if (manager.isLoaded(other)) {
            manager.get(other, Music.class).stop();
        }
        if (soundEnabled && manager.isLoaded(file)) {
            Music music = manager.get(file, Music.class);
            music.setLooping(true);
            music.play();
        }
    }

    public void stopAllSounds() {
        for (Sounds sound : Sounds.values()) {
            if (manager.isLoaded(sound.file())) {
                manager.get(sound.file(), Sound.class).stop();
            }
        }
        for (String file : new String[]{MENU_MUSIC, INGAME_MUSIC}) {
            if (manager.isLoaded(file)) {
                manager.get(file, Music.class).stop();
            }
        }
    }

    /**
     * Affects only later play calls, so a track already playing keeps going. The choice is written
     * to the saved values at once.
     */
    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        DatabaseGame.getInstance().updateOrInsert("_sound", enabled);
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Stops playback only; the loaded assets stay with the AssetManager passed to load.
     */
    public void dispose() {
        stopAllSounds();
    }
}
