package org.norreria.libs.screens;

import com.badlogic.gdx.utils.GdxRuntimeException;

public class ScreenLoader {

    /**
     * Makes the screen with its no-argument constructor and initializes it with the game.
     */
    public static IScreen load(IGame game, Class screenClass) {
        try {
            IScreen screen = (IScreen) screenClass.getDeclaredConstructor().newInstance();
            screen.initialize(game);
            return screen;
        } catch (ReflectiveOperationException e) {
            throw new GdxRuntimeException("Cannot create screen " + screenClass.getName(), e);
        }
    }
}
