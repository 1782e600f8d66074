/*
 * Holds the app settings read from the server's app info object and gives three feature switches
 * through getters. Each call to read replaces every field from one JSON object, so nothing from an
 * earlier read survives. A missing key gives 0, false or null, or an empty string for
 * currencyUnit.
 */
package model;

import com.bravano.vvportal.datasource.bean.AppInfoRespBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app settings the server's app info gives: the personal centre's buttons, the balance mode
 * (1 = recharge shown), the currency and the web pages' addresses.
 */
public class AppConfig {
    public List<AppInfoRespBean.AppInfoItem> appInfoList;
    public int balanceMode;
    public String currencyUnit = "";
    public String baseUrl;
    public String feedbackUrl;
    public String studyReportUrl;
    public String studyPointUrl;
    private boolean vipEnabled;
    private boolean babyEnabled;
    private boolean studentInfoEnabled;

    public boolean isVipEnabled() {
        return vipEnabled;
    }

    public boolean isBabyEnabled() {
        return babyEnabled;
    }

    public boolean isStudentInfoEnabled() {
        return studentInfoEnabled;
    }

    public void read(JSONObject o) {
        // The buttons are collected in a fresh list that is assigned at the end, so appInfoList is
        // replaced rather than added to.
        List<AppInfoRespBean.AppInfoItem> list = new ArrayList<>();
        JSONArray a = o.optJSONArray("buttons");
        // A missing buttons array leaves an empty list, not a null one.
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject b = a.optJSONObject(i);
            AppInfoRespBean.AppInfoItem item = new AppInfoRespBean.AppInfoItem();
            item.type = b.optInt("type");
            // A button without a name gets null rather than an empty string.
            item.name = b.optString("name", null);
            list.add(item);
        }
        balanceMode = o.optInt("balanceMode");
        currencyUnit = o.optString("currencyUnit", "");
        baseUrl = o.optString("baseUrl", null);
        feedbackUrl = o.optString("feedbackUrl", null);
        studyReportUrl = o.optString("studyReportUrl", null);
        studyPointUrl = o.optString("studyPointUrl", null);
        vipEnabled = o.optBoolean("vip");
        babyEnabled = o.optBoolean("baby");
        studentInfoEnabled = o.optBoolean("studentInfo");
        appInfoList = list;
    }
}
