/*
 * Base for JUnit tests that drive the real MainGame without a display. Before each test it reuses
 * one HeadlessApplication and installs a Mockito GL20 on which shaders compile and link. It also
 * installs a 720×1280 graphics with a fixed 1/30 s delta and a scriptable TestInput, clears saved
 * preferences, copies System.out into a buffer, and launches to the main menu. Tests advance with
 * frames or until, find actors by walking the stage tree and click them with synthetic touch
 * events. After each test the screen is cleared and assets are disposed.
 */
package org.norreria;

import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.IntSet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.norreria.core.MainGame;
import org.norreria.core.screens.GameScreen;
import org.norreria.core.screens.MainMenuScreen;
import org.norreria.core.screens.ModeSelectScreen;
import org.norreria.core.system.BalanceManager;

/**
 * Boots the game as the launcher does, on libGDX's headless backend with a mocked GL, and steps
 * its frames from the test.
 */
public abstract class GameTest {

    /**
     * Static, so the headless application is made once per JVM and reused; only the Gdx globals
     * are reset for each test.
     */
    private static HeadlessApplication app;
    protected MainGame game;
    protected TestInput input;
    /** The screen the game showed first. */
    protected Screen firstScreen;
    private ByteArrayOutputStream out;
    private PrintStream stdout;

