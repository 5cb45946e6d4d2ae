/*
 * Shows a centred loading animation while it builds a target screen through ScreenLoader and waits
 * for the asset manager to finish, then hands the screen to the game. The first update() builds
 * the screen and calls its onload(); later frames pump game.manager.update(), ease a progress
 * value toward the manager's progress once the queue is done, and pass the screen to
 * game.loadScreen one second after that value reaches 0.999. show() needs the loading atlas
 * already loaded in the manager.
 */
package org.norreria.core.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;

import org.norreria.core.MainGame;
import org.norreria.core.entities.Loading;
import org.norreria.libs.config.GameConfig;
import org.norreria.libs.screens.ScreenLoader;

public class LoadingScreen extends ScreenAdapter {

    /**
     * Smoothed progress, starting at 0.
     */
    private float percent;
    private boolean screenLoaded = false;
    private float elapsedTime = 0f;
    private boolean wasGCForced = false;

    private Loading loadingAnimation;
    protected AbstractScreen screen;

    private final MainGame game;
    private final Class screenClass;

    public LoadingScreen(MainGame game, Class screenClass) {
        this.game = game;
        this.screenClass = screenClass;
    }

    @Override
    public void show() {
        TextureAtlas atlas = game.manager.get("gfx/menu/loading.txt", TextureAtlas.class);
        loadingAnimation = new Loading(atlas);
        loadingAnimation.x = getHorizontalCenter() - loadingAnimation.width / 2f;
        loadingAnimation.y = getVerticalCenter() - loadingAnimation.height / 2f;
    }

    protected final float getScreenWidth() {
        return game.viewport.getWorldWidth();
    }

    protected final float getScreenHeight() {
        return game.viewport.getWorldHeight();
    }

    protected final float getHorizontalCenter() {
        return getScreenWidth() / 2f;
    }

    protected final float getVerticalCenter() {
        return getScreenHeight() / 2f;
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Draws only between show() and hide(), which create and drop the animation; update still
        // runs every frame.
        if (loadingAnimation != null) {
            Gdx.gl.glClearColor(GameConfig.LOADING_SCREEN_COLOR.r, GameConfig.LOADING_SCREEN_COLOR.g, GameConfig.LOADING_SCREEN_COLOR.b, 1f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

            game.batch.begin();
            loadingAnimation.act(delta);
            loadingAnimation.draw(game.batch, 1);
            game.batch.end();
        }

        update(delta);
    }

    private void update(float delta) {

        if (!screenLoaded) {
            if (screen == null) {
                constructScreen();

                if (screen != null) {
                    screen.onload();
                }

            } else if (game.manager.update()) {
                // Each frame closes 10% of the remaining gap: with the manager at 1 and starting
                // from 0 it reads 0.1, 0.19, 0.271, and passes 0.999 after 66 frames.
                percent = Interpolation.linear.apply(percent, game.manager.getProgress(), 0.1f);
                if (percent >= .999f) {
                    elapsedTime += delta;
                    if (elapsedTime >= 1f) {
                        screenLoaded = true;
                        game.loadScreen(screen);
                    }
                }

                // Runs only on the first finished frame because of the wasGCForced flag.
                forceGC();
            }
        }
    }

    private void forceGC() {
        if (!wasGCForced) {
            wasGCForced = true;
            for (int i = 0; i < 10; i++) {
                System.gc();
            }
        }
    }

    /**
     * ScreenLoader's result is cast to AbstractScreen; a null result leaves screen null, so the
     * next frame tries to build it again.
     */
    private void constructScreen() {
        screen = (AbstractScreen) ScreenLoader.load(game, screenClass);
    }

    @Override
    public void hide() {
        super.hide();
        this.loadingAnimation = null;
    }
}
