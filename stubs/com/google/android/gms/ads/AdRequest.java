package com.google.android.gms.ads;

/** Stand-in for Google Play services' ad request: built empty, it only travels to AdView.loadAd. */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Only build exists here; the real Builder also takes options such as keywords.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
