/*
 * Builds each server call with RequestBuilder and returns the reply. Every method names an
 * endpoint, chooses GET with query values or POST with form values, converts numbers with
 * String.valueOf and runs execute. Most return the raw reply text for ApiClient to parse.
 * changeUser, getUserInfo and the three submit methods parse the reply here and return a
 * JSONObject; submitIndusReport falls back to ApiClient's shared error object and the others fall
 * back to null. Key names and their case differ between endpoints (token, Token, PhId, phid) and
 * are sent exactly as written.
 */
package cn.fp917.common;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fp917.net.RequestBuilder;
import cn.fp917.util.HostConfig;

public class ApiRequests {

	public static String serverUrl =  HostConfig.getHost();
	
	public static String getTownList(String countyName){
		return RequestBuilder.newGet().setUrl("GetTownList")
			.addQuery("countyname", countyName)
			.execute();

	}
	
	public static String getPHCB(String token, int bid){
		return RequestBuilder.newGet().setUrl("GetPHCB").addQuery("token", token)
				.addQuery("bid", String.valueOf(bid)).execute();
	}
	
	public static String approveDiary(String token, int id, int approval){
		return RequestBuilder.newPost().setUrl("Approve")
				.addFormParam("token", token)
				.addFormParam("diaryId", String.valueOf(id))
				.addFormParam("state", String.valueOf(approval))
				.execute();
	}
	/**
	 * id is sent under the key pid.
	 */
	public static String getMeasureList(String token, int id, String cate){
		return RequestBuilder.newGet().setUrl("MeasureList")
				.addQuery("token", token)
				.addQuery("pid", String.valueOf(id))
				.addQuery("cate", cate)
				.execute();
	}
	/**
	 * id becomes PhId and pid becomes ID, matching ApiClient.setHelpPlan's phId and id arguments
	 * in that order.
	 */
	public static String setHelpPlan(String token, int id, String cont, int pid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PhId", String.valueOf(id));
		params.put("Content", cont);
		params.put("ID", String.valueOf(pid));
		params.put("Token", token);
		return RequestBuilder.newPost().setUrl("SetHelpPlan").addFormParams(params).execute();		
	}
	/**
	 * IsSub is always 1, and RDate is the date in the default locale's MEDIUM format, so the same
	 * date produces different text on devices with different language settings.
	 */
	public static String createDiary(String token, int id, String cont, int pid, Date rDate){
		return RequestBuilder.newPost().setUrl("CreateDiary")
				.addFormParam("PhId", String.valueOf(id))
				.addFormParam("Content", cont)
				.addFormParam("ID", String.valueOf(pid))
				.addFormParam("IsSub", String.valueOf(1))
				.addFormParam("RDate", DateFormat.getDateInstance(DateFormat.MEDIUM).format(rDate))
				.addFormParam("Token", token)
				.execute();
	}
	
	public static String login(String username, String password){
		return RequestBuilder.newGet().setUrl("Login").addQuery("username", username).addQuery("password", password).execute();
	}
	
	public static String getPolicyList(String token, String cate, int page){
		return RequestBuilder.newGet().setUrl("GetPolicyList").addQuery("token", token)
				.addQuery("Cate", cate).addQuery("Page", String.valueOf(page)).execute();
	}
	
	public static String changePassword(String phone, String pw, String vcode, String regId){
		return RequestBuilder.newPost().setUrl("ChangePassword").
				addFormParam("Phone", phone).addFormParam("Pass", pw)
				.addFormParam("VerifyCode", vcode).addFormParam("DeviceId", regId).execute();
	}
	
	/**
	 * cNo and tNo carry whatever ApiClient passes as county and town; the verify code is sent
	 * under the Note key.
	 */
	public static String registerHelper(String token, String cNo, String tNo, String uname, String workUnit, String duties, String phone, String password, String vcode, String regId){
		return RequestBuilder.newPost().setUrl("RegHelper")
				.addFormParam("Token", token)
				.addFormParam("CountyNo", cNo)
				.addFormParam("TownNo", tNo)
				.addFormParam("Name", uname)
				.addFormParam("WorkUnit", workUnit)
				.addFormParam("Duties", duties)
				.addFormParam("Phone", phone)
				.addFormParam("Pass", password)
				.addFormParam("Note", vcode)
				.addFormParam("DeviceId", regId).execute();
	}
	
