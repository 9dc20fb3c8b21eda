package com.google.android.gms.analytics;

/** Stand-in for Google Play services' analytics: only the type that IntegratorActivity declares. */
public class GoogleAnalytics {
}
