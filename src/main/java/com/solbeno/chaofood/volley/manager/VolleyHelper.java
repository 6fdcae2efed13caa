/*
 * Static gateway that turns screen-level requests into Volley requests. Most public methods either
 * collect their inputs into a string map or take a caller-built JSONObject, then have
 * RequestUrl.getSolbeNoUrl build the final URL and pass it to one of three senders.
 * execPostRequest wraps an ObjectPostRequest with an empty header map, execGetRequest sends a
 * bodyless JsonObjectRequest, and execPostJsonRequest sends a JsonObjectRequest with a JSON body.
 * Those senders and the multipart uploads all end in execRequest, which hands the request to
 * RequestManager with the URL as its tag. Results arrive only through the caller's listeners, and
 * the class keeps no state beyond its constants.
 */
package com.solbeno.chaofood.volley.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.constants.MemberFavoriteType;
import com.solbeno.chaofood.constants.RequestUrl;
import com.solbeno.chaofood.request.MultipartRequest;
import com.solbeno.chaofood.request.MultipartRequestParams;
import com.solbeno.chaofood.request.ObjectPostRequest;
import com.solbeno.chaofood.utils.VerifyUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理Volley请求的帮助类
 *
 */
public class VolleyHelper {

    // 平台标识 0--android
    private static final String ANDROID_PLATFORM = "0";

    /**
     * 上传头像类型
     */
    public static final int UPDATE_USER_ICON = 1;

    /**
     * 上传内容图片
     */
    public static final int CONTENT_IMG = 2;

    /**
     * 上传消息图片
     */
    public static final int MSG_IMG = 3;

    public static final int AUDIO_FILE = 21;

