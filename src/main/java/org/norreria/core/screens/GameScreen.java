/*
 * Runs one play session: each frame, render advances the level timer, moves the player from keys,
 * touch or the accelerometer, spawns runners and obstacles and resolves collisions. It then draws
 * every layer with one sprite batch, followed by the HUD. show builds all entities from the assets
 * queued in onload and wires the HUD, counter, power-up cube and tutorial callbacks back into the
 * running, crashed, gameover and tutorialOver flags that gate the update. A crash against an
 * obstacle freezes scrolling and opens the continue flow, which ends either in revive or in
 * levelFinish, where totals are saved and reported. reload and restart reset the same objects in
 * place for a new run.
 */
package org.norreria.core.screens;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.norreria.core.MainGame;
import org.norreria.core.entities.Counter;
import org.norreria.core.entities.EffectFeedback;
import org.norreria.core.entities.Flags;
import org.norreria.core.entities.Floor;
import org.norreria.core.entities.ObjectGroup;
import org.norreria.core.entities.Obstacle;
import org.norreria.core.entities.Player;
import org.norreria.core.entities.PowerUpCube;
import org.norreria.core.entities.RecordFlag;
import org.norreria.core.entities.Runner;
import org.norreria.core.entities.Shadows;
import org.norreria.core.entities.Smoke;
import org.norreria.core.entities.Tribunes;
import org.norreria.core.entities.TutorialImage;
import org.norreria.core.entities.WordFeedback;
import org.norreria.core.interfaces.IReviveCounterListener;
import org.norreria.core.interfaces.LevelListener;
import org.norreria.core.interfaces.LevelStateListener;
import org.norreria.core.others.FeedbackAccessor;
import org.norreria.core.others.LevelController;
import org.norreria.core.others.PowerUpCubeAccessor;
import org.norreria.core.others.RunnerAccessor;
import org.norreria.core.others.SpriteAccessor;
import org.norreria.core.others.TutorialImageAccessor;
import org.norreria.core.settings.PlayerBase;
import org.norreria.core.settings.PlayerFactory;
import org.norreria.core.system.BalanceManager;
import org.norreria.core.system.DatabaseGame;
import org.norreria.core.system.GameMode;
import org.norreria.core.system.InternalConfig;
import org.norreria.core.system.Navigator;
import org.norreria.core.system.ObstacleFactory;
import org.norreria.core.system.RunnersFactory;
import org.norreria.core.system.SoundManager;
import org.norreria.core.system.Tasker;
import org.norreria.core.system.utils.Lanes;
import org.norreria.core.ui.Hud;
import org.norreria.libs.config.Assets;
import org.norreria.libs.config.GameConfig;
import org.norreria.libs.language.LanguagesManager;

/**
 * Screen state is split between these fields and singletons (RunnersFactory, ObstacleFactory,
 * LevelController, BalanceManager) that are reset in reload and restart and torn down in hide and
 * dispose.
 */
public class GameScreen extends AbstractScreen {
    private final SkeletonRenderer skeletonRenderer;
    private float scrollTimer = 0;
    private Player player;
    /**
     * Gates the whole gameplay update in render; drawing still happens when it is false. show, the
     * HUD start and resume callbacks, revive and reload set it. The continue window, the HUD pause
     * callback and restart clear it.
     */
    private boolean running = false;
    /**
     * True from an obstacle hit until revive or reload. While it is set, render keeps updating
     * runners even though running is false, and no further player collisions are tested.
     */
    private boolean crashed = false;
    /**
     * Receives onLevelChange and onGameFinish. It holds the power-up cube and, when its atlas
     * region exists, the record flag. Iteration goes through begin/end so the array may change
     * during a callback without disturbing the loop.
     */
    private final SnapshotArray<LevelListener> levelListeners = new SnapshotArray<>(false, 20, LevelListener.class);
    private float lastObstacleGeneration;
    /**
     * Seconds between obstacle spawns. It starts at 1.5 and drops by 0.2 per level while above
     * 1.0, so it goes 1.5, 1.3, 1.1, then about 0.9, where it stays.
     */
    private float generateObstaclesEvery = 1.5f;
    private float lastRunnerGeneration = 0;
    private Tribunes wallRight, wallLeft;
    private Shadows shadows_right, shadows_left;
    private Smoke smoke;
    private ObjectGroup objectGroup;
    private Counter counter;
    private Floor floor;
    /**
     * gameover is set by the HUD finish callback and by levelFinish, and it blocks the resume
     * callback. tutorialOver gates player movement, spawning and collisions, so during the
     * tutorial only the background scrolls.
     */
    private boolean gameover = false, tutorialOver = false;
    private Flags flags;
    /**
     * Kills counted since the last floating feedback; createFeedback uses it to space them out.
     */
    private int lastFeedbackAt = 0;
    private RecordFlag recordFlag;
    /**
     * While on, runner hits give coins instead of kills, and checkPowerUp spawns no cube.
     */
    private boolean coinModeEnabled = false;
    private GameMode gameMode;
    private TutorialImage tutorial;
    private Label tutorialText;
    private PowerUpCube powerUpCube;
    private Hud hud;
    private boolean isReload = false;
    private final boolean isDesktop = Gdx.app.getType() == Application.ApplicationType.Desktop;

    private ShapeRenderer shapeRenderer;
    /**
     * Local copy of the level, changed only in levelChanged and reload and passed to the object
     * and runner updates. checkAdditions reads LevelController directly instead.
     */
    private int level = 1;

