/*
 * Builds a purchase event of type 7 named "purchase", whose constructor fills in a currency and
 * one item. The inherited package-private setters are overridden as public methods that forward to
 * the with* methods. Each with* method calls the base setter and casts the result back to
 * PurchaseEvent, so calls can be chained on the concrete type.
 */
package jp.co.weltalin.android.mobileinsight.event2;

import jp.co.weltalin.android.mobileinsight.Currency;

/**
 * Event class for Purchase.
 */
public final class PurchaseEvent extends Event {

    public PurchaseEvent(Currency currency, Item item) {
        super(7, "purchase");
        withCurrency(currency);
        withItem(item);
    }

    @Override
    public Event setId(String id) {
        return withId(id);
    }

    @Override
    public Event setCurrency(Currency currency) {
        return withCurrency(currency);
    }

    @Override
    public Event addItem(Item item) {
        return withItem(item);
    }

    @Override
    public Event setIn(String in) {
        return withIn(in);
    }

    @Override
    public Event setOut(String out) {
        return withOut(out);
    }

    /**
     * The cast holds because the base setter returns this, and this is a PurchaseEvent.
     */
    public PurchaseEvent withCurrency(Currency currency) {
        return (PurchaseEvent) super.setCurrency(currency);
    }

    public PurchaseEvent withItem(Item item) {
        return (PurchaseEvent) super.addItem(item);
    }

    public PurchaseEvent withId(String id) {
        return (PurchaseEvent) super.setId(id);
    }

    public PurchaseEvent withIn(String in) {
        return (PurchaseEvent) super.setIn(in);
    }

    public PurchaseEvent withOut(String out) {
        return (PurchaseEvent) super.setOut(out);
    }
}
