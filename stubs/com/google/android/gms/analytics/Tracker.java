package com.google.android.gms.analytics;

/** Stand-in for Google Play services' analytics tracker: only the type that IntegratorActivity declares. */
public class Tracker {
}
