package com.ixmeria.tiaotiaotong;

import com.ixmeria.tiaotiaotong.defines.Constants;

/**
 * Shows the public weather page.
 */
public class WeatherActivity extends CorpInfoActivity {

    @Override
    protected String getPageUrl() {
        return Constants.WEATHER_URL;
    }
}
