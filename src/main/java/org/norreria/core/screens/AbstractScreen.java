/*
 * Base for game screens: it keeps the MainGame, an optional Stage and the screen's Navigator
 * entry, and records which assets it queued so hide() can unload them before dispose() drops input
 * handling. render() turns the Back or Escape key into a single onBackButtonPressed() call per
 * press, and next, previous and reload reach other screens through the game's loading screen. The
 * game must be set, by a constructor or initialize(), before the viewport helpers, loadAsset or
 * navigation are used.
 */
package org.norreria.core.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.norreria.core.MainGame;
import org.norreria.core.interfaces.ScreenNavigator;
import org.norreria.core.system.Navigator;
import org.norreria.libs.screens.IGame;
import org.norreria.libs.screens.IScreen;

public abstract class AbstractScreen extends ScreenAdapter implements ScreenNavigator, IScreen {

    private Array<String> assetsLoaded;
    protected Stage stage;
    protected Navigator.SCREENS screenType;
    protected MainGame game;
    /**
     * Set while Back or Escape is held, so holding the key fires onBackButtonPressed only once
     * until it is released.
     */
    private boolean key_pressed = false;

    public AbstractScreen(MainGame game, Navigator.SCREENS screenType) {
        assetsLoaded = new Array<>();
        this.game = game;
        this.screenType = screenType;
    }

    /**
     * Leaves game null until initialize is called.
     */
    public AbstractScreen() {
        assetsLoaded = new Array<>();
    }

    public AbstractScreen(MainGame game) {
        this(game, null);
    }

    @Override
    public void initialize(IGame game) {
        this.game = (MainGame) game;
    }

    @Override
    public void render(float delta) {
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) {
            if (!key_pressed) {
                key_pressed = true;
                onBackButtonPressed();
            }
        } else {
            key_pressed = false;
        }
    }

    public Viewport getViewport() {
        return game.viewport;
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

    /**
     * Marks this screen as the Navigator's current one when it has a type; LoadingScreen calls
     * this right after constructing the screen.
     */
    public void onload() {
        if (screenType != null) {
            Navigator.get_instance().setCurrent(screenType);
        }
    }

    protected void loadAsset(String assetRoute, Class assetType) {
        loadAsset(assetRoute, assetType, true);
    }

    /**
     * With removeOnClose false the route is not recorded, so the asset stays loaded after hide().
     */
    protected void loadAsset(String assetRoute, Class assetType, boolean removeOnClose) {
        // An asset another screen already loaded is queued too, so the manager counts this screen's
        // reference and this screen's hide() unloads only that reference.
        game.manager.load(assetRoute, assetType);
        if (removeOnClose) {
            assetsLoaded.add(assetRoute);
        }
    }

    @Override
    public void hide() {
        // Unloading runs before dispose() so every recorded route is released when the screen goes
        // away.
        for (String e : assetsLoaded) {
            unloadAsset(e);
        }
        dispose();
    }

    protected void unloadAsset(String assetRoute) {
        // Routes the manager does not report as loaded are skipped.
        if (game.manager.isLoaded(assetRoute)) {
            game.manager.unload(assetRoute);
        }
    }

    @Override
    public void dispose() {
        // Clearing the input processor stops the hidden screen from receiving input.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void next() {
        game.loadSceneWithLoadingScreen(Navigator.get_instance().getNext());
    }

    @Override
    public void previous() {
        game.loadSceneWithLoadingScreen(Navigator.get_instance().getPrevious());
    }

    @Override
    public void reload() {
        game.loadSceneWithLoadingScreen(Navigator.get_instance().getCurrent());
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    public void onBackButtonPressed() {
    }

}
