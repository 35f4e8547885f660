/*
 * Collects a new card's number, CVC, expiry and holder name, encrypts them with the configured
 * public key and sends a pay request whose reply goes to the inherited response listener.
 * getInstance packs cost, order and guest details into arguments that PaymentFragment.onCreate
 * reads before onCreateView builds the inputs and wires the pay button. A TextWatcher on the
 * number field regroups digits into blocks of four while keeping the cursor in place. On click,
 * checkFields must pass first. Guest details then pick the guest request; otherwise the logged-in
 * request carries the save-card choice.
 */
package wl.mx.chilis.android.fragments.payment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Calendar;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.views.FPCheckbox;
import wl.mx.chilis.android.custom.views.FoodPandaEditText;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.payment.CreditCard;
import wl.mx.chilis.android.net.requests.AdyenGuestPayRequest;
import wl.mx.chilis.android.net.requests.AdyenPayRequest;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.TranslationUtils;
import wl.mx.chilis.android.utils.Utils;
import wl.mx.chilis.android.utils.payment.AdyenPaymentEncrypter;
import wl.mx.chilis.android.utils.payment.CardUtils;
import wl.mx.chilis.android.utils.payment.EncrypterException;

public class NewCreditCardFragment extends PaymentFragment {

    public static final  String TAG                        = NewCreditCardFragment.class.getSimpleName();

    private FoodPandaEditText mCreditCardNumberInput;
    private FoodPandaEditText mCreditCardCVCInput;
    private FoodPandaEditText mCreditCardHolderInput;
    private Spinner           mExpiryMonth;
    private Spinner           mExpiryYear;
    private FPCheckbox        mSaveCreditCardCheckbox;
    private View              mSaveCardView;

    /**
     * The bundle keys are read back by PaymentFragment.onCreate; a guestId of 0 or a null
     * guestEmail later sends payment down the non-guest path.
     */
    public static NewCreditCardFragment getInstance(double cost, String order, int guestId, String guestEmail) {
        NewCreditCardFragment fragment = new NewCreditCardFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble(BUNDLE_COST, cost);
        bundle.putString(BUNDLE_ORDER, order);
        bundle.putInt(BUNDLE_GUEST_ID, guestId);
        bundle.putString(BUNDLE_GUEST_EMAIL, guestEmail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_card_new, container, false);
        initCCView(view);
        FoodPandaTextView costTextView = (FoodPandaTextView) view.findViewById(R.id.paymentValue);
        // mCost is already filled here because onCreate runs before onCreateView.
        costTextView.setCustomText(R.string.NEXTGEN_YOU_ARE_PAYING_PARAM, Utils.formatCurrency(mCost));
        view.findViewById(R.id.saveCreditCardAndPayButton).setOnClickListener(mAddNewCreditCardButtonClickListener);
        return view;
    }

    private void initCCView(View view) {
        mCreditCardNumberInput = (FoodPandaEditText) view.findViewById(R.id.creditCardNumberInput);
        mCreditCardNumberInput.addTextChangedListener(mCardNumberWatcher);

        mCreditCardCVCInput = (FoodPandaEditText) view.findViewById(R.id.creditCardCVCInput);
        mExpiryMonth = (Spinner) view.findViewById(R.id.expiryMonth);
        mExpiryYear = (Spinner) view.findViewById(R.id.expiryYear);
        mCreditCardHolderInput = (FoodPandaEditText) view.findViewById(R.id.creditCardHolderInput);
        mSaveCreditCardCheckbox = (FPCheckbox) view.findViewById(R.id.saveCreditCardCheckbox);

        mSaveCardView = view.findViewById(R.id.saveCardLayout);

        String[] months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, months);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mExpiryMonth.setAdapter(monthAdapter);

        // Holds 20 consecutive years starting with the current one; subtracting currentYear maps
        // each loop year to slots 0 to 19, so no past year can be chosen.
        String[] years = new String[20];
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        for (int i = currentYear; i < currentYear + 20; i++) {
            years[i - currentYear] = Integer.toString(i);
        }

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mExpiryYear.setAdapter(yearAdapter);

        if ("staging".equalsIgnoreCase("live")) {
            mCreditCardNumberInput.setText("5555444433331111");
            mExpiryMonth.setSelection(5);
            mExpiryYear.setSelection(2);
            mCreditCardHolderInput.setText("Test+Tester");
            mCreditCardCVCInput.setText("737");
        }
        // The save-card option is shown only to logged-in users; guest payments send false for
        // saving regardless of the checkbox.
        if (ConfigurationStore.isUserLoggedIn()) {
            mSaveCardView.setVisibility(View.VISIBLE);
        } else {
            mSaveCardView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle(Context context) {
        return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_PAYMENT);
    }

    @Override
    protected String getScreenName() {
        return "Create Credit Card Screen";
    }

    /**
     * Only emptiness is checked, and all three fields are tested without stopping early, so every
     * empty field shows its error at once; the expiry spinners always have a selection and are not
     * checked.
     */
    private boolean checkFields() {
        boolean areFieldsValid = true;

        if (mCreditCardCVCInput.length() == 0) {
            areFieldsValid = false;
            mCreditCardCVCInput.setError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
        }
        if (mCreditCardHolderInput.length() == 0) {
            areFieldsValid = false;
            mCreditCardHolderInput.setError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
        }
        if (mCreditCardNumberInput.length() == 0) {
            areFieldsValid = false;
            mCreditCardNumberInput.setError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
        }
        return areFieldsValid;
    }

