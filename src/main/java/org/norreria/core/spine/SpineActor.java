package org.norreria.core.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Actor that plays a Spine skeleton. The skeleton's root is drawn at the actor's x, y.
 */
public class SpineActor extends Actor {

    /**
     * Parsed skeletons by atlas (each skeleton has its own atlas), so pooled actors share one.
     * A reloaded atlas is a new key; the old entry goes with the old atlas.
     */
    private static final Map<TextureAtlas, SkeletonData> DATA = new WeakHashMap<>();

    private final SkeletonRenderer renderer;
    private final Skeleton skeleton;
    private final AnimationState state;
    private final IntMap<SpineAnimationInfo> animations = new IntMap<>();
    private int current = -1;

    public SpineActor(SkeletonRenderer renderer, TextureAtlas atlas, FileHandle skeletonJson) {
        this.renderer = renderer;
        SkeletonData data = DATA.get(atlas);
        if (data == null) {
            data = new SkeletonJson(atlas).readSkeletonData(skeletonJson);
            DATA.put(atlas, data);
        }
        skeleton = new Skeleton(data);
        state = new AnimationState(new AnimationStateData(data));
        setSize(data.getWidth(), data.getHeight());
    }

    public void setSkin(String skin) {
        skeleton.setSkin(skin);
        skeleton.setSlotsToSetupPose();
    }

    public void addAnimation(SpineAnimationInfo info) {
        animations.put(info.id, info);
    }

    public void setState(int id) {
        setState(id, false);
    }

    /**
     * Without force, asking for the animation already playing leaves it running.
     */
    public void setState(int id, boolean force) {
        if (id == current && !force) {
            return;
        }
        current = id;
        SpineAnimationInfo info = animations.get(id);
        state.setAnimation(0, info.name, info.loop);
    }

    public void reset() {
        current = -1;
        state.clearTracks();
        skeleton.setToSetupPose();
    }

    public void setSpeed(float speed) {
    }

    public void update(float delta) {
        act(delta);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        state.update(delta);
        state.apply(skeleton);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        skeleton.getColor().a = getColor().a * parentAlpha;
        skeleton.setPosition(getX(), getY());
        skeleton.setScale(getScaleX(), getScaleY());
        skeleton.updateWorldTransform();
        renderer.draw(batch, skeleton);
    }
}
