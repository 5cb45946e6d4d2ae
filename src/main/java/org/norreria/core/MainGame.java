/*
 * Builds the objects every screen shares, once, in create(). These are the tween manager, an asset
 * manager, a camera inside a FitViewport of the GameConfig size, a sprite batch, a font generator,
 * the configs, a one-entry ad list and desktop versions of the platform services; it then shows
 * the splash screen. Each frame, render clears to black, advances the static tween manager by the
 * frame delta and then lets the current screen render. Screens reach the shared objects through
 * this instance's public fields. loadSceneWithLoadingScreen puts a LoadingScreen in front of the
 * screen class it is given.
 */
package org.norreria.core;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.norreria.core.interfaces.IActionResolver;
import org.norreria.core.interfaces.IFeedbackResolver;
import org.norreria.core.interfaces.IRequestHandler;
import org.norreria.core.screens.LoadingScreen;
import org.norreria.core.screens.SplashScreen;
import org.norreria.core.system.DatabaseGame;
import org.norreria.core.system.InternalConfig;
import org.norreria.desktop.DesktopActionResolver;
import org.norreria.desktop.DesktopFeedbackResolver;
import org.norreria.desktop.DesktopRequestHandler;
import org.norreria.libs.config.AbstractAds;
import org.norreria.libs.config.GameConfig;
import org.norreria.libs.screens.IGame;

public class MainGame extends Game implements IGame {

    /**
     * Static so entities such as Counter and PowerUpCube can start tweens without a game
     * reference; it is null until create runs.
     */
    public static TweenManager tweenManager;

    public AssetManager manager;
    public OrthographicCamera camera;
    public Viewport viewport;
    public SpriteBatch batch;
    public Skin defaultSkin;
    public Skin buttonsSkin;
    public FreeTypeFontGenerator fontGenerator;
    public IActionResolver actionResolver;
    public IRequestHandler requestHandler;
    public IFeedbackResolver feedbackResolver;
    public InternalConfig internalConfig;
    public Config config;
    public AbstractAds ads;

    /**
     * Which optional menu buttons this build shows.
     */
    public static class Config {
        public boolean showOtherGamesAd = true;
        public boolean showRateMeButton = true;
    }

    @Override
    public void create() {
        tweenManager = new TweenManager();
        manager = new AssetManager();
        camera = new OrthographicCamera();
        camera.setToOrtho(false, GameConfig.CAMERA_WIDTH, GameConfig.CAMERA_HEIGHT);
        viewport = new FitViewport(GameConfig.CAMERA_WIDTH, GameConfig.CAMERA_HEIGHT, camera);
        // Sizes the viewport to the window right away, so the screens built below start with a
        // set-up viewport.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch = new SpriteBatch();
        fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/DejaVuSans-Bold.ttf"));

        internalConfig = new InternalConfig();
        // Records whether this device has an accelerometer at all.
        internalConfig.accelerometer = Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
        config = new Config();
        ads = new AbstractAds() {
            // Built once, so getAll hands back the same Array on every call.
            private final Array<Ad> all = Array.with(new Ad("gfx/ads/TheKingOfTheThrone.png",
                    "gfx/ads/BannerAds.png", "https://example.com/the-king-of-the-throne"));

            @Override
            public Array<Ad> getAll() {
                return all;
            }
        };

        actionResolver = new DesktopActionResolver();
        requestHandler = new DesktopRequestHandler();
        feedbackResolver = new DesktopFeedbackResolver();
        // Restores the vibration switch saved under the "_vibrate" key before any screen can
        // vibrate.
        feedbackResolver.setFeedbackEnabled(DatabaseGame.getInstance().findValueBool("_vibrate", true));

        setScreen(new SplashScreen(this));
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        // Clearing comes before super.render so the screen draws onto an empty frame.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Tweens advance before the screen draws, so the values drawn are this frame's.
        tweenManager.update(Gdx.graphics.getDeltaTime());
        super.render();
    }

    @Override
    public void resize(int width, int height) {
        // The viewport is updated first, so the screen's resize already sees the new size.
        viewport.update(width, height);
        super.resize(width, height);
    }

    public void loadScreen(Screen screen) {
        setScreen(screen);
    }

    /**
     * The raw screen class is handed to a LoadingScreen, which is shown in its place.
     */
    public void loadSceneWithLoadingScreen(Class screenClass) {
        setScreen(new LoadingScreen(this, screenClass));
    }
}
