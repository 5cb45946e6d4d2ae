/*
 * Tests the mode select screen: coin display, control choice, bull selection, unlocking and the
 * windows that follow. open() goes from the menu through the play button and waits for the screen.
 * The helpers find actors on the current stage, and db() reads stored integers with -1 as the
 * value for a missing key. Coins are set through BalanceManager before opening, so prices and the
 * results of purchases can be checked.
 */
package org.norreria.core.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.esotericsoftware.spine.Skeleton;

import org.junit.Test;
import org.norreria.GameTest;
import org.norreria.core.entities.Player;
import org.norreria.core.entities.ShopButton;
import org.norreria.core.system.BalanceManager;
import org.norreria.core.system.DatabaseGame;
import org.norreria.core.system.InternalConfig.CONTROL_OPTIONS;
import org.norreria.core.windows.NoEnoughCoinsWindow;
import org.norreria.core.windows.PlayerUnlockedWindow;
import org.norreria.libs.config.GameConfig;
import org.norreria.libs.language.LanguagesManager;

public class ModeSelectScreenTest extends GameTest {

    private void open() {
        click(button(stage(), "play"));
        untilScreen(ModeSelectScreen.class);
    }

    private ShopButton bull(int id) {
        int[] skip = {id};
        // The counter counts down on each ShopButton the lookup visits, so the match is the id-th
        // one (0-based) in the stage's order.
        return find(stage(), ShopButton.class, b -> skip[0]-- == 0);
    }

    /** The price label of a bull, or null while it is hidden. */
    private String price(int id) {
        ShopButton b = bull(id);
        // Takes the first label inside the bull's button as its price.
        Label price = find(stage(), Label.class, l -> l.isDescendantOf(b));
        return price.getParent().isVisible() ? price.getText().toString() : null;
    }

    private void text(String text) {
        // The result is discarded, so the check is in the lookup itself.
        find(stage(), Label.class, l -> l.textEquals(text));
    }

    /**
     * -1 marks a key that was never stored.
     */
    private int db(String key) {
        return DatabaseGame.getInstance().findValue(key, -1);
    }

    @Test
    public void opensWithCoinsControlsBullsAndButtons() {
        BalanceManager.getInstance().purchaseCoins(7);
        open();
        text("7");
        for (String key : new String[]{"controls", "mode_selection_title", "your_bull"}) {
            text(LanguagesManager.getInstance().get(key));
        }
        assertTrue(button(stage(), "control_touch").isChecked());
        assertFalse(button(stage(), "control_accelerometer").isChecked());
        assertTrue(bull(0).isChecked());
        assertFalse(bull(1).isChecked() || bull(2).isChecked());
        // Bull 0 shows no price; bulls 1 and 2 cost 50 and 150.
        assertEquals(null, price(0));
        assertEquals("50", price(1));
        assertEquals("150", price(2));
        button(stage(), "exitSmall");
        next();
    }

    private void assertControl(CONTROL_OPTIONS mode) {
        boolean accel = mode == CONTROL_OPTIONS.ACCELEROMETER;
        assertEquals(accel, button(stage(), "control_accelerometer").isChecked());
        assertEquals(!accel, button(stage(), "control_touch").isChecked());
        // The control choice is stored under "@m" as 1 for accelerometer and 2 for touch.
        assertEquals(accel ? 1 : 2, db("@m"));
        assertEquals(mode, game.internalConfig.control);
    }

    @Test
    public void controlChoiceIsCheckedStoredAndKept() {
        open();
        click(button(stage(), "control_accelerometer"));
        assertControl(CONTROL_OPTIONS.ACCELEROMETER);
        click(button(stage(), "exitSmall"));
        untilScreen(MainMenuScreen.class);
        open();
        assertControl(CONTROL_OPTIONS.ACCELEROMETER);
        restart();
        open();
        assertControl(CONTROL_OPTIONS.ACCELEROMETER);
        click(button(stage(), "control_touch"));
        assertControl(CONTROL_OPTIONS.TOUCH);
    }

    @Test
    public void unlockedBullIsSelectedAndRuns() {
        // Stores bull 2 as unlocked, so clicking it selects it without a purchase.
        DatabaseGame.getInstance().updateOrInsert("@bu_2", true);
        open();
        click(bull(2));
        assertTrue(bull(2).isChecked());
        assertFalse(bull(0).isChecked());
        // "@bus" stores the selected bull's index.
        assertEquals(2, db("@bus"));
        click(next());
        untilScreen(GameScreen.class);
        Player player = field(game.getScreen(), "player");
        assertEquals(10f, player.getVelocity(0), 0);
        // Bull 2 runs with the skin named bull03.
        assertEquals("bull03", ((Skeleton) field(player, "skeleton")).getSkin().getName());
    }

    @Test
    public void lockedBullWithEnoughCoinsIsBoughtAndCelebrated() {
        BalanceManager.getInstance().purchaseCoins(60);
        open();
        click(bull(1));
        // 60 coins minus bull 1's price of 50 leaves 10, which the screen shows and "@c" stores.
        assertEquals(10, BalanceManager.getInstance().getCoins());
        text("10");
        assertEquals(10, db("@c"));
        assertTrue(DatabaseGame.getInstance().findValueBool("@bu_1", false));
        assertEquals(1, db("@bus"));
        assertTrue(bull(1).isChecked());
        assertEquals(null, price(1));
        assertTrue(out().contains("unlockAchievement player_01"));
        PlayerUnlockedWindow window = find(stage(), PlayerUnlockedWindow.class, w -> true);
        // The window must show the unlock image for bull 1 from the asset manager.
        Texture image = game.manager.get(GameConfig.PLAYER_UNLOCK_IMAGES[1], Texture.class);
        find(stage(), Image.class, i -> i.getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) i.getDrawable()).getRegion().getTexture() == image);
        click(button(stage(), "facebook"));
        assertTrue(out().contains("publishMessage FACEBOOK UNLOCK_BULL "));
        click(button(stage(), "dialog_close"));
        assertFalse(window.hasParent());
    }

    private Button windowButton(String name) {
        return find(stage(), Button.class, b -> name.equals(b.getName()));
    }

    @Test
    public void lockedBullWithoutEnoughCoinsOffersCoins() {
        open();
        // With 0 coins, bull 2's price of 150 cannot be paid, so the selection stays on bull 0 and
        // the coins window opens.
        click(bull(2));
        assertFalse(DatabaseGame.getInstance().findValueBool("@bu_2", false));
        assertTrue(bull(0).isChecked() && !bull(2).isChecked());
        NoEnoughCoinsWindow window = find(stage(), NoEnoughCoinsWindow.class, w -> true);
        click(windowButton("buy"));
        assertTrue(out().contains("purchaseSku pack_coins_shop"));
        assertFalse(window.hasParent());
        // With the default resolver, the buy button closes the window without adding coins.
        assertEquals(0, BalanceManager.getInstance().getCoins());
        click(bull(2));
        window = find(stage(), NoEnoughCoinsWindow.class, w -> true);
        click(windowButton("close"));
        assertFalse(window.hasParent());
    }

    @Test
    public void closeGoesToMenuAndNextToTheGame() {
        open();
        click(button(stage(), "exitSmall"));
        untilScreen(MainMenuScreen.class);
        open();
        click(next());
        // Next passes through the loading screen before the game screen.
        until(() -> game.getScreen() instanceof LoadingScreen);
        untilScreen(GameScreen.class);
    }
}
