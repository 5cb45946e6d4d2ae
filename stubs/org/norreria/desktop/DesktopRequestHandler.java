package org.norreria.desktop;

import org.norreria.core.interfaces.IRequestHandler;

/**
 * Desktop stand-in for the phone's ad banner and feature ids: it prints each request on one line.
 */
public class DesktopRequestHandler implements IRequestHandler {

    @Override
    public void showAds(boolean show) {
        DesktopActionResolver.print("showAds", show);
    }

    @Override
    public boolean isPurchaseAvailable() {
        return true;
    }

    @Override
    public String getUnlockFeatureId(String feature) {
        DesktopActionResolver.print("getUnlockFeatureId", feature);
        return feature;
    }
}
