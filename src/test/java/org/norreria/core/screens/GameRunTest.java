/*
 * Plays whole runs of the game screen through GameTest's frame stepping and checks steering,
 * runners, obstacles, level rises, the power-up, the record flag and crashes. play() marks the
 * tutorial as seen, enters the game and waits until the bull has finished its countdown actions.
 * chase() moves the bull to a chosen x before every frame, so a test can keep it away from the
 * street or steer it onto a runner, obstacle or cube. Several helpers clear all obstacles each
 * frame so that a crash does not end the run early. The factories are singletons, and runners()
 * and obstacles() read their live active lists.
 */
package org.norreria.core.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Predicate;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;

import org.junit.Test;
import org.norreria.GameTest;
import org.norreria.core.entities.Obstacle;
import org.norreria.core.entities.Player;
import org.norreria.core.entities.PowerUpCube;
import org.norreria.core.entities.RecordFlag;
import org.norreria.core.entities.Runner;
import org.norreria.core.others.LevelController;
import org.norreria.core.system.BalanceManager;
import org.norreria.core.system.DatabaseGame;
import org.norreria.core.system.ObstacleFactory;
import org.norreria.core.system.RunnersFactory;
import org.norreria.core.system.utils.Lanes;
import org.norreria.core.ui.Hud;
import org.norreria.libs.config.GameConfig;

public class GameRunTest extends GameTest {

    /** Keeps the bull off the street. */
    private static final DoubleSupplier AWAY = () -> -1000;

    private GameScreen screen;

    /** From the menu into a run whose tutorial was seen, until the countdown has put the bull in place. */
    private void play() {
        // With this flag set, the game skips the tutorial and goes straight to the countdown.
        DatabaseGame.getInstance().updateOrInsert("tutorial_touch", true);
        screen = toGame();
        until(() -> !bull().hasActions());
    }

    private Player bull() {
        return field(screen, "player");
    }

    private SnapshotArray<Runner> runners() {
        return RunnersFactory.getInstance().getActive();
    }

    private SnapshotArray<Obstacle> obstacles() {
        return ObstacleFactory.getInstance().getActive();
    }

    /** Steps frames until the condition holds, the bull's centre put at bullX before each. */
    private void chase(DoubleSupplier bullX, BooleanSupplier condition) {
        until(() -> {
            // The x is applied before the condition is read, so a moving target such as
            // lowestRunner is tracked frame by frame.
            bull().setX((float) bullX.getAsDouble());
            return condition.getAsBoolean();
        });
    }

    /** Centre of the running runner nearest the bull, with the obstacles cleared away. */
    private double lowestRunner() {
        // Clearing obstacles here keeps a bull that is chasing runners from crashing into them.
        ObstacleFactory.getInstance().resetAll();
        Runner lowest = null;
        for (Runner r : runners()) {
            if (r.state == Runner.States.RUNNING && (lowest == null || r.getY() < lowest.getY())) {
                lowest = r;
            }
        }
        // The lowest running runner is the one nearest the bull at the bottom; if none is running,
        // -1000 moves the bull off the street.
        return lowest == null ? -1000 : lowest.getX() + lowest.getWidth() / 2;
    }

    @Test
    public void keysSteerTheBullUpToTheWalls() {
        play();
        Player bull = bull();
        input.press(Input.Keys.RIGHT);
        for (int i = 0; i < 80; i++) {
            // Obstacles are cleared every frame so that a crash does not stop the bull before it
            // reaches the wall.
            ObstacleFactory.getInstance().resetAll();
            frames(1);
        }
        float right = bull.getX() + bull.getWidth() / 2;
        assertTrue(right < GameConfig.GAME_RIGHT_LIMIT);
        // After 80 frames the bull's right edge is within one step of the limit and has not passed
        // it, so it is clamped at the wall.
        assertTrue(right + bull.getVelocity(LevelController.getInstance().level) >= GameConfig.GAME_RIGHT_LIMIT);
        input.release(Input.Keys.RIGHT);
        input.press(Input.Keys.A);
        for (int i = 0; i < 80; i++) {
            ObstacleFactory.getInstance().resetAll();
            frames(1);
        }
        float left = bull.getX() - bull.getWidth() / 2;
        assertTrue(left > GameConfig.GAME_LEFT_LIMIT);
        assertTrue(left - bull.getVelocity(LevelController.getInstance().level) <= GameConfig.GAME_LEFT_LIMIT);
    }

