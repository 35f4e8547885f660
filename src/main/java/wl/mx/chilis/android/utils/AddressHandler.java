/*
 * Keeps an address selection (country, language, city, main area, sub-area and address area) in a
 * CountryLocalData object and loads the lists behind it over the network. Each answer feeds the
 * next level. Countries lead to a per-country configuration, and the configuration decides whether
 * cities, main areas or flat area lists are requested. tryLoadingData drives this chain one step
 * per call, and the update methods reconcile the stored selection with every new list. Each change
 * is posted on the EventBus with mCurrentInstanceCount so subscribers can tell which handler
 * posted it. A coordinate pair goes through a reverse-geocoding request and then a server
 * reverse-geocoding request, which together select the country, city and areas. Loading indicators
 * are relayed to the most recently added loading listener.
 */
package wl.mx.chilis.android.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.callbacks.addressHandler.AddressListsChangedEvent;
import wl.mx.chilis.android.callbacks.addressHandler.AreaChangedEvent;
import wl.mx.chilis.android.callbacks.addressHandler.CityChangedEvent;
import wl.mx.chilis.android.callbacks.addressHandler.CountryConfigChangedEvent;
import wl.mx.chilis.android.callbacks.addressHandler.LanguageChangedEvent;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.data.models.Country;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.Language;
import wl.mx.chilis.android.data.models.ServerAnswer;
import wl.mx.chilis.android.data.models.configuration.ApiConfiguration;
import wl.mx.chilis.android.data.models.reverseGeocoding.AreaReverse;
import wl.mx.chilis.android.data.models.reverseGeocoding.GoogleDetailsAddress;
import wl.mx.chilis.android.data.models.reverseGeocoding.GoogleDetailsAddressComponent;
import wl.mx.chilis.android.data.models.reverseGeocoding.GoogleLocation;
import wl.mx.chilis.android.data.models.reverseGeocoding.GoogleReverseGeocodeAnswer;
import wl.mx.chilis.android.data.models.reverseGeocoding.ReverseResponse;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.net.requests.GetAllCitiesRequest;
import wl.mx.chilis.android.net.requests.GetAllCountriesRequest;
import wl.mx.chilis.android.net.requests.GetCityRequest;
import wl.mx.chilis.android.net.requests.GetCountryRequest;
import wl.mx.chilis.android.net.requests.GetReverseGeocodingAreasRequest;
import wl.mx.chilis.android.net.requests.GetReverseGeocodingPolygonRequest;
import wl.mx.chilis.android.net.requests.GetStaticVouchers;
import wl.mx.chilis.android.net.requests.GoogleRequest;

/**
 * The handler is itself the loading listener passed as `this` to the requests it builds, and it
 * forwards those calls to its own listener stack. Only the lock flag, instance count, local data
 * and original-configuration flag are parceled.
 */
public class AddressHandler implements Listeners.FPLoadingListener, Parcelable {

    /**
     * Prefix for area-list requests. startRequest appends the instance tag to it and cancels
     * earlier requests with the combined tag, and setSelectedCity cancels every request whose tag
     * contains it when the city changes.
     */
    private static final String AREA_REQUEST_TAG = "area_request";

    /**
     * Shared instance built by loadInstance with the original configuration; getInstance creates
     * it lazily.
     */
    private static AddressHandler mGlobalHandler;

    /**
     * Source of mCurrentInstanceCount. The post-increment in the copying constructor gives the
     * first handler 0, the next 1, and so on. Handlers restored from a parcel do not touch it.
     */
    private static long HANDLERS_COUNT = 0L;

    /**
     * Records the loadings currently shown, so they can be replayed when the top listener changes.
     * Positions below getForcedLoadingCount are replayed as lock-screen loadings.
     */
    private LoadingHandler mLoadingHandler = new LoadingHandler();

    /**
     * Used as a stack: only the last element receives showLoading and hideLoading calls.
     */
    private List<Listeners.FPLoadingListener> mLoadingListeners = new ArrayList<>();

    /**
     * When true, startRequest calls withLoadingForced on every request, and the geocode request in
     * updateAddressUsingCoords gets withForceLoading.
     */
    private boolean mUseLockScreenForRequests = false;

    /**
     * Null means not loaded yet. getCountries(true) also treats an empty list as missing and
     * requests it again.
     */
    private ArrayList<Country> mCountries;

    private ArrayList<City> mCities;

    /**
     * District-level areas. Each one may carry its own sub-area list.
     */
    private ArrayList<Area> mMainAreas;

    /**
     * Either the sorted flat list built by updateAreas or the sub-areas of the selected main area,
     * depending on whether the configuration has districts.
     */
    private ArrayList<Area> mSubAreas;

    /**
     * Pending coordinates. updateAddressUsingCoords consumes them and sets the field back to null,
     * so each value triggers at most one geocode request.
     */
    private GoogleLocation mGoogleLocation;

    /**
     * When true, mLocalData is the ConfigurationStore instance and setLocalData writes back to the
     * store. Otherwise the handler works on a clone.
     */
    private boolean mUseOriginalConfiguration = false;

    /**
     * Identifies this handler in every posted event and in request tags of the form "_n_".
     */
    private long mCurrentInstanceCount;

    /**
     * Geocode success handler. A null details address ends the flow with no fallback; otherwise
     * the country is resolved from the address components.
     */
    private GoogleRequest.GoogleResponseListener<GoogleReverseGeocodeAnswer> mGoogleAnswerListener = new GoogleRequest.GoogleResponseListener<GoogleReverseGeocodeAnswer>() {
        @Override
        public void onSuccess(GoogleReverseGeocodeAnswer data) {
            GoogleDetailsAddress address = LocationHandler.getDetailsAddress(data);
            if (address != null) {
                getCountryAndStartServerGeocode(address);
            }
        }
    };

