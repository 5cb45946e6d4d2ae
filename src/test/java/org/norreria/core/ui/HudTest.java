/*
 * Drives the game through its real screens to check the HUD over a run: its counters, pausing by
 * button, key or minimising, the continue offer and its countdown, game over with bests and
 * reports, and the banner path to more games. GameTest supplies frame stepping, clicks on named
 * buttons, private-field reads and the program's output. The helpers here build on those: run
 * reaches a RUNNING game, play advances it with no obstacles left on the street, and hit and crash
 * force a crash. hud is fetched again by started whenever a GameScreen appears, because each
 * screen has its own HUD.
 */
package org.norreria.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.Test;
import org.norreria.GameTest;
import org.norreria.core.entities.Obstacle;
import org.norreria.core.entities.Player;
import org.norreria.core.others.LevelController;
import org.norreria.core.screens.GameScreen;
import org.norreria.core.screens.ModeSelectScreen;
import org.norreria.core.screens.MoreGamesScreen;
import org.norreria.core.system.BalanceManager;
import org.norreria.core.system.DatabaseGame;
import org.norreria.core.system.ObstacleFactory;
import org.norreria.core.ui.Hud.States;
import org.norreria.libs.config.Assets;

public class HudTest extends GameTest {

    private Hud hud;

    /** Menu, mode select and its next button, then the run past its countdown; no tutorial. */
    private void run() {
        // The tutorial is marked as seen in the store before the screens load, which lets the run
        // go straight to its countdown.
        DatabaseGame.getInstance().updateOrInsert("tutorial_touch", true);
        toGame();
        started();
    }

    private void started() {
        untilScreen(GameScreen.class);
        hud = field(game.getScreen(), "hud");
        until(() -> hud.state == States.RUNNING);
    }

    /** Frames of the run with the street kept clear. */
    private void play(int frames) {
        for (int i = 0; i < frames; i++) {
            // Obstacles are cleared before every single frame, so any newly spawned obstacle is
            // gone before it can reach the player.
            ObstacleFactory.getInstance().resetAll();
            frames(1);
        }
    }

    private int meters() {
        return LevelController.getInstance().meters;
    }

    /** Puts an obstacle on the bull. */
    private void hit() {
        ObstacleFactory.getInstance().resetAll();
        ObstacleFactory.getInstance().addObstacle(1);
        Obstacle obstacle = ObstacleFactory.getInstance().getActive().first();
        Player player = field(game.getScreen(), "player");
        // The obstacle's centre is put on the player's x and its y on the player's y; the wait
        // then lasts until the screen's crashed flag turns true.
        obstacle.setX(player.getX() - obstacle.getWidth() / 2);
        obstacle.setY(player.getY());
        until(() -> field(game.getScreen(), "crashed"));
    }

    private void crash() {
        hit();
        // Besides the crash flag, crash also waits for the HUD to switch to the continue window.
        until(() -> hud.state == States.CONTINUE);
    }

    private void text(String text) {
        find(stage(), Label.class, l -> l.textEquals(text));
    }

    private Image image(String texture) {
        Texture t = game.manager.get(texture, Texture.class);
        // Images are matched by the Texture object the asset manager loaded under that name,
        // compared by identity.
        return find(stage(), Image.class, i -> ((TextureRegionDrawable) i.getDrawable()).getRegion().getTexture() == t);
    }

    @Test
    public void showsTheRunAndCoinModesCounter() throws Exception {
        run();
        assertTrue(button(stage(), "pause").isVisible());
        play(30);
        text("Kills 0");
        text(meters() + " m");
        BalanceManager.getInstance().addCoins(3);
        text("3");
        // getDeclaredMethod with setAccessible lets the test call enableCoinMode on the current
        // screen even when the method is not public.
        var coinMode = GameScreen.class.getDeclaredMethod("enableCoinMode");
        coinMode.setAccessible(true);
        coinMode.invoke(game.getScreen());
        // The coin mode counter starts at 10 and must read 9 after 31 frames; after 280 more it is
        // hidden while the run goes on.
        Label counter = find(stage(), Label.class, l -> l.textEquals("10"));
        play(31);
        assertTrue(counter.textEquals("9") && counter.isVisible());
        play(280);
        assertFalse(counter.isVisible());
        assertEquals(States.RUNNING, hud.state);
    }

    @Test
    public void pauseByButtonOrEscapeThenResumeRestartAndExit() {
        run();
        click(button(stage(), "pause"));
        assertTrue(hud.isPaused());
        // While the game is paused, 30 frames must leave the meters unchanged.
        int meters = meters();
        frames(30);
        assertEquals(meters, meters());
        click(button(stage(), "resume"));
        play(30);
        assertTrue(meters() > meters);

        // Escape is held for one frame and then released, and it must pause the game just as the
        // button does.
        input.press(Input.Keys.ESCAPE);
        frames(1);
        input.release(Input.Keys.ESCAPE);
        assertTrue(hud.isPaused());
        click(button(stage(), "restart"));
        // Restart returns at once to the COUNTING state with the meters back at 0.
        assertEquals(States.COUNTING, hud.state);
        assertEquals(0, meters());
        until(() -> hud.state == States.RUNNING);

        click(button(stage(), "pause"));
        click(button(stage(), "exit"));
        untilScreen(ModeSelectScreen.class);
    }

