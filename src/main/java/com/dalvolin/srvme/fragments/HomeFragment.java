/*
 * Builds the app's home screen: a banner slider, rows of offers and popular services, a
 * three-column grid of top-level categories, a strip for the next scheduled booking and a carousel
 * of running bookings. onCreateView wires the views, checks permissions and location, and draws
 * any dashboard sections already cached in GM storage. It then posts fresh dashboard requests;
 * each reply is cached and drawn only when no cached copy was drawn. Many fields are static, so
 * the static helpers loadSubServices, ShowingLevel and scheduleSlider work from mContext and the
 * shared lists of the most recently created view. While the fragment is resumed, a 4-second
 * CountDownTimer repeatedly reloads running bookings, and onDestroyView stops the slider timer and
 * the one lazily built Volley queue.
 */
package com.dalvolin.srvme.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.ChildCategoriesList;
import com.dalvolin.srvme.activities.PastBookingSummary;
import com.dalvolin.srvme.activities.Search;
import com.dalvolin.srvme.activities.ServiceChargesScreen;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.activities.SetLocation;
import com.dalvolin.srvme.activities.SplashActivity;
import com.dalvolin.srvme.activities.TrackServiceScreen;
import com.dalvolin.srvme.adapters.AmazingAdapter;
import com.dalvolin.srvme.adapters.CategoriesAdapter;
import com.dalvolin.srvme.adapters.CommanLevelAdapter;
import com.dalvolin.srvme.adapters.HomeSliderAdapter;
import com.dalvolin.srvme.adapters.OrderStatusAdapter;
import com.dalvolin.srvme.adapters.PopularServicesAdapter;
import com.dalvolin.srvme.address.CurrentAddress;
import com.dalvolin.srvme.custom.BetterActivityResult;
import com.dalvolin.srvme.fcm.GPSTrack;
import com.dalvolin.srvme.models.CurrentTask;
import com.dalvolin.srvme.models.Customer;
import com.dalvolin.srvme.models.SrvMeService;
import com.dalvolin.srvme.pojo.BannerPojo;
import com.dalvolin.srvme.pojo.Categories;
import com.dalvolin.srvme.pojo.DashboardPojo;
import com.dalvolin.srvme.pojo.Ticketpojo;
import com.dalvolin.srvme.request.CustomVolleyPostRequest;
import com.dalvolin.srvme.utills.EasingType;
import com.dalvolin.srvme.utills.ExpoInterpolator;
import com.dalvolin.srvme.utills.Panel;
import com.dalvolin.srvme.utitlities.Constants;
import com.dalvolin.srvme.utitlities.GM;
import com.dalvolin.srvme.utitlities.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Panel.OnPanelListener so that opening or closing the scheduled panel or the running
 * panel calls back here to switch which section is visible.
 */
public class HomeFragment extends Fragment implements Panel.OnPanelListener {

