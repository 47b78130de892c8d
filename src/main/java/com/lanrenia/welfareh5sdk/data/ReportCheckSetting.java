/*
 * An empty type; it has no fields, accessors or other members.
 */
package com.lanrenia.welfareh5sdk.data;

public class ReportCheckSetting {
}
