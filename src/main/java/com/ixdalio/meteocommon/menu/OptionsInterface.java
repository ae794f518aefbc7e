package com.ixdalio.meteocommon.menu;

/**
 * The options menu, as the activity drives it.
 */
public interface OptionsInterface {

    void setCountry(String country);

    void closeOptions(boolean animate);

    void closeLanguages(boolean animate);

    void removeADS();
}
