/*
 * Lazily creates one shared URLFetch and hands out its PineAppleSharekit, which holds sharing
 * settings copied from a map. getShareKitConfiguration asks buildShareKitConfiguration for the kit
 * whenever the field is null. PineAppleSharekit.init fills its fields from a parameter map, and
 * the getters return whatever init last stored.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleURLFetcher;

import java.util.Map;

public class URLFetch {
    private PineAppleSharekit mshareKit;
    private static URLFetch INSTANCE;

    public static URLFetch getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new URLFetch();
        }
        return INSTANCE;
    }

    public PineAppleSharekit getShareKitConfiguration() {
        if(mshareKit==null){
            buildShareKitConfiguration();
        }
        return mshareKit;
    }

    private void buildShareKitConfiguration(){
        // no configuration source here, so mshareKit stays null
    }

    /**
     * Inner, non-static class, so each instance belongs to an enclosing URLFetch; its fields stay
     * null or false until init runs.
     */
    public class PineAppleSharekit {
        private static final String KEY_SHARE_KIT_FACEBOOK_SHARE_TYPE = "FacebookShareType";
        private static final String KEY_SHARE_KIT_FLICKR_URL = "FlickrSearchString";
        private static final String KEY_SHARE_KIT_USER_INFO = "FlickrUserInfoGetString";
        private static final String KEY_SHARE_KIT_SHOW_LOCATION_CATEGORY = "ShowLocationCategory";

        private String flickrURL;
        private String userInfoGetString;
        private String facebookType;
        private boolean shouldShowLocationCategory;


        public void init(Map parameters) {
            try {
                // A null or empty map leaves every field as it was.
                if (parameters != null && !parameters.isEmpty()) {
                    flickrURL = (String) parameters.get(KEY_SHARE_KIT_FLICKR_URL);
                    userInfoGetString = (String) parameters.get(KEY_SHARE_KIT_USER_INFO);
                    facebookType = (String) parameters.get(KEY_SHARE_KIT_FACEBOOK_SHARE_TYPE);

                    // A missing "ShowLocationCategory" entry makes the unboxing below throw
                    // NullPointerException, and a value of another type throws ClassCastException.
                    // Both land in the catch after the three strings were already assigned, so the
                    // flag keeps its previous value.
                    Integer locationCategoryShouldShow = (Integer) parameters.get(KEY_SHARE_KIT_SHOW_LOCATION_CATEGORY);

                    shouldShowLocationCategory = locationCategoryShouldShow == 1;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getFlickrURL() {
            return flickrURL;
        }

        public String getUserInfoGetString() {
            return userInfoGetString;
        }

        public String getFacebookType() {
            return facebookType;
        }

        public boolean isShouldShowLocationCategory() {
            return shouldShowLocationCategory;
        }
    }
}
