/*
 * Loads one MAX native ad at a time and shows it full screen in a container that is created on
 * demand, with a layout chosen from the serving network's name. load builds the MaxNativeAdLoader
 * once and reuses it, and its callbacks set the loading and ready flags, swap currentAd and notify
 * targetListener. show needs a loaded currentAd; renderAd then inflates, binds, sizes and styles
 * the view and keeps the close button hidden behind a countdown of at least three seconds. hide
 * removes the container and resets state, and the close button, a click on the ad and a render
 * error all end there.
 */
package com.ey.sdk.ad.max;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.AdUtils;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.listener.ITargetListener;
import com.ey.sdk.base.model.NativeStyle;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.service.SDKManager;

import java.util.Objects;

public class NativeAd extends IBBaseAd {

    /**
     * Created on the first load and reused afterwards, so it keeps the unit id and listeners set
     * up on that first call.
     */
    private MaxNativeAdLoader adLoader;
    /**
     * First holds the view from the load callback, then the view that renderAd builds; renderAd
     * clears the old one before inflating a new layout.
     */
    private MaxNativeAdView adView;
    /**
     * The ad delivered by load, or the latest one passed to a click or revenue callback; it is
     * null before the first load and after an off-screen ad is destroyed.
     */
    private com.applovin.mediation.MaxAd currentAd;

    // 倒计时相关
    private TextView disTimeView;
    /**
     * Either the left or the right close button, chosen in renderAd; it stays hidden until the
     * countdown ends.
     */
    private View closeView;
    /**
     * Reset by renderAd from the style delay and decremented once per second by startCountdown.
     */
    private int countdownSeconds = 5;
    /**
     * Created on first use by loadCloseStyle and refilled from the server string on every render.
     */
    private NativeStyle style;
    @Override
    public String getAdInfo() {
        // When currentAd is null only ad_plug_name is written, and any JSON error is printed while
        // the JSON built so far is still returned.
        try {
            adInfoJson.putOpt("ad_plug_name","max");
            if (currentAd!=null) {
                adInfoJson.putOpt("ad_revenue", currentAd.getRevenue());
                adInfoJson.putOpt("ad_channel", currentAd.getNetworkName());
                adInfoJson.putOpt("ad_idea", currentAd.getAdUnitId());
                adInfoJson.putOpt("ad_channel_idea_pos", currentAd.getNetworkPlacement());
                adInfoJson.putOpt("ad_display_name", currentAd.getFormat().getLabel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adInfoJson.toString();
    }

    @Override
    public void hide() {
        // Runs only while a container exists, so repeated calls fire onAdClose at most once for
        // each shown container, and clearing ready lets the next load go ahead.
        if (mContainer!=null) {
            revenue = 0;
            ready = false;
            mContainer.removeAllViews();
            AdUtils.destroySelf(mContainer);
            mContainer = null;
            if (targetListener != null) {
                targetListener.onAdClose();
            }
        }
    }

    @Override
    public void load(String posId) {
        // Requests are dropped while one is in flight or while a loaded ad is waiting; ready is
        // cleared only by hide, a revenue event, expiry or a failed load.
        if (loading) {
            Log.w("NativeAd is already loading. ignored");
            return;
        }

        if (ready){
            Log.w("NativeAd is already loaded. ignored");
            return;
        }

        adPosId = posId;
        Log.d("NativeAd load begin. max posId:" + adPosId);
        loading = true;
        ready = false;

        // The loader and its listeners are set up only here, so posId values passed on later calls
        // change adPosId and the log but not the loader's unit.
        if (adLoader == null) {
            adLoader = new MaxNativeAdLoader(adPosId, mActivity);
            adLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final com.applovin.mediation.MaxAd ad) {
                    loading = false;
                    ready = true;
                    // The previous ad is destroyed only when its replacement arrives, so an ad
                    // still on screen stays valid until then.
                    if (currentAd != null) {
                        adLoader.destroy(currentAd);
                    }
                    revenue = ad.getRevenue();
                    Log.d("NativeAd =================================== value: " +
                            String.format("%.10f", revenue));
                    currentAd = ad;
                    adView = nativeAdView;
                    if (targetListener!=null){
                        targetListener.onAdReady();
                    }
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    loading = false;
                    ready = false;
                    if (targetListener!=null){
                        targetListener.onAdFailed("NativeAd ad is load fail msg : " + error.getMessage());
                    }
                }

                @Override
                public void onNativeAdClicked(final com.applovin.mediation.MaxAd ad) {
                    // Hiding straight after the click means targetListener receives onAdClick
                    // followed by onAdClose.
                    currentAd = ad;
                    if (targetListener!=null){
                        targetListener.onAdClick();
                    }
                    hide();
                }

                @Override
                public void onNativeAdExpired(final com.applovin.mediation.MaxAd ad) {
                    // 再次重新加载
                    ready = false;
                    // ready is cleared first because load ignores calls while it is true; the
                    // request is still dropped if another load is in flight.
                    load(posId);
                }

            });


            // A paid impression clears ready, so a new load can start even before the ad is
            // hidden.
            adLoader.setRevenueListener(ad ->{
                ready = false;
                currentAd = ad;
                if (targetListener!=null){
                    targetListener.onAdRevenue(ad,null);
                }
            } );
            adLoader.setLocalExtraParameter("admob_ad_choices_placement", 0);
        }
        // An ad that is not on screen is destroyed before a new request, and currentAd stays null
        // until the load callback fires. An ad on screen is kept until the next one has loaded.
        if (currentAd != null && mContainer == null) {
            adLoader.destroy(currentAd);
            currentAd = null;
        }
        adLoader.loadAd();
    }

