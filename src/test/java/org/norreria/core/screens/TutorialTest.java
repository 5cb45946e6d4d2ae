/*
 * Checks the game screen's tutorial and countdown. The first game waits in the tutorial state
 * until a touch, then counts down while the bull moves up into place. A tutorial that was reached
 * once is skipped in a later game with the same control.
 */
package org.norreria.core.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.norreria.GameTest;
import org.norreria.core.entities.Counter;
import org.norreria.core.entities.Player;
import org.norreria.core.ui.Hud;

public class TutorialTest extends GameTest {

    @Test
    public void theFirstGameShowsTheTutorialUntilATouchThenCountsDownAndRuns() {
        GameScreen screen = toGame();
        frames(30);
        Hud hud = field(screen, "hud");
        Counter counter = field(screen, "counter");
        assertEquals(Hud.States.TUTORIAL, hud.state);
        assertFalse(counter.running);
        // A touch at the screen's middle ends the tutorial.
        input.touch(.5f);
        frames(1);
        input.untouch();
        assertTrue(counter.running);
        assertEquals(Hud.States.COUNTING, hud.state);
        Player bull = field(screen, "player");
        // The bull starts below the screen and rises during the countdown.
        assertTrue(bull.getY() < 0);
        int[] n = {0};
        // The n[0]++ > 0 guard makes the first check fail, so n counts the checks made until the
        // counter stops.
        until(() -> n[0]++ > 0 && !counter.running);
        // The countdown lasts about 90 frames, give or take 2.
        assertEquals(90, n[0], 2);
        assertEquals(Player.VERTICAL_POSITION, bull.getY(), 1);
        assertEquals(Hud.States.RUNNING, hud.state);
    }

    @Test
    public void theTutorialEndsByItselfAndALaterGameWithTheSameControlSkipsIt() {
        GameScreen screen = toGame();
        Counter counter = field(screen, "counter");
        until(() -> counter.running);
        assertEquals(Hud.States.COUNTING, ((Hud) field(screen, "hud")).state);
        // Leaves the game while it is still counting down, without any touch.
        screen.exit();
        untilScreen(ModeSelectScreen.class);
        click(next());
        untilScreen(GameScreen.class);
        assertTrue(field(game.getScreen(), "tutorialOver"));
        assertTrue(((Counter) field(game.getScreen(), "counter")).running);
    }
}
