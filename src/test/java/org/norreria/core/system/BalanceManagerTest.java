/*
 * Tests BalanceManager's coin counting, listener calls and saved balance, plus crediting coins
 * through the mode select screen's coins window. Each balance() call adds a listener that writes
 * the last reported balance into told. Each test calls dispose() and then reads the instance again
 * to check that the balance survives disposal.
 */
package org.norreria.core.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Test;
import org.norreria.GameTest;
import org.norreria.core.entities.ShopButton;
import org.norreria.core.interfaces.IBalanceListener;
import org.norreria.core.screens.ModeSelectScreen;
import org.norreria.desktop.DesktopActionResolver;

public class BalanceManagerTest extends GameTest {

    /**
     * -1 means no listener has been told of a change.
     */
    private final int[] told = {-1};

    private BalanceManager balance() {
        BalanceManager balance = BalanceManager.getInstance();
        // Each call adds one more listener; every one of them writes to the same slot.
        balance.addListener(new IBalanceListener() {
            @Override
            public void balanceChange(int coins) {
                told[0] = coins;
            }
        });
        return balance;
    }

    @Test
    public void buyWithoutEnoughCoinsChangesNothing() {
        BalanceManager.getInstance().purchaseCoins(30);
        assertFalse(balance().buy(31));
        assertEquals(30, balance().getCoins());
        // A failed buy does not notify listeners.
        assertEquals(-1, told[0]);
        BalanceManager.getInstance().dispose();
        assertEquals(30, BalanceManager.getInstance().getCoins());
    }

    @Test
    public void purchasedCoinsAreCreditedOnceSavedAndTold() {
        balance().purchaseCoins(100);
        assertEquals(100, told[0]);
        BalanceManager.getInstance().dispose();
        assertEquals(100, BalanceManager.getInstance().getCoins());
    }

    @Test
    public void paidAnswerCredits10000CoinsOnce() {
        ((DesktopActionResolver) game.actionResolver).answerPaid(true);
        click(button(stage(), "play"));
        untilScreen(ModeSelectScreen.class);
        // A bull button placed right of x = 300 is one of the locked bulls, and clicking it opens
        // the coins window.
        click(find(stage(), ShopButton.class, b -> b.getX() > 300));
        click(find(stage(), Button.class, b -> "buy".equals(b.getName())));
        // With the paid answer, the coins pack adds 10000 coins exactly once.
        assertEquals(10000, balance().getCoins());
        BalanceManager.getInstance().dispose();
        assertEquals(10000, BalanceManager.getInstance().getCoins());
    }
}
