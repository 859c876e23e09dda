package com.yd.saas.hm.adx.contract;

/**
 * JSON field names for the ad request. Top-level keys sit here and nested objects get their own
 * interface. The same name can appear at several levels ("id" at root and in Zone, "model" in
 * Device and CaidPro, "language" in Device and CaidPro), because each belongs to a different
 * object.
 */
public interface RequestConstants {
	/************************ RequestConstants.java key定义 *************************/
	/*-------------------------------- 根 注释 --------------------------------*/
	/** 根 id */
	String KEY_ID = "id";

	/** 根 timestamp */
	String KEY_TIMESTAMP = "timestamp";

	/** 根 app */
	String KEY_APP = "app";

	/** 根 device **/
	String KEY_DEVICE = "device";

	/** 根 zone **/
	String KEY_ZONE = "zone";

	/** 根 scene **/
	String KEY_SCENE = "scene";

	/** 根 ext **/
	String KEY_EXT = "ext";

	/** 根 caid**/
	String KEY_CAID_PRO = "caidpro";

	/** 根 sdk版本号 **/
	String KEY_SDK_VERSION = "sdk_version";

	/** 根 sdk 版本code **/
	String KEY_SDK_VERSION_CODE = "sdk_version_code";

	/** 根 sdk token **/
	String KEY_SDK_TOKEN = "token";

	/*-------------------------------- zone 注释 --------------------------------*/
	/** zone 字段 */
	interface Zone {
		/** 广告位id */
		String KEY_ID = "id";

		/** 广告格式 */
		String KEY_AD_FORMAT = "ad_format";

		/** 广告段最低出价 */
		String KEY_MIN_PRICE = "min_price";

		/** 广告请求数量 */
		String KEY_NUM = "num";

		/** 支持扭蛋 */
		String KEY_SUPPER_TWIST = "supper_twist";

		/** 模板版本号 */
		String KEY_TEMP_VERSION = "temp_version";
	}
	/*-------------------------------- app 注释 --------------------------------*/
	/** app 字段 */
	interface App {
		/** 媒体id*/
		String KEY_APP_ID = "app_id";

		/** 应用名称 */
		String KEY_APP_NAME = "app_name";

		/** 应用包名 */
		String KEY_BUNDLE = "bundle";

		/** 应用版本号 */
		String KEY_VERSION = "version";
	}
	/*-------------------------------- scene 注释 --------------------------------*/
	/** scene 字段 */
	interface Scene {
		/** 来源 */
		String KEY_REFERRER = "referrer";

		/** 当前页面title */
		String KEY_TITLE = "title";

		/** cce */
		String KEY_CCE = "cce";

		/**搜索关键字 */
		String KEY_SEARCH_KEY_WORDS = "search_key_words";

	}
	/*-------------------------------- device 注释 --------------------------------*/
	/** device 字段 */
	interface Device{
		/** 设备类型 */
		String KEY_DEVICE_TYPE = "device_type";

		/** 地理位置 */
		String KEY_GEO = "geo";

		/*----硬件参数----*/
		/** 屏幕宽度 */
		String KEY_WIDTH = "width";

		/** 屏幕高度 */
		String KEY_HEIGHT = "height";

		/** 屏幕密度 */
		String KEY_SCREEN_DENSITY = "density";

		/** 屏幕 ppi */
		String KEY_SCREEN_PPI = "ppi";

		/** 屏幕方向 */
		String KEY_ORIENTATION = "orientation";

		/** 硬件的品牌 */
		String KEY_BRAND = "brand";

		/** 硬件型号 */
		String KEY_MODEL = "model";

		/** 厂商信息 */
		String KEY_MANU = "manu";

		/** 系统版本信息 */
		String KEY_OS_VERSION = "os_version";

		/** 系统类型 */
		String KEY_OS_TYPE = "os_type";

		/** ROM 版本号 */
		String KEY_ROM_VERSION = "rom_version";

		/** 应用商店版本号 */
		String KEY_APP_STORE_VERSION = "app_store_version";

		/** 应用商店 versionCode */
		String KEY_STORE_VERSIONCODE = "store_vc";

		/** 应用列表 */
		String KEY_APP_LIST = "app_list";

		/*----网络相关----*/
		/** 网络信息 */
		String KEY_NET_WORK = "net_work";

		/*----系统相关----*/
		/** 系统语言 */
		String KEY_LANGUAGE = "language";

		/** 开机时间 */
		String KEY_BOOT_TIME = "boot_time";

		/** 启动标识 */
		String KEY_BOOTMARK = "boot_mark";
		/*----身份识别----*/

		/** android AndroidId */
		String KEY_ANDROID_ID = "android_id";

		/** android AndroidId md5 */
		String KEY_ANDROID_ID_MD5 = "android_id_md5";

		/** android oaid */
		String KEY_OAID = "oaid";

		/** 更新标识 */
		String KEY_UPDATEMARK = "update_mark";

