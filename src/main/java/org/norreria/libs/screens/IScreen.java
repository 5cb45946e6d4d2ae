/*
 * Screens are built first and then receive the game through initialize, as ScreenLoader does.
 */
package org.norreria.libs.screens;

public interface IScreen {
    void initialize(IGame game);
}
