/*
 * Parses an Alipay result string into a numeric status and a memo, and maps the status to a
 * message for the user.
 */
package com.welvatro.juyi.alipay;

/**
 * 支付宝支付结果，原文形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {
	private int resultStatus;
	private String memo;

	public Result(String raw) {
		String status = value(raw, "resultStatus");
		try {
			resultStatus = Integer.parseInt(status);
		} catch (NumberFormatException e) {
			// A missing or non-numeric status becomes 0, which getResult handles in its default
			// branch.
			resultStatus = 0;
		}
		memo = value(raw, "memo");
	}

	private static String value(String raw, String key) {
		if (raw == null)
			return "";
		// Finds "key={" and returns the text up to the next "}". For example, resultStatus in
		// "resultStatus={9000};memo={}" gives "9000". Null input, a missing key or no closing
		// brace give "".
		int start = raw.indexOf(key + "={");
		if (start < 0)
			return "";
		// Skips the key plus the two characters "={".
		start += key.length() + 2;
		int end = raw.indexOf("}", start);
		return end < 0 ? "" : raw.substring(start, end);
	}

	/**
	 * @return 9000 表示支付成功
	 */
	public int getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return 给用户看的结果说明
	 */
	public String getResult() {
		switch (resultStatus) {
		case 9000:
			return "支付成功";
		case 8000:
			return "支付结果确认中";
		case 6001:
			return "支付已取消";
		case 6002:
			return "网络连接出错";
		default:
			// Unlisted codes show the memo if there is one, otherwise a generic failure text.
			return memo.length() > 0 ? memo : "支付失败";
		}
	}
}
