// Plain stand-in of the host framework's HttpContract: the aggregation server's URLs (System property dcproxy.server).
package com.dcproxy.framework.funHttp.httputil;

public class HttpContract {
    private static final String SERVER = System.getProperty("dcproxy.server", "http://127.0.0.1:17477");
    public static final String SDK_AUTHLOGIN = SERVER + "/dc/login/verify";
    public static final String SDK_PAY_ORDER = SERVER + "/dc/pay/order";
}
