// Stand-in for the SDK's analytics Cart: a cart id and the item added to it.
package com.ad4screen.sdk.analytics;

public class Cart {
    private final String mId;
    private final Item mItem;

    public Cart(String id, Item item) {
        mId = id;
        mItem = item;
    }

    public String getId() {
        return mId;
    }

    public Item getItem() {
        return mItem;
    }
}
