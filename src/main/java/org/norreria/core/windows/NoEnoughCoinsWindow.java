/*
 * Builds the not-enough-coins dialog. Below the base text it adds a row with a coin image and a
 * "<coins> <shop_coins>" label, then buy and close buttons drawn from the shop atlas. Clicks go
 * through onBuy and onClose, which subclasses may override. By default, buy does nothing and close
 * removes the window from its parent.
 */
package org.norreria.core.windows;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.norreria.libs.language.LanguagesManager;

/**
 * Tells the player the coins are not enough and offers a pack of coins. Needs gfx/shop/shop.txt
 * and gfx/shop/coin.png loaded.
 */
public class NoEnoughCoinsWindow extends DialogWindow {

    public NoEnoughCoinsWindow(int coins, BitmapFont font, Skin skin, AssetManager manager, float w, float h) {
        super("shop_no_coins", font, skin, manager, w, h);
        Table pack = new Table();
        pack.add(new Image(manager.get("gfx/shop/coin.png", Texture.class))).padRight(15);
        // The coin count and the localized word are joined with a space: coins = 500 shows as "500
        // " plus the "shop_coins" string.
        pack.add(new Label(coins + " " + LanguagesManager.getInstance().get("shop_coins"), style));
        addRow(pack);

        TextureAtlas atlas = manager.get("gfx/shop/shop.txt", TextureAtlas.class);
        Button buy = new Button(new TextureRegionDrawable(atlas.findRegion("btn_buy")));
        // Naming the buttons lets them be looked up by name in the actor tree.
        buy.setName("buy");
        buy.add(new Label(LanguagesManager.getInstance().get("shop_buy"), style));
        // The Runnable calls onBuy at click time, so an override in a subclass is what runs.
        addButton(buy, new Runnable() {
            @Override
            public void run() {
                onBuy();
            }
        });
        Button close = new Button(new TextureRegionDrawable(atlas.findRegion("btn_close")));
        close.setName("close");
        addButton(close, new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        });
    }

    public void onBuy() {
    }

    public void onClose() {
        // Only detaches the window; nothing is disposed.
        remove();
    }
}