    /**
     * Wraps the same services list that showFirstLevelCategory fills, so clearing or adding to
     * that list and then calling notifyDataSetChanged is enough to redraw the category grid.
     */
    private CategoriesAdapter mAdapter;
    private RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && mGestureDetector.onTouchEvent(e)) {

                GM.save(getActivity(), "selected_category_id", services.get(rv.getChildAdapterPosition(child)).getRawData().optString("alertcategory_id"));
                GM.save(getActivity(), "selected_service_id", services.get(rv.getChildAdapterPosition(child)).getService_id());
                GM.save(getActivity(), "overload_date", services.get(rv.getChildAdapterPosition(child)).getRawData().optString("overload_date"));
                GM.save(getActivity(), "is_warranty", "no");
                GM.save(getActivity(), "categorylevel", services.get(rv.getChildAdapterPosition(child)).getService_name());
                servicePrevObject = services.get(rv.getChildAdapterPosition(child)).getRawData();
                level_allowed = services.get(rv.getChildAdapterPosition(child)).getRawData().optString("category_levelvalue");
                intentServiceNAME = services.get(rv.getChildAdapterPosition(child)).getRawData().optString("service_name");

                if (services.get(rv.getChildAdapterPosition(child)).getHas_sub_service().equalsIgnoreCase("true")
                        && !services.get(rv.getChildAdapterPosition(child)).getSub_services().isEmpty()
                        && services.get(rv.getChildAdapterPosition(child)).getRawData().optString("sub_category").isEmpty()) {

                    startActivity(new Intent(getActivity(), ServicesList.class)
                            .putExtra("serviceObject", services.get(rv.getChildAdapterPosition(child)).getRawData().toString())
                            .putExtra("level_allowed", level_allowed)
                            .putExtra("intentServiceNAME", intentServiceNAME));

                } else {
                    loadSubServices(servicePrevObject, level_allowed, intentServiceNAME);
                }
            }
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };
    /**
     * Built in onCreateView from simpleOnGestureListener, whose onSingleTapUp returns true, so
     * onTouchEvent reports true only for a completed single tap.
     */
    private GestureDetector mGestureDetector;
    /**
     * Static views are reassigned on every onCreateView, so they always point at the most recently
     * inflated layout.
     */
    public static RecyclerView offers_recyclerView, dash_categories;
    public static RecyclerView popular_services;
    /**
     * The four static section lists are replaced with empty lists in onCreateView, and each
     * response handler appends to them.
     */
    public static List<BannerPojo> bannersList = new ArrayList<>();
    public static ArrayList<DashboardPojo> offersList = new ArrayList<>();
    public static ArrayList<DashboardPojo> popularServicesList = new ArrayList<>();
    public static ArrayList<Categories> categoriesArrayList = new ArrayList<>();
    /**
     * The slider's pager, dot strip, adapter and dot array are rebuilt each time banners are
     * drawn; onPageSelected indexes dots by page number, so dots must always have one entry per
     * banner.
     */
    public static ViewPager viewPager;
    public static LinearLayout sliderDotspanel;
    /**
     * Page index advanced by scheduleSlider. Because it is static, it carries over from one view
     * to the next.
     */
    public static int page_position = 0;
    public static HomeSliderAdapter viewPagerAdapter;
    public static ImageView[] dots;
    /**
     * Holds the same Timer object as sliderTimer. The static scheduleSlider schedules on this
     * field, while onDestroyView cancels through the instance field.
     */
    public static Timer timer;
    /**
     * Activity of the most recent onCreateView; the static methods inflate views, read resources
     * and read GM storage through it.
     */
    public static Context mContext;
    private View next, prev, moreLayout, rl_one;
    /**
     * Category context for the last tapped item; loadSubServices overwrites all three fields
     * before it filters.
     */
    public static String level_allowed = "1";
    public static String intentServiceNAME = "";
    /**
     * Second-level entries that loadSubServices builds and ShowingLevel displays in its bottom
     * sheet.
     */
    public static ArrayList<SrvMeService> subservices = new ArrayList<>();
    public static JSONObject servicePrevObject;
    /**
     * Coordinates copied as strings from GPSTrack and parsed with Double.parseDouble in
     * getAddress(); a non-numeric value throws there and ends in the location error toast.
     */
    public static String currentLongitude = "";
    public static String currentLatitude = "";
    private RecyclerView orderstatus_recyclerView;
    private LinearLayoutManager linearLayoutManager;
    public static LinearLayout today_planed_layout;
    public static RelativeLayout current_status_layout;
    public static TextView getaddress;

    private TextView e_search;
    public static TextView current_status, txt_status, time_duration;
    private LinearLayout panel_menu_layout;
    private LinearLayout currentTasksView;
    private CardView panelHandler;
    private ImageView srvMeIcon;
    /**
     * Registered as a field initializer, so the launcher exists before onCreateView runs;
     * setAddressNewinDashboard launches CurrentAddress through it.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);
    /**
     * Top-level category items shown in the grid, keyed by category_id.
     */
    private ArrayList<SrvMeService> services = new ArrayList<>();
    private boolean responseDelivered = false;
    /**
     * currentLocation receives the multi-line address that getAddress() builds; language is the
     * saved locale sent as lang_type in the booking request.
     */
    private String currentLocation,language;
    private GPSTrack gpsTrack;
    /**
     * Request code passed to startResolutionForResult when location settings must be changed.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private TextView popular_txt, amazing_txt, scheduled_data;
    private ImageView img_right_arrow;
    /**
     * Static poll timer that countDownTimer() replaces each time it runs; onPause and onStop
     * cancel whichever instance is current.
     */
    public static CountDownTimer countDownTimer;
    private LinearLayout scheduled_layout;
    private LinearLayout linear_location;
    /**
     * Parsed values of currentLatitude and currentLongitude, set in getAddress() before reverse
     * geocoding.
     */
    double latitude, longitude;
    private PreferenceUtils pref;
    /**
     * Bookings shown in the carousel, meaning those whose status is not 1 or 2. The carousel
     * adapter holds this same list object, so orderStatusScheduledData clears and refills it in
     * place.
     */
    private ArrayList<CurrentTask> runningTasks = new ArrayList<>();
    /**
     * Service lines of the booking being parsed; a new list is assigned for each booking, so no
     * two CurrentTask objects share one.
     */
    private ArrayList<Ticketpojo> taskServices = new ArrayList<>();
    /**
     * Ticket of the booking shown in the scheduled strip; the arrow saves it to GM under
     * getTicket_id before opening the summary.
     */
    private String getTicket_id = "";
    /**
     * Each flag is set when a cached section has been drawn, so the fresh reply for that section
     * is only cached and not drawn again. Because the handlers append, drawing twice would list
     * every item twice.
     */
    private boolean bannersShown = false;
    private boolean amcBannerShown = false;
    private boolean amOffShown = false;
    private boolean popSerShown = false;
    /**
     * Created on first use by whichever request runs first, shared by every request here, and
     * stopped and cleared in onDestroyView.
     */
    private RequestQueue requestQueue;
    /**
     * Instance reference to the slider timer, used to cancel it when the view is destroyed.
     */
    private Timer sliderTimer;

    /**
     * Two sliding panels from the layout; onPanelOpened compares the panel it receives against
     * these references to tell which one opened.
     */
    public Panel scheduledPanel;
    public Panel runningPanel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up views and listeners, draws cached sections, then starts the network loads and
        // the slider. mContext is assigned before any helper that reads it runs.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mContext = getActivity();
        pref = new PreferenceUtils(getActivity());
        // Locale code saved under the key named by R.string.locale, falling back to
        // R.string.default_locale when nothing is saved.
        language = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getActivity().getResources().getString(R.string.locale),
                getActivity().getResources().getString(R.string.default_locale));

        // Asks for all missing permissions in one call. The request runs asynchronously, so the
        // setup below continues without waiting for an answer.
        if (!hasPermissions(getActivity(), PERMISSIONS)) {
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_ALL);
        }

        getTicket_id = "";
        rl_one = view.findViewById(R.id.rl_one);
        popular_txt = view.findViewById(R.id.popular_txt);
        popular_txt.setText(getActivity().getResources().getString(R.string.popular_services));
        amazing_txt = view.findViewById(R.id.amazing_txt);
        amazing_txt.setText(getActivity().getResources().getString(R.string.amazing_offers));
        scheduled_layout = view.findViewById(R.id.scheduled_layout);
        scheduled_data = view.findViewById(R.id.scheduled_data);
        img_right_arrow = view.findViewById(R.id.img_right_arrow);

        scheduledPanel = view.findViewById(R.id.panel_menu);
        scheduledPanel.setOnPanelListener(this);
        scheduledPanel.setInterpolator(new ExpoInterpolator(EasingType.Type.OUT));


        runningPanel = view.findViewById(R.id.panel_menu1);
        runningPanel.setOnPanelListener(this);
        runningPanel.setInterpolator(new ExpoInterpolator(EasingType.Type.OUT));

        linear_location = view.findViewById(R.id.linear_location);
        getaddress = view.findViewById(R.id.getaddress);
        e_search = view.findViewById(R.id.e_search);
        panelHandler = view.findViewById(R.id.panelHandler);
        srvMeIcon = view.findViewById(R.id.srvMeIcon);

        gpsTrack = new GPSTrack(getActivity());

        // Fine location is checked again on its own with request code 2. Without that permission,
        // no coordinates are read and no address is looked up during this pass.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {

            // With GPS or the network provider on, the coordinates GPSTrack already holds are
            // copied and reverse-geocoded into the address label. With both off, the Play services
            // settings dialog is offered instead.
            if (isLocationServiceEnabled(getActivity())) {
                currentLongitude = gpsTrack.currentLongitude;
                currentLatitude = gpsTrack.currentLatitude;
                Log.d("Dashboard...", gpsTrack.currentLatitude + "....." + gpsTrack.currentLongitude);
                getAddress();
            } else {
                displayLocationSettingsRequest(getActivity());
            }
        }

        // Subscribers see a different brand icon; handleAMCResponse also skips the subscription
        // banners for them.
        if (GM.isSubscribed(getContext())) {
            srvMeIcon.setImageResource(R.drawable.srvme_plus_dark);
        }

        panel_menu_layout = view.findViewById(R.id.panel_menu_layout);
        currentTasksView = view.findViewById(R.id.currentTasksView);
        // Creates the detector from the field-initialized listener, which exists before this
        // method runs.
        mGestureDetector = new GestureDetector(mContext, simpleOnGestureListener);
        offers_recyclerView = view.findViewById(R.id.offers_recyclerView);
        offers_recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        popular_services = view.findViewById(R.id.popular_services);
        popular_services.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        dash_categories = view.findViewById(R.id.dash_categories);

        // Categories are laid out three per row, and nested scrolling is turned off so the grid
        // scrolls with the page rather than on its own.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        dash_categories.setLayoutManager(layoutManager);
        dash_categories.setNestedScrollingEnabled(false);

        orderstatus_recyclerView = view.findViewById(R.id.orderstatus_recyclerView);
        // Kept in a field so the next and prev buttons can read the first visible card.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        orderstatus_recyclerView.setLayoutManager(linearLayoutManager);

        next = view.findViewById(R.id.next);
        prev = view.findViewById(R.id.prev);
        moreLayout = view.findViewById(R.id.moreLayout);
        today_planed_layout = view.findViewById(R.id.today_planed_layout);
        current_status_layout = view.findViewById(R.id.current_status_layout);
        current_status = view.findViewById(R.id.current_status);
        time_duration = view.findViewById(R.id.time_duration);
        txt_status = view.findViewById(R.id.txt_status);

        // The adapter receives this fragment as well as the list, and shares the services list
        // with the category loaders.
        mAdapter = new CategoriesAdapter(getContext(), services, HomeFragment.this);
        dash_categories.setAdapter(mAdapter);

        // One new Timer is stored in both the static and the instance field before scheduleSlider
        // schedules on the static one below.
        timer = sliderTimer = new Timer();
        viewPager = view.findViewById(R.id.viewPager);
        sliderDotspanel = view.findViewById(R.id.SliderDots);

        // Redraws the dot strip whenever the pager settles on a page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Clears every dot first, then highlights only the selected one, so exactly one
                // dot is active at a time.
                for (int p = 0; p < bannersList.size(); p++) {
                    dots[p].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.non_active_dot));
                }

                dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.active_dot));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // New empty lists stop a re-created view from appending to the previous view's banners,
        // offers and services.
        bannersList = new ArrayList<>();
        offersList = new ArrayList<>();
        popularServicesList = new ArrayList<>();
        categoriesArrayList = new ArrayList<>();

        // Cached sections are drawn at once, before the fresh requests are sent.
        loadHomeScreenData();

        // Categories are fetched only when nothing is cached under categoryInfo; otherwise the
        // cached array is drawn and no refresh is made here.
        if (GM.get(getContext(), "categoryInfo").isEmpty()) {

            loadAllCategories();
        } else {

            showFirstLevelCategory();
        }

        // Starts auto-advancing the banner pager on the timer created above.
        scheduleSlider();

        // Moves the carousel one card forward and wraps around at the end. With 3 cards and the
        // first visible at position 2, it scrolls back to 0; at position 1 it scrolls to 2.
        next.setOnClickListener(v -> {
            if (linearLayoutManager.findFirstVisibleItemPosition() == runningTasks.size() - 1) {

                orderstatus_recyclerView.smoothScrollToPosition(0);
            } else {

                orderstatus_recyclerView.smoothScrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() + 1);
            }
        });

        // At the first card this asks for position -1; any exception from that call is swallowed,
        // so a press there has no effect.
        prev.setOnClickListener(v -> {
            try {

                orderstatus_recyclerView.smoothScrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() - 1);
            } catch (Exception e) {
            }
        });

        // Opens the address picker when a customer is signed in, and the location setup screen
        // otherwise.
        linear_location.setOnClickListener(v -> setAddressNewinDashboard());

        e_search.setOnClickListener(v -> startActivity(new Intent(getActivity(), Search.class)));

        // Hands the scheduled ticket to PastBookingSummary through GM storage rather than through
        // an intent extra.
        img_right_arrow.setOnClickListener(v -> {
            GM.save(getActivity(), "getTicket_id", getTicket_id);
            startActivity(new Intent(getActivity(), PastBookingSummary.class));
        });

        // The scheduled panel starts open, which runs onPanelOpened and hides the running-bookings
        // carousel.
        scheduledPanel.setOpen(true, true);
        // Caches the cancel reasons under reasonList for other screens to read later.
        loadTicketCancelReasons();

        return view;
    }

    /**
     * Each cached section is parsed from GM under its module key, drawn, and flagged as shown.
     * Then all four sections are requested. If one cached entry fails to parse, the catch skips
     * the remaining cached sections and all four requests.
     */
    private void loadHomeScreenData() {
        try {
            if (!GM.get(getContext(), "BANNER").isEmpty()) {
                bannersShown = true;
                getDashBoardResponseBanner(new JSONObject(GM.get(getContext(), "BANNER")));
            }

            // Cached subscription banners are drawn after the regular ones and inserted at the
            // front of bannersList, so they lead the slider.
            if (!GM.get(getContext(), "AMC_BANNER").isEmpty()) {
                amcBannerShown = true;
                handleAMCResponse(new JSONObject(GM.get(getContext(), "AMC_BANNER")));
            }

            if (!GM.get(getContext(), "AMAZING_OFFER").isEmpty()) {
                amOffShown = true;
                getDashBoardResponseAmazingOffer(new JSONObject(GM.get(getContext(), "AMAZING_OFFER")));
            }

            if (!GM.get(getContext(), "POPULAR_SERVICE").isEmpty()) {
                popSerShown = true;
                getDashBoardResponsePopularService(new JSONObject(GM.get(getContext(), "POPULAR_SERVICE")));
            }

            // The subscription section goes through getDashBoardAMCData, because its reply shape
            // differs from the other three modules.
            getDashBoardData("BANNER");
            getDashBoardAMCData("AMC_BANNER");
            getDashBoardData("AMAZING_OFFER");
            getDashBoardData("POPULAR_SERVICE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a dashboard request for one section ("BANNER", "AMAZING_OFFER" or "POPULAR_SERVICE")
     * and handles the reply by status code. 200 caches the data, stores its customer_token and draws
     * it if it was not already drawn. 215 and 220 only act for BANNER, so a forced update or a
     * logout is handled once and not once per section.
     */
    public void getDashBoardData(final String mod) {

        try {
            // Every module posts to the same dashboard URL; the module name in the mod field
            // selects the section that is returned.
            String url = Constants.dashboard;

            // Device label sent with each request, formed as manufacturer, then " - ", then model.
            String deviceName = Build.MANUFACTURER + " - " + Build.MODEL;
            String language = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getActivity().getResources().getString(R.string.locale),
                    getActivity().getResources().getString(R.string.default_locale));

            JSONObject postParam = new JSONObject();
            postParam.put("mod", mod);

            JSONObject data_arr = new JSONObject();
            data_arr.put("lang_type", language);
            data_arr.put("customer_id", getCustomerId(getActivity()));
            data_arr.put("branch_id", "");
            data_arr.put("google_device_id", "");
            data_arr.put("device_type", "Android");
            data_arr.put("device_model", deviceName);
            data_arr.put("device_id", Constants.getSystemId(getActivity()));

            postParam.put("data_arr", data_arr);

            Log.i("getDashBoardData====== ", postParam.toString());

            // The queue is built lazily because the dashboard, subscription, booking and reason
            // requests may each be the first to run.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, postParam,
                    response -> {
                        try {
                            if (response.optString("status").equalsIgnoreCase("200")) {

                                // The data.success object is cached under the module name, so the
                                // next onCreateView can draw this section without waiting for the
                                // network.
                                JSONObject jsonObject = response.optJSONObject("data").optJSONObject("success");
                                GM.save(getContext(), mod, jsonObject.toString());
                                // Only a fresh reply carries the live customer_token; a cached one may be a guest's.
                                pref.setUserToken(jsonObject.optString("customer_token"));
                                // A module other than AMAZING_OFFER or POPULAR_SERVICE falls into
                                // the banner branch.
                                if (mod.equalsIgnoreCase("AMAZING_OFFER")) {
                                    if (!amOffShown) {
                                        getDashBoardResponseAmazingOffer(jsonObject);
                                    }
                                } else if (mod.equalsIgnoreCase("POPULAR_SERVICE")) {
                                    if (!popSerShown) {
                                        getDashBoardResponsePopularService(jsonObject);
                                    }
                                } else {
                                    if (!bannersShown) {
                                        getDashBoardResponseBanner(jsonObject);
                                    }
                                }

                            } else if (response.optString("status").equalsIgnoreCase("215")) {
                                if (mod.equalsIgnoreCase("BANNER")) {
                                    new AlertDialog.Builder(getContext())
                                            .setTitle(getContext().getString(R.string.update_version))
                                            .setMessage(getContext().getString(R.string.version_update))
                                            .setPositiveButton(getContext().getString(R.string.ok), (dialogInterface, i) -> {
                                // Opens the store listing through the market scheme first. If no
                                // app handles that scheme, ActivityNotFoundException falls back to
                                // the web listing URL.
                                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                                }
                                // The dialog cannot be cancelled, so the OK button is the only way
                                // out. It launches the store and then closes the hosting activity.
                                getActivity().finish();
                            }).setCancelable(false).show();
                                }
                            }else if (response.optString("status").equalsIgnoreCase("220")) {
                                if (mod.equalsIgnoreCase("BANNER")) {
                                    // An expired session clears the default shared preferences and
                                    // restarts at SplashActivity, then finishes this activity.
                                    Toast.makeText(getContext(), "Session expired!", Toast.LENGTH_SHORT).show();
                                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().clear().apply();
                                    startActivity(new Intent(getContext(), SplashActivity.class));
                                    getActivity().finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    Throwable::printStackTrace) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_AUTH_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source","Android");
                    headers.put("app_version","2.4.7");
                    return headers;
                }
            };

            // Uses a 3000 ms timeout. In Volley's DefaultRetryPolicy a retry is allowed only while
            // the retry count stays at or below the maximum, so a maximum of -1 means no retries,
            // the same as 0.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, -1, 1.0f));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the subscription banners. Unlike getDashBoardData, it caches the whole data object,
     * because handleAMCResponse reads the success array from it itself. No retry policy is set, so
     * Volley's default policy applies.
     */
    public void getDashBoardAMCData(final String mod) {

        try {
            String url = Constants.dashboard;

            String language = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getActivity().getResources().getString(R.string.locale),
                    getActivity().getResources().getString(R.string.default_locale));

            JSONObject postParam = new JSONObject();
            postParam.put("mod", mod);

            JSONObject data_arr = new JSONObject();
            data_arr.put("lang_type", language);
            data_arr.put("customer_id", getCustomerId(getActivity()));
            data_arr.put("branch_id", "");

            postParam.put("data_arr", data_arr);

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, postParam,
                    response -> {
                        try {

                            if (response.optString("status").equalsIgnoreCase("200")) {
                                // The data object is cached under AMC_BANNER and drawn only when
                                // no cached copy was drawn at startup.
                                GM.save(getContext(), mod, response.optJSONObject("data").toString());

                                if (!amcBannerShown) {
                                    handleAMCResponse(response.optJSONObject("data"));
                                }
                            }

                            // Runs whatever the status is. If no banner adapter exists yet, the
                            // exception is caught and logged.
                            viewPagerAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    },
                    error -> {
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_AUTH_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source","Android");
                    headers.put("app_version","2.4.7");
                    return headers;
                }
            };

            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For non-subscribers, each success entry is turned into a BannerPojo and inserted at index 0,
     * which reverses their order: entries A, B end up as B, A ahead of the regular banners. The
     * slider is then rebuilt from the whole list.
     */
    private void handleAMCResponse(JSONObject response) {

        try {
            // Subscribers add nothing here, but the slider is still rebuilt from whatever
            // bannersList already holds.
            if (!GM.isSubscribed(getContext())) {

                // A missing success array makes optJSONArray return null, and the
                // NullPointerException from length() is caught below with nothing added.
                for (int i = 0; i < response.optJSONArray("success").length(); i++) {
                    JSONObject jsonObject = response.optJSONArray("success").optJSONObject(i);

                    BannerPojo bannerPojo = new BannerPojo();
                    // These banners have no image name from the server; the fixed name AMC_BANNER
                    // and empty category fields mark them, and the data is kept in rawData.
                    bannerPojo.setBanner_name("AMC_BANNER");
                    bannerPojo.setBanner_category("");
                    bannerPojo.setBanner_subcategory("");
                    bannerPojo.setBanner_subsubcategory("");
                    bannerPojo.setBanner_service("");

                    bannerPojo.setRawData(jsonObject);

                    bannersList.add(0, bannerPojo);
                }
            }

            if (bannersList.size() != 0) {
                rl_one.setVisibility(View.VISIBLE);

                // A new adapter and a new dot array sized to the list replace the old ones, so
                // onPageSelected always indexes within range.
                viewPagerAdapter = new HomeSliderAdapter(mContext, bannersList);
                viewPager.setAdapter(viewPagerAdapter);

                dots = new ImageView[bannersList.size()];

                sliderDotspanel.removeAllViews();

                for (int i = 0; i < bannersList.size(); i++) {
                    dots[i] = new ImageView(mContext);
                    dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.non_active_dot));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins in LayoutParams are raw pixels, so dots are spaced 8 px apart
                    // whatever the screen density.
                    params.setMargins(8, 0, 8, 0);
                    sliderDotspanel.addView(dots[i], params);
                }
            } else {
                // With no banners at all, the whole slider block is hidden.
                rl_one.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends the banners to the static list and rebuilds the slider. The section is hidden when
     * the combined list, including any subscription banners, is empty.
     */
    private void getDashBoardResponseBanner(JSONObject response) {
        try {
            // A reply without a banners array throws on length() and is caught, so the list and
            // the slider stay as they were.
            JSONArray banners = response.optJSONArray("banners");

            for (int i = 0; i < banners.length(); i++) {
                JSONObject jsonObject = banners.optJSONObject(i);

                BannerPojo bannerPojo = new BannerPojo();
                bannerPojo.setBanner_name(jsonObject.optString("banner_image"));
                bannerPojo.setBanner_category(jsonObject.optString("banner_category"));
                bannerPojo.setBanner_subcategory(jsonObject.optString("banner_subcategory"));
                bannerPojo.setBanner_subsubcategory(jsonObject.optString("banner_subsubcategory"));
                bannerPojo.setBanner_service(jsonObject.optString("banner_service"));

                bannerPojo.setRawData(jsonObject);

                // Regular banners are appended, so subscription banners already inserted at the
                // front keep their place.
                bannersList.add(bannerPojo);
            }

            if (bannersList.size() != 0) {
                rl_one.setVisibility(View.VISIBLE);

                // The slider is rebuilt from scratch on each call, and a dot is created for each
                // banner in the combined list.
                viewPagerAdapter = new HomeSliderAdapter(mContext, bannersList);
                viewPager.setAdapter(viewPagerAdapter);

                dots = new ImageView[bannersList.size()];

                sliderDotspanel.removeAllViews();

                for (int i = 0; i < bannersList.size(); i++) {
                    dots[i] = new ImageView(mContext);
                    dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.non_active_dot));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(8, 0, 8, 0);
                    sliderDotspanel.addView(dots[i], params);
                }
            } else {
                rl_one.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends each offer to offersList and shows the row only when the list is non-empty. The
     * server's amazing_label replaces the default heading only when it is not empty.
     */
    private void getDashBoardResponseAmazingOffer(JSONObject response) {
        try {
            JSONArray amazing = response.optJSONArray("amazing");
            String amazing_label = response.optString("amazing_label");

            for (int i = 0; i < amazing.length(); i++) {
                JSONObject jsonObject = amazing.optJSONObject(i);
                DashboardPojo dashboardPojo = new DashboardPojo();

                dashboardPojo.setOffer_id(jsonObject.optString("offer_id"));
                dashboardPojo.setService_id(jsonObject.optString("service_id"));
                dashboardPojo.setCategory_id(jsonObject.optString("category_id"));
                dashboardPojo.setOffer_name(jsonObject.optString("offer_name"));
                // The offer's icon and image are stored in the service icon fields that the offers
                // adapter reads.
                dashboardPojo.setService_icon(jsonObject.optString("offer_icon"));
                dashboardPojo.setService_other_icon(jsonObject.optString("offer_image"));
                dashboardPojo.setOffer_price(jsonObject.optString("offer_price"));
                dashboardPojo.setAdofferid(jsonObject.optString("adofferid"));
                dashboardPojo.setOffers(jsonObject.optString("offers"));

                dashboardPojo.setRawData(jsonObject);

                offersList.add(dashboardPojo);
            }

            if (offersList.size() != 0) {
                offers_recyclerView.setVisibility(View.VISIBLE);
                amazing_txt.setVisibility(View.VISIBLE);
                // A new adapter is set on each call, over the same offersList object.
                offers_recyclerView.setAdapter(new AmazingAdapter(getActivity(), offersList));
                if(!amazing_label.isEmpty()){
                    amazing_txt.setText(amazing_label);
                }
            } else {
                offers_recyclerView.setVisibility(View.GONE);
                amazing_txt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the offers handler: it appends to popularServicesList and hides the heading and
     * row together when the list is empty. A non-empty popular_label overrides the default
     * heading.
     */
    private void getDashBoardResponsePopularService(JSONObject response) {
        try {
            JSONArray popular = response.optJSONArray("popular");

            String popular_label = response.optString("popular_label");

            for (int i = 0; i < popular.length(); i++) {
                JSONObject jsonObject = popular.optJSONObject(i);
                DashboardPojo dashboardPojo = new DashboardPojo();
                dashboardPojo.setService_id(jsonObject.optString("service_id"));
                dashboardPojo.setCategory_id(jsonObject.optString("category_id"));
                dashboardPojo.setService_name(jsonObject.optString("service_name"));
                dashboardPojo.setService_icon(jsonObject.optString("service_icon"));
                dashboardPojo.setServiceoth_icon(jsonObject.optString("service_image"));
                dashboardPojo.setService_price_type(jsonObject.optString("service_price_type"));
                dashboardPojo.setService_price(jsonObject.optString("service_price"));
                dashboardPojo.setRawData(jsonObject);

                popularServicesList.add(dashboardPojo);
            }
            if (popularServicesList.size() != 0) {
                popular_services.setAdapter(new PopularServicesAdapter(getActivity(), popularServicesList));

                popular_services.setVisibility(View.VISIBLE);
                popular_txt.setVisibility(View.VISIBLE);
                if(!popular_label.isEmpty()){
                    popular_txt.setText(popular_label);
                }
            } else {
                popular_services.setVisibility(View.GONE);
                popular_txt.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bottom sheet from mContext with the tapped category's name, saved under
     * categorylevel, as its title. Only the levels list gets an adapter here, and only when
     * subservices is non-empty; the services and offers lists are laid out but left without
     * adapters.
     */
    public static void ShowingLevel() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sheetView = inflater.inflate(R.layout.service_ac, null);

        BottomSheetDialog dialog = new BottomSheetDialog(mContext, R.style.BottomSheetTheme);
        dialog.setContentView(sheetView);

        RelativeLayout close = dialog.findViewById(R.id.close_dialog);

        TextView category_level = dialog.findViewById(R.id.category_level);
        category_level.setText(GM.get(mContext, "categorylevel"));

        RecyclerView levels_recyclerView = dialog.findViewById(R.id.levels_recyclerView);
        levels_recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        levels_recyclerView.setNestedScrollingEnabled(false);

        RecyclerView services_recyclerView = dialog.findViewById(R.id.services_recyclerView);
        services_recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        services_recyclerView.setNestedScrollingEnabled(false);

        RecyclerView level_offers_recyclerView = dialog.findViewById(R.id.level_offers_recyclerView);
        level_offers_recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        level_offers_recyclerView.setNestedScrollingEnabled(false);

        if (subservices.size() != 0)
            levels_recyclerView.setAdapter(new CommanLevelAdapter(mContext, subservices));

        // The close button dismisses the sheet and then cancels it.
        close.setOnClickListener(view -> {
            dialog.dismiss();
            dialog.cancel();
        });

        dialog.show();
    }

    /**
     * Returns the stored customer's id, or an empty string when there is no customer or reading it
     * throws. Empty means not signed in to setAddressNewinDashboard.
     */
    public static String getCustomerId(Context context) {
        String customerId = "";
        try {

            Customer customer = GM.getCustomer(context);
            if (customer != null) {
                customerId = customer.getCustomer_id();
            }
        } catch (Exception e) {
        }

        return customerId;
    }

    private String getPhoneNumber() {
        String phone = "";
        try {
            phone = GM.getCustomer(getActivity()).getMobile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    private void handelResponse(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("status_message").equalsIgnoreCase("Success")) {
                JSONArray data = jsonObject.optJSONObject("data").optJSONObject("success").optJSONArray("categoryInfo");

                services.clear();
                Log.d("HomeFragment", response.toString());

                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataObject = data.optJSONObject(i);

                    Log.d("HomeFragment", dataObject.optString("category_name"));

                    String service_id = dataObject.optString("category_id");
                    String service_name = dataObject.optString(mContext.getResources().getString(R.string.service_name));
                    String display_status = dataObject.optString("display_status");
                    String min_visit_charge = dataObject.optString("min_visit_charge");
                    String service_icon = dataObject.optString("service_icon");
                    String has_sub_service = dataObject.optString("has_sub_service");
                    String sub_services = dataObject.optString("sub_services");

                    SrvMeService srvMeService = new SrvMeService(service_id, service_id, service_name
                            , display_status, min_visit_charge, service_icon, has_sub_service, sub_services, dataObject);
                    if (!services.contains(srvMeService)) {
                        services.add(srvMeService);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills subservices for one tapped category from the cached serviceList reply, without any
     * network call. The order is: the offers entry when offers_position is top, then entries
     * matched by sub_category, then entries matched by sub_services, then the offers entry when
     * offers_position is bottom. The sheet opens only if something was added, and any exception is
     * swallowed.
     */
    public static void loadSubServices(JSONObject servicePrevObject, String level_allowed, String intentServiceNAME) {

        try {
            // The arguments are written into the static fields first, so they match this call even
            // when it comes from outside the fragment.
            HomeFragment.servicePrevObject = servicePrevObject;
            HomeFragment.level_allowed = level_allowed;
            HomeFragment.intentServiceNAME = intentServiceNAME;

            JSONObject jsonObject = new JSONObject(GM.get(mContext, "serviceList"));
            if (jsonObject.optString("status_message").equalsIgnoreCase("Success")) {
                JSONArray data = jsonObject.optJSONObject("data").optJSONObject("success").optJSONArray("serviceInfo");

                subservices.clear();
                Log.d("====clicked====", new Gson().toJson(servicePrevObject));

                // The offers entry uses -9 as both ids and 0.00 as its charge, and carries the
                // category's comma-separated offers string in place of sub-service ids.
                if (servicePrevObject.optString("offers_position").equalsIgnoreCase("top")
                        && !servicePrevObject.optString("offers").isEmpty()) {
                    try {
                        // The entry's label is read from the field named by the offers_label_key
                        // string resource, so the JSON key can differ by resource locale.
                        SrvMeService srvMeService = new SrvMeService("-9", "-9", servicePrevObject.optString(mContext.getResources().getString(R.string.offers_label_key))
                                , "enabled", "0.00", "", "true",
                                servicePrevObject.optString("offers"), servicePrevObject);

                        subservices.add(srvMeService);
                        Log.d("====offers====", new Gson().toJson(srvMeService));
                    } catch (Exception e) {

                    }
                }

                // First pass: keeps entries with no offer_id and a level other than 1 whose
                // category_id appears in the tapped category's sub_category list.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataObject = data.optJSONObject(i);

                    String service_id = dataObject.optString("service_id");
                    String service_name = dataObject.optString(mContext.getResources().getString(R.string.service_name));
                    String display_status = dataObject.optString("display_status");
                    String min_visit_charge = dataObject.optString("min_visit_charge");
                    String service_icon = dataObject.optString("service_icon");
                    String has_sub_service = dataObject.optString("has_sub_service");
                    String sub_services = dataObject.optString("sub_services");

                    SrvMeService srvMeService = new SrvMeService(service_id, service_id, service_name
                            , display_status, min_visit_charge, service_icon, has_sub_service, sub_services, dataObject);

                    if (dataObject.optString("offer_id").isEmpty()) {
                        if (!dataObject.optString("level").equalsIgnoreCase("1")) {
                            if (!subservices.contains(srvMeService)) {
                                String ids = servicePrevObject.optString("sub_category");
                                // Splits on commas, and StringTokenizer skips empty tokens: "4,,7"
                                // gives 4 and 7. Spaces are kept, so "4, 7" yields " 7", which
                                // does not match a category_id of 7.
                                StringTokenizer stringTokenizer = new StringTokenizer(ids, ",");
                                List<String> finalValues = new ArrayList<>();
                                while (stringTokenizer.hasMoreTokens()) {
                                    String token = stringTokenizer.nextToken();
                                    finalValues.add(token);
                                }
                                // Worked example: with sub_category "4,7", an entry whose
                                // category_id is 7 is added and one whose category_id is 5 is not.
                                if (finalValues.contains(dataObject.optString("category_id"))) {
                                    Gson gson = new Gson();

                                    Log.d("====sub_category====", servicePrevObject.optString("sub_category"));
                                    Log.d("====category_id==", dataObject.optString("category_id"));
                                    Log.d("====sub_category==two==", gson.toJson(srvMeService));

                                    subservices.add(srvMeService);
                                }
                            }
                        }
                    }
                }

                // Second pass: uses the same filters but matches the entry's service_id against
                // the tapped category's sub_services list. An entry that contains() already finds
                // in subservices is not added again.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject dataObject = data.optJSONObject(i);

                    String service_id = dataObject.optString("service_id");
                    String service_name = dataObject.optString(mContext.getResources().getString(R.string.service_name));
                    String display_status = dataObject.optString("display_status");
                    String min_visit_charge = dataObject.optString("min_visit_charge");
                    String service_icon = dataObject.optString("service_icon");
                    String has_sub_service = dataObject.optString("has_sub_service");
                    String sub_services = dataObject.optString("sub_services");

                    SrvMeService srvMeService = new SrvMeService(service_id, service_id, service_name
                            , display_status, min_visit_charge, service_icon, has_sub_service, sub_services, dataObject);

                    if (dataObject.optString("offer_id").isEmpty()) {
                        if (!dataObject.optString("level").equalsIgnoreCase("1")) {
                            if (!subservices.contains(srvMeService)) {
                                String ids = servicePrevObject.optString("sub_services");
                                StringTokenizer stringTokenizer = new StringTokenizer(ids, ",");
                                List<String> finalValues = new ArrayList<>();
                                while (stringTokenizer.hasMoreTokens()) {
                                    String token = stringTokenizer.nextToken();
                                    finalValues.add(token);
                                }
                                if (finalValues.contains(srvMeService.getService_id())) {
                                    Gson gson = new Gson();

                                    Log.d("====sub_services====", servicePrevObject.optString("sub_services"));
                                    Log.d("====sub_services=one===", gson.toJson(srvMeService));

                                    subservices.add(srvMeService);
                                }
                            }
                        }
                    }
                }

                if (servicePrevObject.optString("offers_position").equalsIgnoreCase("bottom")
                        && !servicePrevObject.optString("offers").isEmpty()) {
                    try {
                        SrvMeService srvMeService = new SrvMeService("-9", "-9", servicePrevObject.optString(mContext.getResources().getString(R.string.offers_label_key))
                                , "enabled", "0.00", "", "true",
                                servicePrevObject.optString("offers"), servicePrevObject);

                        subservices.add(srvMeService);
                        Log.d("====offers====", new Gson().toJson(srvMeService));
                    } catch (Exception e) {

                    }
                }

                // An empty result opens no sheet, so a tap that matches nothing changes nothing on
                // screen.
                if (subservices.size() != 0) {
                    ShowingLevel();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the running-bookings request and then starts a new 4-second timer, whose finish calls
     * this method again. That forms a poll loop that runs until the timer is cancelled.
     */
    private void loadRunningTasks() {
        try {
            getAppointmentListing("0");

            countDownTimer();
        } catch (Exception e) {

        }
    }

    /**
     * Asks for up to 25 running bookings from offset 0. The request is signed with the stored
     * customer token and scoped to the saved branch.
     */
    private void getAppointmentListing(String page_no) {

        try {
            JSONObject postParam = new JSONObject();
            postParam.put("mod", "RUNNING_BOOKING_LIST");

            JSONObject data_arr = new JSONObject();

            data_arr.put("lang_type", language);
            data_arr.put("customer_id", getCustomerId(getActivity()));
            data_arr.put("branch_id", GM.get(getContext(), "branch_id"));
            data_arr.put("customer_token", pref.getUserToken());
            data_arr.put("limit","25");
            data_arr.put("start","0");
            data_arr.put("status","1");
            data_arr.put("tab_status","running");

            postParam.put("data_arr", data_arr);

            // the request carries the customer token, so only the module name is logged
            Log.d("==ORDER_STATUS==", "==inputObject==" + postParam.optString("mod"));


            // Reuses the shared queue. A Volley error is only logged, so the carousel keeps
            // showing the previous data.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Constants.tickethistory, postParam, response -> {


                Log.d("==ORDER_STATUS==", "==response==" + response);
                try {
                    Log.d("HomeFragment", response.toString());

                    orderStatusScheduledData(response);

                } catch (Exception e) {
                }
            }, error -> {
                VolleyLog.e("Error: ", error.getMessage());
            }) {
                /**
                 * Passing some request headers
                 */

                @Override
                public Map<String, String> getHeaders() {

                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_AUTH_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source","Android");
                    headers.put("app_version","2.4.7");
                    return headers;
                }

            };
            // Uses a 5000 ms timeout and no retries, since the next poll comes about 4 seconds
            // later anyway.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000, 0,
                    0f));

            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }


    }

    /**
     * Turns the booking list into three parts of the screen: the status header from the first
     * booking, the carousel of bookings that are neither status 1 nor 2, and the scheduled strip
     * for the first booking whose status is 1 or 2. Example: statuses 1, 3 and 5 fill the header
     * and the strip from the status-1 booking, and the carousel gets two cards with next and prev
     * shown.
     */
    private void orderStatusScheduledData(JSONObject jsonObject) {

        if (jsonObject != null) {
            try {
                if (jsonObject.optString("status_message").equalsIgnoreCase("success")) {
                    JSONArray success = jsonObject.optJSONObject("data").optJSONArray("success");
                    runningTasks.clear();
                    for (int i = 0; i < success.length(); i++) {
                        JSONObject jobj = success.optJSONObject(i);
                        CurrentTask currentTask = new CurrentTask();
                        // Only index 0 drives the header, whatever its status.
                        if (i == 0) {
                            time_duration.setText(jobj.optString("time_duration"));
                            current_status.setText(GM.getStatusName(getContext(), jobj.optString("status")));
                            // Statuses 1 and 2 show the time estimate. Status 3 links to tracking,
                            // 6 links to the charges screen, and any other status links to the
                            // booking summary; each link hands over ticket_id through GM.
                            if (jobj.optString("status").equalsIgnoreCase("1")
                                    || jobj.optString("status").equalsIgnoreCase("2")) {
                                txt_status.setVisibility(View.GONE);
                                time_duration.setVisibility(View.VISIBLE);
                            } else if (jobj.optString("status").equalsIgnoreCase("3")) {
                                txt_status.setVisibility(View.VISIBLE);
                                time_duration.setVisibility(View.GONE);
                                txt_status.setText(getActivity().getResources().getString(R.string.track));
                                txt_status.setOnClickListener(v -> {
                                    GM.save(getActivity(), "getTicket_id", jobj.optString("ticket_id"));
                                    startActivity(new Intent(getActivity(), TrackServiceScreen.class));
                                });
                            }else if (jobj.optString("status").equalsIgnoreCase("6")) {
                                txt_status.setVisibility(View.VISIBLE);
                                time_duration.setVisibility(View.GONE);
                                txt_status.setText(getActivity().getResources().getString(R.string.accept));
                                txt_status.setOnClickListener(v -> {
                                    GM.save(getActivity(), "getTicket_id", jobj.optString("ticket_id"));
                                    startActivity(new Intent(getActivity(), ServiceChargesScreen.class));
                                });
                            } else {
                                txt_status.setVisibility(View.VISIBLE);
                                time_duration.setVisibility(View.GONE);
                                txt_status.setText(getActivity().getResources().getString(R.string.view));
                                txt_status.setOnClickListener(v -> {
                                    GM.save(getActivity(), "getTicket_id", jobj.optString("ticket_id"));
                                    startActivity(new Intent(getActivity(), PastBookingSummary.class));
                                });
                            }
                        }

                        currentTask.setTask_id(jobj.optString("ticket_id"));
                        currentTask.setCancel_charge(jobj.optString("cancel_charge"));
                        currentTask.setName(jobj.optString("service_name"));
                        currentTask.setStatus(GM.getStatusName(getContext(), jobj.optString("status")));
                        currentTask.setTime(jobj.optString("time_slot"));
                        currentTask.setDate(jobj.optString("booking_date"));
                        currentTask.setInvoice_no(jobj.optString("ticket_number"));
                        currentTask.setStatus_id(jobj.optString("status"));
                        // total_charge fills both the visiting-charge field and the total-price
                        // field.
                        currentTask.setVisiting_charges(jobj.optString("total_charge"));
                        currentTask.setPayment_mode(jobj.optString("payment_mode"));
                        currentTask.setDate_added(jobj.optString("date_added"));
                        currentTask.setRawData(jobj);
                        currentTask.setTime_duration(jobj.optString("time_duration"));
                        currentTask.setService_charge(jobj.optString("service_charge"));
                        currentTask.setEstimation_time(jobj.optString("estimate_time"));
                        currentTask.setMaterial_charge(jobj.optString("material_charge"));
                        currentTask.setAdditional_charge(jobj.optString("additional_charge"));
                        currentTask.setTotal_price(jobj.optString("total_charge"));


                        JSONArray service_list_info = jobj.optJSONArray("service_list_info");

                        // Each booking gets its own list, left empty when service_list_info is
                        // empty or missing.
                        taskServices = new ArrayList<>();
                        if (service_list_info != null && service_list_info.length() > 0) {
                            for (int j = 0; j < service_list_info.length(); j++) {

                              JSONObject   serviceobject= service_list_info.optJSONObject(j);

                                Ticketpojo order = new Ticketpojo();

                                order.setService_id(serviceobject.optString("service_id"));
                                order.setService_name(serviceobject.optString("service_name"));
                                order.setCategory_name(serviceobject.optString("category_name"));
                                order.setService_icon(serviceobject.optString("service_icon"));
                                order.setService_estimation_time(serviceobject.optString("estimate_time"));
                                order.setService_charge(serviceobject.optString("service_charge"));
                                taskServices.add(order);
                            }
                        }

                        // Bookings with status 1 or 2 are parsed but left out of the carousel,
                        // since the scheduled strip covers them.
                        if (!jobj.optString("status").equalsIgnoreCase("2")
                                && !jobj.optString("status").equalsIgnoreCase("1")) {

                            currentTask.setRunningTasks(taskServices);
                            runningTasks.add(currentTask);
                        }

                    }

                    // The first booking with status 1 or 2 fills the scheduled strip and ends the
                    // loop. If none does, the strip stays hidden and has no ticket to open.
                    scheduled_layout.setVisibility(View.GONE);
                    getTicket_id = "";
                    for (int i = 0; i < success.length(); i++) {

                        JSONObject booking = success.optJSONObject(i);
                        // A null entry keeps the strip hidden and the loop goes on to the next
                        // booking.
                        if (booking == null) {
                            scheduled_layout.setVisibility(View.GONE);
                            getTicket_id = "";
                        } else if (booking.optString("status").equalsIgnoreCase("1")) {
                            scheduled_layout.setVisibility(View.VISIBLE);

                            try {

                                getTicket_id = booking.optString("ticket_id");
                                scheduled_data.setText(booking.optString("booking_date") + "  " + booking.optString("slot_start") + " - " + booking.optString("slot_end"));
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        } else if (booking.optString("status").equalsIgnoreCase("2")) {

                            scheduled_layout.setVisibility(View.VISIBLE);

                            try {

                                getTicket_id = booking.optString("ticket_id");
                                scheduled_data.setText(booking.optString("booking_date") + "  " + booking.optString("slot_start") + " - " + booking.optString("slot_end"));
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }

                        }
                    }

                    // The carousel is hidden when nothing is running. The next and prev buttons
                    // appear only when there are at least two cards. A poll updates the carousel's
                    // adapter in place, so the card the user moved to stays in view.
                    if (runningTasks.size() == 0) {
                        // The emptied list is swapped for a new one while the adapter is detached,
                        // so the next non-empty poll builds a fresh adapter over the current list.
                        runningTasks = new ArrayList<>();
                        orderstatus_recyclerView.setAdapter(null);
                        currentTasksView.setVisibility(View.GONE);
                    } else {
                        if (orderstatus_recyclerView.getAdapter() == null) {
                            orderstatus_recyclerView.setAdapter(new OrderStatusAdapter(getActivity(), runningTasks));
                        } else {
                            orderstatus_recyclerView.getAdapter().notifyDataSetChanged();
                        }
                        currentTasksView.setVisibility(View.VISIBLE);
                        if (runningTasks.size() > 1) {
                            moreLayout.setVisibility(View.VISIBLE);
                        } else {
                            moreLayout.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // A reply that is not a success hides the carousel but leaves runningTasks and
                    // the scheduled strip as they were.
                    currentTasksView.setVisibility(View.GONE);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPanelClosed(Panel panel) {
        // Shows the panel menu again, and shows the carousel only when there are running bookings.
        panel_menu_layout.setVisibility(View.VISIBLE);

        if (runningTasks.size() != 0) {
            currentTasksView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPanelOpened(Panel panel) {
        // Opening the scheduled panel runs this fragment's close handling for the running panel,
        // then hides the carousel and shows the menu. Opening the running panel does the reverse.
        // setOpen is not called on the other panel.
        if (panel.isOpen()) {
            if (panel == scheduledPanel) {
                onPanelClosed(runningPanel);
                currentTasksView.setVisibility(View.GONE);
                panel_menu_layout.setVisibility(View.VISIBLE);
            } else {
                onPanelClosed(scheduledPanel);
                panel_menu_layout.setVisibility(View.GONE);
                if (runningTasks.size() != 0) {
                    currentTasksView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The Handler is bound to the thread calling this method, the main thread when called from
     * onCreateView, so the timer thread can post page changes back to the UI. It first fires after
     * 500 ms and then every 13 s.
     */
    public static void scheduleSlider() {
        try {
            final Handler handler = new Handler();
            final Runnable update = () -> {

                // The index runs up to bannersList.size() before wrapping. With 3 banners it goes
                // 1, 2, 3, 0, 1, and position 3 is past the last page, so ViewPager holds at the
                // last page for that tick.
                if (page_position == bannersList.size()) {
                    page_position = 0;
                } else {
                    page_position = page_position + 1;
                }

                viewPager.setCurrentItem(page_position, true);
            };

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(update);
                }
            }, 500, 13 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Resets the DYNAMIC_CHARGES flag in GM storage each time the home screen comes back to
        // the foreground.
        GM.save(getContext(), "DYNAMIC_CHARGES", false);

        // Restarts polling of running bookings for as long as the fragment stays resumed.
        countDownTimer();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops the poll loop, because each new timer is only created by the
        // previous timer's finish or by onResume.
        countDownTimer.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the current timer again on stop; cancelling a timer that is already stopped has
        // no further effect.
        countDownTimer.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slider's timer and the screen's one request queue end with the view.
        sliderTimer.cancel();
        if (requestQueue != null) requestQueue.stop();
        requestQueue = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request code for the combined permission request in onCreateView.
     */
    int PERMISSION_ALL = 1;
    /**
     * Internet and both network-state permissions are normal permissions granted at install, so in
     * practice the check turns on the two location permissions.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.INTERNET
    };

    /**
     * Returns false at the first permission not granted. A null context or a null array returns
     * true without checking anything.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * True when either the GPS provider or the network provider is on. An exception from either
     * check counts as that provider being off.
     */
    public boolean isLocationServiceEnabled(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gps_enabled || network_enabled;
    }

    /**
     * Reverse-geocodes to one result and sets the address label from it. With no saved address id,
     * the label is the saved city once after returning from SetLocation, which also clears that
     * flag; otherwise it is the sub-locality, or the locality when the sub-locality is null. With
     * a saved address id, the label is always the saved city.
     */
    public Address getAddress(double latitude, double longitude) {
        Address ad = null;
        try {

            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // An empty result returns null and leaves the label unchanged; getAddress() then shows
            // the error toast.
            if (addresses.size() != 0) {
                Address address = addresses.get(0);
                String addressLine = address.getAddressLine(0);
                String fname = address.getFeatureName();
                String premises = address.getPremises();
                String addressLine1 = address.getThoroughfare();
                String addressLine3 = address.getSubThoroughfare();
                String area = address.getLocality();
                String areas = address.getSubLocality();

                String city1 = address.getAdminArea();
                String city11 = address.getSubAdminArea();
                String country = address.getCountryName();
                String postalCode = address.getPostalCode();


                if (areas != null) {

                    if (pref.getAddressID().isEmpty()) {
                        if (pref.getScreenFrom().equals("SetLocation")) {
                            pref.setScreenFrom("");
                            getaddress.setText(GM.get(mContext, "city"));
                        }else {
                            getaddress.setText(areas);
                        }
                    }else {
                        getaddress.setText(GM.get(mContext, "city"));
                    }
                } else {
                    if (pref.getAddressID().isEmpty()) {
                        if (pref.getScreenFrom().equals("SetLocation")) {
                            pref.setScreenFrom("");
                            getaddress.setText(GM.get(mContext, "city"));
                        }else {
                            getaddress.setText(area);
                        }
                    }else {
                        getaddress.setText(GM.get(mContext, "city"));
                    }
                }
                ad = addresses.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ad;
    }

    /**
     * Asks Play services whether high-accuracy location, with updates every 1000 ms and at fastest
     * every 500 ms, can be met. setAlwaysShow requests the dialog without a never-ask option.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000 * 1);
        locationRequest.setFastestInterval(500);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(settingsResult -> {
            final Status status = settingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.i("=========1=====", "All location settings are satisfied.");
                    break;
                // When settings must change, the system dialog opens on the activity, and the
                // user's choice is delivered to the activity with REQUEST_CHECK_SETTINGS.
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Log.i("========2====", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                    try {
                        status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        Log.i("======3========", "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.i("========4========", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                    break;
            }

        });
    }

    /**
     * Parses the stored coordinates, geocodes them (which also sets the label), and builds
     * currentLocation line by line. Example: address line A, locality B, postal code C, admin area
     * D and country E give "A\nB - C\nD\nE". A null result or any exception shows the same toast.
     */
    public void getAddress() {

        try {

            Address loc = null;
            if (currentLatitude != null && currentLongitude != null) {
                latitude = Double.parseDouble(currentLatitude);
                longitude = Double.parseDouble(currentLongitude);
                loc = getAddress(latitude, longitude);

            } else {
                loc = null;
            }


            if (loc != null) {
                String addressLine = loc.getAddressLine(0);
                String addressLine1 = loc.getAddressLine(1);
                String locality = loc.getLocality();
                String adminArea = loc.getAdminArea();
                String countryName = loc.getCountryName();
                String postalCode = loc.getPostalCode();

                String area = loc.getSubLocality();
                String city = loc.getSubAdminArea();

                // Nothing is built when the first address line is empty, so currentLocation keeps
                // its earlier value.
                if (!TextUtils.isEmpty(addressLine)) {
                    currentLocation = addressLine;
                    if (!TextUtils.isEmpty(addressLine1)) {
                        currentLocation += "\n" + addressLine1;
                    }
                    if (!TextUtils.isEmpty(locality)) {
                        currentLocation += "\n" + locality;

                        if (!TextUtils.isEmpty(postalCode)) {
                            currentLocation += " - " + postalCode;
                        }
                    } else {
                        // Without a locality, the postal code goes on its own line instead of
                        // following the locality after " - ".
                        if (!TextUtils.isEmpty(postalCode)) {
                            currentLocation += "\n" + postalCode;
                        }
                    }
                    if (!TextUtils.isEmpty(adminArea)) {
                        currentLocation += "\n" + adminArea;
                    }
                    if (!TextUtils.isEmpty(countryName)) {
                        currentLocation += "\n" + countryName;
                    }
                }

            } else {
                Toast.makeText(getActivity(), "Location Service went wrong", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Location Service went wrong", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * A 4000 ms countdown whose ticks are ignored; its finish reloads running bookings, and
     * loadRunningTasks starts the next countdown. This gives one request about every 4 s while the
     * fragment is resumed.
     */
    public void countDownTimer() {
        countDownTimer = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                loadRunningTasks();
            }
        }.start();
    }

    /**
     * Signed-in customers pick a saved address in CurrentAddress through the result launcher,
     * where the result is only logged. Others go to SetLocation as a plain start. Both screens get
     * mode set to selection and title set to DashBoard.
     */
    public void setAddressNewinDashboard() {
        if (!getCustomerId(getActivity()).isEmpty()){
            try {
                Intent intent = new Intent(getActivity(), CurrentAddress.class);
                intent.putExtra("mode", "selection");
                intent.putExtra("title", "DashBoard");
                activityLauncher.launch(intent, result -> {
                    Intent data = result.getData();
                    Log.d("===inDashboard====", "===result==");
                });
            }catch (Exception e){

            }
        }else {
            Intent intent = new Intent(getActivity(), SetLocation.class);
            intent.putExtra("mode", "selection");
            intent.putExtra("title", "DashBoard");
            startActivity(intent);
        }

    }

    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning true makes the detector report a completed single tap, while scrolls and
            // flings report false.
            return true;
        }

    };

    /**
     * Redraws the category grid from the cached categoryInfo array, using category_id as both ids.
     * If parsing throws, it does so before services is cleared, so the grid keeps its items.
     */
    private void showFirstLevelCategory() {
        try {
            JSONArray data = new JSONArray(GM.get(getContext(), "categoryInfo"));


            services.clear();

            for (int i = 0; i < data.length(); i++) {
                JSONObject dataObject = data.optJSONObject(i);

                Log.d("HomeFragment", dataObject.optString("category_name"));

                String service_id = dataObject.optString("category_id");
                // The display name is read from the key named by the service_name string resource,
                // so the field chosen follows the resource locale.
                String service_name = dataObject.optString(mContext.getResources().getString(R.string.service_name));
                String display_status = dataObject.optString("display_status");
                String min_visit_charge = dataObject.optString("min_visit_charge");
                String service_icon = dataObject.optString("service_icon");
                String has_sub_service = dataObject.optString("has_sub_service");
                String sub_services = dataObject.optString("sub_services");

                SrvMeService srvMeService = new SrvMeService(service_id, service_id, service_name
                        , display_status, min_visit_charge, service_icon, has_sub_service, sub_services, dataObject);
                // Items that contains() already finds in services are skipped.
                if (!services.contains(srvMeService)) {
                    services.add(srvMeService);
                }

                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads all top-level categories, sending -1 as the customer id when no one is signed in. The
     * success.categoryInfo array is cached and then drawn through showFirstLevelCategory, so the
     * cached path and the network path draw in the same way.
     */
    private void loadAllCategories() {

        try {
            String customer_id = GM.getCustomerId(getContext());
            if (customer_id.isEmpty()) {
                customer_id = "-1";
            }

            String language = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getResources().getString(R.string.locale),
                    getResources().getString(R.string.default_locale));

            Log.d("=====", "==language===" + language);

            JSONObject postParam = new JSONObject();
            postParam.put("mod", "ALL_CATEGORY");

            JSONObject data_arr = new JSONObject();

            data_arr.put("lang_type", language);
            data_arr.put("branch_id", GM.get(getContext(), "branch_id"));
            data_arr.put("customer_id", customer_id);

            postParam.put("data_arr", data_arr);

            // Categories come from the service-list endpoint on API_DOMAIN, not from the dashboard
            // URL.
            String url = Constants.API_DOMAIN + "service-list";

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            requestQueue.add(CustomVolleyPostRequest
                    .createCustomVolleyPostRequest(getContext(), "", url, postParam, response -> {
                        try {

                            GM.save(getContext(), "categoryInfo", response.optJSONObject("data").optJSONObject("success").optJSONArray("categoryInfo").toString());

                            showFirstLevelCategory();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, Throwable::printStackTrace));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens ChildCategoriesList with the parent category and its children passed as JSON strings.
     */
    public void showNextLevel(JSONObject dataObject, JSONArray children) {
        try {
            startActivity(new Intent(getContext(), ChildCategoriesList.class)
                    .putExtra("dataObject", dataObject.toString())
                    .putExtra("serviceListInfo", children.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the ticket-cancel reasons with an empty data_arr and caches the success array under
     * reasonList. getJSONArray throws when success is missing, which is caught, and then nothing
     * is saved.
     */
    private void loadTicketCancelReasons() {
        try {

            JSONObject postParam = new JSONObject();
            JSONObject data_arr = new JSONObject();

            postParam.put("mod", "CUSTOMER_TICKET_CANCEL_REASON");
            postParam.put("data_arr", data_arr);

            String url = Constants.API_DOMAIN + "master-list";

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, postParam,
                    response -> {

                        try {
                            JSONArray jsonArray = response.optJSONObject("data").getJSONArray("success");
                            GM.save(getContext(), "reasonList", jsonArray.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> VolleyLog.e("Error: ", error.getMessage())) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {

                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "YOUR_API_AUTH_KEY");
                    headers.put("calling_app", "SrvMeCustomer");
                    headers.put("calling_source","Android");
                    headers.put("app_version","2.4.7");
                    return headers;
                }

            };
            // Uses a 30 s timeout, and, as with the dashboard request, a negative maximum allows
            // no retries.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    -1,
                    1));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
