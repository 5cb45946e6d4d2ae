/*
 * Message kinds used with the social networks; the constants carry no data.
 */
package org.norreria.core.social;

public enum SocialMessage {
    SHARE_APP,
    UNLOCK_BULL,
    UNLOCK_BULL2
}
