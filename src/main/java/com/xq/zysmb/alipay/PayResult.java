/*
 * Parses the raw result into a key-to-value map once, in the constructor. getResultStatus returns
 * null for null input or when the key is absent.
 */
package com.xq.zysmb.alipay;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝同步结果 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	/**
	 * The lazy .*? and the lookahead end a value only at a brace followed by ; or the end of
	 * input. For example, "resultStatus={9000};memo={}" yields resultStatus=9000 and memo="".
	 */
	private static final Pattern PAIR = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)");
	private final Map<String, String> values = new HashMap<String, String>();

	public PayResult(String rawResult) {
		if (rawResult != null) {
			Matcher matcher = PAIR.matcher(rawResult);
			while (matcher.find()) {
				values.put(matcher.group(1), matcher.group(2));
			}
		}
	}

	public String getResultStatus() {
		return values.get("resultStatus");
	}
}
