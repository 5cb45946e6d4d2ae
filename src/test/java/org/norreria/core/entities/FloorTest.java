/*
 * Checks that Floor scrolls its tiles so they always cover the screen, and that a level change
 * swaps the floor image behind a moving transition. Each test calls frame(), which advances the
 * floor by one 1/30 s step and then draws it into a mock SpriteBatch. The mock's answer records
 * each five-argument draw as a tile, keyed by its y, and the four-argument vertex draw as the
 * transition. The map and field are cleared before each draw, so they hold only the latest frame.
 */
package org.norreria.core.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.norreria.libs.config.GameConfig;

public class FloorTest {

    /**
     * One frame's time step, 1/30 of a second; frame() passes it to Floor.update.
     */
    private static final float STEP = 1 / 30f;
    private final TextureAtlas atlas = new TextureAtlas();
    private Floor floor;
    /** What the last draw() showed: tiles by y, and the transition's y (null if none). */
    private final TreeMap<Float, TextureRegion> tiles = new TreeMap<>();
    /**
     * Reset to null before each draw, so null after frame() means no vertex draw happened that
     * frame.
     */
    private Float transition;

    @Before
    public void makeFloor() {
        // All four floor regions share this 720x256 mock, so every tile is 256 tall; the
        // edge-to-edge check adds 256 per tile because of this.
        Texture texture = texture(720, 256);
        for (String name : new String[]{"floor01", "floor02", "floor03", "floor04"}) {
            atlas.addRegion(name, new TextureRegion(texture));
        }
        floor = new Floor(atlas, texture(720, 40), 0, false, GameConfig.FLOORS_BY_LEVEL);
    }

    private static Texture texture(int width, int height) {
        Texture texture = mock(Texture.class);
        when(texture.getWidth()).thenReturn(width);
        when(texture.getHeight()).thenReturn(height);
        return texture;
    }

    private void frame() {
        floor.update(STEP);
        tiles.clear();
        transition = null;
        // The mock's default answer sees every SpriteBatch call, so no stubbing per method is
        // needed; it tells draws apart only by argument count.
        floor.draw(mock(SpriteBatch.class, i -> {
            Object[] a = i.getArguments();
            if (a.length == 5) {
                // For draw(region, x, y, width, height), argument 2 is the y and argument 0 is the
                // region.
                tiles.put((Float) a[2], (TextureRegion) a[0]);
            } else if (a.length == 4) {
                // Argument 1 is the vertex array, and index 1 is the first vertex's y; adding 20
                // gives the value the carrier check later expects to equal a tile's y.
                transition = ((float[]) a[1])[1] + 20;
            }
            return null;
        }));
    }

    @Test
    public void tilesLeavingTheBottomGoBackOnTopSoTheStreetNeverEnds() {
        // 400 frames of 1/30 s is about 13 seconds of scrolling, enough for tiles to leave the
        // bottom and wrap many times.
        for (int i = 0; i < 400; i++) {
            frame();
            // The lowest tile must start at or below 0, so no gap shows at the bottom edge.
            assertTrue(tiles.firstKey() <= 0);
            float top = tiles.firstKey();
            for (float y : tiles.keySet()) {
                assertEquals("tiles meet edge to edge", top, y, 0);
                top = y + 256;
            }
            // After the loop, top is the upper edge of the highest tile, which must reach the
            // camera's height.
            assertTrue(top >= GameConfig.CAMERA_HEIGHT);
        }
    }

    @Test
    public void anEvenLevelBringsTheNewLookBehindTheTransitionUntilItsTileLeaves() {
        TextureRegion old = atlas.findRegion("floor01"), next = atlas.findRegion("floor03");
        frame();
        assertNull(transition);
        // Level 2 is even, so this should start the change from floor01 to floor03.
        floor.onLevelChange(2);
        int frames = 0;
        do {
            frame();
            // The bound makes the test fail instead of looping forever if the new region never
            // appears.
            assertTrue(++frames < 300);
        } while (!tiles.containsValue(next));
        // ceilingKey returns the lowest tile y at or above the transition; the assert then
        // requires an exact match, so the transition sits on that tile's bottom edge.
        float carrier = tiles.ceilingKey(transition);
        assertEquals(carrier, transition, 0);
        assertSame(next, tiles.get(carrier));
        for (float y : tiles.keySet()) {
            // Tiles below the carrier still show the old look, and the carrier and every tile
            // above it show the new one.
            assertSame(y < carrier ? old : next, tiles.get(y));
        }
        float last;
        do {
            last = transition;
            frame();
            assertTrue(++frames < 600);
        } while (transition != null);
        // The last recorded transition y was below -243, so the transition disappeared only once
        // its tile had scrolled almost a full 256 off the bottom.
        assertTrue(last < -256 + 13);
        assertTrue(tiles.values().stream().allMatch(r -> r == next));
    }
}