    @Before
    public void startGame() {
        if (app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // A negative interval stops the backend's own render loop, so frames advance only when
            // frames is called.
            config.renderInterval = -1;
            config.preferencesDirectory = ".prefs-test/";
            app = new HeadlessApplication(new ApplicationAdapter() {
            }, config);
        }
        Gdx.app = app;
        // A new mock for each test, so recorded calls and stubs don't carry over.
        Gdx.gl = Gdx.gl20 = mockGL();
        // A fixed delta makes game time exact: 30 frames are one second. The size equals the
        // 720×1280 camera.
        Gdx.graphics = new MockGraphics() {
            @Override
            public float getDeltaTime() {
                return 1 / 30f;
            }

            @Override
            public int getWidth() {
                return 720;
            }

            @Override
            public int getHeight() {
                return 1280;
            }

            @Override
            public int getBackBufferWidth() {
                return 720;
            }

            @Override
            public int getBackBufferHeight() {
                return 1280;
            }
        };
        Gdx.input = input = new TestInput();
        // Saved progress is cleared only here, once per test; restart keeps it.
        Gdx.app.getPreferences("org.norreria.bullrun").clear();
        stdout = System.out;
        out = new ByteArrayOutputStream();
        // Each write goes both to the buffer read by out() and to the real console.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void write(byte[] buf, int off, int len) {
                super.write(buf, off, len);
                stdout.write(buf, off, len);
            }
        });
        launch();
    }

    /** Starts the game as the launcher does and waits for the main menu. */
    protected void launch() {
        game = new MainGame();
        game.create();
        firstScreen = game.getScreen();
        // Waits for the menu for up to 600 frames before the test fails.
        untilScreen(MainMenuScreen.class);
    }

    /** Quits and starts the game again; saved values stay. */
    protected void restart() {
        close();
        launch();
    }

    private void close() {
        // Drops the current screen before the asset manager it uses is disposed.
        game.setScreen(null);
        game.manager.dispose();
        BalanceManager.getInstance().dispose();
    }

    @After
    public void stopGame() {
        // Restored first, so output during shutdown goes only to the console.
        System.setOut(stdout);
        close();
    }

    private static GL20 mockGL() {
        // Unstubbed mock calls return 0, so shader, program and texture creation are stubbed to
        // give handle 1.
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGenTexture()).thenReturn(1);
        // Writes 1 only for GL_COMPILE_STATUS and 0 for any other query, so compiles succeed and,
        // for example, a log-length query reads 0.
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, i.getArgument(1).equals(GL20.GL_COMPILE_STATUS) ? 1 : 0))
                .when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, i.getArgument(1).equals(GL20.GL_LINK_STATUS) ? 1 : 0))
                .when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        return gl;
    }

    /** What the stand-ins printed since the test started. */
    protected String out() {
        return out.toString();
    }

    /**
     * Each frame runs posted runnables, renders once, then clears justPressed, so a key pressed
     * before frames(1) is "just pressed" for exactly that frame.
     */
    protected void frames(int n) {
        for (int i = 0; i < n; i++) {
            app.executeRunnables();
            game.render();
            input.justPressed.clear();
        }
    }

    protected void until(BooleanSupplier condition) {
        // Checks before stepping, so a condition that is already true costs no frame. 600 frames
        // are 20 s of game time, and each 5 ms sleep gives background loading real time.
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            frames(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met after 600 frames");
    }

    protected void untilScreen(Class<?> screen) {
        // Also waits for an input processor, because stage() reads the stage from it.
        until(() -> screen.isInstance(game.getScreen()) && Gdx.input.getInputProcessor() != null);
    }

    protected Stage stage() {
        // Throws ClassCastException if the processor is not a Stage.
        return (Stage) Gdx.input.getInputProcessor();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Actor> T find(Stage stage, Class<T> type, Predicate<T> match) {
        // Depth-first and pre-order: the first match in tree order wins, and the test fails if
        // there is none.
        T found = find(stage.getRoot(), type, match);
        if (found == null) {
            fail("no such " + type.getSimpleName());
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private <T extends Actor> T find(Actor actor, Class<T> type, Predicate<T> match) {
        if (type.isInstance(actor) && match.test((T) actor)) {
            return (T) actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                T found = find(child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button with this style of the buttons skin, or null. */
    protected Button button(Stage stage, String style) {
        Button.ButtonStyle buttonStyle = game.buttonsSkin.get(style, Button.ButtonStyle.class);
        // A button made from a skin style holds the skin's own instance, so identity (==) picks it
        // out.
        return find(stage.getRoot(), Button.class, b -> b.getStyle() == buttonStyle);
    }

    /** Mode select's next button. */
    protected Button next() {
        // The first button in tree order whose up drawable is a SpriteDrawable.
        return find(stage(), Button.class, b -> b.getStyle().up instanceof SpriteDrawable);
    }

    /** From the main menu through mode select's next button into the game. */
    protected GameScreen toGame() {
        click(button(stage(), "play"));
        untilScreen(ModeSelectScreen.class);
        click(next());
        untilScreen(GameScreen.class);
        return (GameScreen) game.getScreen();
    }

    /** A private field of the target, declared on its class or a superclass. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object target, String name) {
        // Walks up the superclass chain; NoSuchFieldException moves the search to the next class
        // up.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " on " + target.getClass().getName());
    }

    protected void click(Actor actor) {
        // The centre in stage coordinates: a 200×80 button at stage (100, 300) gives (200, 340).
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // The events are fired straight at the actor, skipping stage hit testing. A ClickListener
        // sees touchDown then touchUp at its centre as a click.
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(p.x);
            event.setStageY(p.y);
            event.setPointer(0);
            event.setButton(0);
            actor.fire(event);
        }
    }

    public static class TestInput extends MockInput {
        private InputProcessor processor;
        private final IntSet pressed = new IntSet();
        private final IntSet justPressed = new IntSet();
        /**
         * -1 means no touch; otherwise the value is the fraction of the width.
         */
        private float touchX = -1;

        public void press(int key) {
            pressed.add(key);
            justPressed.add(key);
        }

        public void release(int key) {
            pressed.remove(key);
        }

        /** Holds a touch at this fraction of the window's width. */
        public void touch(float fraction) {
            touchX = fraction;
        }

        public void untouch() {
            touchX = -1;
        }

        @Override
        public boolean isKeyPressed(int key) {
            return pressed.contains(key);
        }

        @Override
        public boolean isKeyJustPressed(int key) {
            return justPressed.contains(key);
        }

        @Override
        public boolean isTouched() {
            return touchX >= 0;
        }

        @Override
        public boolean isTouched(int pointer) {
            // Only pointer 0 can be touched.
            return pointer == 0 && isTouched();
        }

        @Override
        public int getX() {
            // Fraction times the 720-pixel width: touch(0.25f) reports x = 180.
            return (int) (touchX * 720);
        }

        @Override
        public int getX(int pointer) {
            // Every pointer reports the same x.
            return getX();
        }

        @Override
        public void setInputProcessor(InputProcessor processor) {
            // Only stored, so that stage() and untilScreen can read it back; clicks are fired as
            // events instead.
            this.processor = processor;
        }

        @Override
        public InputProcessor getInputProcessor() {
            return processor;
        }
    }
}
