/*
 * Fetches /version.txt through RequestBuilder's executeCached and returns it as a JSONObject, or
 * null when the text does not parse.
 */
package cn.fp917.common;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fp917.net.RequestBuilder;

public class VersionChecker {
	public JSONObject fetchVersion(){
		JSONObject ret = null;
		
		String out = RequestBuilder.newGet().setUrl("/version.txt").executeCached();
		try {
			ret = new JSONObject(out);
		} catch (JSONException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
}