    public GameScreen() {
        screenType = Navigator.SCREENS.GAME;
        skeletonRenderer = new SkeletonRenderer();
    }

    public GameScreen(MainGame mainGame) {
        super(mainGame, Navigator.SCREENS.GAME);
        skeletonRenderer = new SkeletonRenderer();
    }

    /**
     * Computes a candidate X for this frame and applies it only if the player stays inside the
     * play limits. With the accelerometer option enabled and selected, the raw X tilt reading is
     * subtracted every frame with no velocity scaling. Otherwise left is tested first, so it wins
     * when both sides are held, and each side moves by the current level's velocity.
     */
    private void updatePlayer() {
        float x = player.getX();
        if (game.internalConfig.accelerometer && game.internalConfig.control.equals(InternalConfig.CONTROL_OPTIONS.ACCELEROMETER)) {
            if (Gdx.input.getAccelerometerX() != 0) {
                x -= Gdx.input.getAccelerometerX();
            }
        } else {
            if (Gdx.input.isKeyPressed(Keys.LEFT) || Gdx.input.isKeyPressed(Keys.A) || isTouched(0, .4f)) {
                x -= player.getVelocity(LevelController.getInstance().level);
            } else if (Gdx.input.isKeyPressed(Keys.RIGHT) || Gdx.input.isKeyPressed(Keys.D) || isTouched(.6f, 1f)) {
                x += player.getVelocity(LevelController.getInstance().level);
            }
        }
        // A move that would reach a limit is dropped, not clamped, so the player can stop up to
        // one step short of the wall.
        if (!isOutOfBounds(x)) {
            player.setX(x);
        }
    }

    /**
     * Treats x as the player's center, and both limits count as out. Example: with a left limit of
     * 100, a width of 80 and x of 137, 137 - 40 = 97 <= 100, so the move is rejected.
     */
    private boolean isOutOfBounds(float x) {
        return (x - player.getWidth() / 2 <= GameConfig.GAME_LEFT_LIMIT) || (x + player.getWidth() / 2 >= GameConfig.GAME_RIGHT_LIMIT);
    }

