/*
 * Draws the in-game overlay on its own Stage, which takes over input, and moves through States as
 * the screen calls start, pause, resume, showContinueWindow and gameOver. At most one modal Window
 * is open at a time, since open() closes the previous one. LevelStateListeners hear start, pause,
 * resume, restart, exit and finish; the IReviveCounterListener hears the continue window open, be
 * accepted or run out. render() must be called every frame, because it runs the continue countdown
 * and shows the pause button only while RUNNING.
 */
package org.norreria.core.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import org.norreria.core.MainGame;
import org.norreria.core.interfaces.IBalanceListener;
import org.norreria.core.interfaces.IReviveCounterListener;
import org.norreria.core.interfaces.LevelStateListener;
import org.norreria.core.others.LevelController;
import org.norreria.core.screens.AbstractScreen;
import org.norreria.core.screens.MoreGamesScreen;
import org.norreria.core.system.BalanceManager;
import org.norreria.core.system.SoundManager;
import org.norreria.libs.config.GameConfig;
import org.norreria.libs.language.LanguagesManager;

/**
 * The run's overlay on its own stage: kills, meters, coins, the pause button, coin mode's counter
 * and the pause, continue and game over windows.
 */
public class Hud implements IBalanceListener {

    /**
     * This class never sets TUTORIAL or COUNTING itself; they arrive only through setState.
     */
    public enum States {TUTORIAL, COUNTING, RUNNING, PAUSED, CONTINUE, GAMEOVER}

    private static final int CONTINUE_SECONDS = 5;

    /**
     * Null after resetAll and before the first start or setState, which pause() and render() treat
     * as not running.
     */
    public States state;

    private final MainGame game;
    private final Stage stage;
    private final IReviveCounterListener reviveListener;
    private final Array<LevelStateListener> listeners = new Array<>();
    private final Window.WindowStyle windowStyle;
    private final Button pauseButton;
    private final Label killedLabel, metersLabel, coinsLabel, counterLabel;
    private Label countdownLabel;
    private Window window;
    /**
     * counter feeds only the coin mode label, and nothing happens when it reaches zero; countdown
     * is the seconds left in the continue window.
     */
    private float counter, countdown;
    /**
     * paused is set only when a RUNNING run is paused. countdownStopped is set by pausing during
     * CONTINUE and cleared by resumeCounters or resetAll. continuePending is set by a continue
     * request made while paused.
     */
    private boolean paused, countdownStopped, continuePending;

