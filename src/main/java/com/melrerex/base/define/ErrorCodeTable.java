package com.melrerex.base.define;

import android.text.TextUtils;
import android.util.SparseArray;

import com.melrerex.base.bean.LZError;
import com.melrerex.base.data.ErrorData;

import org.json.JSONObject;

/**
 * The error codes the server answers with, each with the message the app shows for it.
 */
public class ErrorCodeTable {

	public static final String DEFAULT_TIPS = "操作失败，请稍后重试";

	private static final SparseArray<String> TIPS = new SparseArray<String>();

	static {
		TIPS.put(10001, "参数错误");
		TIPS.put(10002, "内容不存在");
		TIPS.put(10500, "服务器繁忙，请稍后重试");
		TIPS.put(20001, "密码错误");
		TIPS.put(20002, "该手机号尚未注册");
		TIPS.put(20003, "该手机号已被注册");
		TIPS.put(20004, "该昵称已被使用");
		TIPS.put(20005, "验证码错误");
		TIPS.put(20009, "请先绑定手机号");
		TIPS.put(20201, "登录已失效，请重新登录");
		TIPS.put(30001, "该动态已被删除");
		TIPS.put(30003, "该内容已被删除");
		TIPS.put(60001, "该次元不存在");
		TIPS.put(60007, "该次元为私密次元，加入后才能查看");
		TIPS.put(500, "网络连接失败，请检查网络");
	}

	/** The message for an error code, or the general one for a code not in the table. */
	public static String getTipsStringByErrorCode(int code) {
		return TIPS.get(code, DEFAULT_TIPS);
	}

	public static String getTipsString(int code) {
		return getTipsStringByErrorCode(code);
	}

	/** The table's message for the error's code; for an unknown code, the text the app set on it. */
	public static String getTipsString(LZError error) {
		if (error == null) {
			return DEFAULT_TIPS;
		}
		String tips = TIPS.get(error.getCode());
		if (tips == null && !TextUtils.isEmpty(error.getDisplayMessage())) {
			tips = error.getDisplayMessage();
		}
		return tips == null ? DEFAULT_TIPS : tips;
	}

	public static String getErrorTips(LZError error) {
		return getTipsString(error);
	}

	/** The text the app set on the error, else the table's message for its code. */
	public static String getErrorMessage(LZError error) {
		if (error != null && !TextUtils.isEmpty(error.getDisplayMessage())) {
			return error.getDisplayMessage();
		}
		return getTipsString(error);
	}

	public static String getErrorMessage(ErrorData errorData) {
		if (errorData == null || errorData.getErrors() == null || errorData.getErrors().isEmpty()) {
			return DEFAULT_TIPS;
		}
		return getErrorMessage(errorData.getErrors().get(0));
	}

	/** The code of the first error, 0 when there is none. */
	public static int getErrorCode(ErrorData errorData) {
		return errorData == null ? 0 : errorData.getErrorCode(0);
	}

	/** Whether a JSON answer is an error answer (it carries "errors"). */
	public static boolean isErrorResponse(JSONObject response) {
		return response != null && response.has("errors");
	}

	/** The message shown when an upload to the picture store fails with an HTTP status code. */
	public static String getQiniuErrorTipsByStatusCode(int statusCode) {
		if (statusCode < 0) {
			return "网络连接失败，图片上传失败";
		}
		return "图片上传失败";
	}
}
