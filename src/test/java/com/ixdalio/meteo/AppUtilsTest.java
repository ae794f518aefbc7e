package com.ixdalio.meteo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdalio.common.utils.AppUtils;
import com.ixdalio.meteocommon.util.MeteoUtil;

import org.junit.Test;

public class AppUtilsTest extends AppTestCase {

    @Test
    public void filesAreSavedLoadedAndDeleted() {
        AppUtils.saveFile("data", new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, AppUtils.loadFile("data"));
        AppUtils.deleteFile("data");
        assertNull(AppUtils.loadFile("data"));
    }

    @Test
    public void requestsCarryTheInstanceIdVersionCodeAndLanguage() {
        String params = MeteoUtil.getChecksumAppVersionLangParams(context, "fr");
        assertTrue(params, params.startsWith("uid=" + AppUtils.getInstance(null).getUID() + "&version=465&lang=fr&"));
    }
}
