/*
 * Shows the details of the cart's current vendor: name, cuisines, rating and review count,
 * address, HTML description, opening hours, payment types, and a map when it has coordinates. The
 * vendor is read from the ShoppingCart singleton in onCreate and read again in onActivityCreated
 * if it is still null. onCreateView fills the views only when a vendor is set, while
 * onActivityCreated fills the location and map, or finishes the host activity when there is no
 * vendor. The read-more text and the add-review button open dialog fragments through the child
 * fragment manager, and a vendor whose metadata says it is not opened also starts a separate
 * closed-notice activity.
 */
package wl.mx.chilis.android.fragments.restaurant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import java.text.NumberFormat;
import java.util.ArrayList;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.FPClosedDialogActivity;
import wl.mx.chilis.android.custom.images.FPImageView;
import wl.mx.chilis.android.custom.views.FoodPandaButton;
import wl.mx.chilis.android.custom.views.FoodPandaTextView;
import wl.mx.chilis.android.data.models.PaymentType;
import wl.mx.chilis.android.data.models.Review;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.TranslationUtils;

public class RestaurantDetailsFragment extends RestaurantFragment implements View.OnClickListener
{
	
	/**
	 * Set from the cart in onCreate or onActivityCreated; while it is null onCreateView skips all
	 * loading.
	 */
	private Vendor mVendor;
	/**
	 * Replaced by a new empty list on every read-more click and handed to the reviews dialog.
	 */
	private ArrayList<Review> mReviews;
	
	/**
	 * Copied from the vendor's rating count in loadData; stays 0 if loadData never ran.
	 */
	private int mAvailableReviewsCount = 0;
	
	private RestaurantFragmentListener mMenuListener;
	
