/*
 * Checks the run's rules away from the screens: speed per level, a timed mode that must end
 * exactly once, level-ups at time thresholds with kept bests, and how obstacles sit in lanes and
 * return to a pool. LevelController and ObstacleFactory are singletons shared by every test. Each
 * test therefore resets or initialises them before use, and the obstacle test destroys the factory
 * and disposes its atlas when it is done.
 */
package org.norreria.core.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.norreria.GameTest;
import org.norreria.core.entities.Obstacle;
import org.norreria.core.others.LevelController;
import org.norreria.core.system.utils.Lanes;
import org.norreria.libs.config.GameConfig;

public class RunRulesTest extends GameTest {

    @Test
    public void speedRisesWithTheLevelAndRunnersGainOnTheStreet() {
        // With a base of 350, an update with first argument 1 keeps the speed at 350, and one with
        // 2 is expected to give 490, which is 1.4 times the base.
        SpeedController speed = new SpeedController(350);
        speed.update(1, 1);
        assertEquals(350, speed.getSpeed(), 0);
        // Over 0.1 s the distance must be positive but below 35, the 350 × 0.1 a constant speed
        // would cover, and a negative time must give exactly the mirrored value.
        float y = speed.getY(.1f);
        assertTrue(y > 0 && y < 35);
        assertEquals(-y, speed.getY(-.1f), 1e-4);
        speed.update(2, 1);
        assertEquals(490, speed.getSpeed(), 1e-3);
        speed.reset();
        assertEquals(350, speed.getSpeed(), 0);
    }

    @Test
    public void gameModeEndsOnceWhenItsSecondsHaveTicked() {
        // A one-element array lets the anonymous subclass count modeOver calls, since a captured
        // local must be effectively final.
        int[] over = {0};
        GameMode mode = new GameMode(10) {
            @Override
            public void modeOver() {
                over[0]++;
            }
        };
        mode.start();
        // Nine of the ten seconds pass, then the 5 ticked while paused must not count; after
        // resuming, 1.5 takes the total past 10, and the extra tick of 1 checks that modeOver
        // fires only once.
        mode.tick(9);
        mode.pause();
        mode.tick(5);
        assertTrue(mode.isRunning());
        mode.resume();
        mode.tick(1.5f);
        mode.tick(1);
        assertFalse(mode.isRunning());
        assertEquals(1, over[0]);
    }

    @Test
    public void levelsRiseAtMeterThresholdsAndBestsAreKeptUntilBeaten() {
        LevelController run = LevelController.getInstance();
        // Reset is needed because the singleton keeps its state between tests.
        run.reset();
        // Levels are expected at 10 s of ticks in total (9.5 is not enough) and at 30 s, where
        // meters read 300.
        assertFalse(run.tick(9.5f));
        assertTrue(run.tick(.5f));
        assertEquals(2, run.level);
        assertFalse(run.tick(19.5f));
        assertTrue(run.tick(.5f));
        assertEquals(3, run.level);
        assertEquals(300, run.meters);
        // the first run has no best to pass
        assertFalse(run.checkRecord());
        // With no earlier bests, 300 meters and 7 kills both count as new records.
        run.killed = 7;
        assertTrue(run.isNewMetersRecord());
        assertTrue(run.isNewKilledRecord());

        // The second run keeps the first run's bests: 30 s only ties 300, so there is no record; a
        // quarter second more beats it, and checkRecord reports that once, then false on the next
        // call; 3 kills stay below the best of 7.
        run.reset();
        run.tick(30);
        assertFalse(run.checkRecord());
        run.tick(.25f);
        assertTrue(run.checkRecord());
        assertFalse(run.checkRecord());
        run.killed = 3;
        assertFalse(run.isNewKilledRecord());
        assertEquals(7, run.getBestKilled());
        assertEquals(302, run.getBestMeters());
    }

    @Test
    public void obstaclesFitTheirLanesAndGoBackToThePoolBelowTheScreen() {
        Lanes lanes = Lanes.getInstance();
        // Lanes must be centred, so the gap from the left limit to lane 0 equals the gap from lane
        // 4 to the right limit.
        assertEquals(lanes.getLane(0) - GameConfig.GAME_LEFT_LIMIT, GameConfig.GAME_RIGHT_LIMIT - lanes.getLane(4), 1e-3);
        TextureAtlas atlas = new TextureAtlas("gfx/actors/obstacles.txt");
        ObstacleFactory obstacles = ObstacleFactory.getInstance();
        obstacles.initialize(atlas);
        for (int i = 0; i < 30; i++) {
            obstacles.addObstacle(1);
        }
        // A copy is kept so that the pool reuse can be checked after every obstacle has left the
        // active list.
        Array<Obstacle> used = new Array<>(obstacles.getActive());
        int twoLanes = 0;
        for (Obstacle o : used) {
            // Obstacles wider than 150 take two lanes, and they must fit inside the lanes, centred
            // between their first and last lane: a two-lane obstacle at lane 1 centres halfway
            // between lanes 1 and 2.
            assertEquals(o.getWidth() > 150 ? 2 : 1, o.usesLanes);
            assertTrue(o.lane >= 0 && o.lane + o.usesLanes <= Lanes.COUNT);
            float middle = (lanes.getLane(o.lane) + lanes.getLane(o.lane + o.usesLanes - 1)) / 2;
            assertEquals(middle, o.getX() + o.getWidth() / 2, 1e-3);
            twoLanes += o.usesLanes - 1;
        }
        // twoLanes counts the two-lane obstacles, so the thirty additions must give at least one
        // of each kind.
        assertTrue(twoLanes > 0 && twoLanes < used.size);

        obstacles.setSpeed(350);
        // 150 frames of 1/30 s at speed 350 cover 5 s, or 1750 units, which is expected to take
        // every obstacle below the screen.
        for (int i = 0; i < 150; i++) {
            obstacles.update(1 / 30f);
        }
        assertEquals(0, obstacles.getActive().size);
        obstacles.addObstacle(1);
        // Identity comparison shows that the new obstacle is one of the earlier instances, taken
        // back from the pool.
        assertTrue(used.contains(obstacles.getActive().first(), true));
        obstacles.destroy();
        atlas.dispose();
    }
}
