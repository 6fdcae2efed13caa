/*
 * Collects the server endpoint strings the app calls and builds signed request URLs for them. Most
 * endpoints are BASE_URL plus a path, share pages are SHARE_WEB_BASE_URL plus a relative path, and
 * file uploads use a separate host. The getSolbeNoUrl overloads copy the caller's parameters into
 * a fresh map and add openid and a millisecond systime. They then either hand url, map and an
 * optional body to VerifyUtil.generateVerifiedUrl or, in one branch, append a signature computed
 * by getVerify. getVerify and getVerifyString sort their strings before hashing, so the SHA-1 hex
 * signature does not depend on input order.
 */
package com.solbeno.chaofood.constants;

import android.util.Log;

import com.solbeno.chaofood.utils.VerifyUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Every member is static, and the class keeps no per-instance state.
 */
public class RequestUrl {
  public static final String SHARE_URL = "http://203.0.113.10:8087/share/";
  /**
   * Has no trailing slash, so each endpoint built from it appends a path that begins with a slash,
   * such as /member/login.
   */
  public static final String BASE_URL = "http://203.0.113.10:8087/swagger";
  /**
   * Image paths use the same prefix as the API endpoints.
   */
  public static final String IMAGEURL = BASE_URL;
  /**
   * Ends in a slash, so the share paths built from it below are relative and start without one;
   * for example, static/addRestaurantHtm joins directly after that slash.
   */
  public static final String SHARE_WEB_BASE_URL = "http://203.0.113.10:8087/share/";
  public static final String FIND_CITY_LIST_URL = BASE_URL + "/find/findIndexDataAddress";
  public static final String ACTIVITY_LIST_URL = BASE_URL + "/find/activityListByPage";
  public static final String ACTIVITY_DETAIL_URL = BASE_URL + "/activity/activityDetail";
  public static final String JOIN_ACTIVITY_URL = BASE_URL + "/activity/joinActivity";
  public static final String UNJOIN_ACTIVITY_URL = BASE_URL + "/activity/joinActivityQuit";
  public static final String MODIFY_PERSONAL_INFO_URL = BASE_URL+"/mine/mineDataUpdate";//修改用户信息
  public static final String GET_MY_CONCERNED_LIST = BASE_URL+"/circle/circleMemberList";  //获取我的关注列表
  public static final String GET_FANS_LIST = BASE_URL+"/circle/circleUserList";//获取粉丝列表
  public static final String UPDATE_USER_POSITION = BASE_URL+"/member/updateMemberPosition";//更新用户的位置
  public static final String UPDATE_PASSWORD_URL = BASE_URL + "/member/updatePassword";
  public static final String GET_MY_COLLECTION_FOOD_URL = BASE_URL + "/mine/mineCollectionFood";
  public static final String GET_MY_COLLECTION_ACTIVITY_LIST_URL = BASE_URL + "/activity/activityCollectionList";
  public static final String ADD_RESTAURANT_URL = SHARE_WEB_BASE_URL + "static/addRestaurantHtm";
  public static final String REGISTER = BASE_URL + "/member/register";
  public static final String LOGIN = BASE_URL + "/member/login";
  /**
   * Uploads go to a different host and port from BASE_URL, so this URL is written out in full
   * rather than built from it.
   */
  public static final String UPLOAD_FILE_URL = "http://203.0.113.20:10090/imageServer/imageServer/saveMultiFile";
  /**
   * Resolves to the same string as FIND_CITY_LIST_URL.
   */
  public static final String FIND_CITY_LIST = BASE_URL + "/find/findIndexDataAddress";
  public static final String RESTAURANT_LIST_URL = BASE_URL + "/find/restaurantListByPage";
  /**
   * Written as a full literal, it resolves to the same string as BASE_URL plus /find/peopleAround.
   */
  public static final String CHAO_PERSON_URL = "http://203.0.113.10:8087/swagger/find/peopleAround";  //附近的人
  public static final String ADD_CIRCLE_URL = BASE_URL+"/circle/addCircle";//发布动态
  public static final String CIRCLE_AUDIT_URL = BASE_URL+"/circle/CircleAuditAdd";//朋友圈举报
  public static final String BANNER_LIST = BASE_URL + "/find/findBannerMemberList";
  public static final String CIRCLE_CONTENT_LIST_URL = BASE_URL+"/circle/circleListPage";//获取朋友圈列表
  public static final String ADD_ACTIVITY_COMMENT_URL = BASE_URL+"/activity/addComment";//活动评论
  public static final String GET_ACTIVITY_COMMENTLIST_URL = BASE_URL+"/activity/findCommentByPage";//获取活动评论
  public static final String USER_CIRCLE_LIST_URL = BASE_URL+"/circle/UserCircleList";//某个用户的动态圈列表
  public static final String RESTAURANT_LOCATION_URL = SHARE_WEB_BASE_URL + "static/restauranLocationHtm";
  public static final String BASE_MAP_URL = "http://203.0.113.10:8087/swagger/sippingTea-web/static";
  public static final String MINE_DATA_URL = BASE_URL + "/mine/mineData";//获取个人数据
  public static final String FIND_MEMBER_COMMENT_URL = BASE_URL + "/restaurant/findMemberCommentPage";   //查询指定商户下用户评论
  public static final String SMS_URL = BASE_URL + "/sms/sendVerifyCode";   //发送验证码
  public static final String RESET_PASSWORD_URL = BASE_URL + "/member/resetPassword";
  public static final String CIRCLE_TYPE_LIST_URL = BASE_URL+"/circle/circleTypeList";//获取朋友圈类型
  public static final String CIRCLE_USER_INFO_URL = BASE_URL+"/circle/circleUser";//获取朋友最新的用户信息
  public static final String CIRCLE_CONCRETE_URL = BASE_URL+"/circle/circleConcrete";//获取某个朋友的动态圈详情
  public static final String UNCARE_PERSON = BASE_URL + "/member/memberAttentionDelete";
  public static final String CARE_PERSON = BASE_URL + "/member/memberAttention";
  public static final String THIRD_PART_LOGIN_URL = BASE_URL + "/member/thirdPartLogin";
  public static final String FIND_LAST_APP_VERSION_URL = BASE_URL + "/system/findLastAppVersion"; //查询最新app版本
  public static final String MESSAGE_SEND = BASE_URL+"/mine/mineMessageManagementSender";//发送消息
  public static final String GET_MY_MESSAGE_LIST = BASE_URL+"/mine/mineMessageManagement";//我的消息
  public static final String GET_MESSAGE_DETAIL = BASE_URL+"/mine/mineMessageManagementSpecific";//消息详情
  public static final String ADD_RESTAURANT_INFO_URL = BASE_URL + "/restaurant/addRestaurant";   //申请添加美食
  public static final String REPLY_COMMENT = BASE_URL + "/restaurant/addOverlayComment";   //回复尝轩对点评进行回复
  public static final String FIND_ACTIVE_MEMBER_LIST = BASE_URL + "/find/findActiveMemberList";
  public static final String GET_MY_NOTIFICATION_LIST = BASE_URL+"/mine/mineNotifyManagement";//我的通知列表
  public static final String GET_NOTIFICATION_DETAIL = BASE_URL+"/mine/mineNotifyReceiver";//获取通知详情
  public static final String GET_MY_INFO_URL = BASE_URL+"/mine/mineCircleView";
  public static final String TEST_DETAIL_URL = BASE_URL + "/test/testDetail";
  public static final String JOIN_TEST_URL = BASE_URL + "/test/joinTest";
  public static final String FIND_REGION_URL = BASE_URL + "/system/findRegionByParentId";
  /**
   * Ends with activityId=, so callers append the activity id directly; the restaurant share and
   * comment URLs below follow the same pattern.
   */
  public static final String ACTIVITY_SHARE_BASE_URL = SHARE_WEB_BASE_URL + "activiy/shareActivityHtm?activityId=";
  public static final String RESTAURANT_COMMENT_URL = SHARE_WEB_BASE_URL + "restaurant/shareRestaurantCommentHtm?commentId=";
  public static final String RESTURANT_DETAIL_URL = BASE_URL + "/restaurant/restaurantDetail";
  public static final String RESTAURANT_SHARE_BASE_URL = SHARE_WEB_BASE_URL + "restaurant/shareRestaurantHtm?restaurantId=";
  public static final String GET_RESTURANT_COMMENT_URL = BASE_URL+"/restaurant/findOverlayCommentPage";    //获取美食的回复评论
  /**
   * Ends with officialComment=, so the comment value is appended right after the equals sign.
   */
  public static final String RESTURANT_OFFICIAL_COMMENT_URL = BASE_URL + "/restaurant/officialCommentRestaurantHtm?officialComment=";   //美食官方评论
  public static final String ADD_RESTAURANT_COMMENT_URL = BASE_URL + "/restaurant/addComment";   //增加美食的点评
  public static final String FIND_RESTAURANT_BY_PAGE_URL = BASE_URL + "/restaurant/restaurantListByPage";
  public static final String GET_DELISIONS_KINDS = BASE_URL + "/restaurant/getRestaurantTypeList";
  public static final String FIND_RESTURANT = BASE_URL+"/find/findRestaurantPageIndex";//获取美食主页数据
  public static final String FIND_INDEX_DATA = BASE_URL + "/find/findIndexData";
  public static final String FEEDBACK_URL = BASE_URL+"/member/feedBack";//意见反馈
  public static final String RECOMMENT_URL = BASE_URL + "/index/recommend";
  public static final String MEMBER_UNFAVORITE_URL = BASE_URL + "/member/favoriteDelete";
  public static final String MEMBER_FAVORITE_URL = BASE_URL + "/member/favorite";
  /**
   * Request source code for the app, which is source 0.
   */
  public final static String SOURCE = "0";//source（请求来源（app：0））
  
