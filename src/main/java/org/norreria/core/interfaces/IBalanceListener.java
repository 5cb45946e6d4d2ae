/*
 * Callback that receives a coin count through balanceChange.
 */
package org.norreria.core.interfaces;

public interface IBalanceListener {
    void balanceChange(int coins);
}
