/*
 * Supplies the pages of a pager of location pickers, using codes 0 to 5 for country, language,
 * city, area, sub area and address. updateItems fills mItems, the codes in page order, from the
 * address handler's local data and API configuration, filtered by mAllowedPickers; it runs in the
 * constructor and on every notifyDataSetChanged, including the one setAddressHandler triggers.
 * getItem builds the fragment for a code and stores its position and language code in its
 * arguments. getItemPosition(Object) compares those with the current state to keep a page or flag
 * it, and destroyItem removes flagged fragments from their fragment manager.
 */
package wl.mx.chilis.android.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

import wl.mx.chilis.android.custom.fragments.FPDialogFragment;
import wl.mx.chilis.android.custom.fragments.FoodpandaDialogWithHeader;
import wl.mx.chilis.android.custom.fragments.FoodpandaFragment;
import wl.mx.chilis.android.data.models.Country;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.Language;
import wl.mx.chilis.android.data.models.configuration.ApiConfiguration;
import wl.mx.chilis.android.fragments.pickers.area.AreasPickerFragment;
import wl.mx.chilis.android.fragments.pickers.area.CityPickerFragment;
import wl.mx.chilis.android.fragments.pickers.area.CountryPickerFragment;
import wl.mx.chilis.android.fragments.pickers.area.LanguagePickerFragment;
import wl.mx.chilis.android.fragments.pickers.area.PolygonPickerFragment;
import wl.mx.chilis.android.fragments.pickers.area.PostcodePickerFragment;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.Utils;
import wl.mx.chilis.android.utils.WhitelabelConstants;

public class CountryDataPickerAdapter extends FragmentPagerAdapter {

    /**
     * Keys written into each page fragment's arguments; BUNDLE_SHOULD_DESTROY marks a fragment
     * that getItemPosition has rejected.
     */
    private static final String BUNDLE_POSITION = "position";
    private static final String BUNDLE_LANGUAGE = "language";
    private static final String BUNDLE_SHOULD_DESTROY = "destroy";

    private AddressHandler mAddressHandler;
    /**
     * Null means every picker code is allowed, as isItemAllowed shows.
     */
    private int[] mAllowedPickers;
    /**
     * Picker codes in page order; the list index is the pager position.
     */
    private ArrayList<Integer> mItems;
    /**
     * Code of the page shown first; the postcode and address pickers get true when it equals their
     * own code, 4 or 5.
     */
    private int mFirstVisible = 0;
    private boolean mShowLoadingInitially;