    public void loadCloseStyle(){
        if (style == null) {
            style = new NativeStyle();
        }
        // Read again on every render, so a change to the server value applies from the next ad
        // shown.
        String adNativeInterStyle = SDKManager.getInstance().getAdNativeInterStyle();
        // 4 个 ; 等级，第 0 是 时间， 1 是大小，2 是位置  3 是背景颜色
        String[] arr = adNativeInterStyle.split(";");
        // With four fields, e.g. "5;0;1;1", the delay is 5 s, the close button is small (size 0),
        // sits on the right (position 1) and the white theme is on (adSize 1). Any other field
        // count falls back to 3;1;1;0, and a non-numeric field throws into renderAd's catch, which
        // hides the ad.
        if (arr.length == 4){
            style.setDelayTime(Integer.parseInt(arr[0]));
            style.setSize(Integer.parseInt(arr[1]));
            style.setPosition(Integer.parseInt(arr[2]));
            style.setAdSize(Integer.parseInt(arr[3]));
        }else{
            style.setDelayTime(3);
            style.setPosition(1);
            style.setSize(1);
            style.setAdSize(0);
        }
    }

    @Override
    public void onDestroy() {
        // The held ad is released before the loader itself.
        if (adLoader != null) {
            if (currentAd != null) {
                adLoader.destroy(currentAd);
            }
            adLoader.destroy();
        }
    }

    @Override
    public void show() {
        Log.d("NativeAd begin ==================== show");
        // Nothing happens before an ad has loaded, and a repeated show reuses the existing
        // container and renders into it again.
        if(currentAd!=null) {

            if (mContainer==null) {
                // 创建全屏容器
                mContainer = AdUtils.generateFullViewContainer(mActivity);
                mContainer.setBackgroundResource(R.drawable.half_ad_bg);
                // A clickable container consumes touches so they do not reach the views
                // underneath.
                mContainer.setClickable(true);
            }
            Log.d("NativeAd channel name ===================================== "+currentAd.getNetworkName());
            renderAd();

        }
    }

    /**
     * Network checks are case-insensitive substring matches on the network name, and a null or
     * empty name matches none of them.
     */
    private boolean isPangle(){
        return  currentAd!=null && !TextUtils.isEmpty(currentAd.getNetworkName()) &&
                currentAd.getNetworkName().toLowerCase().contains("pangle");
    }

