/*
 * Sends a named event to AdPlatform only when the server's report check returns report true. A
 * failure or a null reply drops the event silently. It is a lazily created singleton with its own
 * WelfareController.
 */
package com.lanrenia.welfareh5sdk.helper;

import android.content.Context;

import com.lanrenia.welfareh5sdk.data.ReportJudgeBean;
import com.lanrenia.welfareh5sdk.data.SDKConfig;
import com.lanrenia.welfareh5sdk.net.WelfareController;

import standin.AdPlatform;

/**
 * 监测点上报：先问服务器是否上报，再交给广告平台
 */
public class AnalysisHelper {
    private static AnalysisHelper instance;
    private final WelfareController controller = new WelfareController();

    private AnalysisHelper() {
    }

    public static AnalysisHelper getInstance() {
        if (null == instance) {
            instance = new AnalysisHelper();
        }
        return instance;
    }

    /**
     * Ignores the context and returns the channel from SDKConfig, which is null until the config
     * has loaded.
     */
    public String getChannelID(Context context) {
        return SDKConfig.getConfig().getChannel();
    }

    public void onEventReport(String event) {
        // The "0" is passed as it stands, and the activity comes from the cache set by init.
        controller.reportCheck(CacheHelper.getCache().getCurrentActivity(), event, "0", new WelfareController.ResultCallback<ReportJudgeBean>() {
            @Override
            public void onSuccess(ReportJudgeBean data) {
                if (data != null && data.report) {
                    AdPlatform.onEvent(event);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }
}
