/*
 * Builds a view-listing event of type 2 named "view_listing", which starts with no data. Currency,
 * items and the in/out page values are added through the public overrides or the with* methods,
 * which call the base setter and cast back for chaining. setId is not overridden here, so for this
 * event it stays package-private.
 */
package jp.co.weltalin.android.mobileinsight.event2;

import jp.co.weltalin.android.mobileinsight.Currency;

/**
 * Event class for ViewListing.
 */
public final class ViewListingEvent extends Event {

    public ViewListingEvent() {
        super(2, "view_listing");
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

    public ViewListingEvent withCurrency(Currency currency) {
        return (ViewListingEvent) super.setCurrency(currency);
    }

    public ViewListingEvent withItem(Item item) {
        return (ViewListingEvent) super.addItem(item);
    }

    public ViewListingEvent withIn(String in) {
        return (ViewListingEvent) super.setIn(in);
    }

    public ViewListingEvent withOut(String out) {
        return (ViewListingEvent) super.setOut(out);
    }
}
