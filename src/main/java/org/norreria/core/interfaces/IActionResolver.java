/*
 * What the core asks of the platform; MainGame sets a DesktopActionResolver as its actionResolver
 * field, through which screens reach it.
 */
package org.norreria.core.interfaces;

import org.norreria.core.social.SocialMessage;
import org.norreria.core.social.SocialNetwork;
import org.norreria.libs.InAppInterfaces.ISkuPurchaseListener;

/**
 * Platform services: analytics, store, social networks, leaderboards and achievements.
 */
public interface IActionResolver {
    /**
     * Gives the analytics tracker, typed as IAnalytics.
     */
    IAnalytics getGAI();

    void purchaseSku(String sku, ISkuPurchaseListener listener);

    void purchaseAdFree(ISkuPurchaseListener listener);

    void restorePurchases(Runnable onFinish);

    void openUrl(String url);

    void unlockAchievement(String id);

    void publishMessage(SocialNetwork network, SocialMessage message, String extra);

    boolean isLeaderboardsAvailable();

    void showLeaderboards();

    void showRateItDialog();

    void notifyPoints(String achievementType, int points);

    /**
     * leaderboard is an int index rather than a string id.
     */
    void submitLeaderboardScore(int leaderboard, int score);
}
