/*
 * A purchase reports its outcome to finish as one of five statuses plus a message.
 */
package org.norreria.libs;

public class InAppInterfaces {

    public interface ISkuPurchaseListener {

        enum PurchaseStatus {
            SUCCESS,
            ALREADY_BOUGHT,
            CANCELLED,
            FAILED,
            UNAVAILABLE
        }

        void finish(PurchaseStatus status, String message);
    }
}