	private View          mOpeningView;
	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// The cast throws ClassCastException when the host does not implement
		// RestaurantFragmentListener; this screen passes false, while the search subclass passes
		// true in onStart.
		mMenuListener = (RestaurantFragmentListener) getActivity();
		mMenuListener.displayDefaultMenuOptions(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		// The cart singleton may be null, so mVendor can remain null after this.
		if (ShoppingCart.getInstance() != null)
		{
			mVendor = ShoppingCart.getInstance().getCurrentVendor();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Second attempt, for the case where the vendor was not yet in the cart during onCreate.
		if (mVendor == null && ShoppingCart.getInstance() != null)
		{
			mVendor = ShoppingCart.getInstance().getCurrentVendor();
		}
		
		if(mVendor != null) {
			// onActivityCreated runs after onCreateView, so getView() returns the layout inflated
			// there.
			loadLocation(getView(),mVendor, savedInstanceState);
		} else{
			// Without a vendor there is nothing to show, so the host activity is closed.
			getActivity().finish();
		}

        // The vendor null check is repeated because finish() does not stop this method from
        // continuing.
        if (mVendor != null && mVendor.getMetaData() != null && !mVendor.getMetaData().isOpened()) {
            Intent i = new Intent(FoodpandaApplication.getAppContext(), FPClosedDialogActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("FP_restaurant_name", mVendor.getName());
            i.putExtras(bundle);
            // The activity is started from the application context, which Android only allows with
            // FLAG_ACTIVITY_NEW_TASK; REORDER_TO_FRONT brings an already running instance forward.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            FoodpandaApplication.getAppContext().startActivity(i);
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_restaurant_details, container, false);
		// Kept as a field so loadOpeningHours can toggle it without the view parameter.
		mOpeningView = (LinearLayout) v.findViewById(R.id.openingHoursLayout);
		
		// Runs after onCreate, so mVendor holds the cart's vendor at that time; with no vendor the
		// layout is returned unfilled.
		if (mVendor != null)
		{
			loadData(v, inflater);
			loadPaymentTypes(v, inflater);
		}
		
		return v;
	}
	
	private void loadData(View view, LayoutInflater inflater)
	{
		FoodPandaTextView title = (FoodPandaTextView) view.findViewById(R.id.textViewVendorTitle);
		title.setText(mVendor.getName());
		
		FoodPandaTextView cuisines = (FoodPandaTextView) view.findViewById(R.id.textViewVendorCuisines);
		String cus = mVendor.getCuisinesAsString();
		if(TextUtils.isEmpty(cus)) {
			cuisines.setVisibility(View.GONE);
        }else {
			cuisines.setVisibility(View.VISIBLE);
			cuisines.setText(cus);
        }
		
		RatingBar rating = (RatingBar) view.findViewById(R.id.ratingBar);
		rating.setRating((float) mVendor.getRating());
		FoodPandaTextView textData = (FoodPandaTextView) view.findViewById(R.id.textViewNumberOfReviews);
		// The count is formatted with the default locale's grouping, e.g. 1234 becomes "1,234" in
		// a US English locale.
		textData.setCustomText(R.string.NEXTGEN_X_REVIEWS, NumberFormat.getNumberInstance().format(mVendor.getRatingCount()));
		mAvailableReviewsCount = mVendor.getRatingCount();
		
		FoodPandaTextView address = (FoodPandaTextView) view.findViewById(R.id.textViewAddress);
		address.setText(getAddress());
		
		FoodPandaTextView description = (FoodPandaTextView) view.findViewById(R.id.textViewDescription);
		if(TextUtils.isEmpty(mVendor.getDescription())){
			description.setVisibility(View.GONE);
        }else{
			description.setVisibility(View.VISIBLE);
			// The description holds HTML and is shown as styled text.
			description.setText(Html.fromHtml(mVendor.getDescription()));
        }
		
		loadOpeningHours(view);
		
		FoodPandaTextView whereis = (FoodPandaTextView) view.findViewById(R.id.textViewWhereIs);
		
		whereis.setCustomText(R.string.NEXTGEN_WHERE_RESTAURANT, mVendor.getName());
		
		// Read-more is always clickable, while adding a review is offered only to a logged-in
		// user.
		view.findViewById(R.id.textViewReviewReadMore).setOnClickListener(this);
		FoodPandaButton reviewAdd = (FoodPandaButton) view.findViewById(R.id.buttonReviewAdd);
		if(ConfigurationStore.isUserLoggedIn()){
			reviewAdd.setVisibility(View.VISIBLE);
			reviewAdd.setOnClickListener(this);
        }else{
			reviewAdd.setVisibility(View.GONE);
        }
	}
	
	private void loadOpeningHours(View view)
	{
		// Hidden when the vendor, its metadata or its schedule is missing.
		if (mVendor == null || mVendor.getMetaData() == null || mVendor.getMetaData().getSchedule() == null )
		{
			mOpeningView.setVisibility(View.GONE);
		}
		else
		{
			mOpeningView.setVisibility(View.VISIBLE);
			FoodPandaTextView textViewOpeningHours = (FoodPandaTextView) view.findViewById(R.id.textViewOpeningHours);
			textViewOpeningHours.setText(mVendor.getMetaData().getSchedule());
		}
	}
	
	private void loadPaymentTypes(View view, LayoutInflater inflater)
	{
		ViewGroup containerPaymentTypes = (ViewGroup) view.findViewById(R.id.containerPaymentTypes);
		
		// A null list adds no rows and leaves the container empty.
		if (mVendor.getPaymentTypes() != null)
		{
			int index = 0;
			for (PaymentType payment : mVendor.getPaymentTypes())
			{
				ViewGroup paymentTypeView = (ViewGroup) inflater.inflate(R.layout.adapter_payment_type, containerPaymentTypes, false);
				
				// Only the first row gets the bordered background; with three types, row 0 is
				// bordered and rows 1 and 2 keep the layout's default.
				if (index == 0)
				{
					paymentTypeView.setBackgroundResource(R.drawable.white_bkg_bordered);
				}
				
				index++;
				
				FoodPandaTextView paymentType = (FoodPandaTextView) paymentTypeView.findViewById(R.id.textViewPaymentType);
				FPImageView paymentTypeImage = (FPImageView) paymentTypeView.findViewById(R.id.imageViewPaymentType);
				paymentTypeImage.forceLoadUrl(payment.getFilename());
				paymentType.setText(payment.getName());
				
				// Rows are appended in the order of the vendor's list.
				containerPaymentTypes.addView(paymentTypeView);
			}
		}
	}
	
	/**
	 * Joins city, postcode and address with ", ", skipping empty parts; e.g. city "Centro",
	 * postcode "06000", address "Av. 5" gives "Centro, 06000, Av. 5", and with no city the text
	 * starts with ", ". The address passes through Html.fromHtml and is then concatenated as plain
	 * text, so its styling is dropped.
	 */
	private String getAddress()
	{
		String adressText = "";
		
		if (mVendor.getCity() != null)
		{
			adressText = mVendor.getCity().getName();
		}
		
		if (!TextUtils.isEmpty(mVendor.getPostcode()))
		{
			adressText += ", " + mVendor.getPostcode();
		}
		
		if (!TextUtils.isEmpty(mVendor.getAddress()))
		{
			adressText += ", " + Html.fromHtml(mVendor.getAddress());
		}
		
		return adressText;
	}
	
	@Override
	public String getTitle(Context context)
	{
		// mTitleListener comes from the parent class; no target view is passed.
		return TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_INFO);
	}
	
	@Override
	protected String getScreenName()
	{
		return "Restaurant Information Screen";
	}
	
	@Override
	public void onClick(View v)
	{
		// Handles the two click sources registered in loadData.
		switch (v.getId())
		{
			case R.id.textViewReviewReadMore:
				onReadMoreClicked();
				break;
			case R.id.buttonReviewAdd:
				onAddReviewClicked();
				break;
		}
	}
	
	private void onAddReviewClicked()
	{
		FragmentManager fm = getChildFragmentManager();
		// The child fragment manager ties the dialog to this fragment rather than to the activity.
		showDialogFragment(AddReviewDialogFragment.getInstance(mVendor.getId()), AddReviewDialogFragment.TAG, fm);
	}
	
	private void onReadMoreClicked()
	{
		//	Open Dialog with reviews
		FragmentManager fm = getChildFragmentManager();
		// Each opening pages the reviews from the start, so one sent meanwhile is shown too.
		mReviews = new ArrayList<Review>();
		showDialogFragment(ReviewsDialogFragment.getInstance(mReviews, mAvailableReviewsCount, mVendor.getId()), "ReviewsDialogFragment", fm);
	}
	
	@Override
	protected int getVendorHeaderFrameId()
	{
		// -1 is not positive, so RestaurantFragment adds no header fragment for this screen.
		return -1;
	}
	
	private void loadLocation(View view, Vendor vendor, Bundle savedInstanceState)
	{
		if (vendor != null)
		{
			FoodPandaTextView location = (FoodPandaTextView) view.findViewById(R.id.textViewLocation);
			// The location text is the same string getAddress builds for the address field.
			String locationString = getAddress();
			location.setText(locationString);
			if (vendor.getLongitude() != null && vendor.getLatitude() != null)
			{
				loadGoogleMap(view, vendor, savedInstanceState);
			}
		}
	}
	
	private void loadGoogleMap(View view, Vendor vendor, Bundle savedInstanceState)
	{
		if (vendor != null)
		{
			// After recreation the fragment manager restores the map fragment added earlier, so it
			// is added only on first creation.
			if (savedInstanceState == null)
			{
				VendorMapFragment mapFragment = VendorMapFragment.getInstance(vendor);
				addInnerFragment(R.id.containerMapFragment, mapFragment, false);
			}
			
			// The container is shown in both cases, including for a restored map.
			view.findViewById(R.id.containerMapFragment).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * No header fragment is added on this screen, so there is nothing to configure.
	 */
	@Override
	protected void onHeaderFragmentAdded(RestaurantHeaderFragment fragment)
	{
		
	}
	
}
