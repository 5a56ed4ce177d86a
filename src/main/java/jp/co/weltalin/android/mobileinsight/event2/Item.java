package jp.co.weltalin.android.mobileinsight.event2;

import jp.co.weltalin.android.mobileinsight.util.Constants;

/**
 * Item class of commodity.
 */
public final class Item {
    /**
     * Until set, name stays DEFAULT_VALUE (null), and price and quantity stay -1.
     */
    private String name = Constants.DEFAULT_VALUE;
    private double price = -1;
    private int quantity = -1;

    public Item() {
    }

    /**
     * This is the same as chaining the three setters. No value is checked, so negatives and null
     * pass through.
     */
    public Item(String name, double price, int quantity) {
        setName(name)
                .setPrice(price)
                .setQuantity(quantity);
    }

    /**
     * Return the name of products. (Arbitrarily set)
     *
     * @return name of products
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of products.
     *
     * @param name commodity name
     */
    public Item setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Set the price of products.
     *
     * @param price product price
     */
    public Item setPrice(double price) {
        this.price = price;
        return this;
    }

    /**
     * Set the quantity of products.
     *
     * @param quantity number of goods
     */
    public Item setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    /**
     * Get the price of products.
     *
     * @return price of products
     */
    public double getPrice() {
        return price;
    }

    /**
     * Returns the quantity of products.
     *
     * @return quantity of goods
     */
    public int getQuantity() {
        return quantity;
    }
}
