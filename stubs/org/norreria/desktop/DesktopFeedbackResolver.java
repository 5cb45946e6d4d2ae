/*
 * Crash and buzz prints are skipped while disabled, and each toggle prints the new setting.
 */
package org.norreria.desktop;

import org.norreria.core.interfaces.IFeedbackResolver;

/**
 * Desktop stand-in for the phone's vibration: it prints each buzz while vibration is on.
 */
public class DesktopFeedbackResolver implements IFeedbackResolver {

    private boolean enabled = true;

    @Override
    public void playCrash() {
        if (enabled) {
            DesktopActionResolver.print("playCrash");
        }
    }

    @Override
    public void playBuzz() {
        if (enabled) {
            DesktopActionResolver.print("playBuzz");
        }
    }

    @Override
    public boolean isFeedbackAvailable() {
        return true;
    }

    @Override
    public void setFeedbackEnabled(boolean enabled) {
        this.enabled = enabled;
        DesktopActionResolver.print("setFeedbackEnabled", enabled);
    }
}