  /**
   * Every getSolbeNoUrl overload puts this value into the openid parameter, so each signed request
   * carries the value android.
   */
  public final static String OPEN_ID = "android";
  
  /**
   * 发送短信验证码
   */
  public final static String SEND_VERIFY_CODE = BASE_URL + "/sms/sendVerifyCode";

  /**
   * 上传多个文件（压缩）
   */
  public static final String UPLOAD_FILE_WITH_COMPRESS_URL = "http://203.0.113.20:10090/imageServer/imageServer/saveMultiFileWithCompress";

  /**
   * 获取信创系统需要验证的url
   * @param url
   * @return
   */
  public static String getSolbeNoUrl(String url){
    // Builds the minimal parameter set, only openid and systime, for endpoints signed without
    // caller parameters.
    Map<String,String> map = new HashMap<String,String>();
    map.put("openid", OPEN_ID);
    // Milliseconds since the epoch as a decimal string, so the parameter set differs between calls
    // made in different milliseconds.
    map.put("systime", System.currentTimeMillis()+"");
    // Passes null as the body argument; the third overload passes a real body here only when
    // isverify is false.
    return VerifyUtil.generateVerifiedUrl(url, map, null);
  }

  /**
   * 获取信创系统需要验证的url
   * @param url
   * @param map
   * @param verify 为true时把参数写入查询串，否则只附加verify签名
   * @return
   */
  public static String getSolbeNoUrl(String url,Map<String,String> map,boolean verify){
    // Copies the caller's entries into a new map, so adding openid and systime never alters the
    // map passed in; a null map throws NullPointerException at entrySet.
    Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
    Map<String,String> newmap = new HashMap<String,String>();
    while (iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();
      newmap.put(entry.getKey(), entry.getValue());
    }
    // These are put after the copy, so they replace any openid or systime the caller supplied.
    newmap.put("openid", OPEN_ID);
    newmap.put("systime", System.currentTimeMillis()+"");
    String verifiedurl = "";
    if(verify){
      verifiedurl = VerifyUtil.generateVerifiedUrl(url, newmap, null);
    } else{
      // The signature covers the copied map including openid and systime, and getVerify returns it
      // as a 40-character lowercase hex string.
      String signature = getVerify(newmap);
      StringBuffer sb = new StringBuffer(url);
      // Appends verify as the first query parameter, so a url ending in /member/login becomes one
      // ending in /member/login?verify= followed by the hex digest.
      sb.append("?verify=").append(signature);
      verifiedurl = sb.toString();
    }

    return verifiedurl;
  }

