package cn.fp917.util;

import android.util.Log;

import java.util.List;

/**
 * 调试 log
 */
public class AppLog {

	/**
	 * If storage is not mounted when the class loads, this starts with the text "null".
	 */
	public static final String logFilePath = StoragePaths.getExternalRoot() + "/fp917_log.txt";

	private static boolean enabled = true;

	private static boolean collecting = false;

	/**
	 * Never created here, so appendToBuffer adds nothing unless it is set elsewhere.
	 */
	private static List<String> logBuffer;

	/**
	 *
	 * @param type Log.[VERBOSE|DEBUG|INFO|WARN|ERROR|ASSERT]
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	private static void printLog(int type, String tag, String msg) {
		// A null msg is logged as an error under the given tag instead of being passed to Log.
		if (enabled) {
			if (msg == null) {
				Log.e(tag, "log msg is null.");
			} else {
				switch (type) {
					case Log.ERROR:
						Log.e(tag, msg);
						break;
					case Log.WARN:
						Log.w(tag, msg);
						break;
					case Log.INFO:
						Log.i(tag, msg);
						break;
					case Log.DEBUG:
						Log.d(tag, msg);
						break;
					case Log.VERBOSE:
						Log.v(tag, msg);
						break;
					// Unknown levels, such as ASSERT, are logged at debug level.
					default:
						Log.d(tag, msg);
						break;
				}
			}
		}
	}

	public static void logDefaultWarning(String msg){
		AppLog.logWarning("fp917", msg);
	}

	/**
	 * @param tag 模块tag
	 * @param msg log msg
	 */
	public static void logVerbose(String tag, String msg) {
		AppLog.printLog(Log.VERBOSE, tag, msg);
	}

	private static void appendToBuffer(boolean collect, String msg){
		if(collect){
			if(logBuffer!=null){
				logBuffer.add(msg);
			}
		}
	}

	/**
	 * Only debug messages are also collected into the buffer, and only when collecting is on.
	 */
	public static void logDebug(String tag, String msg) {
		AppLog.printLog(Log.DEBUG, tag, msg);
		appendToBuffer(collecting, msg);
	}

	public static void logInfo(String tag, String msg) {
		AppLog.printLog(Log.INFO, tag, msg);
	}

	public static void logWarning(String tag, String msg) {
		AppLog.printLog(Log.WARN, tag, msg);
	}

	public static void logError(String tag, String msg) {
		AppLog.printLog(Log.ERROR, tag, msg);
	}

}
