/*
 * Prices the toppings picked for a cart product and the product's total, applying a half-and-half
 * rule to options placed on the left and right halves. The rule code "A" averages the two halves,
 * "B" charges only the dearer half, and an empty or other code adds them, while full options are
 * added at their sum when the whole topping price is taken.
 */
package wl.mx.chilis.android.utils;

import android.text.TextUtils;

import java.util.ArrayList;

import wl.mx.chilis.android.data.models.checkout.CartChoice;
import wl.mx.chilis.android.data.models.checkout.CartOption;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;

public class ProductCostUtils {

    private static final String COST_AVERAGE_TYPE = "A";
    private static final String COST_MAXIMUM_TYPE = "B";

    /**
     * Per cart choice, adds the full options plus the halves combined by getCostForHalfProducts;
     * null choices give 0.
     */
    public static double getToppingsPrice(ArrayList<CartChoice> choices, final String halfType) {
        double cost = 0d;
        if (choices != null) {
            for (CartChoice cartChoice : choices) {
                double totalCostLeft = ProductCostUtils.getTotalcostForMenuOptionals(cartChoice.getLeftOptions());
                double totalCostFull = ProductCostUtils.getTotalcostForMenuOptionals(cartChoice.getFullOptions());
                double totalCostRight = ProductCostUtils.getTotalcostForMenuOptionals(cartChoice.getRightOptions());

                cost += totalCostFull;
                cost += getCostForHalfProducts(totalCostLeft, totalCostRight, halfType);
            }
        }
        return cost;
    }

    /**
     * With no rule code this is the whole topping price, full options included; with a code only
     * half options count, split so that under A and B the left and right results add up to the
     * combined half cost.
     */
    public static double getToppingsPriceForHalf(ArrayList<CartChoice> choices, final String halfType, boolean forLeftHalf) {
        double cost;
        if (TextUtils.isEmpty(halfType)) {
            cost = getToppingsPrice(choices, halfType);
        } else {
            cost = 0d;
            if (choices != null) {
                for (CartChoice cartChoice : choices) {
                    double totalCostLeft = ProductCostUtils.getTotalcostForMenuOptionals(cartChoice.getLeftOptions());
                    double totalCostRight = ProductCostUtils.getTotalcostForMenuOptionals(cartChoice.getRightOptions());
                    cost += getCostForHalf(totalCostLeft, totalCostRight, halfType, forLeftHalf);
                }
            }
        }
        return cost;
    }

    /**
     * Example with left 4 and right 2: A gives 3, B gives 4, and an empty or other code gives 6.
     */
    public static double getCostForHalfProducts(double leftHalf, double rightHalf, final String halfType) {
        double cost = leftHalf + rightHalf;
        if (!TextUtils.isEmpty(halfType)) {
            if (COST_AVERAGE_TYPE.equalsIgnoreCase(halfType)) {
                cost = (leftHalf + rightHalf) / 2d;
            } else if (COST_MAXIMUM_TYPE.equalsIgnoreCase(halfType)) {
                cost = Math.max(leftHalf, rightHalf);
            }
        }
        return cost;
    }

    /**
     * For A each half pays half its own cost (4 and 2 give 2 and 1). For B only the dearer half
     * pays, and on a tie the left one does (3 and 3 give 3 and 0).
     */
    private static double getCostForHalf(double leftHalf, double rightHalf, final String halfType, boolean forLeftHalf) {
        double cost = leftHalf;
        if (!TextUtils.isEmpty(halfType)) {
            if (COST_AVERAGE_TYPE.equalsIgnoreCase(halfType)) {
                double halfCost = leftHalf;
                if (!forLeftHalf) {
                    // Right half
                    halfCost = rightHalf;
                }
                cost = halfCost / 2d;
            } else if (COST_MAXIMUM_TYPE.equalsIgnoreCase(halfType)) {
                if (forLeftHalf) {
                    cost = leftHalf >= rightHalf ? leftHalf : 0d;
                } else {
                    // Right half
                    cost = rightHalf > leftHalf ? rightHalf : 0d;
                }
            }
        }

        return cost;
    }

    public static double getTotalcostForMenuOptionals(ArrayList<CartOption> options) {
        double cost = 0d;
        if (options != null) {
            for (CartOption option : options) {
                // Only positive prices are added; zero and negative ones are ignored.
                if (option.getPrice() > 0) {
                    cost += option.getPrice();
                }
            }
        }
        return cost;
    }

    /**
     * Returns (toppings + variation price) times quantity; for example 3 in toppings, a 10
     * variation and quantity 2 give 26. The product and its variation must not be null.
     */
    public static double getCostForLocalShoppingPr(final LocalShoppingCartProduct pr) {
        double cost = 0d;
        cost += getToppingsPrice(pr.getChoices(), pr.getProduct().getHalfType());
        cost += pr.getProductVariation().getPrice();
        cost *= pr.getQuantity();

        return cost;
    }

    /**
     * Same price for one unit, without the quantity.
     */
    public static double getCostForSingleLocalShoppingPr(final LocalShoppingCartProduct pr) {
        double cost = 0d;
        cost += ProductCostUtils.getToppingsPrice(pr.getChoices(), pr.getProduct().getHalfType());
        cost += pr.getProductVariation().getPrice();

        return cost;
    }
}
