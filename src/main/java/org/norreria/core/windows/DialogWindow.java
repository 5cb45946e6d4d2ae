/*
 * Builds a modal, fixed dialog centred on the camera area, as a scene2d Window laid out as a
 * two-column table. The constructor adds a wrapped, centred, localized text row. Subclasses then
 * call addRow for full-width content and addButton for buttons, which share the last row. Rows
 * must be added before buttons because the table fills cells in call order. Each button click
 * plays the button sound before running its action.
 */
package org.norreria.core.windows;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import org.norreria.core.system.SoundManager;
import org.norreria.libs.config.GameConfig;
import org.norreria.libs.language.LanguagesManager;

/**
 * A modal window centred on the screen, drawn on gfx/dialog/popupBuyCoins.png (which must be
 * loaded): a text, a picture and two buttons. Its own background, because the menu unloads the
 * one it puts in the skin's default style.
 */
abstract class DialogWindow extends Window {

    /**
     * Shared with subclasses so that their labels use the same font and skin "dialog" colour as
     * the text.
     */
    protected final Label.LabelStyle style;

    DialogWindow(String textKey, BitmapFont font, Skin skin, AssetManager manager, float w, float h) {
        // The title is empty, and the skin's window background is replaced on the next line.
        super("", skin);
        setBackground(new TextureRegionDrawable(new TextureRegion(manager.get("gfx/dialog/popupBuyCoins.png", Texture.class))));
        setModal(true);
        setMovable(false);
        setSize(w, h);
        // Centres the window in camera units: for example, w = 600 on a 720-wide camera gives x =
        // 60.
        setPosition((GameConfig.CAMERA_WIDTH - w) / 2f, (GameConfig.CAMERA_HEIGHT - h) / 2f);
        pad(40);
        style = new Label.LabelStyle(font, skin.get("dialog", Color.class));
        Label text = new Label(LanguagesManager.getInstance().get(textKey), style);
        text.setWrap(true);
        text.setAlignment(Align.center);
        // The width w - 80 matches pad(40) on each side, so the text wraps inside the window;
        // colspan(2) spans both button columns.
        add(text).width(w - 80).colspan(2).row();
    }

    protected void addRow(Actor actor) {
        // expand takes the spare space, which pushes the buttons toward the bottom.
        add(actor).colspan(2).expand().row();
    }

    protected void addButton(Button button, Runnable action) {
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSound(SoundManager.Sounds.BUTTON);
                action.run();
            }
        });
        // No row() here, so two buttons added one after the other sit side by side in the two
        // columns.
        add(button).padTop(20);
    }
}
