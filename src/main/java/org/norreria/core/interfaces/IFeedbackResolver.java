/*
 * MainGame uses a desktop version and sets its switch from saved settings.
 */
package org.norreria.core.interfaces;

/**
 * Vibration.
 */
public interface IFeedbackResolver {
    void playCrash();

    void playBuzz();

    boolean isFeedbackAvailable();

    void setFeedbackEnabled(boolean enabled);
}
