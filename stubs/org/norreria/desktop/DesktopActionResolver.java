/*
 * Joins each request's parts with single spaces into one println line. purchaseSku calls its
 * listener before returning, passing the sku when paid and a fixed message otherwise, and
 * restorePurchases runs its callback at once.
 */
package org.norreria.desktop;

import org.norreria.core.interfaces.IActionResolver;
import org.norreria.core.interfaces.IAnalytics;
import org.norreria.core.social.SocialMessage;
import org.norreria.core.social.SocialNetwork;
import org.norreria.libs.InAppInterfaces.ISkuPurchaseListener;
import org.norreria.libs.InAppInterfaces.ISkuPurchaseListener.PurchaseStatus;

/**
 * Desktop stand-in for the phone's store, analytics, social networks, leaderboards and
 * achievements: it prints each request on one line. The store answers every purchase unpaid.
 */
public class DesktopActionResolver implements IActionResolver, IAnalytics {

    private boolean paid = false;

    /**
     * For tests only: makes the store answer paid.
     */
    public void answerPaid(boolean paid) {
        this.paid = paid;
    }

    static void print(Object... request) {
        StringBuilder line = new StringBuilder();
        for (Object part : request) {
            line.append(line.length() > 0 ? " " : "").append(part);
        }
        System.out.println(line);
    }

    @Override
    public IAnalytics getGAI() {
        return this;
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        print("trackEvent", category, action, label, value);
    }

    @Override
    public void trackPageView(String page) {
        print("trackPageView", page);
    }

    @Override
    public void purchaseSku(String sku, ISkuPurchaseListener listener) {
        print("purchaseSku", sku);
        listener.finish(paid ? PurchaseStatus.SUCCESS : PurchaseStatus.UNAVAILABLE, paid ? sku : "No store on this desktop");
    }

    @Override
    public void purchaseAdFree(ISkuPurchaseListener listener) {
        purchaseSku("ad_free", listener);
    }

    @Override
    public void restorePurchases(Runnable onFinish) {
        print("restorePurchases");
        onFinish.run();
    }

    @Override
    public void openUrl(String url) {
        print("openUrl", url);
    }

    @Override
    public void unlockAchievement(String id) {
        print("unlockAchievement", id);
    }

    @Override
    public void publishMessage(SocialNetwork network, SocialMessage message, String extra) {
        print("publishMessage", network, message, extra);
    }

    @Override
    public boolean isLeaderboardsAvailable() {
        return true;
    }

    @Override
    public void showLeaderboards() {
        print("showLeaderboards");
    }

    @Override
    public void showRateItDialog() {
        print("showRateItDialog");
    }

    @Override
    public void notifyPoints(String achievementType, int points) {
        print("notifyPoints", achievementType, points);
    }

    @Override
    public void submitLeaderboardScore(int leaderboard, int score) {
        print("submitLeaderboardScore", leaderboard, score);
    }
}
