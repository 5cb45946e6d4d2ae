/*
 * Three navigation calls: move to the next screen, go back, or reload.
 */
package org.norreria.core.interfaces;

public interface ScreenNavigator {
    void next();

    void previous();

    void reload();
}
