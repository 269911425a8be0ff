// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): which view of a layout
// shows which asset. An id left unset is 0: that asset is not shown.
package com.applovin.mediation.nativeAds;

import android.view.View;

public class MaxNativeAdViewBinder {
    final View mainView;
    final int titleId;
    final int bodyId;
    final int iconId;
    final int mediaId;
    /**
     * This field is kept but this stub's loader never reads it, while the SDK shows the star
     * rating in this view.
     */
    final int starRatingId;
    final int callToActionId;
    final int advertiserId;
    final int optionsId;

    private MaxNativeAdViewBinder(Builder builder) {
        mainView = builder.mainView;
        titleId = builder.titleId;
        bodyId = builder.bodyId;
        iconId = builder.iconId;
        mediaId = builder.mediaId;
        starRatingId = builder.starRatingId;
        callToActionId = builder.callToActionId;
        advertiserId = builder.advertiserId;
        optionsId = builder.optionsId;
    }

    public static class Builder {
        private final View mainView;
        private int titleId;
        private int bodyId;
        private int iconId;
        private int mediaId;
        private int starRatingId;
        private int callToActionId;
        private int advertiserId;
        private int optionsId;

        /**
         * Only this view-taking constructor exists here; the SDK's builder can also be made from a
         * layout resource id.
         */
        public Builder(View mainView) {
            this.mainView = mainView;
        }

        public Builder setTitleTextViewId(int id) {
            titleId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyId = id;
            return this;
        }

        public Builder setIconImageViewId(int id) {
            iconId = id;
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            mediaId = id;
            return this;
        }

        public Builder setStarRatingContentViewGroupId(int id) {
            starRatingId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder setAdvertiserTextViewId(int id) {
            advertiserId = id;
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            optionsId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
