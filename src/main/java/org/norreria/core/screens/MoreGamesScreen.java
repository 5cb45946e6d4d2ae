/*
 * Shows each ad from game.ads as a tappable image in a column over the shop background, with a
 * close button that returns to the previous screen. onload queues the background and every ad
 * image and then waits for them to load, so show can take them from the manager. A tap opens the
 * ad's URL through the action resolver. Every call to show builds a new Stage, which hide
 * disposes.
 */
package org.norreria.core.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import org.norreria.core.MainGame;
import org.norreria.core.system.Navigator;
import org.norreria.core.system.SoundManager;
import org.norreria.libs.config.AbstractAds;
import org.norreria.libs.config.Assets;

public class MoreGamesScreen extends AbstractScreen {

    public MoreGamesScreen(){

        this.screenType = Navigator.SCREENS.MORE_GAMES;
    }

    public MoreGamesScreen(MainGame _game){
        super(_game, Navigator.SCREENS.MORE_GAMES);
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        stage.act();
        stage.draw();
    }

    @Override
    public void onload() {
        super.onload();
        loadAsset(Assets.BACKGROUND_SHOP, Texture.class);
        for(AbstractAds.Ad ad : game.ads.getAll()){
            loadAsset(ad.image, Texture.class);
        }
        // Blocks until every queued asset is loaded, including these ad images.
        game.manager.finishLoading();
    }

    @Override
    public void show() {
        // No batch is passed, so this stage makes and owns its own SpriteBatch instead of using
        // game.batch.
        stage = new Stage(getViewport());
        Gdx.input.setInputProcessor(stage);

        Button closeButton = new Button(game.buttonsSkin.get("exitSmall", Button.ButtonStyle.class));
        closeButton.clearListeners();
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSound(SoundManager.Sounds.BUTTON);
                previous();
            }
        });
        closeButton.setPosition(10, stage.getHeight() - (closeButton.getHeight() + 10));

        Table scrollTable = new Table();
        scrollTable.setSize(stage.getWidth(), stage.getHeight());
        scrollTable.setPosition(0, 0);
        // Filling the parent makes the table cover the stage when it is laid out; top keeps the
        // rows at the top.
        scrollTable.setFillParent(true);
        scrollTable.setBackground(new SpriteDrawable(new Sprite(game.manager.get(Assets.BACKGROUND_SHOP, Texture.class))));
        scrollTable.top();
        scrollTable.setDebug(false);

        for(final AbstractAds.Ad ad : game.ads.getAll()){
            Image image = new Image(game.manager.get(ad.image, Texture.class));

            image.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.actionResolver.openUrl(game.ads.getUrl(ad));
                }
            });

            // Each ad gets a row of its own, centred horizontally.
            scrollTable.row().fill();
            scrollTable.add(image).fill(false).align(Align.center).top();
        }

        stage.addActor(scrollTable);
        // Added after the table, so the button is drawn above the ads and is hit first by touches.
        stage.addActor(closeButton);
        game.actionResolver.getGAI().trackPageView("More Games");
    }

    @Override
    public void hide() {
        stage.dispose();
    }

    @Override
    public void onBackButtonPressed() {
        previous();
    }
}
