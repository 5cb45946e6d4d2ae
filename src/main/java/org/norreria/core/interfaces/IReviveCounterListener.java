/*
 * Three callbacks of a revive countdown: start, finish and continue.
 */
package org.norreria.core.interfaces;

public interface IReviveCounterListener {
    void onStart();

    void onFinish();

    void onContinue();
}
