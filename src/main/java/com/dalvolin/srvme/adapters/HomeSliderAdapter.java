/*
 * Builds one ViewPager page per BannerPojo. A banner named AMC_BANNER shows a card with heading
 * and footer from its raw JSON, and tapping the card or the subscribe button opens
 * SubscribePlusScreen with that JSON as a string. Any other banner name is used as an image URL.
 * Tapping it logs an analytics event, then either hands the raw JSON to the Dashboard or finds the
 * banner's service in the cached service list and opens ServicesList for it. Pages are their own
 * keys: instantiateItem returns the view, isViewFromObject compares identity, and destroyItem
 * removes it.
 */
package com.dalvolin.srvme.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dalvolin.srvme.R;
import com.dalvolin.srvme.activities.Dashboard;
import com.dalvolin.srvme.activities.ServicesList;
import com.dalvolin.srvme.mixpanal.InfoHelperKt;
import com.dalvolin.srvme.mixpanal.MixItem;
import com.dalvolin.srvme.mixpanal.MixpanelHelper;
import com.dalvolin.srvme.plus.SubscribePlusScreen;
import com.dalvolin.srvme.pojo.BannerPojo;
import com.dalvolin.srvme.roundimageview.PorterShapeImageView;
import com.dalvolin.srvme.utitlities.GM;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSliderAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private Integer[] images;
    List<BannerPojo> bannersList;
    public static String intentServiceNAME="";
    public static JSONObject servicePrevObject;
    public static String level_allowed="1";

    public HomeSliderAdapter(Context context, List<BannerPojo> bannersList) {
        this.mContext = context;
        this.bannersList = bannersList;
    }

    @Override
    public int getCount() {
        return bannersList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_home_slider, null);

        PorterShapeImageView imageView = view.findViewById(R.id.imageView);
        CardView amcCardView = view.findViewById(R.id.amcCardView);
        TextView bannerHeader = view.findViewById(R.id.bannerAmcHeader1);
        TextView bannerSubHeader = view.findViewById(R.id.bannerAmcHeader2);
        Button subscribe = view.findViewById(R.id.subscribe);

        BannerPojo banner=bannersList.get(position);

        // The name match ignores case; these banners load no image and only get the card and its
        // two click handlers.
        if (banner.getBanner_name().equalsIgnoreCase("AMC_BANNER")) {
            amcCardView.setVisibility(View.VISIBLE);
            bannerHeader.setText(banner.getRawData().optString("banner_heading"));
            bannerSubHeader.setText(banner.getRawData().optString("banner_footer"));
            amcCardView.setOnClickListener(v -> {
                mContext.startActivity(new Intent(mContext, SubscribePlusScreen.class)
                        .putExtra("rawData", banner.getRawData().toString()));
            });
            subscribe.setOnClickListener(v -> {
                mContext.startActivity(new Intent(mContext, SubscribePlusScreen.class)
                        .putExtra("rawData", banner.getRawData().toString()));
            });
        } else {
            amcCardView.setVisibility(View.GONE);
            // banner_name doubles as the image URL. Any exception while starting the load is
            // printed, and the page is left without an image.
            try {
                String imageUrl = banner.getBanner_name();
                // The suffix check is case-sensitive, so ".GIF" goes through Picasso. Only the
                // Picasso path sets logo_small as its error image.
                if (imageUrl.endsWith(".gif")){
                    Glide.with(mContext).asGif().load(imageUrl).into(imageView);
                } else {
                    Picasso.get().load(imageUrl).error(R.drawable.logo_small).into(imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setOnClickListener(v -> {
                // The event is logged before any navigation. registerMixpanelEvent catches its own
                // exceptions, so the tap always goes on.
                registerMixpanelEvent(banner.getRawData());
                // An empty banner_service, including an absent key, sends the raw JSON to the
                // Dashboard. The cast throws if the pager sits in any other context.
                if (banner.getRawData().optString("banner_service").isEmpty()) {
                    ((Dashboard)mContext).loadBannerSubServices(banner.getRawData());
                } else {
                    try {
                        // The cached service list is read and parsed again on every tap. A missing
                        // or malformed entry lands in the catch below, and nothing opens.
                        JSONObject serviceList = new JSONObject(GM.get(mContext,"serviceList"));
                        if (serviceList.optString("status_message").equalsIgnoreCase("Success")) {
                            JSONObject serviceInfo = serviceList.optJSONObject("data").optJSONObject("success");
                            JSONArray servicesArray = serviceInfo.optJSONArray("serviceInfo");
                            // Scans the services in order, matching service_id while ignoring
                            // case. The first match opens ServicesList and returns; with no match,
                            // the tap does nothing more.
                            for (int i = 0; i < servicesArray.length(); i++) {
                                JSONObject objData = servicesArray.optJSONObject(i);
                                if (objData.optString("service_id").equalsIgnoreCase(banner.getRawData().optString("banner_service"))) {
                                    // The matching service is wrapped in a one-element array and
                                    // passed as a string. level_allowed is fixed to "1", and the
                                    // name comes from the banner's own service_name.
                                    JSONArray new_array = new JSONArray();
                                    new_array.put(objData);
                                    mContext.startActivity(new Intent(mContext, ServicesList.class)
                                            .putExtra("serviceInfo",new_array.toString())
                                            .putExtra("level_allowed", "1")
                                            .putExtra("intentServiceNAME", bannersList.get(position).getRawData().optString("service_name")));

                                    return ;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        ViewPager vp = (ViewPager) container;
        // The page is added at index 0; ViewPager tracks pages through the returned object, not
        // through child order.
        vp.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Sends a "Banner Clicked" event carrying the language, platform, stored GAID, the guest
     * customer's email and mobile, and the banner's service_name. Any exception while building or
     * sending it is printed and ignored.
     */
    private void registerMixpanelEvent(JSONObject rawData){
        try {
            MixpanelHelper mixPannel = new MixpanelHelper();
            mixPannel.update(MixpanelAPI.getInstance(mContext,"YOUR_MIXPANEL_TOKEN"),"Banner Clicked",
                    new MixItem("s_language",InfoHelperKt.getLanguage(mContext)),
                    new MixItem("s_platform",InfoHelperKt.getPlatform()),
                    new MixItem("s_ga_id", GM.get(mContext,"GAID")),
                    new MixItem("s_email",GM.getGuestCustomer(mContext).getEmail()),
                    new MixItem("s_userPhoneNumber",GM.getGuestCustomer(mContext).getMobile()),
                    new MixItem("banner_name",rawData.optString("service_name")));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
