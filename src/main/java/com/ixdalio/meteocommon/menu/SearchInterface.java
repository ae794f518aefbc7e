package com.ixdalio.meteocommon.menu;

import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

/**
 * The search menu: its text, its results and the favorites.
 */
public interface SearchInterface {

    /**
     * A search request.
     */
    class Search {
        public String text;
        public String language;
        public String country;
    }

    String getSearchText();

    /** The cities found (empty for none). */
    void setSearchResult(List<MeteoAddress> addresses);

    void removeSearchResult();

    void setFavorites(List<MeteoAddress> addresses);

    void refreshItems();
}
