/*
 * The social networks the game knows; FACEBOOK is the only one.
 */
package org.norreria.core.social;

public enum SocialNetwork {
    FACEBOOK
}
