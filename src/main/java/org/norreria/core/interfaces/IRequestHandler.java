/*
 * MainGame uses a desktop version; covers ads, purchase availability and feature ids.
 */
package org.norreria.core.interfaces;

public interface IRequestHandler {
    void showAds(boolean show);

    boolean isPurchaseAvailable();

    String getUnlockFeatureId(String feature);
}
