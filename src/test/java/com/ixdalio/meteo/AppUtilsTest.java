/*
 * Checks that AppUtils stores, reads and deletes app files, and that MeteoUtil's request
 * parameters begin with the instance id, version code and language.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdalio.common.utils.AppUtils;
import com.ixdalio.meteocommon.util.MeteoUtil;

import org.junit.Test;

import java.io.File;

public class AppUtilsTest extends AppTestCase {

    @Test
    public void filesAreSavedLoadedAndDeleted() {
        assertTrue(AppUtils.saveFile("data", new byte[] {1, 2, 3}));
        // Reading the file back must return exactly the bytes written.
        assertArrayEquals(new byte[] {1, 2, 3}, AppUtils.loadFile("data"));
        AppUtils.deleteFile("data");
        // A deleted file reads back as null, not as an empty array.
        assertNull(AppUtils.loadFile("data"));
        // A folder already under the name can't be written: the caller is told.
        new File(context.getFilesDir(), "taken").mkdir();
        assertFalse(AppUtils.saveFile("taken", new byte[] {1}));
    }

    @Test
    public void requestsCarryTheInstanceIdVersionCodeAndLanguage() {
        String params = MeteoUtil.getChecksumAppVersionLangParams(context, "fr");
        // The message argument prints the parameters when the test fails. The trailing & requires
        // more parameters to follow the language.
        assertTrue(params, params.startsWith("uid=" + AppUtils.getInstance(null).getUID() + "&version=465&lang=fr&"));
    }
}
