/*
 * Market choices; InternalConfig.market holds one, GOOGLE by default.
 */
package org.norreria.core.others;

public enum Markets {
    GOOGLE,
    SLIDEME
}
