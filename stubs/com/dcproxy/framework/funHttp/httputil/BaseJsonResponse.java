// Plain stand-in of the host framework's BaseJsonResponse: what DcHttp reports an answer to.
package com.dcproxy.framework.funHttp.httputil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseJsonResponse {
    public abstract void onSuccess(JSONObject jsonObject);

    public abstract void onFail(JSONObject error);

    public void onSuccess(JSONArray jsonArray) {
    }

    public void onMessage(String msg) {
    }

    public void onComplete() {
    }
}
