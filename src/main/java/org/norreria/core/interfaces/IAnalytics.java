/*
 * Tracks events and page views; obtained through IActionResolver.getGAI().
 */
package org.norreria.core.interfaces;

public interface IAnalytics {
    void trackEvent(String category, String action, String label, long value);

    void trackPageView(String page);
}
