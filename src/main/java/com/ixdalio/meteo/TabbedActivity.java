package com.ixdalio.meteo;

/**
 * The main screen of the country apps (mode_country), started by MeteoActivity; it inherits
 * MainActivity's native ad placements, which TabletActivity sets.
 */
public abstract class TabbedActivity extends MainActivity {
}