  /**
   * 获取信创系统需要验证的url
   * @param url
   * @param map
   * @param isverify 为true时不带body生成
   * @param body
   * @return
   */
  public static String getSolbeNoUrl(String url,Map<String,String> map,boolean isverify,String body){
    // Copies into a new map for the same reason as the overload above, leaving the caller's map
    // unchanged.
    Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
    Map<String,String> newmap = new HashMap<String,String>();
    while (iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();
      newmap.put(entry.getKey(), entry.getValue());
    }
    
    String systime = System.currentTimeMillis()+"";
    // These are put after the copy, so they override any caller-supplied openid or systime.
    newmap.put("openid", OPEN_ID);
    newmap.put("systime",systime);
    String resultUrl = "";
    // When isverify is true, body is dropped and only the map goes to VerifyUtil, as in the first
    // overload; when it is false, body is passed along with the map.
    if(isverify){
      resultUrl = VerifyUtil.generateVerifiedUrl(url, newmap, null);
    }else{
      resultUrl = VerifyUtil.generateVerifiedUrl(url, newmap, body);
    }
    return resultUrl;
  }
  
  /**
   * 对排序后的"key:value"参数串计算SHA摘要，作为验证签名
   * @param map
   * @return
   */
  public static String getVerify(Map<String,String> map){
    // i tracks the next free slot in an array sized from map.size(), one slot per entry.
    int i = 0;
    String[] string_array = new String[map.size()];
    Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, String> entry = iter.next();
      StringBuffer stringbuffer = new StringBuffer();
      // Each entry becomes key:value; a null value is appended by StringBuffer as the four letters
      // null.
      stringbuffer.append(entry.getKey()).append(":").append(entry.getValue());
      string_array[i] = stringbuffer.toString();
      i++;
    }
    // Sorting in natural String order makes the digest independent of HashMap iteration order; for
    // {systime=1700, openid=android} the sorted array is openid:android, systime:1700.
    Arrays.sort(string_array);
    