    /**
     * from and to are fractions of the screen width, both inclusive, and only pointers 0 and 1
     * are checked. (0, .4) is the left 40% and (.6, 1) the right 40%, so a touch in the middle 20%
     * moves nothing.
     */
    private boolean isTouched(float from, float to) {
        for (int i = 0; i < 2; i++) {
            float touchPos = (float) Gdx.input.getX(i) / Gdx.graphics.getWidth();
            if (Gdx.input.isTouched(i) && touchPos >= from && touchPos <= to) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each frame runs in this order: the tutorial skip check, the crash-time runner update, the
     * gameplay update when running and not over, the drawing, the HUD, and then clearing the
     * factories' per-frame iteration state. Drawing always runs, so paused or crashed frames still
     * show the last positions.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        // Any touch while the tutorial is up stops it. tutorialOver itself is set only in show or
        // by the tutorial's onFinish callback.
        if (!tutorialOver && Gdx.input.isTouched()) {
            tutorial.stop();
        }
        // After a crash running is false, so this is what keeps the reversed runners moving while
        // the continue window is up.
        if (crashed) {
            RunnersFactory.getInstance().update(level, delta);
        }
        if (running && !gameover) {
            // Desktop-only shortcut: the C key forces coin mode when the coin timer is not already
            // running.
            if (isDesktop && Gdx.input.isKeyJustPressed(Keys.C) && !gameMode.isRunning()) {
                enableCoinMode();
            }
            if (tutorialOver) {

                // tick reports a level change; levelChanged then spawns a power-up and shortens
                // the obstacle interval.
                if (LevelController.getInstance().tick(delta)) levelChanged();
                // recordFlag is null when show found no flag region, hence the checks.
                if (recordFlag != null) {
                    // Once the record is passed the flag is set running, and updatePosition below
                    // advances it every frame.
                    if (LevelController.getInstance().checkRecord()) {
                        recordFlag.running = true;
                    }
                }
                hud.setMeters(LevelController.getInstance().meters);
                scrollTimer += delta;
                if (scrollTimer > 1) {
                    scrollTimer = 0;
                }
                updatePlayer();
                gameMode.tick(delta);
            }
            // The background group scrolls even before the tutorial ends.
            objectGroup.update(level, delta);
            if (recordFlag != null) {
                recordFlag.updatePosition(delta);
            }

            // Spawning and runner movement come before the collision test, so hits are checked
            // against this frame's positions.
            if (tutorialOver) {
                player.act(delta);
                checkAdditions(delta);
                RunnersFactory.getInstance().update(level, delta);
                checkForCollisions();
                RunnersFactory.getInstance().end();
                ObstacleFactory.getInstance().end();
                // The cube moves and collides only while running. Its onHit override from show
                // hides it and turns on coin mode.
                if (powerUpCube.isRunning()) {
                    powerUpCube.act(delta);
                    if (powerUpCube.isHit(player.bounds)) {
                        powerUpCube.onHit();
                        SoundManager.getInstance().playSound(SoundManager.Sounds.POWERBOX);
                    }
                }
            }
        }
        // Later draws cover earlier ones, so the floor and walls sit at the back, then obstacles,
        // player and runners, then shadows, smoke and flags, with the counter and tutorial on top.
        game.batch.begin();
        game.batch.setProjectionMatrix(game.camera.combined);
        // The floor and walls are drawn opaque without blending, and blending is switched back on
        // before any sprite that needs transparency.
        game.batch.disableBlending();
        floor.draw(game.batch);
        wallLeft.draw(game.batch);
        wallRight.draw(game.batch);
        game.batch.enableBlending();
        ObstacleFactory.getInstance().draw(game.batch);
        player.draw(game.batch, 1f);
        RunnersFactory.getInstance().draw(game.batch);
        if (powerUpCube.isRunning()) {
            powerUpCube.draw(game.batch, 1f);
        }
        shadows_left.draw(game.batch);
        shadows_right.draw(game.batch);
        smoke.render(game.batch, delta);
        flags.draw(game.batch);
        if (recordFlag != null) {
            recordFlag.draw(game.batch);
        }
        game.batch.enableBlending();
        // The countdown is advanced here in the draw pass rather than in the gated update, so it
        // runs whatever the running flag says.
        if (counter.running) {
            counter.act(delta);
            counter.draw(game.batch, 1f);
        }
        // tutorial and tutorialText exist only when show took the tutorial branch, which is
        // exactly when tutorialOver starts false.
        if (!tutorialOver) {
            tutorial.draw(game.batch, delta);
            tutorialText.draw(game.batch, 1f);
        }
        game.batch.end();
        game.batch.enableBlending();

        // The HUD draws after the batch has ended, only once the tutorial is over, and not after
        // dispose has cleared it.
        if (tutorialOver && hud != null) {
            hud.render();
        }
        // Factory iteration state is cleared every frame, paused ones included.
        ObstacleFactory.getInstance().clearIteration();
        RunnersFactory.getInstance().clearIteration();
    }

    /**
     * Runners spawn every 1.0 s up to level 3 and every 0.3 s above it; obstacles spawn every
     * generateObstaclesEvery seconds. Each timer resets to zero instead of subtracting the
     * interval, so the overshoot is lost. Example: at a delta of about 0.0167, the runner timer
     * reaches 1.0 after 60 frames and any excess is discarded. Runners trigger on >= and obstacles
     * on a strict >.
     */
    private void checkAdditions(float delta) {
        int _level = LevelController.getInstance().level;
        float generateRunnersEvery = _level > 3 ? .3f : 1.0f;
        lastRunnerGeneration += delta;
        if (lastRunnerGeneration >= generateRunnersEvery) {
            lastRunnerGeneration = 0;
            // New runners receive the current coin mode flag.
            RunnersFactory.getInstance().addRunner(_level, coinModeEnabled);
        }
        lastObstacleGeneration += delta;
        if (lastObstacleGeneration > generateObstaclesEvery) {
            lastObstacleGeneration = 0;
            ObstacleFactory.getInstance().addObstacle(_level);
        }
    }

    /**
     * Tests the player against obstacles first. Only when there is no crash are runners tested,
     * first against the player and otherwise against obstacles for dodging. The runner test is
     * skipped entirely once crashed is set.
     */
    private void checkForCollisions() {
        ObstacleFactory.getInstance().begin();
        if (!crashed) {
            // isHit returns the obstacle that was hit, or null.
            if (ObstacleFactory.getInstance().isHit(player) != null) {
                // crashed is set first so later frames skip this block. Coin mode is dropped,
                // runners turn around, the player dies and scrolling freezes through
                // showContinueWindow. The HUD's continue window is handed to Tasker with 2 and 0
                // instead of opening directly here.
                crashed = true;
                game.feedbackResolver.playCrash();
                disableCoinMode();
                SoundManager.getInstance().playSound(SoundManager.Sounds.DEAD);
                RunnersFactory.getInstance().setReverse(true);
                player.setDead();
                showContinueWindow();
                Tasker.add(new Runnable() {
                    @Override
                    public void run() {
                        hud.showContinueWindow();
                    }
                }, 2, 0);

            } else {
                if (!crashed) {
                    // Read once so the runner-obstacle test is skipped when no obstacles are
                    // active.
                    int obstaclesSize = ObstacleFactory.getInstance().getActive().size;
                    // The player's top edge: only runners whose Y is at or below it can count as
                    // hit, even if the bounds overlap.
                    float checkY = player.getY() + player.getHeight();
                    Runner[] runners = RunnersFactory.getInstance().begin();
                    int rSize = RunnersFactory.getInstance().getActive().size;
                    for (int i = 0; i < rSize; i++) {
                        // Only runners flagged run and in the RUNNING state are tested; every
                        // other state is skipped.
                        if ((runners[i].run) && (runners[i].state.equals(Runner.States.RUNNING))) {
                            if ((runners[i].getY() <= checkY) && runners[i].isHit(player.bounds)) {
                                game.feedbackResolver.playBuzz();
                                LevelController.getInstance().killed++;
                                hud.setKilled(LevelController.getInstance().killed);
                                // In coin mode a hit adds one coin and sends the runner toward a
                                // point offset from the HUD coin position instead of killing it.
                                if (coinModeEnabled) {
                                    BalanceManager.getInstance().addCoins(1);
                                    runners[i].collect(hud.getCoinsPosition().x + 110, hud.getCoinsPosition().y + 312);
                                    playCoinSound();
                                } else {
                                    // The feedback is placed at the runner's center.
                                    createFeedback(runners[i].getX() + runners[i].getWidth() / 2,
                                            runners[i].getY() + runners[i].getHeight() / 2);
                                    runners[i].dead();
                                    playRandomHitSound();
                                }
                            } else if (obstaclesSize > 0) {
                                Obstacle hit = ObstacleFactory.getInstance().isHit(runners[i]);
                                if (hit != null) {
                                    // lanes run from 0 to 4; the runner dodges sideways by the obstacle's width in lanes
                                    int forcedLane = 0;
                                    int currentLane = hit.lane;
                                    // Inner lanes pick a random side and switch to the other side
                                    // if the pick leaves 0..4. Example: lane 1 with an obstacle
                                    // using 2 lanes and a left pick gives -1, so the runner goes
                                    // to lane 3. Lane 3 with a right pick gives 5, so it goes to
                                    // lane 1.
                                    if ((currentLane > 0) && (currentLane < 4)) {
                                        int targetLane;
                                        if (MathUtils.randomBoolean()) {
                                            targetLane = currentLane - hit.usesLanes;
                                        } else {
                                            targetLane = currentLane + hit.usesLanes;
                                        }
                                        if (targetLane < 0) {
                                            forcedLane = currentLane + hit.usesLanes;
                                        } else {
                                            if (targetLane > 4) {
                                                forcedLane = currentLane - hit.usesLanes;
                                            } else {
                                                forcedLane = targetLane;
                                            }
                                        }
                                    } else if (currentLane == 0) {
                                        forcedLane = hit.usesLanes;
                                    } else if (currentLane == 4) {
                                        forcedLane = currentLane - hit.usesLanes;
                                    }
                                    runners[i].dodgeToLane(forcedLane, false);
                                }
                            }
                        }
                        if (player.isDead()) {
                            break;
                        }
                    }
                    RunnersFactory.getInstance().end();
                }
            }
        }
        ObstacleFactory.getInstance().end();
    }

    private void playRandomHitSound() {
        // MathUtils.random(1, 4) is inclusive at both ends, so each of the four hit sounds has a
        // one in four chance, with 1 falling through to the default.
        switch (MathUtils.random(1, 4)) {
            case 2:
                SoundManager.getInstance().playSound(SoundManager.Sounds.HIT02);
                break;
            case 3:
                SoundManager.getInstance().playSound(SoundManager.Sounds.HIT03);
                break;
            case 4:
                SoundManager.getInstance().playSound(SoundManager.Sounds.HIT04);
                break;
            default:
                SoundManager.getInstance().playSound(SoundManager.Sounds.HIT01);
                break;
        }
    }

    private void playCoinSound() {
        SoundManager.getInstance().playSound(SoundManager.Sounds.COIN);
    }

    /**
     * Draws one outlined rectangle inside its own begin/end, so it must not be called while this
     * ShapeRenderer is already begun.
     */
    private void renderShape(Color color, float x, float y, float width, float height) {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(color);
        shapeRenderer.rect(x, y, width, height);
        shapeRenderer.end();
    }

    /**
     * Called on each level change. It does nothing while a cube is already moving or coin mode is
     * on, so at most one cube is in play. Otherwise the cube is reset and placed at a random X
     * between the play limits set in show.
     */
    private void checkPowerUp() {
        if (!powerUpCube.isRunning() && !coinModeEnabled) {
            powerUpCube.reset();
            powerUpCube.setX(MathUtils.random(GameConfig.GAME_LEFT_LIMIT, GameConfig.GAME_RIGHT_LIMIT));
            powerUpCube.setRun(true);
            powerUpCube.setVisible(true);
        }
    }

    /**
     * Only every FEEDBACK_CREATION_INTERVAL-th kill produces a floating feedback. With an interval
     * of 3, kills 1 and 2 return early, and kill 3 builds one and resets the count. The feedback
     * is an effect or a word with equal chance and is added to the HUD.
     */
    private void createFeedback(float x, float y) {
        lastFeedbackAt++;
        if (lastFeedbackAt < GameConfig.FEEDBACK_CREATION_INTERVAL) return;
        lastFeedbackAt = 0;
        if (MathUtils.randomBoolean()) {
            hud.addActor(EffectFeedback.build(x, y));
        } else {
            hud.addActor(WordFeedback.build(x, y));
        }
    }

    /**
     * Registers Tween accessors so the tween engine can animate runners, sprites, word feedback,
     * tutorial images and the power-up cube, then queues the assets. show reads these straight
     * from game.manager, so any asset it uses must be queued here.
     */
    @Override
    public void onload() {
        super.onload();
        Tween.registerAccessor(Runner.class, new RunnerAccessor());
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());
        Tween.registerAccessor(WordFeedback.class, new FeedbackAccessor());
        Tween.registerAccessor(TutorialImage.class, new TutorialImageAccessor());
        Tween.registerAccessor(PowerUpCube.class, new PowerUpCubeAccessor());
        loadAsset("gfx/actors/runner_spine/skeleton.atlas.txt", TextureAtlas.class);
        loadAsset("gfx/actors/bulls_spine/skeleton.atlas.txt", TextureAtlas.class);
        loadAsset("gfx/background/floor.txt", TextureAtlas.class);
        loadAsset(Assets.BACKGROUND_GAMEOVER, Texture.class);
        loadAsset("gfx/dialog/popupBuyCoins.png", Texture.class, false);
        loadAsset("gfx/menu/buttons.txt", TextureAtlas.class, false);
        loadAsset("gfx/background/walls.txt", TextureAtlas.class);
        loadAsset("gfx/background/shadows.txt", TextureAtlas.class);
        loadAsset("gfx/actors/obstacles.txt", TextureAtlas.class, false);
        loadAsset("gfx/actors/coin.txt", TextureAtlas.class, false);
        loadAsset("gfx/actors/gameover_actor.txt", TextureAtlas.class);
        loadAsset("gfx/background/folding.txt", TextureAtlas.class);
        loadAsset("gfx/background/speechBubble.png", Texture.class);
        loadAsset("gfx/feedbacks/words.txt", TextureAtlas.class);
        loadAsset("gfx/feedbacks/effects.txt", TextureAtlas.class);
        loadAsset("gfx/background/floorTransition.png", Texture.class);
        loadAsset("gfx/feedbacks/123.txt", TextureAtlas.class);
        loadAsset("gfx/tutorial/tutoKeys1.png", Texture.class);
        loadAsset("gfx/tutorial/tutoKeys2.png", Texture.class);
        loadAsset("gfx/tutorial/tutoMovement.png", Texture.class);
        loadAsset("gfx/shop/shop.txt", TextureAtlas.class);
        loadAsset("gfx/shop/coin.png", Texture.class);
        loadAsset("gfx/shop/video.png", Texture.class);
        loadAsset("gfx/shop/btnBuy.png", Texture.class);
        loadAsset("gfx/actors/powerUpCube.txt", TextureAtlas.class);
        loadAsset("gfx/ads/TheKingOfTheThrone.png", Texture.class);
        loadAsset("gfx/ads/BannerAds.png", Texture.class);
        for (int i = 1; i < 23; i++) {
            // Smoke frames f01 to f22: i runs from 1 to 22 and single digits get a leading zero.
            loadAsset("gfx/background/Smoke/f" + (i > 9 ? String.valueOf(i) : "0" + i) + ".png", Texture.class);
        }
        // One image texture and one banner texture are queued for each configured ad.
        for (int i = 0, size = game.ads.getAll().size; i < size; i++) {
            loadAsset(game.ads.getImage(i), Texture.class);
            loadAsset(game.ads.getBanner(i), Texture.class);
        }
    }