    @Test
    public void runnersRunDownTheStreetAndGoBackToThePool() {
        play();
        bull().setX(-1000);
        // Picks a runner still high on the screen, so it is followed from near its start.
        Runner first = runners().select(r -> r.state == Runner.States.RUNNING && r.getY() > 600).iterator().next();
        float y = first.getY();
        frames(2);
        assertEquals(Runner.States.RUNNING, first.state);
        assertTrue(first.getY() < y);
        // The runner first leaves the active list and is marked recycled, then reappears in the
        // list, which shows the pool reuses the same object.
        chase(AWAY, () -> !runners().contains(first, true));
        assertTrue(first.isRecycled());
        chase(AWAY, () -> runners().contains(first, true));
    }

    @Test
    public void aRunnerTheBullHitsCountsAsKilledAndBuzzes() {
        play();
        // Steering onto the lowest runner until the kill count rises makes the collision happen
        // naturally.
        chase(this::lowestRunner, () -> LevelController.getInstance().killed > 0);
        assertTrue(out().contains("playBuzz"));
        assertTrue(runners().select(r -> r.state == Runner.States.DEAD).iterator().hasNext());
    }

    @Test
    public void aRunnerMeetingAnObstacleAtAnEdgeDodgesInward() {
        play();
        Predicate<Runner> midway = r -> r.state == Runner.States.RUNNING && r.getY() > 400 && r.getY() < 900;
        // Lane 0 and lane 4 are the two edge lanes being tested.
        for (int edge : new int[]{0, 4}) {
            chase(AWAY, () -> runners().select(midway).iterator().hasNext());
            Runner runner = runners().select(midway).iterator().next();
            runner.dodgeToLane(edge, true);
            // Waits for the dodge to finish, with obstacles cleared so nothing pushes the runner
            // elsewhere in the meantime.
            chase(AWAY, () -> {
                ObstacleFactory.getInstance().resetAll();
                return !runner.hasActions();
            });
            Obstacle obstacle;
            // Adds obstacles again and again until one lands in the edge lane where the runner
            // stands.
            do {
                ObstacleFactory.getInstance().resetAll();
                ObstacleFactory.getInstance().addObstacle(1);
                obstacle = obstacles().first();
            } while (obstacle.lane != edge);
            // update(0) applies the new y without moving the obstacle, which is now 40 above the
            // runner.
            obstacle.setY(runner.getY() + 40);
            obstacle.update(0);
            frames(8);
            // The runner should move inward past the obstacle's width; for example, an obstacle
            // using 2 lanes sends a runner at lane 0 to lane 2, and a runner at lane 4 to lane 2.
            int lane = edge == 0 ? obstacle.usesLanes : edge - obstacle.usesLanes;
            // getLane gives a lane's centre, so subtracting half the width gives the runner's
            // expected left x.
            assertEquals(Lanes.getInstance().getLane(lane) - runner.getWidth() / 2, runner.getX(), .5f);
        }
    }

    @Test
    public void obstaclesScrollDownAndGoBackToThePool() {
        play();
        chase(AWAY, () -> obstacles().size > 0);
        Obstacle first = obstacles().first();
        float y = first.getY();
        frames(1);
        // At level 1, obstacles scroll down 12 units per frame.
        assertEquals(y - 12, first.getY(), 0);
        chase(AWAY, () -> !obstacles().contains(first, true));
        chase(AWAY, () -> obstacles().contains(first, true));
    }

