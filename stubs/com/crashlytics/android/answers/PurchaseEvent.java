// Stands in for Answers' PurchaseEvent.
package com.crashlytics.android.answers;

/**
 * Lacks putItemPrice and putCurrency, which Answers' PurchaseEvent provides.
 */
public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {
    public PurchaseEvent() {
        super("purchase");
    }

    public PurchaseEvent putItemId(String itemId) {
        return put("itemId", itemId);
    }

    public PurchaseEvent putItemName(String itemName) {
        return put("itemName", itemName);
    }

    public PurchaseEvent putItemType(String itemType) {
        return put("itemType", itemType);
    }

    public PurchaseEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