    /**
     * Builds the whole scene from the loaded assets and wires its callbacks. The first render uses
     * every entity created here, so this must run first.
     */
    @Override
    public void show() {
        game.defaultSkin.add("gameover_bg", new TextureRegion(game.manager.get(Assets.BACKGROUND_GAMEOVER, Texture.class)));
        Lanes.getInstance();//create lanes
        RunnersFactory.getInstance().setSpine(skeletonRenderer, game.manager.get("gfx/actors/runner_spine/skeleton.atlas.txt", TextureAtlas.class),
                Gdx.files.internal("gfx/actors/runner_spine/skeleton.json"));
        RunnersFactory.getInstance().initialize(game.manager.get("gfx/actors/coin.txt", TextureAtlas.class));
        ObstacleFactory.getInstance().initialize(game.manager.get("gfx/actors/obstacles.txt", TextureAtlas.class));
        LevelController.getInstance().reset();
        // The revive listener drives the continue flow: start freezes the run, finish ends the
        // level and continue revives the player.
        hud = new Hud(game, game.batch, new IReviveCounterListener() {
            @Override
            public void onStart() {
                showContinueWindow();
            }

            @Override
            public void onFinish() {
                levelFinish();
            }

            @Override
            public void onContinue() {
                revive();
            }
        });
        // Mirrors HUD game-state changes into the screen's flags. Start and resume set running,
        // pause clears it, and finish sets gameover, which also makes later resume calls do
        // nothing.
        hud.addLevelListener(new LevelStateListener() {
            @Override
            public void onStart() {
                running = true;
            }

            @Override
            public void onFinish() {
                gameover = true;
                smoke.running = false;
            }

            @Override
            public void onPause() {
                running = false;
                smoke.running = false;
                powerUpCube.pause();
            }

            @Override
            public void onResume() {
                if (!gameover) {
                    running = true;
                    smoke.running = true;
                    if (powerUpCube.isRunning()) {
                        powerUpCube.resume();
                    }
                    if (gameMode.isRunning()) {
                        gameMode.resume();
                    }
                }
            }

            @Override
            public void onRestart() {
                running = false;
                restart();
            }

            @Override
            public void onExit() {
                exit();
            }
        });

        hud.setKilled(0);
        hud.setMeters(0);
        // The coin-mode timer. Each tick also advances the HUD counter, and when the mode runs out
        // coin mode is switched off.
        gameMode = new GameMode(10) {
            @Override
            public void tick(float delta) {
                super.tick(delta);
                hud.counterTick(delta);
            }

            @Override
            public void modeOver() {
                super.modeOver();
                disableCoinMode();
            }
        };
        // The stored "@bus" id selects the PlayerBase, defaulting to 0 when unset.
        int idBull = DatabaseGame.getInstance().findValue("@bus", 0);
        PlayerBase playerBase = PlayerFactory.getInstance().getById(idBull);
        player = new Player(playerBase, skeletonRenderer, game.manager.get("gfx/actors/bulls_spine/skeleton.atlas.txt", TextureAtlas.class),
                Gdx.files.internal("gfx/actors/bulls_spine/skeleton.json"));
        // Starts 500 units below the origin; counter.start later moves it up into place.
        player.setPosition(getHorizontalCenter() - player.getWidth() / 2, -500);

        wallRight = new Tribunes(game.manager.get("gfx/background/walls.txt", TextureAtlas.class),
                GameConfig.CAMERA_WIDTH, false, GameConfig.WALLS_BY_LEVEL);
        shadows_right = new Shadows(game.manager.get("gfx/background/shadows.txt", TextureAtlas.class),
                GameConfig.CAMERA_WIDTH - (wallRight.getWidth() - 10), false);
        wallLeft = new Tribunes(game.manager.get("gfx/background/walls.txt", TextureAtlas.class), 0, true, GameConfig.WALLS_BY_LEVEL);
        shadows_left = new Shadows(game.manager.get("gfx/background/shadows.txt", TextureAtlas.class), (wallLeft.getWidth() * 2) - 10, true);
        // isOutOfBounds and checkPowerUp read these static limits, so they must be set before the
        // first update. Both are derived from the left wall's width, which gives equal margins on
        // each side.
        GameConfig.GAME_LEFT_LIMIT = wallLeft.getWidth();
        GameConfig.GAME_RIGHT_LIMIT = GameConfig.CAMERA_WIDTH - wallLeft.getWidth();

        floor = new Floor(game.manager.get("gfx/background/floor.txt", TextureAtlas.class),
                game.manager.get("gfx/background/floorTransition.png", Texture.class), 0, false, GameConfig.FLOORS_BY_LEVEL);

        TextureAtlas flagsAtlas = game.manager.get("gfx/background/folding.txt", TextureAtlas.class);
        flags = new Flags(flagsAtlas.getRegions(), 2, 0, "Folding07");
        // Background items and the obstacle factory scroll together through objectGroup.update in
        // render, and objectGroup.reset rewinds them in reload.
        objectGroup = new ObjectGroup(350f, 7);
        objectGroup.addItem(floor);
        objectGroup.addItem(wallRight);
        objectGroup.addItem(shadows_right);
        objectGroup.addItem(wallLeft);
        objectGroup.addItem(shadows_left);
        objectGroup.addItem(flags);
        objectGroup.addItem(ObstacleFactory.getInstance());
        TextureAtlas.AtlasRegion flagRegion = flagsAtlas.findRegion("Folding07");
        // Without this region recordFlag stays null, which is why every use checks it.
        if (flagRegion != null) {
            recordFlag = new RecordFlag(flagRegion, 0);
            levelListeners.add(recordFlag);
        }

        smoke = new Smoke(game.manager);
        smoke.x = GameConfig.CAMERA_WIDTH / 2f - (smoke.width / 2f);
        smoke.y = 0;

        powerUpCube = new PowerUpCube(game.manager.get("gfx/actors/powerUpCube.txt", TextureAtlas.class)) {
            @Override
            public void onOutOfScreen() {
                reset();
                setVisible(false);
            }

            @Override
            public void onHit() {
                onOutOfScreen();
                reset();
                enableCoinMode();
            }
        };
        levelListeners.add(powerUpCube);
        WordFeedback.initialize(game.manager.get("gfx/feedbacks/words.txt", TextureAtlas.class));
        EffectFeedback.initialize(game.manager.get("gfx/feedbacks/effects.txt", TextureAtlas.class));

        // A countdown from 3. start puts the player back below the screen and moves it up to
        // VERTICAL_POSITION over 3 seconds. onFinish plays the start sound and starts the HUD.
        counter = new Counter(game.manager.get("gfx/feedbacks/123.txt", TextureAtlas.class), 3) {
            @Override
            public void start() {
                super.start();
                player.setPosition(getHorizontalCenter() - player.getWidth() / 2, -500);
                player.clearActions();
                player.addAction(Actions.moveTo(player.getX(), Player.VERTICAL_POSITION, 3f));
                smoke.running = true;
                hud.setState(Hud.States.COUNTING);
            }

            @Override
            public void onFinish() {
                SoundManager.getInstance().playSound(SoundManager.Sounds.START);
                hud.start();
            }
        };
        counter.setPosition(getHorizontalCenter(), getVerticalCenter());
        // The tutorial is skipped when the stored flag for the current control is already true.
        // Accelerometer and touch keep separate flags.
        if (((game.internalConfig.control.equals(InternalConfig.CONTROL_OPTIONS.ACCELEROMETER)
                && DatabaseGame.getInstance().findValueBool("tutorial_accelerometer", false)) ||
                (game.internalConfig.control.equals(InternalConfig.CONTROL_OPTIONS.TOUCH)
                        && DatabaseGame.getInstance().findValueBool("tutorial_touch", false)
                ))) {
            tutorialOver = true;
            counter.start();
        } else {
            tutorialText = new Label(LanguagesManager.getInstance().get("touch_to_continue"),
                    game.defaultSkin.get("bubble_title", Label.LabelStyle.class));
            tutorialText.setAlignment(Align.center);
            String controlStr;
            // Any control other than the accelerometer gets the touch tutorial with the two key
            // images.
            if (game.internalConfig.control.equals(InternalConfig.CONTROL_OPTIONS.ACCELEROMETER)) {
                controlStr = "accelerometer";
                tutorial = new TutorialImage(1, game.manager.get("gfx/tutorial/tutoMovement.png", Texture.class));
            } else {
                controlStr = "touch";
                tutorial = new TutorialImage(0, game.manager.get("gfx/tutorial/tutoKeys1.png", Texture.class),
                        game.manager.get("gfx/tutorial/tutoKeys2.png", Texture.class));
            }
            // The flag is stored as soon as the tutorial is shown, so it appears once per control
            // even if the run is quit midway.
            DatabaseGame.getInstance().updateOrInsert("tutorial_" + controlStr, true);
            tutorial.center(GameConfig.CAMERA_WIDTH / 2f);
            // Shrinks the text to 0.9 scale when it would leave less than 200 units of total
            // horizontal margin.
            if (tutorialText.getWidth() > getScreenWidth() - 200) {
                tutorialText.setFontScale(0.9f);
            }
            tutorialText.setPosition(GameConfig.CAMERA_WIDTH / 2f - tutorialText.getWidth() / 2,
                    tutorial.getY() + tutorial.getHeight() + 50f);

            hud.setState(Hud.States.TUTORIAL);
            tutorial.start();
            // Ending the tutorial flips tutorialOver, removes the text, starts the countdown and
            // moves the HUD to its counting state.
            tutorial.onFinish = new Runnable() {
                @Override
                public void run() {
                    tutorialOver = true;
                    tutorialText.remove();
                    counter.start();
                    hud.setState(Hud.States.COUNTING);
                }
            };
        }

        // running is true from the start, but until tutorialOver becomes true only the background
        // moves.
        running = true;
        // Ads are requested unless this stored flag is true; reload repeats the same check.
        if (!DatabaseGame.getInstance().findValueBool("cd820beefd480c31c383d8c69e3fe8da", false)) {
            game.requestHandler.showAds(true);
        }
        SoundManager.getInstance().playIngameMusic();
        // The coin balance shown comes from the stored "@c" value.
        hud.setCoins(DatabaseGame.getInstance().findValue("@c", 0));
        game.actionResolver.getGAI().trackPageView("Game");
    }

