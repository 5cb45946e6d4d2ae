/*
 * Shows a centred logo while the main menu's assets load, then switches to MainMenuScreen. show
 * loads the logo right away and creates the menu screen. render starts the menu's asset loading
 * once and polls the asset manager each frame until it finishes. The switch is immediate on iOS;
 * on other platforms it follows a 2-second pause and a 1-second fade of the logo.
 */
package org.norreria.core.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import org.norreria.core.MainGame;
import org.norreria.core.system.Scaler;

public class SplashScreen implements Screen {

    private final MainGame game;
    private Stage stage;
    private Image logo;
    private MainMenuScreen screen;
    /**
     * isReady stops the switch from being scheduled more than once; called makes sure the menu
     * assets are queued only once.
     */
    private boolean isReady = false;
    private boolean called = false;

    public SplashScreen(MainGame _game) {
        this.game = _game;
    }

    @Override
    public void show() {
        stage = new Stage(game.viewport, game.batch);

        game.manager.load("gfx/logoSplash.png", Texture.class);
        // Loading the logo synchronously lets it show on the very first frame.
        game.manager.finishLoading();

        logo = new Image(game.manager.get("gfx/logoSplash.png", Texture.class));
        Scaler.applyScale(logo);

        logo.setPosition(stage.getWidth() / 2f, stage.getHeight() / 2f, Align.center);
        stage.addActor(logo);

        screen = new MainMenuScreen(game);
    }

    private void onLoad() {
        if (!called){
            called = true;
            screen.onload();
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);

        stage.act(delta);
        stage.draw();

        onLoad();

        // manager.update returns true once the queue is empty; after isReady is set, the
        // short-circuit skips any further polling.
        if (!isReady && game.manager.update()) {
            isReady = true;
            if(Gdx.app.getType() == Application.ApplicationType.iOS) {
                this.game.loadScreen(screen);
            } else {
                logo.addAction(Actions.sequence(Actions.delay(2.0f), Actions.fadeOut(1.0f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.loadScreen(screen);
                    }
                })));
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        game.viewport.update(width, height);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Releases the logo texture and the stage that show created.
        game.manager.unload("gfx/logoSplash.png");
        stage.dispose();
    }

    @Override
    public void dispose() {

    }
}
