/*
 * Lists saved cards as swipeable rows and lets the user open one to pay, add a new card, or delete
 * a card. Rows are inflated with a separator between them, so card k sits at child index 2k, and
 * each row and its remove control carry their position as a tag for onClick. A delete goes through
 * removeItem, which stores mDeletingPosition and sends the request. onResponse then drops that
 * card from the list and the views, renumbers the later tags and, once no cards remain, switches
 * to the new-card screen.
 */
package wl.mx.chilis.android.fragments.payment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.custom.views.SwipeableView;
import wl.mx.chilis.android.data.models.payment.RecurringCreditCard;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.AdyenDeleteCardRequest;
import wl.mx.chilis.android.utils.TranslationUtils;

public class SavedCreditCards extends PaymentFragment implements View.OnClickListener, VolleyListener<Void>,
        SwipeableView.SwipeListenerInterface {

    private static final String BUNDLE_RECURRING_CARDS = "recurring_cards";

    private ArrayList<RecurringCreditCard> mCards;
    /**
     * -1 means no delete is pending; removeItem sets it and onResponse uses it to know which card
     * and views to remove.
     */
    private int mDeletingPosition = -1;

    private ViewGroup mCardsGroup;

    public static SavedCreditCards getInstance(ArrayList<RecurringCreditCard> cards, double cost, String order) {
        SavedCreditCards fragment = new SavedCreditCards();
        Bundle b = new Bundle();
        b.putParcelableArrayList(BUNDLE_RECURRING_CARDS, cards);
        b.putDouble(BUNDLE_COST, cost);
        b.putString(BUNDLE_ORDER, order);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCards = getArguments().getParcelableArrayList(BUNDLE_RECURRING_CARDS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saved_credit_cards_fragment, container, false);

        mCardsGroup = (ViewGroup) view.findViewById(R.id.cardsList);

        addCards(mCardsGroup, mCards);

        view.findViewById(R.id.addNewCard).setOnClickListener(this);
        return view;
    }

    /**
     * Clears the container and adds a separator before every card except the first; three cards
     * give the children card 0, separator, card 1, separator, card 2.
     */
    private void addCards(ViewGroup group, List<RecurringCreditCard> cards) {
        if (group != null && cards != null) {
            group.removeAllViews();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            int position = 0;
            for (RecurringCreditCard card : cards) {
                if (position > 0) {
                    View separator = inflater.inflate(R.layout.separator_view, group, false);
                    group.addView(separator);
                }
                View view = inflater.inflate(R.layout.saved_card, group, false);
                ((SwipeableView) view).setSwipeListener(this);

                FoodPandaTextView textView = (FoodPandaTextView) view.findViewById(R.id.holderName);
                textView.setText(card.getHolderName());
                FoodPandaTextView textView1 = (FoodPandaTextView) view.findViewById(R.id.cardNumber);
                textView1.setCustomText(R.string.NEXTGEN_CARD_NUMBER_HIDDEN_PARAMETER, card.getEndNumber());

                View removeItem = view.findViewById(R.id.rightView);
                // Both the row and its remove control carry the same position, so either can be
                // clicked and resolved to the card.
                removeItem.setTag(Integer.valueOf(position));
                view.setTag(Integer.valueOf(position));
                removeItem.setOnClickListener(this);
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                group.addView(view);
                position = position + 1;
            }
        }
    }

    @Override
    protected String getCardType() {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_CREDIT_CARD);
    }

    @Override
    protected String getScreenName() {
        return "Saved Credit Cards Screen";
    }

    private void removeItem(int position) {
        // Only the upper bound is checked; positions come from the tags set in addCards.
        if (mCards != null && mCards.size() > position) {
            // Card views alternate with separators, so a card sits at child index position * 2
            ((SwipeableView) mCardsGroup.getChildAt(position * 2)).setState(0, true);
            mDeletingPosition = position;
            new AdyenDeleteCardRequest(mCards.get(position).getId(), this, this).withLoadingForced().start();
        }
    }

    private void goToCard(int position) {
        if (mCards != null && mCards.size() > position) {
            SavedCreditCardPay fragment = SavedCreditCardPay.getInstance(mCards.get(position), mCost, mOrder);
            replaceFragment(fragment, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightView:
                // Tags hold boxed Integers set in addCards or onResponse, so this cast unboxes
                // them.
                int position = (Integer) v.getTag();
                removeItem(position);
                break;

            // Row clicks arrive here through performClick from the swipeable view.
            case R.id.savedCreditCardView:
                position = (Integer) v.getTag();
                goToCard(position);
                break;

            case R.id.addNewCard:
                // Passes the guest fields, which this screen's getInstance never sets, so the
                // new-card screen receives 0 and null and uses the logged-in request.
                NewCreditCardFragment fragment = NewCreditCardFragment.getInstance(mCost, mOrder, mGuestId, mGuestEmail);
                replaceFragment(fragment, true);
                break;
        }
    }

    @Override
    public void onResponse(Void response) {
        if (mDeletingPosition >= 0) {
            // The list is updated even when the fragment is no longer attached; only the view
            // changes below depend on it.
            mCards.remove(mDeletingPosition);
            if (isAdded() && !isDetached()) {
                // Half the child count is the index of the last card: 3 cards make 5 children,
                // giving 2, and the loop renumbers every card after the deleted one down by one.
                int count = mCardsGroup.getChildCount() / 2;
                for (int i = mDeletingPosition + 1; i <= count; i++) {
                    View view = mCardsGroup.getChildAt(i * 2);
                    view.setTag(i - 1);
                    view.findViewById(R.id.rightView).setTag(i - 1);
                }
                // With the first card, the separator after it at index 1 goes first, but only if
                // another card follows; then the card at index 0 is removed.
                if (mDeletingPosition == 0) {
                    if (count > 0) {
                        mCardsGroup.removeViewAt(1);
                    }
                    mCardsGroup.removeViewAt(0);
                } else {
                    // Removes the separator before the card, then the card that has shifted into
                    // the same index: deleting position 2 of 3 removes child 3 twice, first the
                    // separator and then the card that was at 4.
                    mCardsGroup.removeViewAt(mDeletingPosition * 2 - 1);
                    mCardsGroup.removeViewAt(mDeletingPosition * 2 - 1);
                }
                // Once the last card is deleted, the list is replaced by the new-card screen.
                if (mCards.size() == 0) {
                    NewCreditCardFragment fragment = NewCreditCardFragment.getInstance(mCost, mOrder, mGuestId, mGuestEmail);
                    replaceFragment(fragment, false);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onViewTranslated(View view, boolean isOpened) {

    }

    /**
     * Forwards taps from a swipeable row to onClick, where the row's id selects the go-to-card
     * case.
     */
    @Override
    public void performClick(View view) {
        onClick(view);
    }
}
