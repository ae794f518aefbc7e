/*
 * Unchanged MainActivity subclass that startMeteo opens outside country mode.
 */
package com.ixdalio.meteo;

public class StreamActivity extends MainActivity {

}