    private boolean isYandex(){
        return  currentAd!=null && !TextUtils.isEmpty(currentAd.getNetworkName()) &&
                currentAd.getNetworkName().toLowerCase().contains("yandex");
    }

    private void renderAd() {
        try {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // requireNonNull makes a missing native payload throw into the catch at the end, which
            // hides the ad.
            MaxNativeAd.MaxNativeAdImage iconImage = Objects.requireNonNull(currentAd.getNativeAd()).getIcon();

            // 获取媒体 长宽比
            float aspectRatio = currentAd.getNativeAd().getMediaContentAspectRatio();
            Log.i("NativeAd media aspectRatio ===================================== "+aspectRatio);

            // 清除旧的广告视图
            if (adView!=null) {
                adView.removeAllViews();
            }
            View nativeLayout = null;

            // isAdmob or isBookOrMeta ads, or every ad when getNativeOtherSame() is on, use the
            // bottom-media layout; isPangle ads use the floating full layout; all others use the
            // top-media layout, or its _site variant when there is no icon.
            if (isAdmob() || isBookOrMeta() || SDKManager.getInstance().getNativeOtherSame()) {
                nativeLayout = inflater.inflate(R.layout.native_half_media_bottom, null);
            } else if(isPangle()){
                nativeLayout = inflater.inflate(R.layout.native_full_media_float, null);
            } else{
                nativeLayout = inflater.inflate(iconImage!=null ? R.layout.native_half_media_top : R.layout.native_half_media_top_site, null);
            }

            MaxNativeAdViewBinder.Builder builder = new MaxNativeAdViewBinder.Builder(nativeLayout);
            builder.setTitleTextViewId(R.id.native_ad_title);
            builder.setBodyTextViewId(R.id.native_ad_body);
            builder.setIconImageViewId(R.id.native_ad_icon);
            builder.setMediaContentViewGroupId(R.id.native_ad_media);
            builder.setCallToActionButtonId(R.id.native_ad_action);
            builder.setOptionsContentViewGroupId(R.id.native_ad_options);

            // 填充 text
            if (isYandex()){
                // Only isYandex ads bind the advertiser text view.
                builder.setAdvertiserTextViewId(R.id.native_ad_text);
            }

            // Rating binding is skipped entirely for isPangle ads; other ads bind it only with a
            // positive rating, and otherwise the rating slot is hidden before render.
            if (!isPangle()) {
                // 填充 评分
                if (currentAd.getNativeAd().getStarRating() != null && currentAd.getNativeAd().getStarRating() > 0) {
                    builder.setStarRatingContentViewGroupId(R.id.native_ad_rating);
                } else {
                    // 没有评分则隐藏评分布局
                    View rating = nativeLayout.findViewById(R.id.native_ad_rating);
                    if (rating != null) {
                        rating.setVisibility(View.GONE);
                    }
                }
            }

            // A new ad view is built on every render, and removing the container's children first
            // keeps exactly one ad view inside it.
            adView = new MaxNativeAdView(builder.build(), mActivity);
            mContainer.removeAllViews();
            mContainer.addView(adView);

            adLoader.render(adView, currentAd);

            // In landscape with a known aspect ratio the ad view is narrowed to 60% of screen
            // width, e.g. 2400 px gives 1440 px.
            if (BaseUtils.isLandscape(mActivity) && aspectRatio>0){
                DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                layoutParams.width = (int) (displayMetrics.widthPixels * 0.6f);
                adView.setLayoutParams(layoutParams);
            }

            // 处理图标的缺失
            if (currentAd.getNativeAd().getIcon() == null) {
                Log.d("Native icon ========================= miss");
                // If the icon view is missing from the layout, this throws into the catch and the
                // ad is hidden.
                View iconView = Objects.requireNonNull(adView.findViewById(R.id.native_ad_icon));
                iconView.setVisibility(View.GONE);
            }

            final View adMediaView = nativeLayout.findViewById(R.id.native_ad_media);
            // 介绍图宽高 和 大图宽高
            if (aspectRatio>0 && !isPangle()) {
                // The media height is estimated as width / aspectRatio plus a fixed 130 dp. For
                // example, a 1080 px portrait width with ratio 1.91 gives about 565 px, plus 390
                // px at density 3, so 955 px. On a 2340 px screen that fits, so the media keeps
                // its ratio; otherwise it is pinned to screen height minus 130 dp. The cast
                // requires the media view's parent to be a ConstraintLayout.
                ConstraintSet constraintSet = new ConstraintSet();
                ConstraintLayout layout = (ConstraintLayout) adMediaView.getParent();
                constraintSet.clone(layout);
                DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
                float adWidth = BaseUtils.isLandscape(mActivity) ? displayMetrics.widthPixels * 0.6f : displayMetrics.widthPixels;
                float height = adWidth / aspectRatio + BaseUtils.dp2px(mActivity, 130);
                Log.i("NativeAd height ===================================== "+height +", max height:"+displayMetrics.heightPixels);
                if (height > displayMetrics.heightPixels) {
                    float mediaHeight = displayMetrics.heightPixels - BaseUtils.dp2px(mActivity, 130);
                    constraintSet.constrainHeight(adMediaView.getId(), (int) mediaHeight);
                } else {
                    constraintSet.setDimensionRatio(adMediaView.getId(), "" + aspectRatio);
                }

                constraintSet.applyTo(layout);
            }


            // 处理时间逻辑
            loadCloseStyle();
            // For needsCompactClose ads only the right-hand native_ad_close is used and the left
            // button is left as the layout sets it. Otherwise style position 0 picks the left
            // button and hides the right one, and any other value does the reverse.
            if (needsCompactClose()) {
                closeView = nativeLayout.findViewById(R.id.native_ad_close);
            } else {
                View nativeAdCloseLeft = nativeLayout.findViewById(R.id.native_ad_close_left);
                View nativeAdCloseRight = nativeLayout.findViewById(R.id.native_ad_close);
                if (style.getPosition() == 0) {
                    closeView = nativeAdCloseLeft;
                    nativeAdCloseRight.setVisibility(View.GONE);
                } else {
                    closeView = nativeAdCloseRight;
                    nativeAdCloseLeft.setVisibility(View.GONE);
                }
            }

            // Size 0 shrinks the button to 20×20 dp, and any other value keeps the size from the
            // layout.
            if ( style.getSize() == 0){
                ViewGroup.LayoutParams layoutParams = closeView.getLayoutParams();
                layoutParams.width = BaseUtils.dp2px(mActivity,20);
                layoutParams.height = BaseUtils.dp2px(mActivity,20);
                closeView.setLayoutParams(layoutParams);
            }
            // The button starts hidden, and startCountdown reveals it when the count runs out.
            closeView.setVisibility(View.GONE);
            closeView.setOnClickListener(v -> hide());
            // getNativeEnable is keyed by getNetworkTag. When it returns false for a
            // needsCompactClose ad, the title and body drop their end margin and take 30 dp end
            // padding instead. In both branches the close button hides the ad.
            if (SDKManager.getInstance().getNativeEnable(getNetworkTag())) {
                closeView.setOnClickListener(v -> {
                    hide();
                });
            } else {
                Log.i("NativeAd CC =========================== true");
                // 处理 CC 逻辑
                if ( needsCompactClose() ){

                    View titleView = nativeLayout.findViewById(R.id.native_ad_title);
                    if (titleView != null) {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
                        params.setMarginEnd(0);
                        titleView.setPadding(0,0,BaseUtils.dp2px(mActivity,30),0);
                        titleView.setLayoutParams(params);
                    }

                    View bodyView = nativeLayout.findViewById(R.id.native_ad_body);
                    if (bodyView != null) {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bodyView.getLayoutParams();
                        params.setMarginEnd(0);
                        bodyView.setPadding(0,0,BaseUtils.dp2px(mActivity,30),0);
                        bodyView.setLayoutParams(params);
                    }
                }
            }

            // 启动倒计时
            countdownSeconds = Math.max(style.getDelayTime(),3);
            disTimeView = nativeLayout.findViewById(R.id.native_dis_time);
            disTimeView.setText(String.format("%s",countdownSeconds));
            disTimeView.setVisibility(View.VISIBLE);
            // The delay is at least 3 s, so a configured 1 still counts 3. A configured 5 shows 5,
            // 4, 3, 2, 1, and the close button appears about five seconds after render.
            startCountdown();

            // 如果是白色背景
            if (style.getAdSize() == 1 && !isPangle()) {
                // 加载背景
                GradientDrawable drawable = (GradientDrawable)nativeLayout.getBackground();
                // Only adSize 1 turns on this white theme, and never for isPangle ads; the cast
                // above expects the layout root background to be a GradientDrawable, and a
                // mismatch throws into the catch, which hides the ad.
                if(drawable!=null) {
                    drawable.setColor(Color.WHITE);
                }
                ImageView adLogo = nativeLayout.findViewById(R.id.native_ad_logo);
                if (adLogo!=null){
                    adLogo.setImageResource(R.drawable.ad_logo_gray);
                }
                // title
                TextView adTitle = nativeLayout.findViewById(R.id.native_ad_title);
                // Text colours change only on views that render left visible.
                if(adTitle!=null && adTitle.getVisibility()== View.VISIBLE){
                    adTitle.setTextColor(Color.parseColor("#524c4c"));
                }
                // 描述
                TextView adDesc= nativeLayout.findViewById(R.id.native_ad_body);
                if(adDesc!=null && adDesc.getVisibility()== View.VISIBLE){
                    adDesc.setTextColor(Color.DKGRAY);
                }

                // 按钮
                Button adCta = nativeLayout.findViewById(R.id.native_ad_action);
                if (adCta!=null && adCta.getVisibility()== View.VISIBLE){
                    GradientDrawable drawableCta = (GradientDrawable)adCta.getBackground();
                    drawableCta.setColor(Color.parseColor("#03875f"));
                }

                // 关闭按钮
                closeView.setBackgroundResource(R.drawable.ad_close);
            }

            // onAdShow fires only after every rendering step has succeeded.
            if (targetListener!=null){
                targetListener.onAdShow();
            }
        } catch (Exception e) {
            // Any failure while rendering hides the ad, so onAdClose follows without an onAdShow.
            e.printStackTrace();
            hide();
        }
    }

