// Stand-in for the SDK's analytics Item: one cart or purchase line.
package com.ad4screen.sdk.analytics;

public class Item {
    private final String mId;
    private final String mLabel;
    private final String mCategory;
    private final String mCurrency;
    private final double mPrice;
    private final int mQuantity;

    public Item(String id, String label, String category, String currency, double price, int quantity) {
        mId = id;
        mLabel = label;
        mCategory = category;
        mCurrency = currency;
        mPrice = price;
        mQuantity = quantity;
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public double getPrice() {
        return mPrice;
    }

    public int getQuantity() {
        return mQuantity;
    }
}