    public CountryDataPickerAdapter(FragmentManager fm, AddressHandler addressHandler, int[] allowedPickers, int firstVisible) {
        super(fm);
        mAddressHandler = addressHandler;
        mAllowedPickers = allowedPickers;
        mFirstVisible = firstVisible;
        updateItems();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        FoodpandaDialogWithHeader fr = null;

        // Positions past the end, or no address handler, give a null fragment.
        if (mItems != null && position < mItems.size() && mAddressHandler != null) {
            CountryLocalData data = mAddressHandler.getLocalData();
            int type = mItems.get(position);
            // picker types: 0 country, 1 language, 2 city, 3 area, 4 sub area, 5 address
            switch (type) {
                case 0:
                    Country country = null;
                    if (data != null && data.getCountry() != null) {
                        // A new Country is built from the stored one before it goes to the picker.
                        country = new Country(data.getCountry());
                    }
                    fr = CountryPickerFragment.getInstance(country, mShowLoadingInitially);
                    break;
                case 2:
                    fr = CityPickerFragment.getInstance(data.getCity(), mShowLoadingInitially);
                    break;
                case 1:
                    Language language = null;
                    if (data != null) {
                        language = data.getLanguage();
                    }
                    fr = LanguagePickerFragment.getInstance(language, mShowLoadingInitially);
                    break;
                case 3:
                    String cityName = data.getCity() != null ? data.getCity().getName() : null;
                    // The 3 tells the area picker it serves the main-area level; the sub-area case
                    // passes 4.
                    fr = AreasPickerFragment.getInstance(cityName, data.getMainArea(), 3, mShowLoadingInitially);
                    break;
                case 4:
                    fr = getSubAreaPickerForConfiguration(data);
                    break;
                case 5:
                    String currentSearch = null;
                    if (data.getAddressArea() != null) {
                        // With postcode location the address picker searches by the address area's
                        // postcode, otherwise by its string form.
                        if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration().isLocationPostcode()) {
                            currentSearch = data.getAddressArea().getPostCode();
                        } else {
                            currentSearch = data.getAddressArea().toString();
                        }
                    }
                    fr = PolygonPickerFragment.getInstance(currentSearch, data.getCity(), data.getSubArea(), mShowLoadingInitially, mFirstVisible == 5);
                    break;
                default:
                    break;
            }

            // Arguments are created when the factory set none, so the position can always be
            // stored.
            Bundle arguments = fr.getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                fr.setArguments(arguments);
            }
            // Position and language are recorded so getItemPosition can later tell that this page
            // moved or was built for another language.
            arguments.putInt(BUNDLE_POSITION, position);
            if (data != null && data.getLanguage() != null) {
                arguments.putString(BUNDLE_LANGUAGE, data.getLanguage().getLanCode());
            }
        }
        return fr;
    }

    /**
     * Code 4 maps to a postcode picker or an area picker depending on the configuration; with no
     * data or configuration the result is null.
     */
    private FoodpandaDialogWithHeader getSubAreaPickerForConfiguration(CountryLocalData data) {
        FoodpandaDialogWithHeader fr = null;
        if (data != null) {
            ApiConfiguration conf = data.getApiConfiguration();
            if (conf != null) {
                if (conf.isLocationPostcode()) {
                    String currentSearch = null;
                    if (data.getSubArea() != null) {
                        currentSearch = data.getSubArea().toString();
                    }
                    fr = PostcodePickerFragment.getInstance(currentSearch,
                            data.getCity(), data.getSubArea(), mShowLoadingInitially, mFirstVisible == 4);
                } else {
                    String cityName = data.getCity() != null ? data.getCity().getName() : null;
                    fr = AreasPickerFragment.getInstance(cityName, data.getSubArea(), 4, mShowLoadingInitially);
                }
            }
        }
        return fr;
    }

    /**
     * Linear search of the allowed codes; with allowed {2, 3}, addItem(0) and addItem(1) add
     * nothing.
     */
    private boolean isItemAllowed(int item) {
        boolean allowed = true;
        if (mAllowedPickers != null) {
            allowed = false;
            for (int i : mAllowedPickers) {
                if (i == item) {
                    allowed = true;
                    break;
                }
            }
        }
        return allowed;
    }

    private void addItem(int item) {
        if (isItemAllowed(item)) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            mItems.add(item);
        }
    }

    @Override
    public int getCount() {
        // mItems is created by updateItems during construction, so it is set from then on.
        return mItems.size();
    }

    /**
     * Example: one allowed country, two languages, three cities with one chosen, districts on, a
     * main area needing a sub area, a sub area chosen and addresses on gives [1, 2, 3, 4, 5].
     */
    private void updateItems() {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }

        if (mAddressHandler != null) {
            // The country page appears only when the allowed-countries count is not exactly one.
            if (WhitelabelConstants.ALLOWED_COUNTRIES.length != 1) {
                addItem(0);
            }
            CountryLocalData data = mAddressHandler.getLocalData();
            if (data != null) {
                if (data.getApiConfiguration() != null) {

                    ApiConfiguration conf = data.getApiConfiguration();
                    if (conf != null) {
                        if (conf.getLanguages() != null && conf.getLanguages().size() > 1) {
                            addItem(1);
                        }

                        // The city page appears only when the configuration uses cities and more
                        // than one is available.
                        if (conf.isHasCity() && mAddressHandler.getCities(false) != null && mAddressHandler.getCities(false).size() > 1) {
                            addItem(2);
                        }
                        // Lower levels appear only once a city is chosen, or when the
                        // configuration has no cities.
                        if (data.getCity() != null || !conf.isHasCity()) {
                            if (conf.isHasDistrict()) {
                                addItem(3);
                                // The sub-area page needs a chosen main area that requires one,
                                // and the address page needs a chosen sub area.
                                if (data.getMainArea() != null && Utils.isSubAreaRequired(data.getMainArea(), conf)) {
                                    addItem(4);
                                    if (conf.isHasAddress() && data.getSubArea() != null) {
                                        addItem(5);
                                    }
                                }
                            } else if (conf.isHasArea()) {
                                // Area-only configurations go straight to the sub-area page with
                                // no district page.
                                addItem(4);
                                if (conf.isHasAddress() && data.getSubArea() != null) {
                                    addItem(5);
                                }
                            } else {
                                // With neither districts nor areas, only the address page can
                                // follow.
                                if (conf.isHasAddress()) {
                                    addItem(5);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The item list is rebuilt before the base call, so the pager's follow-up getCount and
        // getItemPosition calls see the new pages.
        updateItems();
        super.notifyDataSetChanged();
    }

    /**
     * Maps a picker code to its page index, or POSITION_NONE when that code is not shown.
     */
    public int getItemPosition(int fragmentCode) {
        if (mItems == null) {
            getCount();
        }
        if (mItems != null) {
            int i = 0;
            for (int item : mItems) {
                if (item == fragmentCode) {
                    return i;
                }
                i++;
            }
        }
        return POSITION_NONE;
    }

    public AddressHandler getAddressHandler() {
        return mAddressHandler;
    }

    public void setAddressHandler(AddressHandler addressHandler) {
        mAddressHandler = addressHandler;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The base call only detaches the fragment and would reattach it by tag later; flagged
        // fragments are removed outright so getItem builds a fresh one with current arguments.
        super.destroyItem(container, position, object);
        Bundle bundle = ((Fragment) object).getArguments();
        if (bundle != null) {
            if (bundle.getBoolean(BUNDLE_SHOULD_DESTROY, false)) {
                Fragment fragment = (Fragment) object;
                // A fragment already being removed is left alone.
                if (!fragment.isRemoving()) {
                    if (fragment instanceof FoodpandaFragment) {
                        // The custom fragment types commit removal through their own
                        // SafeTransaction helper.
                        FoodpandaFragment.SafeTransaction transaction = ((FoodpandaFragment) fragment).new SafeTransaction(fragment.getFragmentManager());
                        transaction.remove(fragment);
                        transaction.commit();
                    } else if(fragment instanceof FPDialogFragment) {
                        FPDialogFragment.SafeTransaction transaction = ((FPDialogFragment) fragment).new SafeTransaction(fragment.getFragmentManager());
                        transaction.remove(fragment);
                        transaction.commit();
                    } else {
                        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                        transaction.remove(fragment);
                        // Allowing state loss keeps the commit from throwing when it runs after
                        // the activity saved its state.
                        transaction.commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager to destroy the page; it stays so unless the checks below
        // keep it.
        int position = POSITION_NONE;
        if (object instanceof FoodpandaDialogWithHeader) {
            FoodpandaDialogWithHeader dialog = (FoodpandaDialogWithHeader) object;
            int itemPosition = getItemPosition(dialog.getType());
            String currentLanguage = "";
            if (mAddressHandler != null && mAddressHandler.getLocalData() != null && mAddressHandler.getLocalData().getLanguage() != null) {
                currentLanguage = mAddressHandler.getLocalData().getLanguage().getLanCode();
            }
            Bundle args = dialog.getArguments();
            if (args != null) {
                // -1 when the fragment never had a stored position, so it cannot match.
                int oldPosition = args.getInt(BUNDLE_POSITION, -1);
                String oldLanguage = "";
                if (args.containsKey(BUNDLE_LANGUAGE)) {
                    oldLanguage = args.getString(BUNDLE_LANGUAGE);
                }

                // The sub-area page must be the class the current configuration calls for; a
                // config switched to postcode while an area picker is shown flags it and returns
                // POSITION_NONE.
                if (dialog.getType() == 4) {
                    boolean isGood = false;
                    if (mAddressHandler == null || mAddressHandler.getLocalData() == null || mAddressHandler.getLocalData().getApiConfiguration() == null) {
                        args.putBoolean(BUNDLE_SHOULD_DESTROY, true);
                        return position;
                    } else {
                        ApiConfiguration conf = mAddressHandler.getLocalData().getApiConfiguration();
                        isGood = true;
                        if (conf.isLocationPostcode()) {
                            if (!(dialog instanceof PostcodePickerFragment)) {
                                isGood = false;
                            }
                        } else {
                            if (!(dialog instanceof AreasPickerFragment)) {
                                isGood = false;
                            }
                        }
                    }
                    if (!isGood) {
                        args.putBoolean(BUNDLE_SHOULD_DESTROY, true);
                        return position;
                    }
                }

                // A page is kept only at the same index and language; the country picker ignores
                // language. Example: the language code changes with the city page still at index
                // 1, so it is flagged and rebuilt.
                if (itemPosition == oldPosition && (currentLanguage.equals(oldLanguage) || object instanceof CountryPickerFragment)) {
                    position = POSITION_UNCHANGED;
                } else {
                    args.putBoolean(BUNDLE_SHOULD_DESTROY, true);
                }
            }
        }
        return position;
    }

    /**
     * Read when getItem builds a fragment, so a change affects only pages created afterwards.
     */
    public boolean isShowLoading() {
        return mShowLoadingInitially;
    }

    public void setShowLoading(boolean showLoading) {
        mShowLoadingInitially = showLoading;
    }
}
