/*
 * Static facade over ApiRequests that keeps the login session and turns server replies into
 * JSONObject results. login stores the token and user name in static fields that token-based calls
 * send along, so calls made before a successful login send an empty token. Most request methods go
 * through parseJson, which swaps a null or unparsable reply for a shared State-false error object.
 * handleResult then reads State and Msg to report success or to toast the failure.
 */
package cn.fp917.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient{
	/**
	 * Created once by getDefaultErrorResponse and then returned as the same instance to every
	 * caller, so changing it changes what all later failures return.
	 */
	private static JSONObject defaultErrorResponse=null;
	/**
	 * Empty until login succeeds, then the reply's Token value.
	 */
	private static String token="";
	private static String username="";
	public static String getToken(){return token;}
	public static JSONObject getPHPic(int bid){
		String out = ApiRequests.getPHPic(token, bid);
		return parseJson(out);
	}	
	public static JSONObject approveDiary(int diaryId, int state){
		String out = ApiRequests.approveDiary(token, diaryId, state);
		return parseJson(out);
	}
	public static JSONObject getMeasureList(int pid, String cate){
		String out = ApiRequests.getMeasureList(token, pid, cate);
		return parseJson(out);
	}
	/**
	 * phId goes out as PhId and id as ID; ApiRequests.setHelpPlan names these parameters id and
	 * pid.
	 */
	public static JSONObject setHelpPlan(int phId, String cont, int id){
		String out = ApiRequests.setHelpPlan(token, phId, cont, id);
		return parseJson(out);
	}
	public static JSONObject createDiary(int phId, String cont, int id, Date rDate){
		String out = ApiRequests.createDiary(token, phId, cont, id, rDate);
		return parseJson(out);
	}
	public static JSONObject getPolicyList(String cate, int page){
		String out = ApiRequests.getPolicyList(token, cate, page);
		return parseJson(out);
	}
	public static JSONObject changePassword(String phone, String newPassword, String vcode, String regId){
		String out = ApiRequests.changePassword(phone, newPassword, vcode, regId);
		return parseJson(out);
	}
	/**
	 * county and town go out as CountyNo and TownNo, and vcode goes under the Note key, along with
	 * the current token.
	 */
	public static JSONObject registerHelper(String county, String town, String uname, String workUnit, String duties
			, String phone, String password, String vcode, String regId){
		String out = ApiRequests.registerHelper(token, county, town, uname, workUnit, duties, phone, password, vcode, regId);
		return parseJson(out);				
	}
	/**
	 * Accepts exactly 11 digits starting with 130-139, 150-159 except 154, 176-178 or 180-189. For
	 * example, 138 followed by eight digits passes and 179 followed by eight digits fails; null or
	 * empty returns false.
	 */
	public static boolean isValidPhone(String mobiles) {
		if (TextUtils.isEmpty(mobiles))
			return false;
		else {
			String telRegex = "^((13[0-9])|(15[^4,\\D])|(17[6-8])|(18[0-9]))\\d{8}$";
			Pattern p = Pattern.compile(telRegex);
			Matcher m = p.matcher(mobiles);
			System.out.println(m.matches() + "---");
			return m.matches();
		}
	}
	
	/**
	 * True only when State is present, not JSON null and true; then Token and this user name
	 * replace the stored session. A false State, a missing key (org.json get throws JSONException)
	 * or unparsable text returns false and keeps any earlier session.
	 */
	public static boolean login(String username, String password){
		boolean ret = false;
		String response = ApiRequests.login(username, password);
		JSONObject res=null;
		try {
			res = new JSONObject(response);
			if(res.get("State")!=null&&!res.get("State").toString().equals("null")){
				if(res.getBoolean("State")){
					ApiClient.token = res.get("Token").toString();
					ApiClient.username = username;
					ret = true;
				}
			}else if(res.get("Msg") != null && !res.get("Msg").toString().equals("Msg")){
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * True when State is true; when it is false and a Msg is present, that text is toasted after
	 * an error label. A missing State or Msg key ends in the catch with false. jsonObject must not
	 * be null, and since Toast needs a Looper, call this on a Looper thread, normally the main
	 * one.
	 */
	public static boolean handleResult(JSONObject jsonObject, Context context){
		boolean ret = false;
		try {
			if(jsonObject.get("State")!=null&&!jsonObject.get("State").toString().equals("null")){
				if(jsonObject.getBoolean("State")){
					ret = true;
				}else if(jsonObject.get("Msg") != null && !jsonObject.get("Msg").toString().equals("Msg")){
					String msg = jsonObject.get("Msg").toString();
					Toast.makeText(context, "错误：" + msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}		
	
	public static JSONObject getDefaultErrorResponse(){
		if(defaultErrorResponse==null){
			defaultErrorResponse = new JSONObject();
			try {
				defaultErrorResponse.put("State", false);
				defaultErrorResponse.put("Msg", "服务器内部错误!");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}			
		}
		return defaultErrorResponse;
	}
	
	public static JSONObject getPHCB(int bid){
		String out = ApiRequests.getPHCB(token, bid);
		return parseJson(out);
	}
	
	public static JSONObject parseJson(String out){
		JSONObject ret=null;
		if(out == null) ret = getDefaultErrorResponse();
		else{
			try {
				ret = new JSONObject(out);
			} catch (JSONException e) {
				e.printStackTrace();
				ret = getDefaultErrorResponse();
			}
		}
		return ret;
	}
	
	public static JSONObject changeUser(String workUnit, String duties){
		return ApiRequests.changeUser(token, workUnit, duties);		
	}
	
	/**
	 * Sends the user name saved by login as the phone value and returns the whole reply only when
	 * State is true; any other outcome gives null, so callers check for null rather than State.
	 */
	public static JSONObject getBasicInfo(){
		JSONObject ret = null;
		String response = ApiRequests.getPHBasic(username, token);
		JSONObject res=null;
		try {
			res = new JSONObject(response);
			if(res.get("State")!=null&&!res.get("State").toString().equals("null")){
				if(res.getBoolean("State")){
					ret = res;
				}else{
					ret = null;
				}
			}else if(res.get("Msg") != null && !res.get("Msg").toString().equals("Msg")){						
				ret = null;
			}else{
				ret = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	public static JSONObject getPHIncome(int bid){
		String out = ApiRequests.getPHIncome(token, bid);
		return parseJson(out);
	}
	
	public static JSONObject getCheckNumber(String checkNumber){
		String out = ApiRequests.getCheckNumber(token, checkNumber);
		return parseJson(out);
	}
	
	public static JSONObject getHelperDiaryList(){
		String out = ApiRequests.getHelperDiaryList(token);
		return parseJson(out);
	}
	
	public static JSONObject getPHFamily(int bid){
		String out = ApiRequests.getPHFamily(token, bid);
		return parseJson(out);
	}
	
	public static JSONObject getTownList(String countyName){
		String out = ApiRequests.getTownList(countyName);
		return parseJson(out);
	}
	
	public static JSONObject getPolicyCategories(){
		String out = ApiRequests.getPolicyCategories(token);
		return parseJson(out);
	}
	
	public static JSONObject getHelpPlan(int phId){
		String out = ApiRequests.getHelpPlan(token, phId);
		return parseJson(out);
	}
	public static JSONObject getUserInfo(){
		return ApiRequests.getUserInfo(token);
	}
	
	public static JSONObject getLocRecord(int id){
		String out = ApiRequests.getLocRecord(token, id);
		return parseJson(out);
	}
	public static JSONObject getDiaryList(int id){
		String out = ApiRequests.getDiaryList(token,id);
		return parseJson(out);
	}
	
	
}
