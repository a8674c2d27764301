package cn.smssdk.framework.utils;

import android.content.Context;

/** Stand-in for the SMS SDK's resource lookup (see cn.smssdk.SMSSDK): a string resource's id by name, or 0. */
public class R {

	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
