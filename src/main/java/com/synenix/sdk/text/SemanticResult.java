/*
 * Holds one semantic result string, which isValid treats as invalid when Utils.StringIsEmpty
 * reports it empty.
 */
package com.synenix.sdk.text;

import com.synenix.common.Utils;

/**
 * 语义理解结果类
 */
public class SemanticResult
{
	private String result;

	/**
	 * 获取语义结果字符串，utf8格式。
	 * */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * 判断结果是否有效。
	 * */
	public boolean isValid() {
		if (Utils.StringIsEmpty(result)) {
			return false;
		}
		return true;
	}
}
