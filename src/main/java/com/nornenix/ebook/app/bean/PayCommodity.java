/*
 * Read-only reward item with no setters or constructor; all five fields are strings filled by
 * parsing, so a price missing from the data stays null.
 */
package com.nornenix.ebook.app.bean;

/**
 * A reward item from the book server. price, when set, is shown as is; otherwise priceshow and
 * money (the currency) are shown together.
 */
public class PayCommodity {
    private String id;
    private String words;
    private String price;
    private String priceshow;
    private String money;

    public String getId() {
        return id;
    }

    public String getWords() {
        return words;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceshow() {
        return priceshow;
    }

    public String getMoney() {
        return money;
    }
}