    @Test
    public void theLevelRisesAtItsMetersAndSpeedsTheStreetUp() {
        play();
        chase(AWAY, () -> LevelController.getInstance().level == 2);
        // Level 2 starts at 100 meters; obstacles then spawn every 1.3 s and the record flag moves
        // at 490.
        assertEquals(100, LevelController.getInstance().meters);
        assertEquals(1.3f, (float) field(screen, "generateObstaclesEvery"), 1e-4);
        assertEquals(490, ((RecordFlag) field(screen, "recordFlag")).speed, 1e-3);
        chase(AWAY, () -> obstacles().size > 0);
        Obstacle obstacle = obstacles().peek();
        float y = obstacle.getY();
        frames(1);
        // At level 2, the scroll step rises to 16 units per frame.
        assertEquals(y - 16, obstacle.getY(), 0);
    }

    @Test
    public void thePowerUpCubeTurnsRunnersIntoCoinsForTenSeconds() {
        play();
        chase(AWAY, () -> LevelController.getInstance().level == 2);
        PowerUpCube cube = field(screen, "powerUpCube");
        assertTrue(cube.isRunning());
        // Keeps the bull on the cube's centre, with obstacles cleared, until coin mode is switched
        // on.
        chase(() -> {
            ObstacleFactory.getInstance().resetAll();
            return cube.getX() + cube.getWidth() / 2;
        }, () -> field(screen, "coinModeEnabled"));
        assertFalse(runners().select(r -> !r.isCoinEnabled()).iterator().hasNext());
        int coins = BalanceManager.getInstance().getCoins();
        // In coin mode, running into a runner adds coins instead of counting a kill.
        chase(this::lowestRunner, () -> BalanceManager.getInstance().getCoins() > coins);
        // Coin mode ends by itself, and then every runner loses its coin look.
        chase(AWAY, () -> !(boolean) field(screen, "coinModeEnabled"));
        chase(AWAY, () -> !runners().select(Runner::isCoinEnabled).iterator().hasNext());
    }

    @Test
    public void theRecordFlagScrollsByOnceWhenTheBestRunIsPassed() {
        // With a best of 40 meters, the flag should appear shortly after the run passes 40.
        DatabaseGame.getInstance().updateOrInsert("best_meters", 40);
        play();
        RecordFlag flag = field(screen, "recordFlag");
        assertFalse(flag.running);
        chase(AWAY, () -> flag.running);
        assertTrue(LevelController.getInstance().meters > 40);
        chase(AWAY, () -> !flag.running);
        // The flag stays stopped 30 frames after it has passed by, so it shows only once per run.
        frames(30);
        assertFalse(flag.running);
    }

    @Test
    public void aCrashKillsTheBullSendsTheRunnersBackAndOpensTheContinueWindow() {
        play();
        // Moves the bull onto the first obstacle's centre so it crashes; -1000 is used while no
        // obstacle exists.
        chase(() -> obstacles().size == 0 ? -1000 : obstacles().first().getX() + obstacles().first().getWidth() / 2,
                () -> bull().isDead());
        long crash = System.nanoTime();
        assertTrue(out().contains("playCrash"));
        Runner runner = runners().select(r -> r.state == Runner.States.RUNNING && r.getY() < 1200).iterator().next();
        float y = runner.getY();
        frames(2);
        // After the crash, runners move back up the street: their y increases.
        assertTrue(runner.getY() > y);
        Hud hud = field(screen, "hud");
        assertNotEquals(Hud.States.CONTINUE, hud.state);
        until(() -> hud.state == Hud.States.CONTINUE);
        // The continue window opens only after more than 1.9 s of wall-clock time has passed since
        // the crash.
        assertTrue(System.nanoTime() - crash > 1.9e9);
        bull().reset();
        // The "current" field must be 0 again after reset.
        assertEquals("reset brings back the run animation", 0, (int) field(bull(), "current"));
    }
}
