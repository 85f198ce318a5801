/*
 * Computes a device identity string with a new IdGenerator on each call, after validating the
 * options, while holding the class lock.
 */
package com.mob.commons.identity;

import android.content.Context;

import com.mob.commons.DeviceOptions;
import com.mob.commons.DeviceUtils;
import com.mob.commons.Validator;

/**
 * 设备标识提供类
 * 
 */
public final class IdProvider {

	/**
	 * 获取设备标识
	 * 
	 * @param org
	 *            android.content.Context对象
	 */
	public synchronized static String getIdentity(Context org, DeviceOptions options) {
		Validator.validate(options);
		String identity = null;
		IdGenerator generator = new IdGenerator();
		// With no options, or when DeviceUtils.isAvailable fails, generation uses the form that
		// takes only the context.
		if (options == null || !DeviceUtils.isAvailable(org)) {
			identity = generator.generate(org);
		} else {
			identity = generator.generate(org, options);
		}
		return identity;
	}

}
