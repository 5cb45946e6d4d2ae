package org.norreria.core.entities;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import org.norreria.core.system.Scaler;

/**
 * A main button that folds its other buttons out below it and back in.
 */
public class CollapseButton extends Table {

    private Button mainButton;
    private final Array<Button> buttons = new Array<>();
    private boolean expanded = false;

    public void addMainButton(Button button) {
        mainButton = button;
    }

    public void addButton(Button button) {
        buttons.add(button);
    }

    public void collapse() {
        expanded = !expanded;
        resort();
    }

    /**
     * Lays the main button out, then the others when folded out.
     */
    public void resort() {
        clearChildren();
        add(mainButton).left();
        if (expanded) {
            for (Button button : buttons) {
                row();
                add(button).left().padTop(Scaler.applyScale(10));
            }
        }
    }
}
