/*
 * Shows one stored card, with the cost, holder name, masked number, brand name and brand icon, and
 * pays with it by sending the card's id instead of encrypted card data. getInstance stores the
 * card, cost and order. The base onCreate reads the cost and order, and this onCreate reads the
 * card. The pay button is wired only when a card is present, and the reply goes to the inherited
 * response listener.
 */
package wl.mx.chilis.android.fragments.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.payment.RecurringCreditCard;
import wl.mx.chilis.android.net.requests.AdyenPayRequest;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;

public class SavedCreditCardPay extends PaymentFragment implements View.OnClickListener {

    private static final String BUNDLE_RECURRING_CARD = "card";

    private RecurringCreditCard mCard;

    /**
     * No guest fields are stored, so this screen keeps the defaults of guest id 0 and a null
     * email.
     */
    public static SavedCreditCardPay getInstance(RecurringCreditCard card, double cost, String order) {
        SavedCreditCardPay fragment = new SavedCreditCardPay();
        Bundle b = new Bundle();
        b.putParcelable(BUNDLE_RECURRING_CARD, card);
        b.putDouble(BUNDLE_COST, cost);
        b.putString(BUNDLE_ORDER, order);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCard = getArguments().getParcelable(BUNDLE_RECURRING_CARD);
        }
    }

    /**
     * Capitalizes the first letter using the English locale, so "visa" becomes "Visa"; null or
     * empty input is returned unchanged.
     */
    private String getBrandFormattedName(String brand) {
        if (brand != null && brand.length() > 0) {
            return brand.substring(0, 1).toUpperCase(Locale.ENGLISH) + brand.substring(1);
        } else {
            return brand;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saved_card_pay, container, false);

        FoodPandaTextView costTextView = (FoodPandaTextView) view.findViewById(R.id.paymentValue);
        costTextView.setCustomText(R.string.NEXTGEN_YOU_ARE_PAYING_PARAM, Utils.formatCurrency(mCost));

        if (mCard != null) {
            FoodPandaTextView textView = (FoodPandaTextView) view.findViewById(R.id.holderName);
            textView.setText(mCard.getHolderName());

            FoodPandaTextView textView1 = (FoodPandaTextView) view.findViewById(R.id.cardNumber);
            textView1.setCustomText(R.string.NEXTGEN_CARD_NUMBER_HIDDEN_PARAMETER, mCard.getEndNumber());

            ((TextView) view.findViewById(R.id.cardName)).setText(getBrandFormattedName(mCard.getBrand()));
            // The icon resource name is built from the brand, so "visa" gives "card_visa_small"; a
            // positive id shows the icon, and anything else hides it.
            String paymentTypeString = "card_" + mCard.getBrand() + "_small";
            int resourceId = Utils.getResId(paymentTypeString);

            if (resourceId > 0) {
                ((ImageView) view.findViewById(R.id.cardImage)).setImageResource(resourceId);
                ((ImageView) view.findViewById(R.id.cardImage)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) view.findViewById(R.id.cardImage)).setVisibility(View.GONE);
            }

            // Without a card the button gets no listener, so onClick can only run when mCard is
            // set.
            view.findViewById(R.id.saveCreditCardAndPayButton).setOnClickListener(this);
        }
        return view;
    }

    @Override
    protected String getCardType() {
        // Read by the base response listener after a payment reply, which only follows a click
        // that needed a card.
        return mCard.getBrand();
    }

    @Override
    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_CREDIT_CARD_DETAILS);
    }

    @Override
    protected String getScreenName() {
        return "Saved Credit Card Screen Details";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveCreditCardAndPayButton:
                // Sends null encrypted data and true for the save flag, and turns the card id into
                // a string by concatenation, so the server charges the stored card.
                new AdyenPayRequest(mCost, mOrder, null, true, mCard.getId() + "", this, mPayResponse).start();
                break;
        }
    }
}