    /**
     * Each tick posts the next one on the main looper, one second apart, which keeps all view
     * updates on the UI thread.
     */
    private void startCountdown() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            // Once hide has set the container to null, the chain of ticks stops, so a closed ad no
            // longer updates its views.
            if (mContainer != null) {
                if (countdownSeconds > 1) {
                    countdownSeconds--;
                    disTimeView.setText(String.format("%s",countdownSeconds));
                    startCountdown();
                } else {
                    Log.d("NativeAd ======================== close time out");
                    disTimeView.setVisibility(View.GONE);
                    closeView.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    // 是否需要 CC
    private boolean needsCompactClose() {
        // These are also the networks that get the bottom-media layout and the right-hand close
        // button only.
        return isBookOrMeta()  || isAdmob();
    }

    private boolean isBookOrMeta(){
        return  currentAd!=null && !TextUtils.isEmpty(currentAd.getNetworkName()) &&
                (currentAd.getNetworkName().toLowerCase().contains("book") ||
                        currentAd.getNetworkName().toLowerCase().contains("meta") );
    }

    private boolean isAdmob(){
        return  currentAd!=null && !TextUtils.isEmpty(currentAd.getNetworkName()) &&
                currentAd.getNetworkName().toLowerCase().contains("admob");
    }

    /**
     * Checks run in order, so a name that matches several networks gets the first tag, e.g. an
     * isAdmob match wins over isBookOrMeta.
     */
    private String getNetworkTag(){
        if (isAdmob()){
            return "ach";
        }
        if (isBookOrMeta()){
            return "mch";
        }
        if (isYandex()){
            return "ych";
        }

        return "other";
    }

}
