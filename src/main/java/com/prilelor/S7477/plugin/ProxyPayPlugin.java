/*
 * Sends the payment parameters and user id to the server's pay-order endpoint through DcHttp and
 * passes the outcome to the PartnerController callback. On success the response data is passed
 * through unchanged, and on failure only the msg field is passed. Any server message is shown as a
 * toast on the given activity.
 */
package com.prilelor.S7477.plugin;

import android.app.Activity;

import com.dcproxy.framework.bean.DcPayParam;
import com.dcproxy.framework.funHttp.httputil.BaseJsonResponse;
import com.dcproxy.framework.funHttp.httputil.DcHttp;
import com.dcproxy.framework.funHttp.httputil.HttpContract;
import com.dcproxy.framework.httpcontroller.PartnerController;
import com.dcproxy.framework.util.DcToast;

import org.json.JSONObject;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Asks the aggregation server for the order id of a payment; its answer (orderId, payType) goes to the callback.
 */
public class ProxyPayPlugin {

    public static void payOrderId(final Activity activity, String uid, DcPayParam dcPayParam, final PartnerController.SuccessCallback callback) {
        // A TreeMap keeps the parameters sorted by name. money is sent as the string form of
        // getPrice(), built by concatenation.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("uid", uid);
        params.put("cp_order_id", dcPayParam.getOrderID());
        params.put("money", "" + dcPayParam.getPrice());
        params.put("product_id", dcPayParam.getProductId());
        params.put("product_name", dcPayParam.getProductName());
        params.put("role_id", dcPayParam.getRoleId());
        params.put("role_name", dcPayParam.getRoleName());
        params.put("server_id", dcPayParam.getServerId());
        DcHttp.url(HttpContract.SDK_PAY_ORDER).param(params).post(new BaseJsonResponse() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(JSONObject error) {
                // optString gives an empty string when the error has no msg field.
                callback.onFaile(error.optString("msg"));
            }

            @Override
            public void onMessage(String msg) {
                DcToast.showMessage(activity, msg);
            }
        });
    }
}