    /**
     * Geocode failure falls back to picking the city from the current list. mGoogleLocation was
     * already cleared when the request started, so updateCitiesData does not start another geocode
     * here.
     */
    private Response.ErrorListener mGoogleErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            updateCitiesData();
        }
    };

    /**
     * Current selection plus country configuration. Null means no country is selected.
     */
    private CountryLocalData mLocalData;

    /**
     * Reads fields in exactly the order writeToParcel writes them: lock byte, instance count,
     * local data, original-configuration byte. Lists are not parceled, so a restored handler
     * starts with null lists and starts no requests here.
     */
    public AddressHandler(Parcel in) {
        mUseLockScreenForRequests = in.readByte() == 1;
        mCurrentInstanceCount = in.readLong();
        mLocalData = in.readParcelable(CountryLocalData.class.getClassLoader());
        mUseOriginalConfiguration = in.readByte() == 1;
    }

    /**
     * With useOriginalConfig, the handler takes ConfigurationStore's configuration and ignores the
     * handler argument. Otherwise it copies the source handler's lists (the global one when null)
     * and then replaces mLocalData with a clone of the source's data. Either way, tryLoadingData
     * then requests whatever is still missing. If the global handler does not exist yet,
     * getInstance builds it first through this same constructor with useOriginalConfig true.
     */
    public AddressHandler(AddressHandler handler, boolean useForcedLoading, boolean useOriginalConfig) {
        mCurrentInstanceCount = HANDLERS_COUNT++;
        mUseOriginalConfiguration = useOriginalConfig;
        mUseLockScreenForRequests = useForcedLoading;
        if (useOriginalConfig) {
            mLocalData = ConfigurationStore.getConfiguration();
        } else {
            if (handler == null) {
                handler = getInstance();
            }
            initWithHandler(handler);
            if (!useOriginalConfig && handler != null && handler.mLocalData != null) {
                mLocalData = handler.mLocalData.clone();
            }
        }
        tryLoadingData();
    }

    /**
     * forceReload drops the current global so a fresh one is built from the stored configuration.
     * Otherwise an existing global is reused and only its lock-screen flag is updated.
     */
    public static AddressHandler loadInstance(boolean useForceLoading, boolean forceReload) {
        if (forceReload && mGlobalHandler != null) {
            mGlobalHandler = null;
        }
        if (mGlobalHandler == null) {
            mGlobalHandler = new AddressHandler(null, useForceLoading, true);
        } else {
            mGlobalHandler.setUseLockScreenForRequests(useForceLoading);
        }
        return mGlobalHandler;
    }

    public static AddressHandler getInstance() {
        if (mGlobalHandler == null) {
            loadInstance(false, false);
        }
        return mGlobalHandler;
    }

    /**
     * Advances the loading chain by one step. Countries come first, then cities when the
     * configuration has them, then pending coordinates or areas; with no configuration, the
     * country saved in preferences is loaded. Example for a fresh handler whose country has
     * cities: countries are requested, the answer leads to updateCountryData, then
     * GetCountryRequest, then updateCountryApiConfiguration, which calls this method again and now
     * requests cities.
     */
    public void tryLoadingData() {
        if (mCountries == null) {
            getCountries(true);
        } else if (mLocalData != null && mLocalData.getApiConfiguration() != null) {
            if (mCities == null && mLocalData.getApiConfiguration().isHasCity()) {
                getCities(true);
            } else {
                boolean isChangingAddress = false;
                if (mGoogleLocation != null) {
                    // Pending coordinates take precedence over area loading, because the
                    // reverse-geocoding path selects the city and areas itself.
                    isChangingAddress = updateAddressUsingCoords();
                }
                if (!isChangingAddress) {
                    if (mSubAreas == null && mLocalData.getApiConfiguration().isHasArea()) {
                        getAreas(true);
                    }
                }
            }
        } else {
            // The else branch is reached when countries are loaded but no configuration is present
            // yet.
            if (!TextUtils.isEmpty(SharedPreferencesData.getCountryCode())) {
                loadDataForNewCountry(SharedPreferencesData.getCountryCode());
            }
        }
    }

    /**
     * Cancels this handler's own requests first, so answers aimed at the old state cannot
     * overwrite the copied lists. Each setter below posts its list-changed event, and
     * tryLoadingData fills in whatever the source had not loaded.
     */
    public void initWithHandler(AddressHandler handler) {
        if (handler != null) {
            cancelAllLocalRequests();
            setLocalData(handler.getLocalData());
            if (handler.mCountries != null) {
                // The ArrayList copy constructor gives this handler its own list object while
                // sharing the elements.
                setCountries(new ArrayList<>(handler.mCountries));
            } else {
                setCountries(null);
            }
            if (handler.mCities != null) {
                setCities(new ArrayList<>(handler.mCities), false);
            } else {
                setCities(null, false);
            }
            if (handler.mMainAreas != null) {
                setMainAreas(new ArrayList<>(handler.mMainAreas));
            } else {
                setMainAreas(null);
            }
            if (handler.mSubAreas != null) {
                setAreas(new ArrayList<>(handler.mSubAreas));
            } else {
                setAreas(null);
            }
            tryLoadingData();
        }
    }

    /**
     * Top of the listener stack, or null when none is registered.
     */
    private Listeners.FPLoadingListener getCurrentLoadingListener() {
        return mLoadingListeners.size() > 0 ? mLoadingListeners.get(mLoadingListeners.size() - 1) : null;
    }

    /**
     * Starts a request when asked and the list is null or empty, then returns the current value at
     * once (possibly null). The result arrives later through CountryResponseListener.
     */
    public ArrayList<Country> getCountries(boolean loadIfEmpty) {
        if (loadIfEmpty && (mCountries == null || mCountries.size() == 0)) {
            JsonRequest<?> request = new GetAllCountriesRequest(this, new CountryResponseListener());
            // The countries request is sent without OAuth.
            request.withOAuth(false);
            startRequest(request);
        }
        return mCountries;
    }

    /**
     * Posts the change event on every call, even when the list did not change.
     */
    private void setCountries(ArrayList<Country> countries) {
        mCountries = countries;
        EventBus.getDefault().post(new AddressListsChangedEvent(AddressListsChangedEvent.TYPE_COUNTRY, mCurrentInstanceCount));
    }

    /**
     * Needs local data before requesting; the answer goes through CitiesResponseListener to
     * setCities(data, true).
     */
    public ArrayList<City> getCities(boolean loadIfEmpty) {
        if (loadIfEmpty
                && mLocalData != null && (mCities == null || mCities.size() == 0)) {
            startRequest(new GetAllCitiesRequest(this, new CitiesResponseListener()));
        }
        return mCities;
    }

    /**
     * Compares the lists before replacing them and posts the city-list event only when they
     * differ. When asked, updateCitiesData runs before that event is posted.
     */
    private void setCities(ArrayList<City> cities, boolean updateCitiesData) {
        boolean sameList = Utils.areListsEqual(mCities, cities);
        mCities = cities;

        if (updateCitiesData) {
            updateCitiesData();
        }

        if (!sameList) {
            EventBus.getDefault().post(new AddressListsChangedEvent(AddressListsChangedEvent.TYPE_CITY, mCurrentInstanceCount));
        }
    }

    /**
     * Tags are wrapped in underscores, so instance 1 cancels tags containing "_1_" without
     * touching "_11_".
     */
    public void cancelAllLocalRequests() {
        Utils.cancelAllRequestsContainingTag(getLocalTag());
    }

    public long getCurrentInstanceCount() {
        return mCurrentInstanceCount;
    }

    public CountryLocalData getLocalData() {
        return mLocalData;
    }

    /**
     * Drops city and area lists, then cancels requests. If the country code matches the saved one,
     * only this handler's requests are cancelled; otherwise every request is cancelled and static
     * vouchers are requested again. A null country clears the local data instead.
     */
    public void updateCountryData(Country country) {
        if (country != null) {
            setCities(null, false);
            clearAreaLists();

            if (country.getCode().equals(SharedPreferencesData.getCountryCode())) {
                cancelAllLocalRequests();
            } else {
                Utils.cancelAllRequests();
                new GetStaticVouchers(null).start();
            }

            SharedPreferencesData.updateCountryData(country.getCode(), country.getUrl());
            loadDataForNewCountry(country.getCode());

            // Set after loadDataForNewCountry, because that call may have replaced mLocalData with
            // freshly loaded data.
            mLocalData.setCountry(country);
        } else {
            setLocalData(null);
        }
    }

    /**
     * Keeps mLocalData only if it already holds the same country and a configuration; otherwise it
     * loads the stored data for the code, cloning it unless this is the original-configuration
     * handler. A fresh configuration is requested every time, and its answer goes to
     * updateCountryApiConfiguration.
     */
    private void loadDataForNewCountry(String countryCode) {
        if (mLocalData == null || mLocalData.getCountry() == null
                || mLocalData.getApiConfiguration() == null
                || !mLocalData.getCountry().getCode().equals(countryCode)) {
            CountryLocalData data = ConfigurationStore.load(countryCode);
            if (!mUseOriginalConfiguration) {
                data = data.clone();
            }
            setLocalData(data);
        }
        startRequest(new GetCountryRequest(this,
                new ConfigurationResponseListener(), false, countryCode)
                .setShowClosedOnNextScreen(true));
    }

    /**
     * In original-configuration mode, the data is written through to ConfigurationStore, and
     * clearing it logs out a logged-in user. The config event and the four city/area events are
     * always posted with isNew false, carrying nulls when the data is cleared.
     */
    private void setLocalData(CountryLocalData localData) {
        mLocalData = localData;
        if (mUseOriginalConfiguration) {
            ConfigurationStore.setConfigurationInstance(localData);
            if (localData == null && ConfigurationStore.isUserLoggedIn()) {
                ConfigurationStore.userLoggedOut();
            }
        }
        EventBus.getDefault().post(new CountryConfigChangedEvent(mCurrentInstanceCount));
        City city = null;
        Area area = null, mainArea = null, subArea = null;
        if (localData != null) {
            city = localData.getCity();
            subArea = localData.getSubArea();
            area = localData.getAddressArea();
            mainArea = localData.getMainArea();
        }
        EventBus.getDefault().post(new CityChangedEvent(city, false, mCurrentInstanceCount));
        EventBus.getDefault().post(new AreaChangedEvent(subArea, false, AreaChangedEvent.TYPE_SUB_AREA, mCurrentInstanceCount));
        EventBus.getDefault().post(new AreaChangedEvent(area, false, AreaChangedEvent.TYPE_POLYGON_AREA, mCurrentInstanceCount));
        EventBus.getDefault().post(new AreaChangedEvent(mainArea, false, AreaChangedEvent.TYPE_DISTRICT, mCurrentInstanceCount));
    }

    public void updateCountryLanguage(Language language) {
        if (mLocalData != null && language != null) {
            // Acts only when the language code differs, so re-selecting the current language
            // triggers no reload.
            if (mLocalData.getLanguage() == null || !mLocalData.getLanguage().getLanCode().equals(language.getLanCode())) {
                mLocalData.setLanguage(language);
                cancelAllLocalRequests();
                EventBus.getDefault().post(new LanguageChangedEvent(language, mCurrentInstanceCount));
                // City and area lists are dropped and cities are requested again after the
                // language change.
                setCities(null, false);
                clearAreaLists();
                getCities(true);
            }
        }
    }

    /**
     * Resolves the language before storing the configuration. The saved language survives only if
     * the configuration lists it; a configuration with no languages leaves it as is. Fallbacks:
     * device-locale match (only when no language was set at all), then the default code, then the
     * first listed language, then a synthesized "en_" plus country code. Example: saved C against
     * listed A and B drops C. The locale step is skipped because mLocalData still holds C, and the
     * default code is tried next.
     */
    private void updateCountryApiConfiguration(ApiConfiguration conf) {
        if (conf != null && mLocalData != null) {
            Language savedLanguage = mLocalData.getLanguage();
            if (savedLanguage != null && conf.getLanguages() != null
                    && conf.getLanguages().size() > 0) {
                boolean hasLanguage = false;
                for (Language language :
                        conf.getLanguages()) {
                    if (language.equals(savedLanguage)) {
                        hasLanguage = true;
                        break;
                    }
                }
                if (!hasLanguage) {
                    savedLanguage = null;
                }
            }
            if (savedLanguage == null) {
                if (mLocalData.getLanguage() == null) {
                    savedLanguage = Utils.getLanguageWithPartialCode(Locale.getDefault().getLanguage(), conf.getLanguages());
                }
                if (savedLanguage == null) {
                    savedLanguage = Utils.getLanguageWithCode(conf.getDefaultLanguageCode(), conf.getLanguages());
                }
                if (savedLanguage == null) {
                    if (conf.getLanguages() != null && conf.getLanguages().size() > 0) {
                        savedLanguage = conf.getLanguages().get(0);
                    } else {
                        savedLanguage = new Language("en_" + conf.getCountryCode(), "", 0);
                    }
                }
                mLocalData.setLanguage(savedLanguage);
            }
            // Posted even when the language did not change.
            EventBus.getDefault().post(new LanguageChangedEvent(savedLanguage, mCurrentInstanceCount));
            // Stored before tryLoadingData so the next loading step sees the new configuration
            // flags.
            mLocalData.setConfiguration(conf);
            if (mLocalData.getCountry() != null && mLocalData.getCountry().getCode() != null) {
                TrackingMaster.trackCountry(mLocalData.getCountry().getCode(), savedLanguage.getLanCode());
            }

            tryLoadingData();

            EventBus.getDefault().post(new CountryConfigChangedEvent(mCurrentInstanceCount));
        }
    }

    /**
     * A single country is selected automatically. With several countries, the device's user
     * country is used only when there is no local data; otherwise a null code is passed to
     * getCountryWithCode.
     */
    private void updateCountriesList(ArrayList<Country> data) {
        setCountries(data);
        if (data != null && data.size() > 0) {
            Country newCountry;
            if (data.size() == 1) {
                newCountry = data.get(0);
            } else {
                String countryCode = null;
                if (mLocalData == null) {
                    countryCode = Utils.getUserCountry(FoodpandaApplication.getAppContext());
                }
                newCountry = Utils.getCountryWithCode(countryCode, data);
            }
            updateCountryData(newCountry);
        }
    }

    /**
     * Pending coordinates go first; if a geocode request started, city selection is left to it.
     * With exactly one city, that city is selected. With several, a stored city that is in the
     * list is re-selected using the list's object, and one that is missing is cleared as new. With
     * no stored city, nothing is selected.
     */
    private void updateCitiesData() {
        boolean allowCitiesUpdate = true;

        if (mGoogleLocation != null) {
            allowCitiesUpdate = !updateAddressUsingCoords();
        }

        if (allowCitiesUpdate) {
            if (mCities != null && mCities.size() > 0 && mLocalData != null) {
                if (mCities.size() == 1) {
                    // Example: list [X] with stored city X gives setSelectedCity(X, false) and the
                    // area selections stay; with stored city Y, isNewCity is true and areas are
                    // reset.
                    setSelectedCity(mCities.get(0), !mCities.get(0).equals(mLocalData.getCity()));
                } else {
                    if (mLocalData.getCity() != null) {
                        City city = mLocalData.getCity();
                        boolean hasCity = false;
                        for (City c :
                                mCities) {
                            if (c.equals(city)) {
                                hasCity = true;
                                setSelectedCity(c, false);
                                break;
                            }
                        }
                        if (!hasCity) {
                            setSelectedCity(null, true);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * A new city cancels area requests, clears both area lists and all three area selections
     * (posting null events), and only then stores the city. Areas are requested afterwards, which
     * happens only when the configuration allows it.
     */
    public void setSelectedCity(City city, boolean isNewCity) {
        if (mLocalData != null) {
            if (isNewCity) {
                Utils.cancelAllRequestsContainingTag(AREA_REQUEST_TAG);
                clearAreaLists();
                if (mLocalData != null) {
                    mLocalData.setSubArea(null);
                    mLocalData.setAddressArea(null);
                    mLocalData.setMainArea(null);
                    EventBus.getDefault().post(new AreaChangedEvent(null, true, AreaChangedEvent.TYPE_SUB_AREA, mCurrentInstanceCount));
                    EventBus.getDefault().post(new AreaChangedEvent(null, true, AreaChangedEvent.TYPE_POLYGON_AREA, mCurrentInstanceCount));
                    EventBus.getDefault().post(new AreaChangedEvent(null, true, AreaChangedEvent.TYPE_DISTRICT, mCurrentInstanceCount));
                }
            }
            mLocalData.setCity(city);
            EventBus.getDefault().post(new CityChangedEvent(city, isNewCity, mCurrentInstanceCount));
            getAreas(true);
        }
    }

    /**
     * Does nothing if the stored city already has this id. With a list, the city is found by id,
     * then by name; a miss selects null as new. Without a list, a placeholder City carrying only
     * the id is selected and cities are requested, and their answer then runs updateCitiesData
     * against it.
     */
    public void updateSelectedCityWithId(int cityId, String cityName) {
        if (mLocalData != null && (mLocalData.getCity() == null || mLocalData.getCity().getId() != cityId)) {
            if (mCities != null) {
                City city = Utils.getCityWithId(cityId, mCities);
                if (city == null && !TextUtils.isEmpty(cityName)) {
                    city = Utils.getLocalCity(cityName, mCities);
                }
                setSelectedCity(city, true);
            } else {
                City city = new City();
                city.setId(cityId);
                setSelectedCity(city, true);
                getCities(true);
            }
        }
    }

    /**
     * Both setters post their list-changed events.
     */
    private void clearAreaLists() {
        setAreas(null);
        setMainAreas(null);
    }

    /**
     * Sets the list first, then matches the stored main area by id. A match is re-selected with
     * the list's object as not new, which also loads its sub-areas. A miss clears it as new.
     */
    protected void updateMainAreas(ArrayList<Area> areas) {
        CountryLocalData data = mLocalData;
        setMainAreas(areas);
        if (areas != null && data != null && data.getMainArea() != null) {
            Area area = data.getMainArea();
            boolean hasArea = false;
            for (Area a :
                    areas) {
                if (a.getId() == area.getId()) {
                    hasArea = true;
                    setSelectedMainArea(a, false);
                    break;
                }
            }
            if (!hasArea) {
                setSelectedMainArea(null, true);
            }
        }
    }

    /**
     * Flattens districts into one list: each area followed by its sub-areas, sorted by Area's
     * natural order. Example: [B{b1}, A{}] becomes [B, b1, A] and is then sorted. The stored
     * sub-area is matched by id against the result.
     */
    protected void updateAreas(ArrayList<Area> mainAreas) {
        ArrayList<Area> realAreas = new ArrayList<>();
        if (mainAreas != null) {
            for (Area area :
                    mainAreas) {
                realAreas.add(area);
                if (area.getSubAreas() != null) {
                    realAreas.addAll(area.getSubAreas());
                    // Clearing empties the sub-area lists of the received Area objects, so after
                    // flattening each area appears only at the top level.
                    area.getSubAreas().clear();
                }
            }
        }
        Collections.sort(realAreas);
        CountryLocalData data = mLocalData;
        setAreas(realAreas);
        if (data != null && data.getSubArea() != null) {
            Area area = data.getSubArea();
            boolean hasArea = false;
            for (Area a :
                    realAreas) {
                if (a.getId() == area.getId()) {
                    hasArea = true;
                    setSelectedSubArea(a, false);
                    break;
                }
            }
            if (!hasArea) {
                setSelectedSubArea(null, true);
            }
        }
    }

    /**
     * Stores the main area and posts the district event. The sub-area list becomes that area's
     * sub-areas, and a stored sub-area is kept if its id is among them. Any case that finds no
     * sub-area clears the sub-area as new. Without local data, only a config-changed event is
     * posted.
     */
    public void setSelectedMainArea(Area area, boolean isNewArea) {
        CountryLocalData data = mLocalData;
        if (data != null) {
            data.setMainArea(area);
            EventBus.getDefault().post(new AreaChangedEvent(area, isNewArea, AreaChangedEvent.TYPE_DISTRICT, mCurrentInstanceCount));
            boolean hasArea = false;
            if (area != null) {
                setAreas(area.getSubAreas());
                if (mSubAreas != null) {
                    if (mSubAreas.size() == 0) {
                        hasArea = true;
                        // A main area with an empty sub-area list is used as its own sub-area.
                        setSelectedSubArea(area, true);
                    } else {
                        if (data.getSubArea() != null) {
                            for (Area a :
                                    mSubAreas) {
                                if (a.getId() == data.getSubArea().getId()) {
                                    hasArea = true;
                                    setSelectedSubArea(a, false);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                setAreas(null);
            }
            if (!hasArea) {
                setSelectedSubArea(null, true);
            }
        } else {
            EventBus.getDefault().post(new CountryConfigChangedEvent(mCurrentInstanceCount));
        }
    }

    /**
     * areaId is a sub-area id: main areas are searched for one whose sub-areas contain it, and a
     * miss clears the main area as new. Returns whether main areas were available; if not, they
     * are requested and false is returned.
     */
    public boolean updateSelectedMainAreaWithId(int areaId) {
        boolean haveAreas = false;
        boolean found = false;
        if (mMainAreas != null) {
            haveAreas = true;
            for (Area area :
                    mMainAreas) {
                Area subArea = Utils.getListElementViaId(area.getSubAreas(), areaId);
                if (subArea != null) {
                    setSelectedMainArea(area, false);
                    found = true;
                }
            }
            if (!found) {
                setSelectedMainArea(null, true);
            }
        } else {
            getMainAreas(true);
        }
        return haveAreas;
    }

    /**
     * A new sub-area clears the address area first, so the polygon-area event is posted before the
     * sub-area event.
     */
    public void setSelectedSubArea(Area area, boolean isNewArea) {
        CountryLocalData data = mLocalData;
        if (data != null) {
            data.setSubArea(area);
            if (isNewArea) {
                updateSelectedAddressArea(null, true);
            }
            EventBus.getDefault().post(new AreaChangedEvent(area, isNewArea, AreaChangedEvent.TYPE_SUB_AREA, mCurrentInstanceCount));
        } else {
            EventBus.getDefault().post(new CountryConfigChangedEvent(mCurrentInstanceCount));
        }
    }

    public void updateSelectedAddressArea(Area area, boolean isNewArea) {
        CountryLocalData data = mLocalData;
        if (data != null) {
            data.setAddressArea(area);
            EventBus.getDefault().post(new AreaChangedEvent(area, isNewArea, AreaChangedEvent.TYPE_POLYGON_AREA, mCurrentInstanceCount));
        } else {
            EventBus.getDefault().post(new CountryConfigChangedEvent(mCurrentInstanceCount));
        }
    }

    /**
     * Skipped without local data, for ids of 0 or less, or when the id is already selected. The id
     * is looked up in the current sub-area list, then under each main area, which is selected
     * first. A miss selects a placeholder Area with just the id, requests areas, and returns
     * false.
     */
    public boolean updateSelectedSubAreaWithId(int areaId) {
        boolean isAreaUpdatedCorrectly = false;
        if (mLocalData != null && areaId > 0 && (mLocalData.getSubArea() == null || mLocalData.getSubArea().getId() != areaId)) {
            Area area = Utils.getListElementViaId(mSubAreas, areaId);
            isAreaUpdatedCorrectly = true;
            if (area != null) {
                setSelectedSubArea(area, true);
            } else {
                if (mMainAreas != null) {
                    for (Area mainArea :
                            mMainAreas) {
                        area = Utils.getListElementViaId(mainArea.getSubAreas(), areaId);
                        if (area != null) {
                            // Selecting the main area may pick its own sub-area; the next line
                            // then overrides it with the requested one.
                            setSelectedMainArea(mainArea, true);
                            setSelectedSubArea(area, true);
                            break;
                        }
                    }
                }
            }
            if (area == null) {
                Area newArea = new Area();
                newArea.setId(areaId);
                setSelectedSubArea(newArea, true);
                isAreaUpdatedCorrectly = false;
                getAreas(true);
            }
        }
        return isAreaUpdatedCorrectly;
    }

    /**
     * Requests districts only when the configuration has districts and does not use postcodes, a
     * city is selected or cities are not used, and the list is empty. The answer is routed by
     * AreasByCityResponseListener to updateMainAreas.
     */
    public ArrayList<Area> getMainAreas(boolean loadIfEmpty) {
        if (mLocalData != null && mLocalData.getApiConfiguration() != null
                && mLocalData.getApiConfiguration().isHasDistrict()
                && !mLocalData.getApiConfiguration().isLocationPostcode() && loadIfEmpty
                && mLocalData != null
                && (mLocalData.getCity() != null || !mLocalData.getApiConfiguration().isHasCity())
                && (mMainAreas == null || mMainAreas.size() == 0)) {
            startRequest(new GetCityRequest(mLocalData.getCity(), this, new AreasByCityResponseListener()),
                    AREA_REQUEST_TAG);
        }
        return mMainAreas;
    }

    /**
     * Posts the district-list event on every call.
     */
    private void setMainAreas(ArrayList<Area> mainAreas) {
        mMainAreas = mainAreas;
        EventBus.getDefault().post(new AddressListsChangedEvent(AddressListsChangedEvent.TYPE_DISTRICT, mCurrentInstanceCount));
    }

    /**
     * Untagged requests still get this handler's tag, so cancelAllLocalRequests covers them.
     */
    private void startRequest(JsonRequest<?> request) {
        startRequest(request, null);
    }

    private void startRequest(JsonRequest<?> request, String tag) {
        startRequest(request, tag, mUseLockScreenForRequests);
    }

    /**
     * Example: instance 3 gives "_3_".
     */
    private String getLocalTag() {
        return "_" + mCurrentInstanceCount + "_";
    }

    /**
     * Example for instance 3: AREA_REQUEST_TAG becomes "area_request_3_", and any earlier request
     * with that tag is cancelled first; an untagged request becomes "_3_". Both contain "_3_", so
     * cancelAllLocalRequests reaches both.
     */
    private void startRequest(JsonRequest<?> request, String tag, boolean useLockScreen) {
        // a shared tag cancels any earlier request of this handler with the same tag
        if (tag == null) {
            tag = getLocalTag();
        } else {
            tag += getLocalTag();
            Utils.cancelAllRequests(tag);
        }
        // The per-call flag comes from mUseLockScreenForRequests through the two shorter
        // overloads.
        if (useLockScreen) {
            request.withLoadingForced();
        }
        if (tag != null) {
            request.setTag(tag);
        }
        request.start();
    }

    /**
     * Same preconditions as getMainAreas, with areas instead of districts. With districts, missing
     * main areas are requested, and once loaded the selected main area's sub-areas are used
     * instead. Without districts, the city's areas are requested and flattened by updateAreas.
     * Returns the current list immediately.
     */
    public ArrayList<Area> getAreas(boolean loadIfEmpty) {
        CountryLocalData data = mLocalData;
        if (data != null && data.getApiConfiguration() != null && data.getApiConfiguration().isHasArea()
                && !data.getApiConfiguration().isLocationPostcode() && loadIfEmpty
                && (data.getCity() != null || !data.getApiConfiguration().isHasCity())
                && (mSubAreas == null || mSubAreas.size() == 0) && data.getApiConfiguration() != null) {
            if (data.getApiConfiguration().isHasDistrict()) {
                if (mMainAreas == null || mMainAreas.size() == 0) {
                    startRequest(new GetCityRequest(data.getCity(), this, new AreasByCityResponseListener()), AREA_REQUEST_TAG);
                } else {
                    if (mLocalData.getMainArea() != null) {
                        setAreas(mLocalData.getMainArea().getSubAreas());
                    }
                }
            } else if (data.getApiConfiguration().isHasArea()) {
                startRequest(new GetCityRequest(mLocalData.getCity(), this, new AreasByCityResponseListener()), AREA_REQUEST_TAG);
            }
        }
        return mSubAreas;
    }

    /**
     * Posts the sub-area list event on every call, including when the list is set to null.
     */
    public void setAreas(ArrayList<Area> areas) {
        mSubAreas = areas;
        EventBus.getDefault().post(new AddressListsChangedEvent(AddressListsChangedEvent.TYPE_SUB_AREA, mCurrentInstanceCount));
    }

    /**
     * Replays every active loading as a hide call on a listener that is losing the top position;
     * positions below the forced count are sent as lock-screen hides.
     */
    private void hideLoadingsForLoader(Listeners.FPLoadingListener listener) {
        if (listener != null) {
            for (int i = 0; i < mLoadingHandler.getCurrentLoadingCount(); ++i) {
                if (i < mLoadingHandler.getForcedLoadingCount()) {
                    listener.hideLoading(true, mLoadingHandler.getLoadingMessageForPosition(i));
                } else {
                    listener.hideLoading(false, mLoadingHandler.getLoadingMessageForPosition(i));
                }
            }
        }
    }

    /**
     * Replays every active loading as a show call on a listener becoming the top, mirroring
     * hideLoadingsForLoader.
     */
    private void showInitialLoadingsForLoader(Listeners.FPLoadingListener listener) {
        if (listener != null) {
            for (int i = 0; i < mLoadingHandler.getCurrentLoadingCount(); ++i) {
                if (i < mLoadingHandler.getForcedLoadingCount()) {
                    listener.showLoading(true, mLoadingHandler.getLoadingMessageForPosition(i));
                } else {
                    listener.showLoading(false, mLoadingHandler.getLoadingMessageForPosition(i));
                }
            }
        }
    }

    /**
     * Removes the last occurrence. Loadings are replayed only if the removed listener was on top.
     * Example: with [A, B], removing B leaves index 1 equal to size 1, so A is shown the active
     * loadings and B has them hidden. Removing A gives index 0, so nothing is replayed.
     */
    public boolean removeLoadingListener(Listeners.FPLoadingListener listener) {
        boolean removed;
        int index = mLoadingListeners.lastIndexOf(listener);
        if (index >= 0) {
            mLoadingListeners.remove(index);
            if (index == mLoadingListeners.size()) {
                Listeners.FPLoadingListener newLoadingListener = getCurrentLoadingListener();
                showInitialLoadingsForLoader(newLoadingListener);
                hideLoadingsForLoader(listener);
            }
            removed = true;
        } else {
            removed = false;
        }
        return removed;
    }

    /**
     * Null is ignored and duplicates are allowed. The new top is shown the active loadings and the
     * previous top has them hidden.
     */
    public void addLoadingListener(Listeners.FPLoadingListener listener) {
        if (listener != null) {
            Listeners.FPLoadingListener oldLoadingListener = getCurrentLoadingListener();
            mLoadingListeners.add(listener);
            showInitialLoadingsForLoader(listener);
            hideLoadingsForLoader(oldLoadingListener);
        }
    }

    public GoogleLocation getGoogleLocation() {
        return mGoogleLocation;
    }

    /**
     * Stores the coordinates and starts the geocode at once; that call clears mGoogleLocation
     * again.
     */
    public void setGoogleAddress(double latitude, double longitude) {
        mGoogleLocation = new GoogleLocation();
        mGoogleLocation.setLat(latitude);
        mGoogleLocation.setLng(longitude);
        updateAddressUsingCoords();
    }

    /**
     * Returns true whenever the area and local data are both non-null, whether or not anything
     * actually changed.
     */
    public boolean setPolygonArea(Area area) {
        return updateCountryLocalData(area, null);
    }

    /**
     * Resolves the city by id, then by name, and switches to it only if it differs, which clears
     * the area selections. The area selections that follow are therefore not wiped by the city
     * change. Analytics are sent only when a location is given. The sub-area is then selected by
     * id when positive, and the polygon itself is stored as the address area.
     */
    private boolean updateCountryLocalData(Area area, GoogleLocation location) {
        boolean changes = false;
        if (area != null && mLocalData != null) {
            changes = true;
            City newcity = null;
            City city = Utils.getCityWithId(area.getCityId(), mCities);
            if (city == null && !TextUtils.isEmpty(area.getCity())) {
                city = Utils.getLocalCity(area.getCity(), mCities);
            }
            if (city != null) {
                newcity = city;
            }
            if (newcity != null && !newcity.equals(mLocalData.getCity())) {
                setSelectedCity(newcity, true);
            }
            if (location != null) {
                if (mLocalData.getCity() != null) {
                    GTMUtils.gpsSuccess(mLocalData.getCity().getName(), location.getLat(), location.getLng());
                }
            }
            if (area.getAreaId() > 0) {
                updateSelectedSubAreaWithId(area.getAreaId());
            }
            updateSelectedAddressArea(area, true);
        }
        return changes;
    }

    /**
     * Same city resolution as the Area variant. A reverse area without a sub-area is stored as the
     * sub-area; otherwise the main area is stored, then the sub-area. Selecting a new sub-area
     * clears the address area.
     */
    private boolean updateCountryLocalData(ReverseResponse response, GoogleLocation location) {
        boolean changes = false;
        if (response != null && mLocalData != null) {
            changes = true;
            City newcity = null;
            City city = Utils.getCityWithId(response.getCityId(), mCities);
            if (city == null && !TextUtils.isEmpty(response.getCityName())) {
                city = Utils.getLocalCity(response.getCityName(), mCities);
            }
            if (city != null) {
                newcity = city;
            }
            if (newcity != null && !newcity.equals(mLocalData.getCity())) {
                setSelectedCity(newcity, true);
            }
            if (location != null) {
                if (mLocalData.getCity() != null && mLocalData.getCity().getName() != null) {
                    GTMUtils.gpsSuccess(mLocalData.getCity().getName(), location.getLat(), location.getLng());
                }
            }
            AreaReverse area = response.getArea();
            if (area != null) {
                AreaReverse subArea = area.getSubArea();
                if (subArea == null) {
                    setSelectedSubArea(area.toArea(), true);
                } else {
                    setSelectedMainArea(area.toArea(), true);
                    setSelectedSubArea(subArea.toArea(), true);
                }
            }
        }
        return changes;
    }

    public boolean isUseLockScreenForRequests() {
        return mUseLockScreenForRequests;
    }

    public void setUseLockScreenForRequests(boolean useLockScreenForRequests) {
        mUseLockScreenForRequests = useLockScreenForRequests;
    }

    @Override
    public void showLoading(boolean lockScreen, int loadingMessage) {
        mLoadingHandler.showLoading(lockScreen, loadingMessage);
        Listeners.FPLoadingListener listener = getCurrentLoadingListener();
        if (listener != null) {
            listener.showLoading(lockScreen, loadingMessage);
        }
    }

    @Override
    public void hideLoading(boolean lockScreen, int loadingMessage) {
        mLoadingHandler.hideLoading(lockScreen, loadingMessage);
        Listeners.FPLoadingListener listener = getCurrentLoadingListener();
        if (listener != null) {
            listener.hideLoading(lockScreen, loadingMessage);
        }
    }

    /**
     * Builds the "lat,lng" parameter from the double values, e.g. 10.5 and -20.25 give
     * "10.5,-20.25". Clearing mGoogleLocation after start makes each set of coordinates one-shot.
     * Returns true exactly when a request was started.
     */
    private boolean updateAddressUsingCoords() {
        boolean isUpdatingAddress = false;
        if (mGoogleLocation != null) {
            isUpdatingAddress = true;
            Map<String, String> params = new ArrayMap<>();
            params.put("latlng", mGoogleLocation.getLat() + "," + mGoogleLocation.getLng());
            GoogleRequest<GoogleReverseGeocodeAnswer> request = new GoogleRequest<>(
                    GoogleReverseGeocodeAnswer.class,
                    "/geocode",
                    null,
                    mGoogleAnswerListener,
                    mGoogleErrorListener,
                    this,
                    params);
            if (mUseLockScreenForRequests) {
                request.withForceLoading();
            }
            request.start();
            mGoogleLocation = null;
        }
        return isUpdatingAddress;
    }

    /**
     * Takes the country from the last component whose types mark a country field. A supported
     * country that differs from the current one (or any country when no configuration is loaded)
     * is switched to, keeping the location pending. Once the new configuration arrives,
     * tryLoadingData or updateCitiesData repeats the geocode. An unsupported country shows a
     * toast. With the same country or no country component, a server reverse-geocoding request is
     * started.
     */
    private void getCountryAndStartServerGeocode(GoogleDetailsAddress address) {
        Country country = null;
        String countryString = null;

        if (address != null && address.getComponents() != null) {
            for (GoogleDetailsAddressComponent component :
                    address.getComponents()) {
                if (Utils.isCountryField(component.getTypes())) {
                    countryString = component.getShortName();
                    country = Utils.getLocalCountry(component.getLongName(), countryString, mCountries);
                }
            }
        }
        if (countryString != null
                && (country == null || mLocalData == null || mLocalData.getApiConfiguration() == null || !country.equals(mLocalData.getCountry()))) {
            if (country != null) {
                if (address.getGeometry() != null) {
                    mGoogleLocation = address.getGeometry().getLocation();
                }
                updateCountryData(country);
            } else {
                Utils.showToast(FoodpandaApplication.getAppContext(), R.string.NEXTGEN_COUNTRY_NOT_SUPPORTED);
            }
        } else {
            if (address.getGeometry() != null && address.getGeometry().getLocation() != null
                    && mLocalData != null && mLocalData.getApiConfiguration() != null) {
                GoogleLocation location = address.getGeometry().getLocation();
                double latitude = location.getLat();
                double longitude = location.getLng();
                JsonRequest<?> request;
                // The configuration chooses between polygon lookup (an Area answer) and area
                // lookup (a ReverseResponse answer); both fall back to updateCitiesData on empty
                // or failed answers.
                if (mLocalData.getApiConfiguration().isLocationPolygons()) {
                    request = new GetReverseGeocodingPolygonRequest(
                            latitude, longitude, this, new ReverseGeocodingPolygonAnswer(location));
                } else {
                    request = new GetReverseGeocodingAreasRequest(
                            latitude, longitude, this, new ReverseGeocodingAreaAnswer(location));
                }
                startRequest(request);
            }
        }
    }

    public boolean isUseOriginalConfiguration() {
        return mUseOriginalConfiguration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mUseLockScreenForRequests ? 1 : 0));
        dest.writeLong(mCurrentInstanceCount);
        dest.writeParcelable(mLocalData, flags);
        dest.writeByte((byte) (mUseOriginalConfiguration ? 1 : 0));
    }

    /**
     * Requires countries and a configuration, then checks only the first level the configuration
     * uses: the city list when it has cities, else main areas when it has districts, else
     * sub-areas when it has areas without postcodes. Example: with cities enabled, area lists are
     * not checked at all.
     */
    public boolean isCountryDataLoaded() {
        boolean dataLoaded = true;
        if (mCountries == null) {
            dataLoaded = false;
        } else if (mLocalData == null || mLocalData.getApiConfiguration() == null) {
            dataLoaded = false;
        } else if (mLocalData.getApiConfiguration().isHasCity()) {
            if (mCities == null) {
                dataLoaded = false;
            }
        } else if (mLocalData.getApiConfiguration().isHasDistrict()) {
            if (mMainAreas == null) {
                dataLoaded = false;
            }
        } else if (mLocalData.getApiConfiguration().isHasArea() && !mLocalData.getApiConfiguration().isLocationPostcode()) {
            if (mSubAreas == null) {
                dataLoaded = false;
            }
        }
        return dataLoaded;
    }

    /**
     * A null answer or an error re-applies the cached configuration, so language resolution and
     * the loading chain still run. With no cached configuration, updateCountryApiConfiguration
     * does nothing.
     */
    private class ConfigurationResponseListener implements VolleyListener<ApiConfiguration> {
        @Override
        public void onResponse(ApiConfiguration data) {
            if (data != null) {
                updateCountryApiConfiguration(data);
            } else {
                updateCountryApiConfiguration(mLocalData.getApiConfiguration());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            updateCountryApiConfiguration(mLocalData.getApiConfiguration());
        }
    }

    /**
     * Null answers and errors are ignored, leaving mCountries unchanged.
     */
    private class CountryResponseListener implements VolleyListener<ArrayList<Country>> {

        @Override
        public void onResponse(ArrayList<Country> data) {
            if (data != null) {
                updateCountriesList(data);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * A non-null answer replaces the list and runs updateCitiesData to reconcile the selected
     * city.
     */
    private class CitiesResponseListener implements VolleyListener<ArrayList<City>> {
        @Override
        public void onResponse(ArrayList<City> data) {
            if (data != null) {
                setCities(data, true);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * Routes the answer by the current configuration: districts go to updateMainAreas, plain areas
     * are flattened by updateAreas, and the answer is dropped when there is no configuration.
     */
    private class AreasByCityResponseListener implements VolleyListener<ServerAnswer<Area>> {
        @Override
        public void onResponse(ServerAnswer<Area> data) {
            if (data != null && mLocalData != null && mLocalData.getApiConfiguration() != null) {
                if (mLocalData.getApiConfiguration().isHasDistrict()) {
                    updateMainAreas(data.getDataList());
                } else if (mLocalData.getApiConfiguration().isHasArea()) {
                    updateAreas(data.getDataList());
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    /**
     * Keeps the location the request was made for, so analytics report those coordinates. Only the
     * first returned polygon is used.
     */
    private class ReverseGeocodingPolygonAnswer implements VolleyListener<ServerAnswer<Area>> {
        private final GoogleLocation mLocation;

        public ReverseGeocodingPolygonAnswer(GoogleLocation location) {
            mLocation = location;
        }

        @Override
        public void onResponse(ServerAnswer<Area> response) {
            if (response != null && response.getDataList() != null && response.getDataList().size() > 0) {
                Area area = response.getDataList().get(0);
                updateCountryLocalData(area, mLocation);
            } else {
                updateCitiesData();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            updateCitiesData();
        }
    }

    /**
     * Like the polygon answer, but the first ReverseResponse selects the city plus the main and
     * sub area.
     */
    private class ReverseGeocodingAreaAnswer implements VolleyListener<ServerAnswer<ReverseResponse>> {

        private final GoogleLocation mLocation;

        public ReverseGeocodingAreaAnswer(GoogleLocation location) {
            mLocation = location;
        }

        @Override
        public void onResponse(ServerAnswer<ReverseResponse> response) {
            if (response != null && response.getDataList() != null && response.getDataList().size() > 0) {
                updateCountryLocalData(response.getDataList().get(0), mLocation);
            } else {
                updateCitiesData();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            updateCitiesData();
        }
    }

    /**
     * Rebuilds handlers through the Parcel constructor.
     */
    public static final Parcelable.Creator<AddressHandler> CREATOR = new Creator<AddressHandler>() {
        @Override
        public AddressHandler createFromParcel(Parcel source) {
            return new AddressHandler(source);
        }

        @Override
        public AddressHandler[] newArray(int size) {
            return new AddressHandler[size];
        }
    };
}