    /**
     * Shared by the pause and game over windows; it only notifies the listeners and does not close
     * the window itself.
     */
    private final Runnable restart = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < listeners.size; i++) {
                listeners.get(i).onRestart();
            }
        }
    };

    private final Runnable exit = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < listeners.size; i++) {
                listeners.get(i).onExit();
            }
        }
    };

    public Hud(MainGame game, Batch batch, IReviveCounterListener reviveListener) {
        this.game = game;
        this.reviveListener = reviveListener;
        stage = new Stage(game.viewport, batch);
        // Replaces the current input processor, so from now on this stage receives the touches.
        Gdx.input.setInputProcessor(stage);
        // A copy of the skin's style, so swapping its background leaves the skin's own window
        // style unchanged.
        windowStyle = new Window.WindowStyle(game.defaultSkin.get(Window.WindowStyle.class));
        windowStyle.background = new TextureRegionDrawable(game.manager.get("gfx/background/speechBubble.png", Texture.class));
        windowStyle.stageBackground = game.defaultSkin.getDrawable("opaque");

        // Goes the way Escape does, so GameScreen stops its own timers too and ignores it after a
        // crash.
        pauseButton = button("pause", new Runnable() {
            @Override
            public void run() {
                ((AbstractScreen) game.getScreen()).onBackButtonPressed();
            }
        });
        // Top-left corner with a 15-unit margin, hidden until render() sees RUNNING.
        pauseButton.setPosition(15, GameConfig.CAMERA_HEIGHT - pauseButton.getHeight() - 15);
        pauseButton.setVisible(false);
        stage.addActor(pauseButton);
        // Centre line of the pause button, which the top row labels and the coin icon share.
        float y = pauseButton.getY() + pauseButton.getHeight() / 2f;
        killedLabel = label(130, y);
        metersLabel = label(330, y);
        Image coin = new Image(game.manager.get("gfx/shop/coin.png", Texture.class));
        coin.setPosition(GameConfig.CAMERA_WIDTH - coin.getWidth() - 15, y - coin.getHeight() / 2f);
        stage.addActor(coin);
        // Right-aligned in 150 units that end 10 units left of the coin icon, so the digits grow
        // leftwards.
        coinsLabel = label(coin.getX() - 160, y);
        coinsLabel.setWidth(150);
        coinsLabel.setAlignment(Align.right);
        // Set 120 units below the top row, as wide as the screen and centred, and hidden until
        // enableCounter.
        counterLabel = label(0, y - 120);
        counterLabel.setWidth(GameConfig.CAMERA_WIDTH);
        counterLabel.setAlignment(Align.center);
        counterLabel.setFontScale(2);
        counterLabel.setVisible(false);
        BalanceManager.getInstance().addListener(this);
    }

    private Label label(float x, float centerY) {
        Label label = new Label("0", game.defaultSkin, "hud");
        // Placed so its vertical centre sits on centerY; the "0" text gives the height used.
        label.setPosition(x, centerY - label.getHeight() / 2f);
        stage.addActor(label);
        return label;
    }

    private Label text(String key, String style) {
        return new Label(LanguagesManager.getInstance().get(key), game.defaultSkin, style);
    }

    /**
     * A button of buttonsSkin's style "name" that shows the text of key "hud_" + name.
     */
    private Button button(String name, Runnable action) {
        Button button = new Button(game.buttonsSkin.get(name, Button.ButtonStyle.class));
        button.add(text("hud_" + name, "hud"));
        onClick(button, action);
        return button;
    }

    private void onClick(Actor actor, final Runnable action) {
        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The click sound plays before the action and follows SoundManager's on/off
                // choice.
                SoundManager.getInstance().playSound(SoundManager.Sounds.BUTTON);
                action.run();
            }
        });
    }

    public void addLevelListener(LevelStateListener listener) {
        listeners.add(listener);
    }

    public void setKilled(int killed) {
        killedLabel.setText(LanguagesManager.getInstance().get("hud_kills") + " " + killed);
    }

    public void setMeters(int meters) {
        metersLabel.setText(meters + " m");
    }

    public void setCoins(int coins) {
        coinsLabel.setText(String.valueOf(coins));
    }

    @Override
    public void balanceChange(int coins) {
        setCoins(coins);
    }

    public Vector2 getCoinsPosition() {
        // Lower-left corner of the coins label in stage coordinates, as a new Vector2 on each
        // call.
        return coinsLabel.localToStageCoordinates(new Vector2());
    }

    public void enableCounter(int seconds) {
        counter = seconds;
        counterLabel.setText(String.valueOf(seconds));
        counterLabel.setVisible(true);
    }

    public void counterTick(float delta) {
        if (counterLabel.isVisible()) {
            // Counts down to 0 and shows the ceiling: 2.3 seconds left shows 3.
            counter = Math.max(0, counter - delta);
            counterLabel.setText(String.valueOf(MathUtils.ceil(counter)));
        }
    }

    public void disableCounter() {
        counterLabel.setVisible(false);
    }

    public void addActor(Actor actor) {
        stage.addActor(actor);
    }

    public void render() {
        // Capped at 1/30 s, so a long frame takes at most 1/30 s off the countdown.
        float delta = Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f);
        if (state == States.CONTINUE && !countdownStopped) {
            countdown -= delta;
            // Shows the ceiling: starting from 5, the label reads 5 until the countdown is 4 or
            // less; at 0 or below, finish() closes the window.
            countdownLabel.setText(String.valueOf(MathUtils.ceil(countdown)));
            if (countdown <= 0) {
                finish();
            }
        }
        pauseButton.setVisible(state == States.RUNNING);
        stage.act(delta);
        stage.draw();
    }

    public void setState(States state) {
        // Unlike start(), notifies no listener.
        this.state = state;
    }

    /**
     * The run begins, unless a crash during the countdown already opened the continue window.
     */
    public void start() {
        if (state != States.CONTINUE) {
            state = States.RUNNING;
            for (int i = 0; i < listeners.size; i++) {
                listeners.get(i).onStart();
            }
        }
    }

    /**
     * Asked while paused, the window waits for the resume (runPendingJobs).
     */
    public void showContinueWindow() {
        if (paused) {
            continuePending = true;
            return;
        }
        // Each call rebuilds the window and restarts the countdown at CONTINUE_SECONDS.
        state = States.CONTINUE;
        countdown = CONTINUE_SECONDS;
        countdownLabel = new Label(String.valueOf(CONTINUE_SECONDS), game.defaultSkin, "bubble_title");
        countdownLabel.setFontScale(3);
        open(text("hud_continue_title", "bubble_title"), countdownLabel, button("continue", new Runnable() {
            @Override
            public void run() {
                // Accepting closes the window and returns to RUNNING before the revive listener's
                // onContinue runs.
                closeWindow();
                state = States.RUNNING;
                reviveListener.onContinue();
            }
        }), button("decline", new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }));
        // Called once the window is open and counting.
        reviveListener.onStart();
    }

    private void finish() {
        // Shared by countdown expiry and the decline button. It does not open the game over
        // window, which gameOver() builds.
        closeWindow();
        state = States.GAMEOVER;
        reviveListener.onFinish();
    }

    /**
     * Only a running run opens the pause window; an open continue window stops its countdown.
     */
    public void pause() {
        // During CONTINUE this only freezes the countdown, then returns below because the state
        // isn't RUNNING; only resumeCounters or resetAll unfreezes it.
        if (state == States.CONTINUE) {
            countdownStopped = true;
        }
        if (state != States.RUNNING) {
            return;
        }
        paused = true;
        state = States.PAUSED;
        // The resume button goes through resume(), so a continue requested during the pause
        // follows it.
        open(text("hud_paused", "bubble_title"), button("resume", new Runnable() {
            @Override
            public void run() {
                resume();
            }
        }), button("restart", restart), button("exit", exit));
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onPause();
        }
    }

    public void resume() {
        // Does nothing unless pause() set paused, so it cannot turn a continue or game over state
        // into RUNNING.
        if (paused) {
            paused = false;
            closeWindow();
            state = States.RUNNING;
            for (int i = 0; i < listeners.size; i++) {
                listeners.get(i).onResume();
            }
            // Runs after the listeners' onResume, so the continue window opens on a resumed run
            // and its CONTINUE state is set last.
            runPendingJobs();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void resumeCounters() {
        countdownStopped = false;
    }

    /**
     * Back from the background: a continue window that fell due meanwhile replaces the pause
     * window, as the run has already ended.
     */
    public void gameResumed() {
        if (continuePending) {
            // resume() closes the pause window, notifies onResume and then, through
            // runPendingJobs, opens the continue window.
            resume();
        }
    }

    public void runPendingJobs() {
        // The flag is cleared first, so each request opens the window once.
        if (continuePending && !paused) {
            continuePending = false;
            showContinueWindow();
        }
    }

    public void resetAll() {
        closeWindow();
        paused = countdownStopped = continuePending = false;
        // With state null, pause() is ignored and the pause button stays hidden until start(). The
        // coins label is left alone, since it follows the balance.
        state = null;
        disableCounter();
        setKilled(0);
        setMeters(0);
    }

    public void gameOver() {
        state = States.GAMEOVER;
        LevelController run = LevelController.getInstance();
        // The banner's texture must already be loaded in game.manager, since AssetManager.get
        // throws otherwise.
        Image banner = new Image(game.manager.get(game.ads.getBanner(0), Texture.class));
        banner.setScaling(Scaling.fit);
        onClick(banner, new Runnable() {
            @Override
            public void run() {
                game.loadSceneWithLoadingScreen(MoreGamesScreen.class);
            }
        });
        Label title = text("hud_game_over", "hud");
        title.setFontScale(2);
        // Each best is the larger of this run and the stored best, so on a new record the best
        // shown equals the run's value.
        open(title, score("hud_kills", run.killed, run.getBestKilled()), score("hud_meters", run.meters, run.getBestMeters()),
                button("restart", restart), button("exit", exit), banner);
        window.setBackground(new TextureRegionDrawable(game.defaultSkin.get("gameover_bg", TextureRegion.class)));
        // Set after open(), replacing its packed size and centred position so the window covers
        // the whole screen.
        window.setBounds(0, 0, GameConfig.CAMERA_WIDTH, GameConfig.CAMERA_HEIGHT);
        for (int i = 0; i < listeners.size; i++) {
            listeners.get(i).onFinish();
        }
    }

    private Label score(String key, int value, int best) {
        LanguagesManager strings = LanguagesManager.getInstance();
        // For example, kills 12 with a best of 30 gives the hud_kills text, 12, three spaces, the
        // hud_best text and 30.
        return new Label(strings.get(key) + " " + value + "   " + strings.get("hud_best") + " " + best, game.defaultSkin, "hud");
    }

    /**
     * A modal window in the middle of the screen, one row for each actor.
     */
    private void open(Actor... rows) {
        closeWindow();
        window = new Window("", windowStyle);
        // Modal, so the stage's other actors, the pause button among them, get no touches while
        // the window is open.
        window.setModal(true);
        window.setMovable(false);
        window.pad(40).defaults().pad(10);
        for (Actor row : rows) {
            window.add(row).row();
        }
        // Sized to its rows before centring, since setPosition with Align.center uses that size.
        window.pack();
        window.setPosition(GameConfig.CAMERA_WIDTH / 2f, GameConfig.CAMERA_HEIGHT / 2f, Align.center);
        stage.addActor(window);
    }

    private void closeWindow() {
        if (window != null) {
            window.remove();
            window = null;
            // Drops touch focus so that a press begun on a removed button ends without a click.
            stage.cancelTouchFocus();
        }
    }

    public void dispose() {
        // The Stage was given the batch, so disposing the stage leaves the batch to its owner.
        stage.dispose();
    }
}
