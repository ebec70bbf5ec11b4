/*
 * Treats null, empty and whitespace-only strings as empty.
 */
package cn.fp917.web;

public class StringUtils {
	public static boolean isEmpty(String str){
		return (str == null) || (str.equals("")) || (str.trim().equals(""));
	}

}
