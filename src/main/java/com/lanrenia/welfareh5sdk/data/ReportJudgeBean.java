/*
 * The reply of the report check; report true lets AnalysisHelper pass the event on.
 */
package com.lanrenia.welfareh5sdk.data;

public class ReportJudgeBean {
    public boolean report;
}
