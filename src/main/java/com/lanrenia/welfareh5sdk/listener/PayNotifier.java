/*
 * Payment outcome callback; every case names the outOrderId, and success and failure also give the
 * orderId.
 */
package com.lanrenia.welfareh5sdk.listener;

public interface PayNotifier {
    void onSuccess(String outOrderId, String orderId, String payway);

    void onFailed(String outOrderId, String orderId, String message);

    void onCancel(String outOrderId);
}
