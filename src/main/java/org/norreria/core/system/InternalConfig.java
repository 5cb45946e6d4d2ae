/*
 * Holds run-time options with their defaults: touch control, no accelerometer and the GOOGLE
 * market.
 */
package org.norreria.core.system;

import org.norreria.core.others.Markets;

public class InternalConfig {

    public enum CONTROL_OPTIONS {
        ACCELEROMETER,
        TOUCH
    }

    public CONTROL_OPTIONS control = CONTROL_OPTIONS.TOUCH;
    /** The device has an accelerometer. */
    public boolean accelerometer = false;
    public Markets market = Markets.GOOGLE;
}