    @Test
    public void minimisingKeepsTheRunAndAContinueDueMeanwhileShowsOnceOnReturn() throws Exception {
        run();
        // game.pause acts as minimising; on return the pause window must show, with the meters
        // unchanged.
        game.pause();
        int meters = meters();
        frames(10);
        game.resume();
        assertTrue(hud.isPaused());
        assertEquals(meters, meters());
        click(button(stage(), "resume"));
        play(10);
        assertTrue(meters() > meters);

        // After a hit, the game is minimised for 2.1 s of real time and 5 frames. Meanwhile the
        // HUD stays PAUSED and shows the continue window only on return. Once continued, a second
        // minimise must bring back the pause window and not the continue window.
        hit();
        game.pause();
        Thread.sleep(2100);
        frames(5);
        assertEquals(States.PAUSED, hud.state);
        game.resume();
        assertEquals(States.CONTINUE, hud.state);
        click(button(stage(), "continue"));
        game.pause();
        game.resume();
        click(button(stage(), "resume"));
        assertEquals(States.RUNNING, hud.state);
    }

    @Test
    public void continueRevivesAndDeclineEndsTheGame() {
        run();
        crash();
        // The continue countdown is expected to show 5 first.
        text("5");
        click(button(stage(), "continue"));
        // Continuing clears every obstacle from the street before the run goes on.
        assertEquals(0, ObstacleFactory.getInstance().getActive().size);
        int meters = meters();
        play(30);
        assertTrue(meters() > meters);
        crash();
        click(button(stage(), "decline"));
        assertEquals(States.GAMEOVER, hud.state);
        assertTrue((boolean) field(game.getScreen(), "gameover"));
    }

    @Test
    public void theCountdownsEndFinishesTheGame() {
        run();
        crash();
        // After 140 frames the countdown shows 1 and the window is still open; 10 frames later the
        // game is over.
        frames(140);
        assertEquals(States.CONTINUE, hud.state);
        text("1");
        frames(10);
        assertEquals(States.GAMEOVER, hud.state);
    }

    @Test
    public void aPressOnTheContinueWindowReleasedAfterItsTimeoutLeavesTheGameOver() {
        run();
        String[] names = {"continue", "decline"};
        // For each button, a press that began on the window is held until the timeout ends the
        // game. The late release must not trigger the button, so the state stays GAMEOVER and the
        // output gains exactly one "LevelFinish Meters" line per loop.
        for (int i = 0; i < names.length; i++) {
            crash();
            Button button = button(stage(), names[i]);
            Stage stage = stage();
            // Stage.touchDown takes screen coordinates, so a point 10,10 inside the button is
            // converted from local to stage to screen coordinates.
            Vector2 p = stage.stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(10, 10)));
            stage.touchDown((int) p.x, (int) p.y, 0, 0);
            until(() -> hud.state == States.GAMEOVER);
            stage.touchUp((int) p.x, (int) p.y, 0, 0);
            assertEquals(States.GAMEOVER, hud.state);
            // Splitting on the marker yields one piece more than there are matches, hence the
            // minus one.
            assertEquals(i + 1, out().split("LevelFinish Meters").length - 1);
            click(button(stage(), "restart"));
            until(() -> hud.state == States.RUNNING);
        }
    }

    @Test
    public void gameOverShowsTheRunAndItsBestsRestartsAndExits() {
        run();
        LevelController.getInstance().killed = 4;
        crash();
        click(button(stage(), "decline"));
        int meters = meters();
        text("Kills 4   Best 4");
        text("Meters " + meters + "   Best " + meters);
        // total_kills adds up across game overs, 4 and then 6, while the best shown stays 4.
        assertEquals(4, DatabaseGame.getInstance().findValue("total_kills", 0));
        assertTrue(out().contains("notifyPoints kills 4\n") && out().contains("notifyPoints meters " + meters + "\n"));
        // Leaderboard 1 receives kills and leaderboard 2 meters; the second game's lower kill
        // count of 2 must not be submitted.
        assertTrue(out().contains("submitLeaderboardScore 1 4\n") && out().contains("submitLeaderboardScore 2 " + meters));

        click(button(stage(), "restart"));
        until(() -> hud.state == States.RUNNING);
        LevelController.getInstance().killed = 2;
        crash();
        click(button(stage(), "decline"));
        text("Kills 2   Best 4");
        assertEquals(6, DatabaseGame.getInstance().findValue("total_kills", 0));
        assertFalse(out().contains("submitLeaderboardScore 1 2\n"));
        click(button(stage(), "exit"));
        untilScreen(ModeSelectScreen.class);
    }

    @Test
    public void theBannerOpensMoreGamesWhichOpensAdsAndGoesBackToANewGameOverBackground() {
        run();
        // The two rounds leave MoreGames in two ways, by the small exit button and then by Escape.
        // Each round must land in a new run whose game over window again uses the game over
        // background.
        for (int back = 0; back < 2; back++) {
            crash();
            click(button(stage(), "decline"));
            Window window = find(stage(), Window.class, w -> true);
            assertEquals(game.manager.get(Assets.BACKGROUND_GAMEOVER, Texture.class),
                    ((TextureRegionDrawable) window.getBackground()).getRegion().getTexture());
            click(image(game.ads.getBanner(0)));
            untilScreen(MoreGamesScreen.class);
            click(image(game.ads.getImage(0)));
            // Clicking the first ad image must open the URL of the first ad in the list.
            assertTrue(out().contains("openUrl " + game.ads.getUrl(game.ads.getAll().first()) + "\n"));
            if (back == 0) {
                click(button(stage(), "exitSmall"));
            } else {
                input.press(Input.Keys.ESCAPE);
                frames(1);
                input.release(Input.Keys.ESCAPE);
            }
            started();
        }
    }
}