    /**
     * Does nothing when coin mode is already on. Otherwise it converts every active runner, starts
     * the coin timer and shows a counter of 10 on the HUD. The power-up cube hit and the desktop C
     * key reach it.
     */
    private void enableCoinMode() {
        if (!coinModeEnabled) {
            coinModeEnabled = true;
            Runner[] runners = RunnersFactory.getInstance().begin();
            for (int i = 0, size = RunnersFactory.getInstance().getActive().size; i < size; i++) {
                runners[i].setCoinMode(true, true);
            }
            RunnersFactory.getInstance().end();
            gameMode.start();
            hud.enableCounter(10);
        }
    }

    /**
     * The reverse of enableCoinMode, and also a no-op when already off. The crash path and the
     * coin timer running out call it.
     */
    private void disableCoinMode() {
        if (coinModeEnabled) {
            coinModeEnabled = false;
            hud.disableCounter();
            Runner[] runners = RunnersFactory.getInstance().begin();
            for (int i = 0, size = RunnersFactory.getInstance().size(); i < size; i++) {
                runners[i].setCoinMode(false, true);
            }
            RunnersFactory.getInstance().end();
        }
    }

    /**
     * The factories are destroyed only when not reloading. The run flags are reset, the balance is
     * saved and disposed, and a GdxRuntimeException thrown by dispose is logged instead of
     * propagated.
     */
    @Override
    public void hide() {
        if (!isReload) {
            super.hide();
            RunnersFactory.getInstance().destroy();
            ObstacleFactory.getInstance().destroy();
        }
        running = false;
        isReload = false;
        crashed = false;
        BalanceManager.getInstance().save();
        BalanceManager.getInstance().dispose();
        try {
            dispose();
        } catch (GdxRuntimeException e) {
            Gdx.app.log("ERROR", e.getMessage());
        }

    }

