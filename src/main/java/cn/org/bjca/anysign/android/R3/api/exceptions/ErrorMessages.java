/*
 * Maps numeric error codes to user-facing Chinese prompt texts through a private switch lookup.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

/**
 * 
 * 错误码对应的提示信息
 *
 */
public final class ErrorMessages {

	private static int ERROR_CODE_301000101 = 301000101;
	private static int ERROR_CODE_301000102 = 301000102;
	private static int ERROR_CODE_301000103 = 301000103;
	private static int ERROR_CODE_301000104 = 301000104;
	private static int ERROR_CODE_301000105 = 301000105;
	private static int ERROR_CODE_301000106 = 301000106;
	private static int ERROR_CODE_301000107 = 301000107;
	private static int ERROR_CODE_301000108 = 301000108;

	/**
	 * 根据错误码获取检测错误码提示信息.
	 * 
	 * @param errorCode
	 * @return
	 */
	private static String getErrorMessage(int errorCode) {
		String errorMessage = "";

		// Only codes 301000105 through 301000108 have texts: missing template data in the
		// launching Intent, template data parse failure, missing template type in the Intent, and
		// unknown template type. Any other code, including 301000101 to 301000104, falls to the
		// default text.
		switch (errorCode) {
		case 301000105:

			errorMessage = "启动Intent没有配置模板数据";
			break;
		case 301000106:
			errorMessage = "模板数据解析失败";
			break;
		case 301000107:
			errorMessage = "启动Intent没有配置模板类型";
			break;
		case 301000108:
			errorMessage = "模板类型未知";
			break;
		default:
			errorMessage = "未知错误，请联系示例科技。";// 未知异常错误
			break;
		}

		return errorMessage;
	}
}
