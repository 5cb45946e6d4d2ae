/*
 * Maps each SCREENS value to its screen class. setCurrent records each move, and getNext and
 * getPrevious step one place along the enum order, or back to the recorded screen from MORE_GAMES.
 */
package org.norreria.core.system;

import org.norreria.core.screens.GameScreen;
import org.norreria.core.screens.MainMenuScreen;
import org.norreria.core.screens.ModeSelectScreen;
import org.norreria.core.screens.MoreGamesScreen;

/**
 * Knows the current screen and the screens before and after it: main menu, mode select, game.
 * More games goes back to the screen it was opened from.
 */
public class Navigator {

    public enum SCREENS {
        MAIN,
        CONTROL_SELECTION,
        GAME,
        MORE_GAMES
    }

    /**
     * Indexed by SCREENS ordinal, so the two must stay in the same order.
     */
    private static final Class[] CLASSES = {MainMenuScreen.class, ModeSelectScreen.class, GameScreen.class, MoreGamesScreen.class};

    private static Navigator instance;
    private SCREENS current = SCREENS.MAIN;
    private SCREENS last = SCREENS.MAIN;

    public static Navigator get_instance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    public void setCurrent(SCREENS screen) {
        // A repeat of the current screen is ignored, so last keeps the screen shown before it,
        // which MORE_GAMES needs in order to return there.
        if (screen != current) {
            last = current;
            current = screen;
        }
    }

    public Class getCurrent() {
        return CLASSES[current.ordinal()];
    }

    public Class getNext() {
        if (current == SCREENS.MORE_GAMES) {
            return CLASSES[last.ordinal()];
        }
        // Clamped at GAME: from CONTROL_SELECTION (ordinal 1) next is GAME (2), and from GAME next
        // stays GAME.
        return CLASSES[Math.min(current.ordinal() + 1, SCREENS.GAME.ordinal())];
    }

    public Class getPrevious() {
        if (current == SCREENS.MORE_GAMES) {
            return CLASSES[last.ordinal()];
        }
        // Clamped at MAIN: from MAIN previous stays MAIN.
        return CLASSES[Math.max(current.ordinal() - 1, 0)];
    }
}