	/**
	 * Catches only JSONException, so a reply org.json rejects gives null instead of ApiClient's
	 * error object; callers must check for null.
	 */
	public static JSONObject changeUser(String token, String workUnit, String duties){
		JSONObject ret=null;
		
		String out = RequestBuilder.newPost().setUrl("ChangeUser")
		.addFormParam("token", token)
		.addFormParam("WorkUnit", workUnit)
		.addFormParam("Duties", duties).execute();
		
		try {
			ret = new JSONObject(out);
		} catch (JSONException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	public static String getHelperDiaryList(String token){		
		return RequestBuilder.newGet().setUrl("GetHelperDiaryList")
		.addQuery("token", token).execute();
	}	
	
	public static String getPHPic(String token, int bid){
		return RequestBuilder.newGet().setUrl("GetPHPic")
		.addQuery("token", token).addQuery("bid", String.valueOf(bid)).execute();
	}
	
	public static String getPHBasic(String phone, String token){
		return RequestBuilder.newGet().setUrl("GetPHBasic")
		.addQuery("phone", phone).addQuery("token", token).execute();
	}
	
	public static String getPolicyCategories(String token){
		return RequestBuilder.newGet().setUrl("GetPolicyCate").addQuery("token", token).execute();
	}
	
	public static String getPHIncome(String token, int bid){
		return RequestBuilder.newGet().setUrl("GetPHIncome")
		.addQuery("token", token).addQuery("bid", String.valueOf(bid)).execute();
	}
	
	public static String getCheckNumber(String token, String checkNumber){
		return RequestBuilder.newPost().setUrl("GetCheckNumber")
		.addFormParam("Token", token)
		.addFormParam("CheckNumber", checkNumber).execute();
	}
	
	public static String getPHFamily(String token, int bid){
		return RequestBuilder.newGet().setUrl("GetPHFamily")
		.addQuery("token", token).addQuery("bid", String.valueOf(bid)).execute();
	}
	
	/**
	 * Catches every Exception, covering both the request and the parse, and returns the shared
	 * error object rather than null.
	 */
	public static JSONObject submitIndusReport(String jsonStr) {
		JSONObject ret = null;
		try{
			String out = RequestBuilder.newPost().setUrl("IndusRpt")
			.addFormParam("JsonStr", jsonStr).execute();
			
			ret = new JSONObject(out);
		}catch(Exception ex){
			ex.printStackTrace();
			// SubmitJsonTask hands the answer to handleResult, which needs an object
			ret = ApiClient.getDefaultErrorResponse();
		}
		return ret;
	}
	
	/**
	 * bid is sent under the key phid.
	 */
	public static String getHelpPlan(String token, int bid){
		return RequestBuilder.newGet().setUrl("GetHelpPlan").addQuery("token", token)
		.addQuery("phid", String.valueOf(bid)).execute();
	}	
	
	/**
	 * Same request shape as submitIndusReport, on the PHPicNew endpoint, but any failure returns
	 * null, so the caller has to test for null before reading State.
	 */
	public static JSONObject submitPHPic(String jsonStr) {
		JSONObject ret = null;
		try{
			String out = RequestBuilder.newPost().setUrl("PHPicNew")
											.addFormParam("JsonStr", jsonStr).execute();
			ret = new JSONObject(out);
		}catch(Exception ex){
			ex.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	public static String getLocRecord(String token,int phid){
		return RequestBuilder.newGet().setUrl("LocRecord").addQuery("token", token).addQuery("phid", String.valueOf(phid))
				.execute();
	}
	
	/**
	 * Like submitPHPic, posts the prepared JSON text as the single JsonStr field and returns null
	 * on any failure.
	 */
	public static JSONObject submitMeaReport(String jsonStr) {
		JSONObject ret = null;
		try{
			String out = RequestBuilder.newPost().setUrl("MeaRptNew")
											.addFormParam("JsonStr", jsonStr).execute();			
			ret = new JSONObject(out);
		}catch(Exception ex){
			ex.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Reads from the same ChangeUser endpoint that changeUser posts to, here as a GET with only
	 * the token; a reply that does not parse gives null.
	 */
	public static JSONObject getUserInfo(String token){
		JSONObject ret=null;
		
		String out = RequestBuilder.newGet().setUrl("ChangeUser").addQuery("token", token).execute();
		
		try {
			ret = new JSONObject(out);
		} catch (JSONException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	/**
	 * phid is sent as PhId here, while getLocRecord and getHelpPlan use lower-case phid.
	 */
	public static String getDiaryList(String token,int phid){
		return RequestBuilder.newGet().setUrl("GetDiaryList").addQuery("token", token).addQuery("PhId", String.valueOf(phid))
				.execute();
	}	
}
