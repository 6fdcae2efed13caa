/*
 * Mutable profile of the signed-in member, with location fields and a list of Achieve entries; the
 * defaults stand for a logged-out state.
 */
package com.solbeno.chaofood.data;

import java.util.ArrayList;
import java.util.List;

public class User {
    public String memberId = "";
    public String headPic = "";
    public String loginName = "";
    public boolean isLogin = false;
    public String mobile = "";
    public String sex = "0";
    public double longtitude = 0.0;
    public double latitude = 0.0;

    public String title = "";
    public int memberType = 0;
    public String description = "";

    public String mAddStr = "";
    public String provinceName = "";
    public String cityName = "";
    public String gpsCityName = "";
    public String cityId;
    public String countyName = "";
    public boolean isLocationCity = true;

    public List<Achieve> mAchieveList = new ArrayList<Achieve>();

    /**
     * Restores the defaults above but leaves longtitude, latitude, gpsCityName and cityId
     * unchanged. The achieve list is cleared in place, so anything else holding it also sees it
     * empty.
     */
    public void reset() {
        memberId = "";
        headPic = "";
        loginName = "";
        isLogin = false;
        sex = "0";
        mobile = "";
        title = "";
        description = "";
        memberType = 0;
        mAddStr = "";
        provinceName = "";
        cityName = "";
        countyName = "";
        isLocationCity = true;
        mAchieveList.clear();
    }
}
