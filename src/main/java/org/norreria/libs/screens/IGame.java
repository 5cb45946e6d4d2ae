/*
 * Type of the game handed to screens through IScreen.initialize; it declares no methods.
 */
package org.norreria.libs.screens;

public interface IGame {
}