		/** android imei */
		String KEY_IMEI = "imei";

		/** android imei md5 */
		String KEY_IMEI_MD5 = "Imei_md5";

		/** imsi */
		String KEY_IMSI = "imsi";

		/** Mac 地址 */
		String KEY_MAC = "mac";

		/** user-agent */
		String KEY_USER_AGENT = "user_agent";

		/** 客户端时间 */
		String CLIENT_TIME = "client_time";

		/** 应用列表条目字段 */
		String KEY_APP_LIST_NAME = "name";
		/**
		 * Fields of one app-list entry. "bundle" repeats App.KEY_BUNDLE, which is fine only
		 * because entries are separate objects inside the list.
		 */
		String KEY_APP_LIST_BUNDLE = "bundle";
		/**
		 * Version name and version code are sent as separate fields of the entry.
		 */
		String KEY_APP_LIST_VERSION_NAME = "version_name";
		String KEY_APP_LIST_VERSION_CODE = "version_code";
		/** 首次安装时间 */
		String KEY_APP_LIST_FIRST_INSTALL_TIME = "first_time";
		/** 安装来源 */
		String KEY_APP_LIST_INSTALL_TYPE = "install_type";
		/** 更新时间 **/
		String KEY_APP_LIST_UPDATE_INSTALL_TIME = "update_time";

		/** HMS Core 版本号、华为应用市场版本号 */
		String HMS_CORE_VERSION = "hms_core_version";
		/**
		 * Sent alongside HMS_CORE_VERSION as a separate device field.
		 */
		String HUAWEI_AG_VERSION = "huawei_ag_version";
	}



	/*-------------------------------- ext 注释 --------------------------------*/
	/** ext 字段 */
	interface EXT {
		/** VPN 检测 */
		String KEY_VPN_CHECK = "vpn_check";

		/** 本地缓存 */
		String KEY_LOCAL_CACHE = "local_cache";

		/** velmera SDK 版本 */
		String KEY_VELMERA_SDK_VERSION = "velmera_sdk_version";

		/** velmera SDK 版本code */
		String KEY_VELMERA_SDK_VERSION_CODE = "velmera_sdk_version_code";

		/** 应用列表*/
		String KEY_INSTALL_APP = "apps";

	}
	/**
	 * Fields describing a locally cached ad: server time, price, rid and how long it is kept. They
	 * are nested under EXT.KEY_LOCAL_CACHE.
	 */
	interface LOCAL_CACHE {

		/** 服务器时间 */
		String KEY_LOCAL_CACHE_SERVER_TIME = "local_cache_server_time";

		/** 缓存价格 */
		String KEY_LOCAL_CACHE_PRICE = "local_cache_price";

		/** 缓存的 rid */
		String KEY_LOCAL_CACHE_RID = "local_cache_rid";

		/** 保留的时间 */
		String KEY_LOCAL_CACHE_KEEP_TIME = "local_cache_keep_time";
	}

	/*-------------------------------- ext network 注释 --------------------------------*/
	/** ext network */
	interface NetWork{
		/** wifi或者基站ip */
		String KEY_IP = "ip";

		/** ipv6地址*/
		String KEY_IP_V6 = "ip_v6";

		/** 运营商 */
		String KEY_ISP_TYPE = "isp_type";

		/** 联网方式 */
		String KEY_NETWORK_TYPE = "network_type";
	}

	/*-------------------------------- ext geo 注释 --------------------------------*/
	/** ext geo */
	interface GEO{
		/** 经度 */
		String KEY_LON = "lon";

		/** 纬度 */
		String KEY_LAT = "lat";
	}

	/*-------------------------------- caid 注释 --------------------------------*/
	/** caid */
	interface CaidPro {
		/** 系统Machine信息 */
		String KEY_MACHINE = "machine";

		/** 系统model信息 */
		String KEY_MODEL = "model";

		/** 系统版本信息 */
		String KEY_SYSTEM_VERSION = "systemVersion";

		/** 系统语言信息 */
		String KEY_LANGUAGE = "language";

		/** 开机至今时长，单位秒 */
		String KEY_BOOT_TIME_INSEC = "bootTimeInSec";

		/** 内置闪存总容量 */
		String KEY_DISK = "disk";

		/** 实际RAM总容量 */
		String KEY_MEMORY = "memory";

		/** 运营商信息 */
		String KEY_CARRIERINFO = "carrierInfo";

		/** 初始化时间 */
		String KEY_INITTIME = "initTime";

		/** 系统文件创建时间 */
		String KEY_SYSFILETIME = "sysFileTime";

		/** 时区信息 */
		String KEY_TIMEZONE = "timeZone";

		/** 国家码 */
		String KEY_COUNTRY_CODE = "countryCode";

		/** media_paid */
		String KEY_MEDIA_PAID = "media_paid";

		/** 设备名称 */
		String KEY_DEVICE_NAME = "deviceName";
	}
}
