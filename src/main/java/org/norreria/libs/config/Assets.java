/*
 * Asset paths of three background textures, kept in one place for loading and lookup.
 */
package org.norreria.libs.config;

public class Assets {
    public static final String BACKGROUND_MAIN = "gfx/background/main.png";
    public static final String BACKGROUND_SHOP = "gfx/background/shop.png";
    public static final String BACKGROUND_GAMEOVER = "gfx/background/gameover.png";
}