    /**
     * Saves the balance, then pauses the HUD, the cube and, when active, the coin timer. The
     * running flag is not touched here.
     */
    @Override
    public void pause() {
        BalanceManager.getInstance().save();
        hud.pause();
        powerUpCube.pause();
        if (gameMode.isRunning()) {
            gameMode.pause();
        }
    }

    /**
     * While the HUD is still paused, nothing resumes but its pending jobs. In the continue window
     * only pending jobs run and running stays false. Otherwise gameplay, the cube and the coin
     * timer resume before the pending jobs run.
     */
    @Override
    public void resume() {
        hud.resumeCounters();
        hud.gameResumed();
        if (!hud.isPaused()) {
            if (hud.state != null && hud.state.equals(Hud.States.CONTINUE)) {
                hud.runPendingJobs();
                return;
            } else {
                hud.resume();
                running = true;
                if (powerUpCube.isRunning()) {
                    powerUpCube.resume();
                }
                if (gameMode.isRunning()) {
                    gameMode.resume();
                }
            }
        }
        hud.runPendingJobs();
    }


    /**
     * Saves coins, clears both factories and the level progress, then rebuilds the run on this
     * same screen through reload.
     */
    public void restart() {
        BalanceManager.getInstance().save();
        RunnersFactory.getInstance().dispose();
        ObstacleFactory.getInstance().dispose();
        LevelController.getInstance().reset();
        reload();
    }

