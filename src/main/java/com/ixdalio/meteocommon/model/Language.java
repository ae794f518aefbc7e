package com.ixdalio.meteocommon.model;

import com.ixdalio.meteocommon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A language the server has data in, with its flag.
 */
public class Language {

    public static int LANGUAGE_COUNT = 3;

    private static final String[] CODES = {"de", "fr", "it"};
    private static final String[] NAMES = {"Deutsch", "Français", "Italiano"};

    private final int index;

    private Language(int index) {
        this.index = index;
    }

    /**
     * A new list on each call, in menu order.
     */
    public static List<Language> getLanguages() {
        List<Language> languages = new ArrayList<Language>();
        for (int i = 0; i < LANGUAGE_COUNT; i++) {
            languages.add(new Language(i));
        }
        return languages;
    }

    /**
     * "fr", "fr_CH" and "fr-CH" all give French. Null for a language without data.
     */
    public static Language getFromLocale(String locale) {
        int index = locale == null || locale.length() < 2 ? -1 : Arrays.asList(CODES).indexOf(locale.substring(0, 2).toLowerCase());
        return index < 0 ? null : new Language(index);
    }

    public String getCode() {
        return CODES[index];
    }

    public String getName() {
        return NAMES[index];
    }

    public int getFlagResourceId() {
        return new int[] {R.drawable.ic_launcher_de, R.drawable.ic_launcher_fr, R.drawable.ic_launcher_it}[index];
    }
}
