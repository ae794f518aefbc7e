/*
 * A menu row with a language's flag and name. A tap saves the language code, applies it as the app
 * locale and then notifies the hosting activity, which must be a BaseActivity so that it can
 * reload its data.
 */
package com.ixdalio.meteocommon.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Language;

/**
 * A language of the menu: choosing it saves it, sets the app's locale and reloads the data.
 */
public class LanguageItem extends MenuListItem {

    private final Language language;

    public LanguageItem(Activity activity, Language language) {
        super(activity);
        this.language = language;
    }

    @Override
    protected View createView(ViewGroup parent) {
        return createRow(language.getFlagResourceId(), language.getName());
    }

    @Override
    public void onClick() {
        // Saved first so the choice is kept for later launches; saveLocale writes it to the
        // default preferences under "APP_LANG".
        new OptionDao(activity).saveLocale(language.getCode());
        AppUtil.setLocale(activity, language.getCode());
        ((BaseActivity) activity).onLocaleChanged(language.getCode());
    }

    @Override
    public String toString() {
        return "LanguageItem " + language.getCode();
    }
}
