/*
 * Shows a paged ad carousel (MZBannerView) with two icon buttons whose images and targets come
 * from a remote config request. The constructor inflates the layout, sets up the carousel
 * indicator and fires that request at once. The success callback loads both icons with Glide and
 * wires their clicks to openUrl. setValue later supplies the ads and copies them into adList, so a
 * page click can map its position to an ad and route it through openAd.
 */
package com.melrerex.ads.banner;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.melrerex.ads.banner.holder.BannerHolder;
import com.melrerex.ads.banner.holder.BannerHolderCreator;
import com.melrerex.ads.bean.LZAds;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.util.StringUtil;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBannerview extends RelativeLayout {
    private Context context;
    private MZBannerView bannerView;
    protected WeakReference<List<BaseResponseCallBack>> callbackPool;
    List<LZAds> adList = new ArrayList<>();
    LZAds currentAd;
    private List<LZAds> ads;
    private View rootView;
    private ImageView rankingIcon;
    private ImageView ciyoIcon;

    public MyBannerview(Context context) {
        super(context);
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.my_banner_view, this, false);
        this.rankingIcon = (ImageView) this.rootView.findViewById(R.id.iv_ranking);
        this.ciyoIcon = (ImageView) this.rootView.findViewById(R.id.iv_ciyo);
        // initBanner's findViewById searches this layout's children, so it finds R.id.banner only
        // after rootView has been added here. Inflating with attachToRoot false and adding the
        // view explicitly lets the MATCH_PARENT params apply.
        addView(this.rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        initBanner();
    }

    private void initBanner() {
        bannerView = (MZBannerView) findViewById(R.id.banner);
        bannerView.setIndicatorAlign(MZBannerView.IndicatorAlign.CENTER);
        bannerView.setIndicatorPadding(10, 0, 0, 0);
        bannerView.setIndicatorVisible(true);
        getActivityButton();
    }

    private void getActivityButton() {
        final String queryString = "/app/config/v1/config/ciyo_home_activity_button";
        final String url = (Uri.parse(Define.REQUEST_BASEURL + queryString)
                .buildUpon()).build().toString();

        GsonRequest gsonRequest = new GsonRequest<>(Request.Method.GET, url, null, JSONObject.class, new GsonRequest.LZSuccessListener() {
            @Override
            public void onResponse(Object response) {
                JSONObject responseJSON = (JSONObject) response;
                handleActivityButtons(responseJSON);
            }

            public void handleActivityButtons(JSONObject responseJSON) {
                try {
                    // A nonzero status code leaves both icons and their click handlers unchanged.
                    if (responseJSON.getInt("code") != 0) {
                        return;
                    }
                    // The payload arrives as a JSON string rather than a nested array, so it is
                    // read with getString and parsed separately. Element 0 sets up the left
                    // ranking icon and element 1 the right one.
                    String json = responseJSON.getString("data");
                    // 读取数组类数据
                    JSONArray jsonArray = new JSONArray(json);
                    if (jsonArray.length() == 0) {
                        return;
                    }
                    // 取第一个左边
                    final JSONObject jsonObjectleft = jsonArray.getJSONObject(0);
                    if (jsonObjectleft == null) {
                        return;
                    }
                    // 获取排行榜按钮
                    String rankinkIconUrl = jsonObjectleft.getString("icon");
                    if (rankinkIconUrl != null && rankingIcon != null) {
                        // The placeholder shows until the remote image arrives. An
                        // IllegalArgumentException from Glide is ignored so that processing goes
                        // on to the right icon.
                        try {
                            Glide.with(context)
                                    .load(rankinkIconUrl)
                                    .asBitmap()
                                    .centerCrop()
                                    .placeholder(R.drawable.ciyo_ranking_list)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(rankingIcon);
                        } catch (IllegalArgumentException iae) {
                        }
                    }

                    // 取第二个右边
                    final JSONObject jsonObjectright = jsonArray.getJSONObject(1);
                    // With a one-element array, the getJSONObject(1) call above throws a
                    // JSONException, which the outer catch swallows. The left icon is then loaded,
                    // but neither click listener below is attached.
                    if (jsonObjectright == null) {
                        return;
                    }
                    // 获取分类按钮
                    String ciyoIconUrl = jsonObjectright.getString("icon");
                    if (ciyoIconUrl != null && ciyoIcon != null) {
                        try {
                            Glide.with(context)
                                    .load(ciyoIconUrl)
                                    .asBitmap()
                                    .centerCrop()
                                    .placeholder(R.drawable.ciyo_classification_default)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(ciyoIcon);
                        } catch (IllegalArgumentException iae) {
                        }
                    }

                    // optString gives an empty string for a missing or empty targetUrl, and each
                    // button then falls back to a built-in destination: the category screen
                    // through the app scheme on the right, a web page on the left.
                    String targetUrlright = "";
                    if (jsonObjectright.optString("targetUrl").isEmpty()) {
                        targetUrlright = "erciyuan://?action=view_topic_category";
                    } else {
                        targetUrlright = jsonObjectright.getString("targetUrl");
                    }
                    String targetUrlleft = "";
                    if (jsonObjectleft.optString("targetUrl").isEmpty()) {
                        targetUrlleft = "http://www.app.example/h5/topweekly";
                    } else {
                        targetUrlleft = jsonObjectleft.getString("targetUrl");
                    }
                    final String leftUrl = targetUrlleft;
                    rankingIcon.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            MobclickAgent.onEvent(context, "left_button_click");
                            openUrl(context, leftUrl);
                        }
                    });
                    final String rightLink = targetUrlright;
                    ciyoIcon.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            MobclickAgent.onEvent(context, "right_button_click");
                            openUrl(context, rightLink);
                        }
                    });
                } catch (JSONException e) {
                }
            }

        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
            }
        });
        // The policy sets a 1000 ms timeout, a backoff multiplier of 1.0 and a retry limit of -1,
        // so Volley gives up after the first timeout without retrying.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(1000, -1, 1.0f));
        RequestManager.addToRequestQueue(gsonRequest, url);
    }

    protected boolean openUrl(Context context, String url) {
        boolean hasUrl = false;
        if (url != null && !TextUtils.isEmpty(url)) {
            hasUrl = true;
            if (url.startsWith("erciyuan://?")) {
                StringUtil.operationWebviewErciyuanUrl(context, url);
            } else {
                ActivityLauncher.startToSimpleWebviewActivity(context, url, true, false);
            }
        }
        return hasUrl;
    }

    /**
     * The list is held only through the WeakReference, so after garbage collection get() can
     * return null. The reference is not rebuilt, so callers must handle a null result.
     */
    protected List<BaseResponseCallBack> getCallbackPool() {
        if (callbackPool == null) {
            callbackPool = new WeakReference(new ArrayList());
        }
        return callbackPool.get();
    }

    public void setValue(List<LZAds> ads) {
        // The carousel is rebuilt only when either list is null or List.equals finds them
        // different. Passing the same list instance after changing it in place compares equal to
        // itself and does not refresh. A null or empty list clears adList, which leaves the
        // carousel with zero pages.
        if (this.ads == null || ads == null || !this.ads.equals(ads)) {
            this.ads = ads;
            adList.clear();
            if (ads != null && ads.size() != 0) {
                // adList is a separate list, so later changes to the caller's list do not shift
                // the positions the click listener resolves. currentAd ends up holding the last
                // ad.
                for (int i = 0; i < ads.size(); i++) {
                    currentAd = ads.get(i);
                    adList.add(currentAd);
                }
            }
            bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
                @Override
                public void onPageClick(View view, int position) {
                    // position indexes adList, the same list handed to setPages below, which keeps
                    // pages and ads aligned.
                    openAd(context, adList.get(position));
                }
            });


            bannerView.addPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            bannerView.setPages(adList, new BannerHolderCreator() {
                @Override
                public BannerHolder createHolder() {
                    return new AdBannerHolder();
                }
            });
            bannerView.start();
        }

    }

    /**
     * Routes the ad's link the same way openUrl does, but first logs a home_view_banner analytics
     * event through the application context. Returns false, and does nothing, for a null ad or an
     * empty link.
     */
    protected boolean openAd(Context context, LZAds ad) {
        boolean hasLink = false;
        if (ad != null && !TextUtils.isEmpty(ad.getLink())) {
            hasLink = true;
            //统计数据
            MobclickAgent.onEvent(ErCiYuanApp.getAppContext(), "home_view_banner");

            String link = ad.getLink();
            if (link.startsWith("erciyuan://?")) {
                StringUtil.operationWebviewErciyuanUrl(context, link);
            } else {
                ActivityLauncher.startToSimpleWebviewActivity(context, link, true, false);
            }
        }
        return hasLink;
    }

    /**
     * createView stores the SimpleDraweeView that bindData fills later, so bindData must follow
     * createView on the same instance. The creator in setValue returns a new holder on each call.
     */
    public static class AdBannerHolder implements BannerHolder<LZAds> {
        private SimpleDraweeView imageView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            imageView = (SimpleDraweeView) view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void bindData(Context context, int position, LZAds ads) {
            // The hierarchy is rebuilt on every bind. Corners get a 30-pixel radius, and
            // banner_default serves as both the center-cropped placeholder and the failure image.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(30f);
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.banner_default), ScalingUtils.ScaleType.CENTER_CROP).
                    setFailureImage(ContextCompat.getDrawable(context, R.drawable.banner_default))
                    .setRoundingParams(roundingParams)
                    .build();
            imageView.setHierarchy(hierarchy);
            // Only the first image of the ad is shown, and an ad with an empty image list makes
            // get(0) throw.
            imageView.setImageURI(ads.getImages().get(0).getLink());
        }
    }


}
