/*
 * Holds one sign-in record, its date and address, read from a JSON object.
 */
package cn.fp917.adapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign Record
 */
public class SignRecord {

    /**
     * Date
     * 签到日期
     */
    private String date;

    /**
     * Address
     * 签到地址
     */
    private String address;

    /**
     * Both "RDate" and "Address" are required; getString throws JSONException if either is
     * missing.
     */
    public SignRecord(JSONObject jsonObject) throws JSONException {
        setDate(jsonObject.getString("RDate"));
        setAddress(jsonObject.getString("Address"));
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
