/*
 * Lazily creates one OSSClient for the Qingdao OSS endpoint and returns that same client on every
 * later call, so only the first caller's context is passed to it.
 */
package cn.fp917.common;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;

public class OssClientProvider {
	
	static OSSClient ossClient;
	public static OSSClient getClient(Context context){
		if(ossClient == null){
			OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET"); 
			// 构造OSSClient
			ossClient = new OSSClient(context, "http://oss-cn-qingdao.aliyuncs.com", credentialProvider);
		}
		return ossClient;
	}

}
