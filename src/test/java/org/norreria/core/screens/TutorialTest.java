package org.norreria.core.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import java.lang.reflect.Field;

import org.junit.Test;
import org.norreria.GameTest;
import org.norreria.core.entities.Counter;
import org.norreria.core.entities.Player;
import org.norreria.core.ui.Hud;

public class TutorialTest extends GameTest {

    private GameScreen screen;

    /** From the mode select screen into a game with the default (touch) control. */
    private void play() {
        click(find(stage(), Button.class, b -> b.getStyle().up instanceof SpriteDrawable));
        untilScreen(GameScreen.class);
        screen = (GameScreen) game.getScreen();
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            Field field = GameScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theFirstGameShowsTheTutorialUntilATouchThenCountsDownAndRuns() {
        click(button(stage(), "play"));
        untilScreen(ModeSelectScreen.class);
        play();
        frames(30);
        Hud hud = field("hud");
        Counter counter = field("counter");
        assertEquals(Hud.States.TUTORIAL, hud.state);
        assertFalse(counter.running);
        input.touch(.5f);
        frames(1);
        input.untouch();
        assertTrue(counter.running);
        assertEquals(Hud.States.COUNTING, hud.state);
        Player bull = field("player");
        assertTrue(bull.getY() < 0);
        int[] n = {0};
        until(() -> n[0]++ > 0 && !counter.running);
        assertEquals(90, n[0], 2);
        assertEquals(Player.VERTICAL_POSITION, bull.getY(), 1);
        assertEquals(Hud.States.RUNNING, hud.state);
    }

    @Test
    public void theTutorialEndsByItselfAndALaterGameWithTheSameControlSkipsIt() {
        click(button(stage(), "play"));
        untilScreen(ModeSelectScreen.class);
        play();
        Counter counter = field("counter");
        until(() -> counter.running);
        assertEquals(Hud.States.COUNTING, ((Hud) field("hud")).state);
        screen.exit();
        untilScreen(ModeSelectScreen.class);
        play();
        assertTrue(field("tutorialOver"));
        assertTrue(((Counter) field("counter")).running);
    }
}
