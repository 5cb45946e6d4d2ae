/*
 * Desktop entry point: runs MainGame on the LWJGL3 backend in a 405×720 window, which keeps the
 * 9:16 ratio of the 720×1280 camera.
 */
package org.norreria.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import org.norreria.core.MainGame;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Bull Run");
        config.setWindowedMode(405, 720);
        new Lwjgl3Application(new MainGame(), config);
    }
}