    /**
     * Saves and disposes the balance and hides ads before previous() leaves the screen.
     */
    public void exit() {
        BalanceManager.getInstance().save();
        BalanceManager.getInstance().dispose();
        game.requestHandler.showAds(false);
        Navigator.get_instance().setCurrent(Navigator.SCREENS.GAME);
        previous();
    }

    /**
     * Recycles runners before both factories are disposed, then disposes the HUD and stage and
     * clears their references. hide calls this method, and System.gc only requests a collection.
     */
    @Override
    public void dispose() {
        RunnersFactory.getInstance().recycleAll();
        RunnersFactory.getInstance().dispose();
        ObstacleFactory.getInstance().dispose();
        RunnersFactory.getInstance().free();
        if (hud != null) {
            hud.dispose();
        }
        if (stage != null) {
            stage.dispose();
        }
        tutorial = null;
        hud = null;
        stage = null;
        System.gc();
    }

    /**
     * Undoes the crash but keeps the score: runners face forward again, obstacles are reset, the
     * player runs, and the walls, floor and cube move again. gameover is left untouched.
     */
    private void revive() {
        RunnersFactory.getInstance().setReverse(false);
        ObstacleFactory.getInstance().resetAll();
        player.setState(Player.States.RUNNING);
        coinModeEnabled = false;
        crashed = false;
        wallRight.running = true;
        wallLeft.running = true;
        floor.running = true;
        powerUpCube.resume();
        running = true;
    }

