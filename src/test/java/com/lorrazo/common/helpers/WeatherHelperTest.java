/*
 * Checks the request URL WeatherHelper builds without sending it. ${GPARAM[CUR_CITYNAME]} in
 * extraParams is replaced by the city name set on UserApp, the addparam value is percent-encoded
 * as UTF-8, and "&&" separates parameters. needVerifyCode=1 is followed by a verifyCode parameter.
 */
package com.lorrazo.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrazo.ba.ct.UserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Only the request is built here: the weather server the helper names is not called. */
@RunWith(RobolectricTestRunner.class)
public class WeatherHelperTest {

    @Test
    public void weatherRequestCarriesTheEncodedParameters() {
        UserApp.curApp().setCurCityName("珠海");
        WeatherHelper w = new WeatherHelper();
        w.init(RuntimeEnvironment.getApplication());
        w.ctAction = "View";
        // The "&&" here becomes a single "&" in the URL, and the colon after P_CITY is encoded as
        // %3A together with the city name.
        w.extraParams = "addparam=P_CITY:${GPARAM[CUR_CITYNAME]}&&day=1";
        String url = w.getDataUrl();
        assertEquals("http://wap2.service.example:8081/app/ct/view.nx?isWM=1&dataType=json&cvId=18083&itemId=1"
                + "&ctAction=View&addparam=P_CITY%3A%E7%8F%A0%E6%B5%B7&day=1", url);

        w.extraParams = "needVerifyCode=1";
        assertTrue(w.getDataUrl().contains("&needVerifyCode=1&verifyCode="));
    }
}
