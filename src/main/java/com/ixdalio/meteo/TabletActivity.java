/*
 * Country-mode TabbedActivity subclass whose static block sets the native swipe ad placements.
 */
package com.ixdalio.meteo;

public class TabletActivity extends TabbedActivity {

	// Native ad placements
	static {
		ADPLACE_NATIVE_SWIPE1 = 5;
		ADPLACE_NATIVE_SWIPE2 = 6;
	}
}