    StringBuffer stringbuffer = new StringBuffer();
    for (int j = 0; j < string_array.length; j++) {
      // Strings are joined with no separator, so the example above hashes the text
      // openid:androidsystime:1700.
      stringbuffer.append(string_array[j]);
    }
    String paramstr = stringbuffer.toString();
    // DigestUtils.sha computes SHA-1, giving 20 bytes, which encodeHex turns into 40 lowercase hex
    // characters.
    return new String(Hex.encodeHex(DigestUtils.sha(paramstr)));
  }

  /**
   * 对排序后的字符串列表计算SHA摘要，作为验证签名
   * @param list
   * @return 列表为空时返回null
   */
  public static String getVerifyString(List<String> list){
    // Null or empty input returns null instead of a digest, so callers must handle a null
    // signature.
    if(list==null||list.size()<=0){
      return null;
    }
    int i = 0;
    // Copies into an array so that the sort below reorders the copy, not the caller's list.
    String[] string_array = new String[list.size()];
    for (i = 0; i < list.size(); i++) {
      string_array[i] = list.get(i);
    }
    // Sorting makes the result independent of list order: both [b, a] and [a, b] hash the text ab.
    Arrays.sort(string_array);
    
    StringBuffer stringbuffer = new StringBuffer();
    for (int j = 0; j < string_array.length; j++) {
      stringbuffer.append(string_array[j]);
    }
    String paramstr = stringbuffer.toString();
    // Logs the exact pre-hash string at error level under the tag verify.
    Log.e("verify", paramstr);
    // Uses the same SHA-1-to-lowercase-hex step as getVerify.
    return new String(Hex.encodeHex(DigestUtils.sha(paramstr)));
  }
}
