// Stand-in for the SDK's analytics Purchase: an order id, its currency, total and items.
package com.ad4screen.sdk.analytics;

public class Purchase {
    private final String mId;
    private final String mCurrency;
    private final double mTotalPrice;
    private final Item[] mItems;

    public Purchase(String id, String currency, double totalPrice, Item[] items) {
        mId = id;
        mCurrency = currency;
        mTotalPrice = totalPrice;
        mItems = items;
    }

    public String getId() {
        return mId;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public double getTotalPrice() {
        return mTotalPrice;
    }

    public Item[] getItems() {
        return mItems;
    }
}
