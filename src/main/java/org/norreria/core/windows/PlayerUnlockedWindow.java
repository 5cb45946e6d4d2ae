/*
 * Builds the unlocked dialog: below the base text it shows the picture at the given asset path,
 * then a share button and a close button styled from buttonsSkin. Share calls the overridable
 * onFBShare, which is empty by default, and close removes the window.
 */
package org.norreria.core.windows;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Congratulates the player on a new bull, showing its picture, with a share and a close button.
 */
public class PlayerUnlockedWindow extends DialogWindow {

    public PlayerUnlockedWindow(String image, BitmapFont font, Skin skin, Skin buttonsSkin, AssetManager manager, float w, float h) {
        super("shop_unlocked", font, skin, manager, w, h);
        if (!manager.isLoaded(image, Texture.class)) {
            manager.load(image, Texture.class);
            // Blocks until this one texture is loaded, so the manager.get below cannot fail for
            // not being loaded.
            manager.finishLoadingAsset(image);
        }
        addRow(new Image(manager.get(image, Texture.class)));

        addButton(new Button(buttonsSkin, "facebook"), new Runnable() {
            @Override
            public void run() {
                onFBShare();
            }
        });
        addButton(new Button(buttonsSkin, "dialog_close"), new Runnable() {
            @Override
            public void run() {
                remove();
            }
        });
    }

    public void onFBShare() {
    }
}
