/*
 * Maps a data-centre value to the stats endpoint for ad display logs or login logs, and IGGLogger
 * passes the returned URL straight to its GET requests.
 */
package com.syvitia.sdk.log;

import com.syvitia.sdk.IGGSDKConstant;

public class IGGLoggerHelper {

    /**
     * retrieve API of ad log service.
     *
     * @param idc
     *            enum.
     * @return API of ad log service.
     */

    public static String ADXLogAPI(IGGSDKConstant.IGGIDC idc) {

        // Stays empty when idc matches none of the four listed centres, since the default case
        // assigns nothing.
        String url = "";
        switch (idc) {

            case SND: {

                url = "http://stats-a.example/adlog.php";

                break;
            }
            case TW: {

                url = "http://stats-b.example/adlog.php";

                break;
            }
            case SG: {

                url = "http://stats-c.example/adlog.php";

                break;
            }
            case NL: {

                url = "http://stats-d.example/adlog.php";

                break;
            }
            default: {

                break;
            }

        }
        // Each centre has its own host, while the path names the kind of log, so an unmatched
        // centre yields the empty string.
        return url;

    }

    /**
     * retrieve API of login log service.
     *
     * @param idc
     *            enum.
     * @return API of login log service.
     */

    public static String loginLogAPI(IGGSDKConstant.IGGIDC idc) {

        // Uses the same host per centre as ADXLogAPI and differs only in the path, so a new centre
        // needs a case in both methods.
        String url = "";
        switch (idc) {

            case SND: {

                url = "http://stats-a.example/loginlog.php";

                break;
            }
            case TW: {

                url = "http://stats-b.example/loginlog.php";

                break;
            }
            case SG: {

                url = "http://stats-c.example/loginlog.php";

                break;
            }
            case NL: {

                url = "http://stats-d.example/loginlog.php";

                break;
            }
            default: {

                break;
            }
        }
        return url;
    }

}
