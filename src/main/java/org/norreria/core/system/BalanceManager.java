/*
 * Keeps the coin count in memory, read from DatabaseGame once when the singleton is built, and
 * tells each IBalanceListener the new total on every change. addCoins changes the count and
 * notifies but does not write it. buy and purchaseCoins also call save, so any other caller of
 * addCoins must call save itself for the change to outlast a restart.
 */
package org.norreria.core.system;

import com.badlogic.gdx.utils.Array;

import org.norreria.core.interfaces.IBalanceListener;

/**
 * The player's coins, saved under "@c".
 */
public class BalanceManager {

    private static BalanceManager instance;
    private final Array<IBalanceListener> listeners = new Array<>();
    private int coins;

    private BalanceManager() {
        coins = DatabaseGame.getInstance().findValue("@c", 0);
    }

    public static BalanceManager getInstance() {
        if (instance == null) {
            instance = new BalanceManager();
        }
        return instance;
    }

    public int getCoins() {
        return coins;
    }

    public boolean hasEnough(int amount) {
        return coins >= amount;
    }

    public void addCoins(int amount) {
        coins += amount;
        for (IBalanceListener listener : listeners) {
            listener.balanceChange(coins);
        }
    }

    /**
     * Refuses without any change when the price is above the coins: with 40 coins, buy(50) returns
     * false, and nothing is saved or notified.
     */
    public boolean buy(int price) {
        if (!hasEnough(price)) {
            return false;
        }
        addCoins(-price);
        save();
        return true;
    }

    public void purchaseCoins(int amount) {
        addCoins(amount);
        save();
    }

    public void save() {
        DatabaseGame.getInstance().updateOrInsert("@c", coins);
    }

    public void addListener(IBalanceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IBalanceListener listener) {
        listeners.removeValue(listener, true);
    }

    /**
     * Drops the listeners; the next getInstance() reads the saved coins again.
     */
    public void dispose() {
        instance = null;
    }
}
