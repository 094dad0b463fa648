/*
 * Loads a named app configuration in the given content format. It first requests the static CDN
 * address and, on any error, retries once with the dynamic address. A successful response becomes
 * an IGGAppConfig built from the raw body plus X-IGG-* response headers. If the second request
 * also fails, the listener receives that error with a null config.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;

import org.apache.http.Header;

public class IGGAppConfigService extends IGGService {
    public interface AppConfigListener {
        public void onAppConfigLoadFinished(IGGError error, IGGAppConfig config);
    }

    public void load(final String name, final IGGSDKConstant.IGGAppConfigContentFormat format, final AppConfigListener listener) {
        final String URL = IGGURLHelper.getAppConfigURL(name, format, IGGSDKConstant.CDNType.STATIC_ADDRESS);
        super.getRequest(URL, null, new HeadersRequestListener() {
            @Override
            public void onHeadersRequestFinished(IGGError error, Header[] headers, String responseString) {
                if (error.isNone()) {
                    setAppConfigLoadFinished(error, headers, responseString, listener);
                } else {
                    // fall back to the dynamic address
                    final String dynamic_address_url = IGGURLHelper.getAppConfigURL(name, format, IGGSDKConstant.CDNType.DYNAMIC_ADDRESS);
                    // Only this second attempt's error reaches the listener; the first error is
                    // discarded.
                    getRequest(dynamic_address_url, null, new HeadersRequestListener() {

                        @Override
                        public void onHeadersRequestFinished(IGGError error, Header[] headers, String responseString) {
                            if (error.isNone()) {
                                setAppConfigLoadFinished(error, headers, responseString, listener);
                            } else {
                                listener.onAppConfigLoadFinished(error, null);
                            }
                        }

                    });
                }
            }
        });
    }

    /**
     * Header names are compared case-insensitively, and every header is visited. If a header
     * appears more than once, the last occurrence sets the field.
     */
    private void setAppConfigLoadFinished(IGGError error, Header[] headers, String responseString, AppConfigListener listener){
        IGGAppConfig appconfig = new IGGAppConfig();
        appconfig.setRawString(responseString);
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase("X-IGG-Id")) {
                // Integer.parseInt throws NumberFormatException on a non-numeric id, and nothing
                // in this method catches it.
                int id = Integer.parseInt(header.getValue());
                appconfig.setId(id);
            }
            if (header.getName().equalsIgnoreCase("X-IGG-Source")) {
                String val = header.getValue();
                // Source values are matched exactly and case-sensitively. For example, "Remote"
                // matches none of the three, so the source stays unset.
                if (val.equals("remote")) {
                    appconfig.setSource(IGGSDKConstant.IGGAppSource.REMOTE);
                } else if (val.equals("local")) {
                    appconfig.setSource(IGGSDKConstant.IGGAppSource.LOCAL);
                } else if (val.equals("rescue")) {
                    appconfig.setSource(IGGSDKConstant.IGGAppSource.RESCUE);
                }
            }
            if (header.getName().equalsIgnoreCase("X-IGG-Updated-At")) {
                appconfig.setUpdateAt(header.getValue());
            }
            Log.i("headers", "Key : " + header.getName() + " ,Value : " + header.getValue());
        }
        listener.onAppConfigLoadFinished(error, appconfig);
    }
}