    /**
     * 工具类，禁止实例化
     */
    private VolleyHelper() {
        // Throwing, rather than leaving the private constructor empty, also blocks creating an
        // instance through reflection. No instance is needed, because every member is static.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Requests the open-city list with no parameters, so the response depends only on the
     * endpoint. It builds exactly the same request as getCityList.
     */
    public static void getOpenCityList(Context context, Response.Listener<JSONObject> onSucListener,
                                       Response.ErrorListener eListener) {
        Map<String, String> map = new HashMap<String, String>();

        // getSolbeNoUrl receives the endpoint, the parameter map and true. Form-style calls all
        // use this three-argument shape. JSON-body calls pass false plus the body text, and
        // GET-only calls pass just the endpoint.
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/find/findIndexDataAddress",
                        map, true);

        // The header map stays empty. It is the only map ObjectPostRequest receives, so the
        // request parameters reach it only through the URL that getSolbeNoUrl returns.
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, eListener);
    }

    /**
     * Asks the server to send a verification code to mobile. isRegist travels under the key
     * checkMobileIsExist as its decimal text.
     */
    public static void sendVerifyCode(Context context, String mobile, int isRegist, Response.Listener<JSONObject> onSucListener,
                                      Response.ErrorListener eListener) {
        Map<String, String> map = new HashMap<String, String>();
        // String concatenation turns the int into text, so 1 becomes "1" and 0 becomes "0".
        map.put("checkMobileIsExist", "" + isRegist);
        map.put("mobile", mobile);
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/sms/sendVerifyCode",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, eListener);
    }

    /**
     * Pages restaurants in a city with optional filters. The page index goes under pageNo here,
     * while several other list calls use pageNum, so the key must match each endpoint when edited.
     * memberId and cityId are put unconditionally.
     */
    public static void getCityResturantList(Context context, int pageNo, int pageSize, String memberId, String cityId, boolean cityCurrent, int sort, String keyword, String restaurantTypeId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("pageNo", "" + pageNo);
        map.put("pageSize", "" + pageSize);
        map.put("memberId", memberId);
        map.put("cityId", cityId);
        // keyword is sent only when it is non-null and non-empty, so a blank search leaves the key
        // out instead of sending an empty value.
        if (!TextUtils.isEmpty(keyword))
            map.put("keyword", keyword);
        // restaurantTypeId is sent only when it has text and is not "0", which makes "0" the
        // no-filter choice. For example, "0" or "" leave the key out, while "7" adds it with value
        // "7".
        if (!TextUtils.isEmpty(restaurantTypeId) && restaurantTypeId != null && restaurantTypeId.length() > 0 && !"0".equals(restaurantTypeId))
            map.put("restaurantTypeId", restaurantTypeId);
        // The boolean is encoded as "1" for true and "0" for false.
        map.put("cityCurrent", cityCurrent ? "1" : "0");
        map.put("sort", "" + sort);

        // Logs the whole parameter map under the devlog tag before the URL is built, so the log
        // shows the exact values handed to getSolbeNoUrl.
        Log.i("devlog", "food:" + map.toString());

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/find/findRestaurantPageIndex",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Pages active members of the given memberType. The page index is sent under pageNo even
     * though the Java parameter is named pageNum. memberId is always put, while keyword and cityId
     * are optional.
     */
    public static void getActiveMemberList(Context context, int pageNum, int pageSize, int memberType, String memberId, String cityId, String keyword, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("pageNo", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("memberType", "" + memberType);
        map.put("memberId", memberId);
        // This is the same test as TextUtils.isEmpty: both null and "" omit the keyword.
        if (keyword != null && keyword.length() > 0) {
            map.put("keyword", keyword);
        }
        // Without a cityId, the request carries no city key at all rather than an empty one.
        if (!TextUtils.isEmpty(cityId)) {
            map.put("cityId", cityId);
        }

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/find/findActiveMemberList",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Fetches banners for a city. statu is fixed at "1" and callers cannot change it; cityId is
     * put unconditionally.
     */
    public static void getBannerList(Context context, String cityId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("statu", "1");
        map.put("cityId", cityId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/find/findBannerMemberList",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Logs in through an external account. loginName is sent as userName, imageUrl as userIcon and
     * loginType as memberType, and all four values are put unconditionally.
     */
    public static void thirdPartLogin(Context context, String userId, String loginName, String imageUrl, int loginType, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("userId", userId);
        map.put("userName", loginName);
        map.put("userIcon", imageUrl);
        map.put("memberType", loginType + "");

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/member/thirdPartLogin",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Searches restaurants near a coordinate. Doubles become text through concatenation, which
     * uses Double.toString: 116.4 becomes "116.4", but a value below 0.001 such as 0.0001 becomes
     * "1.0E-4".
     */
    public static void findRestaurantByLocation(Context context, double longitude, double latitude, String keyword, int topLevel, int perPrice, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("longitude", "" + longitude);
        map.put("latitude", "" + latitude);
        // Only null omits the keyword. An empty string is still sent as an empty value.
        if (keyword != null) {
            map.put("keyword", "" + keyword);
        }
        // topLevel 0 means no level filter and drops levelType. Any other value, negatives
        // included, is sent.
        if (topLevel != 0) {
            map.put("levelType", "" + topLevel);
        }
        // Likewise, perPrice 0 drops priceType, and every other value is sent as its decimal text.
        if (perPrice != 0) {
            map.put("priceType", "" + perPrice);
        }
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/restaurant/restaurantListByPage",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Submits a new restaurant as a JSON body instead of URL parameters. The map is filled first,
     * converted to a JSONObject and then posted. Only picUrl is optional; the other fields are put
     * even when null.
     */
    public static void uploadResturantInfo(Context context, String regionId, String address, String name, String districtName, String memberId, double longitude, double latitude, String picUrl, String price, String phone, String specialFood, String cityName, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("address", address);
        map.put("name", name);
        map.put("districtName", districtName);
        map.put("regionId", regionId);
        map.put("memberId", memberId);

        map.put("longitude", "" + longitude);
        map.put("latitude", "" + latitude);
        // An empty or null picUrl leaves the key out of the JSON entirely.
        if (!TextUtils.isEmpty(picUrl)) {
            map.put("picUrl", picUrl);
        }
        map.put("price", price);
        map.put("address", address);
        map.put("phone", phone);
        map.put("specialFood", specialFood);
        map.put("cityName", cityName);

        // If the conversion throws JSONException, the stack trace is printed and the method
        // returns without queuing anything. Neither listener is called in that case, so a caller
        // waiting on a callback gets none.
        try {
            // VerifyUtil.getMapToJson turns the finished map into the JSONObject that becomes both
            // the URL-builder input and the request body.
            org.json.JSONObject jsonObject = VerifyUtil.getMapToJson(map);
            // The URL is built from an empty map and false, with the serialized body as the fourth
            // argument. The same JSONObject is then sent as the request body.
            String url = RequestUrl
                    .getSolbeNoUrl("http://203.0.113.10:8087/swagger/restaurant/addRestaurant",
                            new HashMap<String, String>(), false, jsonObject.toString());

            // Because the JSONObject is non-null, Volley's JsonObjectRequest uses POST.
            execPostJsonRequest(context, url, jsonObject, onSucListener, errorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages comments on one activity, using the pageNo key for the page index.
     */
    public static void getActivityCommentList(Context context, int pageNo, int pageSize, String activityId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("pageNo", "" + pageNo);
        map.put("pageSize", "" + pageSize);
        map.put("activityId", activityId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/activity/findCommentByPage",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Reports the member's current coordinate and city. All four values are put unconditionally,
     * and the coordinates follow the same Double.toString formatting as in
     * findRestaurantByLocation.
     */
    public static void updatePosition(Context context, String memberId, double longitude, double latitude, String cityId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", memberId);
        map.put("longitude", "" + longitude);
        map.put("latitude", "" + latitude);
        map.put("cityId", cityId);
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/member/updateMemberPosition",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Same endpoint and same empty parameters as getOpenCityList.
     */
    public static void getCityList(Context context, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/find/findIndexDataAddress",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Sends a message from memberId; msgReceId is sent under the key receiverId and content as
     * given.
     */
    public static void sendMessage(Context context, String memberId, String msgReceId, String content, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", memberId);
        map.put("receiverId", msgReceId);
        map.put("content", content);
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/mine/mineMessageManagementSender",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * closeId travels under the key userId, next to memberId.
     */
    public static void carePeople(Context context, String memberId, String closeId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", memberId);
        map.put("userId", closeId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/member/memberAttention",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Sends the same two keys as carePeople to a different endpoint, with unCloseId under userId.
     */
    public static void unCarePeople(Context context, String memberId, String unCloseId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", memberId);
        map.put("userId", unCloseId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/member/memberAttentionDelete",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Uses the pageNum key rather than pageNo, and sends the same three keys as getFansList to a
     * different endpoint.
     */
    public static void getMyConcernedList(Context context, int pageNum, int pageSize, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNum", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/circle/circleMemberList",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Identical keys to getMyConcernedList; only the endpoint differs.
     */
    public static void getFansList(Context context, int pageNum, int pageSize, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNum", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/circle/circleUserList",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * cityId is optional, but only null drops it, so an empty string is still sent.
     */
    public static void getIndexData(Context context, String memberId, String cityId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", memberId);
        if (cityId != null) {
            map.put("cityId", cityId);
        }

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/find/findIndexData",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Loads one notification. notificationId is sent under notifyId together with memberId.
     */
    public static void getNotificationDetail(Context context, String memberId, String notificationId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", memberId);
        map.put("notifyId", notificationId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/mine/mineNotifyReceiver",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Loads one message by messageId alone; no member key is sent.
     */
    public static void getMessageDetail(Context context, String messageId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("messageId", messageId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/mine/mineMessageManagementSpecific",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Pages notifications with pageNum, pageSize and memberId.
     */
    public static void getMyNotificationList(Context context, int pageNum, int pageSize, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNum", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/mine/mineNotifyManagement",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Same keys as getMyNotificationList, sent to the message endpoint.
     */
    public static void getMyMessageList(Context context, int pageNum, int pageSize, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNum", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/mine/mineMessageManagement",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Pages saved activities using the pageNum key.
     */
    public static void getMyCollectionActivityList(Context context, int pageNum, int pageSize, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNum", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/activity/activityCollectionList",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Pages saved foods using the pageNum key.
     */
    public static void getMyCollectionFood(Context context, int pageNum, int pageSize, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNum", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/mine/mineCollectionFood",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * The pageNum argument is sent under pageNo, which differs from the neighbouring list calls.
     */
    public static void findMemberCommentPage(Context context, int pageNum, int pageSize, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNo", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/restaurant/findMemberCommentPage",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Updates the profile from partial input: null strings and -1 ints are treated as absent and
     * omitted. The exceptions are areaId and streetId, which are always sent and become "" when
     * their argument is -1, so province -1 and city 12 give areaId "" and streetId "12". Keys map
     * as userNickname to loginName, headPortrait to headPic, city2 to regionId, province to
     * areaId, city to streetId, commentRecive to messageSetUp and personalDeclaration to
     * description.
     */
    public static void modifyPersonalInfo(Context context, String memberId, String userNickname, String headPortrait, String gender, int city2, int province, int city, int commentRecive, String personalDeclaration, String mobile, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("memberId", memberId);
        if (userNickname != null) {
            map.put("loginName", userNickname);
        }
        if (headPortrait != null) {
            map.put("headPic", headPortrait);
        }
        if (gender != null) {
            map.put("gender", gender);
        }
        // -1 is the only sentinel here; any other int, including 0, is sent as regionId.
        if (city2 != -1) {
            map.put("regionId", "" + city2);
        }
        if (mobile != null) {
            map.put("mobile", mobile);
        }
        // Unlike regionId, areaId is never omitted: -1 sends an empty value instead of dropping
        // the key.
        if (province != -1) {
            map.put("areaId", "" + province);
        } else {
            map.put("areaId", "");
        }
        // streetId follows the same always-present rule as areaId.
        if (city != -1) {
            map.put("streetId", "" + city);
        } else {
            map.put("streetId", "");
        }
        // A commentRecive of -1 leaves messageSetUp out of the request.
        if (commentRecive != -1) {
            map.put("messageSetUp", "" + commentRecive);
        }
        if (personalDeclaration != null) {
            map.put("description", personalDeclaration);
        }

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/mine/mineDataUpdate",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * memberId is the only parameter.
     */
    public static void getMyInfo(Context context, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/mine/mineCircleView",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Same shape as getMyInfo, with memberId as the only parameter, but a different endpoint.
     */
    public static void getMineData(Context context, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/mine/mineData",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * The int testId is sent as its decimal text alongside memberId.
     */
    public static void getTestDetail(Context context, int testId, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("testId", testId + "");
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/test/testDetail",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Posts a caller-built JSONObject unchanged; this method adds no keys of its own. jsonObject
     * must be non-null, because toString is called on it before any request exists.
     */
    public static void joinTest(Context context, org.json.JSONObject jsonObject, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/test/joinTest",
                        new HashMap<String, String>(), false, jsonObject.toString());

        execPostJsonRequest(context, url, jsonObject, onSucListener, errorListener);
    }

    /**
     * Same JSON-body pattern as joinTest: the caller's object is serialized for the URL builder
     * and then sent as the POST body.
     */
    public static void addCircle(Context context, org.json.JSONObject jsonObject, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/circle/addCircle",
                        new HashMap<String, String>(), false, jsonObject.toString());

        execPostJsonRequest(context, url, jsonObject, onSucListener, errorListener);
    }

    /**
     * circleId is sent under the key id.
     */
    public static void getCircleDetail(Context context, String circleId, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", circleId);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/circle/circleConcrete",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * JSON-body POST like addCircle, with the body sent exactly as given.
     */
    public static void circleAuditAdd(Context context, org.json.JSONObject jsonObject, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/circle/CircleAuditAdd",
                        new HashMap<String, String>(), false, jsonObject.toString());
        execPostJsonRequest(context, url, jsonObject, onSucListener, errorListener);
    }

    /**
     * A negative parentId sends no parentId key. So -1 requests without a parent filter, while 0
     * is sent as "0".
     */
    public static void findRegionByParentId(Context context, int parentId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        if (parentId >= 0) {
            map.put("parentId", parentId + "");
        }

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/system/findRegionByParentId",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Sends userId, memberId and paging under pageNum.
     */
    public static void getCircleListByUserId(Context context, String memberId, String userId, int pageNum, int pageSize, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("memberId", memberId);
        map.put("pageNum", "" + pageNum);
        map.put("pageSize", "" + pageSize);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/circle/UserCircleList",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    public static void careUser(Context context, String memberId, String userId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("memberId", memberId);
    }

    /**
     * Sends userId and memberId with no paging.
     */
    public static void getCircleUserInfo(Context context, String memberId, String userId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/circle/circleUser",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * id is sent as restaurantId and the page index under pageNo.
     */
    public static void getCommentData(Context context, int pageNum, int pageSize, String id, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNo", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("restaurantId", id);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/restaurant/findOverlayCommentPage",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * classifyString must not be null, because equals is called on it directly. "-1" means no type
     * filter; any other value is sent as typeId.
     */
    public static void getCircleContent(Context context, int pageNum, int pageSize, String memberId, String classifyString, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNum", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("memberId", memberId);
        if (!classifyString.equals("-1")) {
            map.put("typeId", classifyString);
        }

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/circle/circleListPage",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Uses the one-argument getSolbeNoUrl overload, so no parameters are attached.
     */
    public static void getAllCircleTypeList(Context context, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/circle/circleTypeList");

        // execGetRequest passes a null body, which makes JsonObjectRequest choose GET.
        execGetRequest(context, url, onSucListener, errorListener);
    }

    /**
     * Posts the caller's JSONObject as the body, the same way joinTest does.
     */
    public static void joinActivity(Context context, org.json.JSONObject jsonObject, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/activity/joinActivity",
                        new HashMap<String, String>(), false, jsonObject.toString());

        execPostJsonRequest(context, url, jsonObject, onSucListener, errorListener);
    }

    /**
     * Counterpart call to joinActivity, but sent as URL parameters rather than a JSON body.
     */
    public static void unjoinActivity(Context context, String activityId, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("activityId", activityId);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/activity/joinActivityQuit",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * 获取服务器上app的版本
     *
     * @param context
     * @param onSucListener
     * @param errorListener
     */
    public static void findLastAppVersion(Context context, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {

        // type is fixed to ANDROID_PLATFORM, so this call always sends "0".
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", ANDROID_PLATFORM);
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/system/findLastAppVersion",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * 重设密码
     *
     * @param context
     * @param mobile
     * @param password
     * @param verifyCode
     * @param onSucListener
     * @param errorListener
     */
    public static void resetPassword(Context context, String mobile, String password, String verifyCode, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("password", password);
        map.put("verifyCode", verifyCode);

        // Uses the four-argument builder with true and a null body, then sends a GET. mobile,
        // password and verifyCode therefore have only the built URL to travel in.
        String requestUrl = RequestUrl.getSolbeNoUrl("http://203.0.113.10:8087/swagger/member/resetPassword", map,
                true, null);

        // A GET through execGetRequest, since JsonObjectRequest is given a null body.
        execGetRequest(context, requestUrl, onSucListener, errorListener);

    }

    /**
     * 修改密码
     *
     * @param context
     * @param mobile
     * @param oldPassword
     * @param newPassword
     * @param onSucListener
     * @param errorListener
     */
    public static void updatePassword(Context context, String mobile, String oldPassword, String newPassword, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("passwordOld", oldPassword);
        map.put("password", newPassword);

        // Built the same way as resetPassword, with a null body followed by a GET. oldPassword
        // goes under passwordOld and newPassword under password.
        String requestUrl = RequestUrl.getSolbeNoUrl("http://203.0.113.10:8087/swagger/member/updatePassword", map,
                true, null);

        execGetRequest(context, requestUrl, onSucListener, errorListener);

    }

    /**
     * currentMember is sent as memberType, and paging uses pageNum.
     */
    public static void getChaoPersonByPage(Context context, int pageNum, int pageSize, int currentMember, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("pageNum", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("memberType", "" + currentMember);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/find/peopleAround",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Sends id and memberId unconditionally.
     */
    public static void getResturantDetail(Context context, String id, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("id", id);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/restaurant/restaurantDetail",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Posts the comment as a JSON body. content must be non-null, because its text is needed to
     * build the URL.
     */
    public static void addActivityComment(Context context, org.json.JSONObject content, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/activity/addComment",
                        new HashMap<String, String>(), false, content.toString());

        execPostJsonRequest(context, url, content, onSucListener, errorListener);
    }

    /**
     * Same flow as addActivityComment, sent to the restaurant comment endpoint.
     */
    public static void addRestaurantComment(Context context, org.json.JSONObject content, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/restaurant/addComment",
                        new HashMap<String, String>(), false, content.toString());

        execPostJsonRequest(context, url, content, onSucListener, errorListener);
    }

    /**
     * The caller builds the whole feedback body; it is posted unchanged.
     */
    public static void feedBack(Context context, org.json.JSONObject content, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/member/feedBack",
                        new HashMap<String, String>(), false, content.toString());

        execPostJsonRequest(context, url, content, onSucListener, errorListener);
    }

    /**
     * keyword is omitted only when null, so "" is still sent. Paging uses pageNum.
     */
    public static void getResturantByPage(Context context, int pageNum, int pageSize, int sort, String memberId, String keyword, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("pageNum", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("sort", "" + sort);
        map.put("memberId", memberId);
        if (keyword != null) {
            map.put("keyword", keyword);
        }
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/find/restaurantListByPage",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * activityId is sent under the key id.
     */
    public static void getActivityDetail(Context context, String activityId, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("id", activityId);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/activity/activityDetail",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * The favorite kind comes from type.getType(), so type must be non-null. Sends the same three
     * keys as postMemberFavorite.
     */
    public static void postMemberUnFavorite(Context context, MemberFavoriteType type,
                                            String favoriteId, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("type", type.getType());
        map.put("favoriteId", favoriteId);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/member/favoriteDelete",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * Sends type, favoriteId and memberId, with the kind taken from type.getType().
     */
    public static void postMemberFavorite(Context context, MemberFavoriteType type, String favoriteId, String memberId, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("type", type.getType());
        map.put("favoriteId", favoriteId);
        map.put("memberId", memberId);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/member/favorite",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * cityId is dropped when null or empty; type is always sent as its decimal text.
     */
    public static void getActivityList(Context context, int pageNum, int pageSize, String memberId, String cityId, int type, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("pageNum", "" + pageNum);
        map.put("pageSize", "" + pageSize);
        map.put("memberId", memberId);
        map.put("type", "" + type);
        if (!TextUtils.isEmpty(cityId)) {
            map.put("cityId", cityId);
        }

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/find/activityListByPage",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * A GET with no parameters, built through the one-argument URL builder.
     */
    public static void getRecommentData(Context context, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/index/recommend");

        execGetRequest(context, url, onSucListener, errorListener);
    }

    /**
     * 登录
     *
     * @param context
     * @param mobile
     * @param password
     * @param onSucListener
     * @param errorListener
     */
    public static void login(Context context, String mobile, String password, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {

        // Credentials go into the parameter map and are sent as a form-style POST like most calls
        // here, not as a JSON body.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("password", password);
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/member/login",
                        map, true);
        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }

    /**
     * 注册
     *
     * @param context
     * @param mobile
     * @param username
     * @param password
     * @param verifyCode
     * @param onSucListener
     * @param errorListener
     */
    public static void regist(Context context, String mobile, String username, String password, String verifyCode, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {

        // username is sent under the key loginName, alongside mobile, password and verifyCode.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("loginName", username);
        map.put("password", password);
        map.put("verifyCode", verifyCode);

        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/member/register",
                        map, true);

        Map<String, String> headerMap = new HashMap<String, String>();
        execPostRequest(context, url, headerMap, onSucListener, errorListener);
    }


    /**
     * 执行网络访问请求
     *
     * @param request request
     * @param context context
     * @param tag     tag
     * @see Request
     */
    private static <T> void execRequest(Request<T> request, Context context,
                                        String tag) {
        // The URL doubles as the tag, so two requests with the same built URL share a tag in
        // RequestManager.
        RequestManager.addRequest(request, tag);
    }

    /**
     * 执行post网络访问请求
     *
     * @param context       context
     * @param url           url
     * @param headMap       请求参数Map
     * @param listener
     * @param errorListener
     * @see Request
     */
    private static void execPostRequest(Context context, String url,
                                        Map<String, String> headMap, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // ObjectPostRequest receives the URL, both listeners and headMap, and the URL is also its
        // queue tag.
        execRequest(
                new ObjectPostRequest(url, listener, errorListener, headMap),
                context, url);
    }

    public static void execGetRequest(Context context, String url, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        // A null body makes Volley's JsonObjectRequest use GET.
        execRequest(new JsonObjectRequest(url, null, onSucListener, errorListener), context, url);
    }

    public static void execPostJsonRequest(Context context, String url, JSONObject jsonObject, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        // With a non-null jsonObject, Volley chooses POST and sends the object's text as the body.
        // Passing null here would turn the call into a GET.
        execRequest(new JsonObjectRequest(url, jsonObject, onSucListener, errorListener), context, url);
    }

    /**
     * 上传单个文件到服务器
     *
     * @param context
     * @param filePath
     * @param listener
     */
    public static void uploadFile(Context context, String filePath, final OnFileUploadListener listener, com.android.volley.Response.ErrorListener errorListener) {

        // Uploads one file as the part files0, plus the fixed module and folder fields.
        // uploadFileToServer adds platform before queuing.
        MultipartRequestParams params = new MultipartRequestParams();
        // new File only wraps the path; it does not check that the file exists.
        File file = new File(filePath);
        params.put("files0", file);

        // module and folder have fixed values here, and uploadFileWithCompress sends the same
        // ones.
        params.put("module", "sippingTea/sku");
        params.put("folder", "0");

        String url = "http://203.0.113.20:10090/imageServer/imageServer/saveMultiFile";
        uploadFileToServer(context, url, params,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The raw response is printed to standard output before it is parsed.
                        System.out.println("response>>>>>>>>" + response.toString());
                        // optBoolean falls back to false when success is missing or not
                        // convertible, so such a response is reported as a failed upload rather
                        // than throwing.
                        boolean success = response.optBoolean("success", false);
                        // url falls back to null when absent, so a listener can receive null even
                        // alongside true.
                        String url = response.optString("url", null);
                        // A null listener is allowed: the response is still parsed and printed,
                        // but no one is notified. Transport failures go to errorListener, never
                        // here.
                        if (listener != null)
                            listener.onFileUploadSuccess(success, url);
                    }
                }, errorListener);
    }

    /**
     * 上传多个文件到服务器
     *
     * @param context
     * @param filePaths
     * @param listener
     */
    public static void uploadFileWithCompress(Context context, List<String> filePaths, final OnFileUploadListener listener, com.android.volley.Response.ErrorListener errorListener) {
        // Uploads several files in one request, naming parts by list position. For example, three
        // paths give files0, files1 and files2.
        MultipartRequestParams params = new MultipartRequestParams();
        // A null list is allowed and produces a request with only the fixed fields and no file
        // parts.
        if (filePaths != null) {
            // size is read once, and the loop index doubles as the part-name suffix.
            int size = filePaths.size();
            for (int i = 0; i < size; i++) {
                File file = new File(filePaths.get(i));
                params.put("files" + i, file);
            }
        }

        params.put("module", "sippingTea/sku");
        params.put("folder", "0");

        String url = "http://203.0.113.20:10090/imageServer/imageServer/saveMultiFileWithCompress";
        uploadFileToServer(context, url, params,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("response>>>>>>>>" + response.toString());
                        // Parsed exactly like uploadFile: success defaults to false and url to
                        // null.
                        boolean success = response.optBoolean("success", false);
                        String url = response.optString("url", null);
                        if (listener != null)
                            listener.onFileUploadSuccess(success, url);
                    }
                }, errorListener);
    }

    /**
     * 上传文件到服务器
     */
    private static void uploadFileToServer(Context context, String url, MultipartRequestParams params, com.android.volley.Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener onErrListener) {
        // Every multipart upload gets platform "0" here, so neither upload method has to add it.
        params.put("platform", ANDROID_PLATFORM);

        // The URL again serves as the tag in RequestManager.
        execRequest(new MultipartRequest(url, onSucListener,
                        onErrListener, params),
                context, url);
    }

    /**
     * 文件上传回调
     */
    public interface OnFileUploadListener {
        /**
         * Called only from a Volley success response, with the server's success flag and url. A
         * false flag still arrives here, not at the error listener.
         */
        void onFileUploadSuccess(boolean success, String url);
    }

    /**
     * Binds url to the view through RequestManager's shared ImageLoader. The default image shows
     * while loading and the error image on failure.
     */
    public static void loadImageByNetworkImageView(String url, NetworkImageView networkImageView, int defaultImageId, int errorImageId) {
        networkImageView.setDefaultImageResId(defaultImageId);
        networkImageView.setErrorImageResId(errorImageId);
        // The URL is stored as the view's tag. setImageUrl comes last, so the default and error
        // images are already set when loading starts.
        networkImageView.setTag(url);
        networkImageView.setImageUrl(url, RequestManager.getImageLoader());
    }

    /**
     * Uses defaultImageId for both the loading image and the error image.
     */
    public static void loadImageByNetworkImageView(String url, NetworkImageView networkImageView, int defaultImageId) {
        loadImageByNetworkImageView(url, networkImageView, defaultImageId, defaultImageId);
    }

    public static void loadImageByNetworkImageView(String url, android.widget.ImageView imageView, int defaultImageId) {
        // ImageLoader.getImageListener shows defaultImageId while loading and on error. Unlike the
        // NetworkImageView overloads, a plain ImageView gets no URL tag.
        RequestManager.getImageLoader().get(url, com.android.volley.toolbox.ImageLoader.getImageListener(imageView, defaultImageId, defaultImageId));
    }

    /**
     * A GET with no parameters, built through the one-argument URL builder.
     */
    public static void getRestaurantTypeList(Context context, Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/restaurant/getRestaurantTypeList");

        execGetRequest(context, url, onSucListener, errorListener);
    }

    /**
     * Posts the reply as a caller-built JSON body. content must be non-null, because its text is
     * passed to the URL builder.
     */
    public static void replyComment(Context context, org.json.JSONObject content, Response.Listener<JSONObject> onSucListener, com.android.volley.Response.ErrorListener errorListener) {
        String url = RequestUrl
                .getSolbeNoUrl("http://203.0.113.10:8087/swagger/restaurant/addOverlayComment",
                        new HashMap<String, String>(), false, content.toString());

        execPostJsonRequest(context, url, content, onSucListener, errorListener);
    }
}
