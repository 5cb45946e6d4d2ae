/*
 * Builds a shop bull button from the skin and replaces the skin's click handling with one listener
 * that passes the bull's id on. The picture and the price come from PlayerFactory. The picture
 * stays dark grey and the price row stays shown until setUnlocked. pack sizes the button to this
 * content.
 */
package org.norreria.core.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.norreria.core.interfaces.IShopButtonClickListener;
import org.norreria.core.settings.PlayerFactory;

/**
 * A bull of the shop: its picture on a frame that is marked (checked) while it is selected, and
 * its price under it, greyed out, while it is locked. Only setSelected changes the mark.
 */
public class ShopButton extends Button {

    private final Image bull;
    private final Table price;

    public ShopButton(final int id, Skin skin, TextureAtlas atlas, boolean selected, final IShopButtonClickListener listener) {
        super(skin);
        // Removes the ClickListener that Button adds itself, which toggles the checked state on
        // each click.
        clearListeners();
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.clicked(id);
            }
        });

        // The region name is the bull's sprite id in lower case.
        bull = new Image(atlas.findRegion(PlayerFactory.getInstance().getById(id).getSpriteId().toLowerCase()));
        bull.setColor(Color.DARK_GRAY);
        price = new Table();
        price.add(new Image(atlas.findRegion("coin"))).padRight(8);
        price.add(new Label(String.valueOf(PlayerFactory.getInstance().getById(id).getPrice()), skin, "price"));

        add(bull).row();
        // The price row gets a fixed height of 40.
        add(price).height(40);
        // Marks the frame at build time when the bull is the selected one.
        setChecked(selected);
        pack();
    }

    public void setSelected(boolean selected) {
        setChecked(selected);
    }

    public void setUnlocked() {
        // Unlocking brings back full colour and hides the price; nothing here locks the button
        // again.
        bull.setColor(Color.WHITE);
        price.setVisible(false);
    }
}
