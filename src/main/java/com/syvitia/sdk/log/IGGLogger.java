package com.syvitia.sdk.log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.log.listener.LoggerListener;
import com.syvitia.sdk.service.IGGService;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends login and ad display logs as GET requests to the data centre chosen at construction.
 */
public class IGGLogger {

    private IGGSDKConstant.IGGIDC idc;

    // idc: the data centre that collects the logs.
    public IGGLogger(IGGSDKConstant.IGGIDC idc) {
        this.idc = idc;
    }

    /**
     * Writes a login log to the data collection service; privacy security needs to be paid attention when using it.
     *
     * @param adStr
     *            value sent as ad_str.
     * @param from
     *            client-side login channel information.
     * @param listener
     *            write login log result.
     */
    public void loginLog(String adStr, String from, final LoggerListener listener) {
        String MAC = DeviceUtil.getLocalMacAddress(IGGSDK.sharedInstance().getApplication());
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("g_id", IGGSDK.sharedInstance().getGameId());
        parameters.put("userid", IGGAccountSession.currentSession.getIGGId());
        parameters.put("ad_str", adStr);
        parameters.put("from", from);
        parameters.put("mac", MAC);

        IGGService service = new IGGService();
        // The endpoint comes from IGGLoggerHelper for this logger's data centre.
        service.getRequest(IGGLoggerHelper.loginLogAPI(idc), parameters, new IGGService.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGError error, Integer httpCode, String body) {

                // Transport errors are passed to the listener unchanged.
                if (error.isOccurred()) {

                    listener.onFinished(error);

                    return;

                } else {
                    try {

                        // getInt throws when error_no is missing or not numeric. That lands in the
                        // catch and is reported as a remote error.
                        JSONObject response = new JSONObject(body);

                        // log data success.
                        if (response.getInt("error_no") == 0) {

                            listener.onFinished(IGGError.NoneError());

                        } else {

                            // Any non-zero error_no becomes a business error whose message is the
                            // reply's msg. If msg is absent, getString throws and the catch
                            // reports a remote error instead.
                            listener.onFinished(IGGError.businessError(
                                    new Exception(response.getString("msg"))));

                            return;

                        }

                    } catch (JSONException e) {

                        e.printStackTrace();

                        // Unparsable replies count as remote errors, not business ones.
                        listener.onFinished(IGGError.remoteError(e));

                        return;
                    }

                }

            }
        });

    }

    /**
     * Writes an ad display log to the data collection service; ADId privacy security is due to pay attention to
     * the use.
     *
     * @param source
     *            ad channel.
     * @param ADId
     *            advertising id.
     * @param listener
     *            write ad display log result.
     */
    public void adLog(String source, String ADId, final LoggerListener listener) {

        // Same request and reply handling as loginLog, against the ad log endpoint. It sends
        // channel and ADId in place of ad_str, from and mac.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("g_id", IGGSDK.sharedInstance().getGameId());
        parameters.put("userid", IGGAccountSession.currentSession.getIGGId());
        parameters.put("channel", source);
        parameters.put("ADId", ADId);

        IGGService service = new IGGService();

        service.getRequest(IGGLoggerHelper.ADXLogAPI(idc), parameters, new IGGService.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGError error, Integer httpCode, String body) {

                // Transport errors are passed on unchanged, as in loginLog.
                if (error.isOccurred()) {

                    listener.onFinished(error);

                    return;

                } else {
                    try {

                        JSONObject response = new JSONObject(body);

                        // ad display log data success.
                        if (response.getInt("error_no") == 0) {

                            listener.onFinished(IGGError.NoneError());

                        } else {

                            listener.onFinished(IGGError.businessError(
                                    new Exception(response.getString("msg"))));

                            return;

                        }

                    } catch (JSONException e) {

                        e.printStackTrace();

                        listener.onFinished(IGGError.remoteError(e));

                        return;
                    }
                }

            }
        });

    }

}