    /**
     * Freezes the run for the continue window: with running false the gameplay update is skipped,
     * and the walls and floor stop scrolling. The crash path and the HUD revive listener's onStart
     * both call it.
     */
    private void showContinueWindow() {
        running = false;
        powerUpCube.pause();
        wallRight.running = false;
        wallLeft.running = false;
        floor.running = false;
    }

    /**
     * Ends the run. It stops scrolling and the cube, adds this run's kills and meters to the
     * stored totals and reports them, and submits leaderboard scores only for new records. Then it
     * notifies the listening level listeners. Example: a stored total_kills of 120 plus 15 kills
     * this run stores and reports 135.
     */
    private void levelFinish() {
        BalanceManager.getInstance().save();
        hud.gameOver();
        gameover = true;
        wallRight.running = false;
        wallLeft.running = false;
        floor.running = false;
        powerUpCube.setRun(false);
        int finalKills = DatabaseGame.getInstance().findValue("total_kills", 0) + LevelController.getInstance().killed;
        DatabaseGame.getInstance().updateOrInsert("total_kills", finalKills);
        game.actionResolver.notifyPoints(GameConfig.ACHIEVEMENTS_TYPES[3], finalKills);
        int finalMeters = DatabaseGame.getInstance().findValue("total_meters", 0) + LevelController.getInstance().meters;
        DatabaseGame.getInstance().updateOrInsert("total_meters", finalMeters);
        game.actionResolver.notifyPoints(GameConfig.ACHIEVEMENTS_TYPES[2], finalMeters);
        if (LevelController.getInstance().isNewKilledRecord()) {
            game.actionResolver.submitLeaderboardScore(1, LevelController.getInstance().getBestKilled());
        }
        if (LevelController.getInstance().isNewMetersRecord()) {
            game.actionResolver.submitLeaderboardScore(2, LevelController.getInstance().getBestMeters());
        }
        game.actionResolver.getGAI().trackEvent("Game", "LevelFinish", "Killed", LevelController.getInstance().killed);

        game.actionResolver.getGAI().trackEvent("Game", "LevelFinish", "Meters", LevelController.getInstance().meters);

        LevelListener[] levelListeners_src = levelListeners.begin();
        for (int i = 0, size = levelListeners.size; i < size; i++) {
            if (levelListeners_src[i].isListening()) {
                levelListeners_src[i].onGameFinish();
            }
        }
        levelListeners.end();
    }

    /**
     * Resets every entity in place for a new run, and counter.start begins the countdown. gameover
     * and running are set last, so render resumes with all state already reset.
     */
    @Override
    public void reload() {
        LevelController.getInstance().reset();
        RunnersFactory.getInstance().setReverse(false);
        level = 1;
        lastFeedbackAt = 0;
        crashed = false;
        hud.resetAll();
        hud.start();
        counter.start();
        lastObstacleGeneration = 0;
        generateObstaclesEvery = 1.5f;
        lastRunnerGeneration = 0;
        RunnersFactory.getInstance().recycleAll();
        ObstacleFactory.getInstance().resetAll();
        player.setPosition(getHorizontalCenter() - player.getWidth() / 2, -500);
        player.setState(Player.States.RUNNING);
        player.reset();
        wallRight.reset();
        wallLeft.reset();
        shadows_left.reset();
        shadows_right.reset();
        floor.reset();
        flags.reset();
        wallRight.running = true;
        wallLeft.running = true;
        floor.running = true;
        coinModeEnabled = false;
        powerUpCube.reset();
        objectGroup.reset();
        if (!DatabaseGame.getInstance().findValueBool("cd820beefd480c31c383d8c69e3fe8da", false)) {
            game.requestHandler.showAds(true);
        }
        gameover = false;
        running = true;
    }

    /**
     * Runs in this order: spawn a power-up, shorten the obstacle interval, take the new level,
     * restyle the background entities, then notify the listening level listeners and the runner
     * factory.
     */
    private void levelChanged() {
        checkPowerUp();
        if (generateObstaclesEvery > 1.0f) {
            generateObstaclesEvery -= 0.2f;
        }
        level = LevelController.getInstance().level;
        updateBackgroundEntities(level);
        LevelListener[] levelListeners_src = levelListeners.begin();
        for (int i = 0, size = levelListeners.size; i < size; i++) {
            if (levelListeners_src[i].isListening()) {
                levelListeners_src[i].onLevelChange(level);
            }
        }
        levelListeners.end();
        RunnersFactory.getInstance().onLevelChange(level);
    }

    /**
     * Every background layer, and the record flag when present, gets the new level so they change
     * style together.
     */
    private void updateBackgroundEntities(int level) {
        wallRight.onLevelChange(level);
        wallLeft.onLevelChange(level);
        floor.onLevelChange(level);
        flags.onLevelChange(level);
        shadows_left.onLevelChange(level);
        shadows_right.onLevelChange(level);
        if (recordFlag != null) {
            recordFlag.onLevelChange(level);
        }
    }

    /**
     * Back pauses only while running and not over. When running is false, as when paused or in the
     * continue window, or after game over, it does nothing here.
     */
    @Override
    public void onBackButtonPressed() {
        if (running && !gameover) {
            pause();
        }
    }
}
