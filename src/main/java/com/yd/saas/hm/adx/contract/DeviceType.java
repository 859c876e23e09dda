package com.yd.saas.hm.adx.contract;

/**
 * 设备类型
 */
class DeviceType {
	/* 未知 */
	public static int UNKNOWN = 0;

	/* 手机 */
	public static int MOBILE_PHONE = 1;

	/* 平板 */
	public static int TABLET = 2;

	/* PC */
	public static int PC = 3;

	/* 电视 */
	public static int TV = 4;

	/* 智能电视盒子 */
	public static int TV_BOX = 5;

	/* 可穿戴设备 */
	public static int WEARABLE_DEVICES = 6;

	/* 智能家居 */
	public static int SMART_HOME = 7;

}
