package cn.fp917.util;

import java.net.URLEncoder;

/**
 * Java字符串工具类
 *
 */
public class StringCodec{

    /**
	 * 解码Unicode转义字符串，同 unescapeUnicode
	 */
	public static String unescapeUnicodeSafe(String theString){
		// Only delegates, so it throws in the same cases as unescapeUnicode.
		return unescapeUnicode(theString);
	}

	/**
	 * 解码 \\u 转义的字符串；无转义内容时原样返回
	 */
	public static String unescapeUnicode(String theString){
		String[] temp = theString.split("\\\\u");
		StringBuffer b = new StringBuffer(temp[0]);

		// Each escape is four hex digits; the text after them is kept as it is.
		for(int i = 1; i < temp.length; i++){
			b.append((char) Integer.parseInt(temp[i].substring(0, 4), 16)).append(temp[i].substring(4));
		}
		// When nothing was decoded, the input is returned unchanged.
		if(b.length() == 0){
			b.append(theString);
		}
		return b.toString();
	}

	/**
	 * 以UTF-8进行URL编码，null按空串处理
	 */
	public static String urlEncode(String content){
		if(null == content){
			content = "";
		}

		try{
			// If encoding fails, the text is returned unencoded.
			content = URLEncoder.encode(content, "UTF-8");
		}catch(Exception e){
			e.printStackTrace();
		}
		return content;
	}

}
