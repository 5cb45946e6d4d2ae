package org.norreria.core.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * Scrolling tiles whose look depends on the level: each level has a list of atlas regions.
 */
public abstract class ExchangeableTiles {

    /** Highest level with tiles of its own. */
    protected int lastLevel;

    private final Array<Array<TextureAtlas.AtlasRegion>> tiles = new Array<>();

    protected void setAllTilesForLevels(Array<Array<String>> ids, TextureAtlas atlas) {
        tiles.clear();
        for (Array<String> level : ids) {
            Array<TextureAtlas.AtlasRegion> regions = new Array<>();
            for (String id : level) {
                regions.add(atlas.findRegion(id));
            }
            tiles.add(regions);
        }
        lastLevel = tiles.size - 1;
    }

    protected TextureAtlas.AtlasRegion getRegionByLevelAndIndex(int level, int index) {
        return tiles.get(level).get(index);
    }

    /**
     * A random index of the level's list, other than current when the level has more than one.
     */
    protected int getRandomTextureIndex(int level, int current) {
        int size = tiles.get(level).size;
        int index;
        do {
            index = MathUtils.random(size - 1);
        } while (size > 1 && index == current);
        return index;
    }

    public abstract void updatePosition(float delta);

    public abstract void draw(SpriteBatch batch);
}