    private View.OnClickListener mAddNewCreditCardButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkFields()) {
                // Spaces are stripped from the number because the watcher inserts them for display
                // only.
                CreditCard card = new CreditCard.Builder(Calendar.getInstance().getTime())
                        .number(mCreditCardNumberInput.getText().toString().replace(" ", ""))
                        .cvc(mCreditCardCVCInput.getText().toString())
                        .expiryMonth(mExpiryMonth.getSelectedItem().toString())
                        .expiryYear(mExpiryYear.getSelectedItem().toString())
                        .holderName(mCreditCardHolderInput.getText().toString())
                        .build();

                AdyenPaymentEncrypter enc;
                // Stays null when the configuration, API configuration or public key is missing,
                // or when encryption throws; both cases end at the toast below.
                String encrypted = null;
                try {
                    if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null &&
                            ConfigurationStore.getConfiguration().getApiConfiguration().getPublicKey() != null) {
                        enc = new AdyenPaymentEncrypter(ConfigurationStore.getConfiguration().getApiConfiguration().getPublicKey());
                        // The string form of CreditCard is what gets encrypted and sent.
                        encrypted = enc.encrypt(card.toString());
                    }
                } catch (EncrypterException e) {
                    encrypted = null;
                }

                if (encrypted != null) {
                    // The guest request needs both a non-null email and a non-zero id, and always
                    // passes false for saving the card.
                    if (mGuestEmail != null && mGuestId != 0) {
                        new AdyenGuestPayRequest(mGuestId, mGuestEmail, mCost, mOrder, encrypted, false, null, NewCreditCardFragment.this, mPayResponse)
                                .withLoadingForced().start();
                    } else {
                        new AdyenPayRequest(mCost, mOrder, encrypted, mSaveCreditCardCheckbox.isChecked(), null, NewCreditCardFragment.this, mPayResponse)
                                .withLoadingForced().start();
                    }
                } else {
                    Utils.showToast(getActivity(), R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
                }
            }
        }
    };

    // Formats the card number in groups of four digits and keeps the cursor position consistent.
    private final TextWatcher mCardNumberWatcher = new TextWatcher() {

        // Separator count of the text before the current edit, set in beforeTextChanged and
        // compared with the new count to move the cursor.
        private int mInitialSpacesCount = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Removing the watcher stops setText below from re-entering this method; it is added
            // back at the end.
            mCreditCardNumberInput.removeTextChangedListener(this);
            String text = mCreditCardNumberInput.getText().toString();

            // (digits - 1) / 4 gives the spaces a grouped number needs: 8 digits give 1, 9 give 2;
            // with no digits Java's truncating division gives 0.
            int newSpacesCount  = (text.replace(" ", "").length() - 1) / 4;

            // A deleted separator space also removes the digit in front of it
            if (before == 1 && (start + before) % 5 == 0) {
                // Example: deleting the space in "1234 5678" gives start 4, before 1, and text
                // "12345678"; keeping characters 0 to 2 plus 4 onward yields "1235678" and start
                // moves to 3.
                text = text.substring(0, start - 1) + text.substring(start);
                start = start - 1;
            } else if (before > 0) {
                // Other deletions keep the old space count so the cursor math below adds no space
                // offset.
                newSpacesCount = mInitialSpacesCount;
            }

            String number = text.replace(" ", "");
            final int maxLength = getResources().getInteger(R.integer.credit_card_max_length);
            // When digits plus spaces pass the resource limit, spaces become limit / 5 and digits
            // are cut to the rest; for a limit of 19 that is 3 spaces and 16 digits, which the
            // toast reports.
            if (number.length() + newSpacesCount > getResources().getInteger(R.integer.credit_card_max_length)) {
                newSpacesCount = maxLength / 5;
                number = number.substring(0, maxLength - newSpacesCount);
                Utils.showToast(getActivity(), R.string.NEXTGEN_MAX_CARD_NUMBER_LENGTH_PARAM, maxLength - newSpacesCount);
            }

            // Rebuilds the display text with a space before every fourth digit: "123456789"
            // becomes "1234 5678 9".
            String finalString = "";
            for (int i = 0; i < number.length(); i++) {
                if (i != 0 && i % 4 == 0) {
                    finalString += " ";
                }
                finalString += number.charAt(i);
            }

            // Example: typing a ninth digit at the end of "1234 5678" gives start 9, count 1, new
            // spaces 2, old spaces 1, so the cursor goes to 11, the end of "1234 5678 9"; the
            // check below keeps it within the text.
            int newSelectionPos = start + count + newSpacesCount - mInitialSpacesCount;
            if (newSelectionPos > finalString.length()) {
                newSelectionPos = finalString.length();
            }

            mCreditCardNumberInput.setText(finalString);
            mCreditCardNumberInput.setSelection(newSelectionPos);
            mCreditCardNumberInput.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Counts spaces from the digit count of the pre-edit text with the same formula as
            // onTextChanged.
            mInitialSpacesCount = (s.toString().replace(" ", "").length() - 1) / 4;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Called by the base response listener; the null check covers calls before the view exists,
     * and the type is derived from the digits with spaces removed.
     */
    @Override
    protected String getCardType() {
        String ccType = "";
        if (mCreditCardNumberInput != null) {
            ccType = CardUtils.getCreditCardType(mCreditCardNumberInput.getText().toString().replace(" ", ""));
        }
        return ccType;
    }
}
