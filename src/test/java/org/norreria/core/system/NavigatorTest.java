/*
 * Checks Navigator's screen order: menu, then mode select, then game, and that the more-games
 * screen returns to wherever it was opened from.
 */
package org.norreria.core.system;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.norreria.core.screens.GameScreen;
import org.norreria.core.screens.MainMenuScreen;
import org.norreria.core.screens.ModeSelectScreen;

public class NavigatorTest {

    /**
     * Navigator is a singleton shared by both tests, so each test sets the current screen before
     * it asserts anything.
     */
    private final Navigator navigator = Navigator.get_instance();

    @Test
    public void nextAndPreviousFollowMenuModeSelectGame() {
        navigator.setCurrent(Navigator.SCREENS.MAIN);
        assertEquals(ModeSelectScreen.class, navigator.getNext());
        navigator.setCurrent(Navigator.SCREENS.CONTROL_SELECTION);
        assertEquals(GameScreen.class, navigator.getNext());
        assertEquals(MainMenuScreen.class, navigator.getPrevious());
        navigator.setCurrent(Navigator.SCREENS.GAME);
        assertEquals(ModeSelectScreen.class, navigator.getPrevious());
        assertEquals(GameScreen.class, navigator.getCurrent());
    }

    @Test
    public void moreGamesGoesBackToTheScreenItWasOpenedFrom() {
        navigator.setCurrent(Navigator.SCREENS.GAME);
        navigator.setCurrent(Navigator.SCREENS.MORE_GAMES);
        // Setting more-games twice in a row must not replace the remembered previous screen, which
        // stays the game screen.
        navigator.setCurrent(Navigator.SCREENS.MORE_GAMES);
        assertEquals(GameScreen.class, navigator.getPrevious());
        navigator.setCurrent(Navigator.SCREENS.GAME);
        // Going back to the game restores its usual previous screen, mode select.
        assertEquals(ModeSelectScreen.class, navigator.getPrevious());
    }
}
