package com.misarel.gsp.android.config;

import android.content.Context;

import com.misarel.gsp.android.R;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.utils.ContextUtils;

public class GspResConfig {

    /**
     * 获取 bridge 类名（资源 gsp_bridgeClassName）
     *
     * @param context 当前应用程序环境
     * @return bridge class name
     */
    public static String getBridgeClassName(Context context) {
        return context.getResources().getString(R.string.gsp_bridgeClassName);
    }

    /**
     * GSP 的 AppId（资源 gsp_app_id）
     *
     * @param context 当前应用程序环境
     * @return gsp 的 appId
     */
    public static String getGspAppId(Context context) {
        return context.getResources().getString(R.string.gsp_app_id);
    }

    /**
     * 游戏对应的通知 key（资源 gsp_notification_key）
     *
     * @param context 当前应用程序环境
     * @return 游戏对应的通知 key
     */
    public static String getNotificationKey(Context context) {
        return context.getResources().getString(R.string.gsp_notification_key);
    }

    /**
     * 根据 channelId 获取支付渠道对应的 Payment 类名
     * （资源 gsp_payment_channel_class_name_[channelId]）
     *
     * @param context   当前应用程序环境
     * @param channelId 渠道ID
     * @return 对应 channelId 的class的名字
     */
    public static String getPaymentChannelClassName(Context context, int channelId) {
        int id = ContextUtils.getResIdByString(context,
                "string", "gsp_payment_channel_class_name_" + channelId);
        return context.getResources().getString(id);
    }

    /**
     * 获取 GSP 的动态配置 URL（资源 gsp_dynamic_config_url）
     *
     * @param context 当前应用程序环境
     * @return gsp server 的动态配置地址
     */
    public static String getDynamicConfigUrl(Context context) {
        return context.getResources().getString(R.string.gsp_dynamic_config_url);
    }
    public static String getDynamicConfigUrl_http(Context context) {
        return context.getResources().getString(R.string.gsp_dynamic_config_url_http);
    }

    /**
     * 支付 SDK 的配置 HOST（资源 gsp_payment_host）
     *
     * @param context 当前应用程序环境
     * @return GSP 支付SDK Server 的 Host
     */
    public static String getPaymentHost(Context context) {
        return context.getResources().getString(R.string.gsp_payment_host);
    }

    /**
     * 支付 SDK 的配置 HOST，http 方式（资源 gsp_payment_host_http）
     *
     * @param context 当前应用程序环境
     * @return GSP 支付SDK Server 的 Host
     */
    public static String getPaymentHost_http(Context context) {
        return context.getResources().getString(R.string.gsp_payment_host_http);
    }

    /**
     * GSP 日志收集的服务地址（资源 gsp_logcenter_host）
     *
     * @param context 当前应用程序环境
     * @return logCenter host 地址
     */
    public static String getLogCenterHost(Context context) {
        return context.getResources().getString(R.string.gsp_logcenter_host);
    }

    /**
     * DC 的唯一key（资源 gsp_dc_uniqueKey）
     *
     * @param context 当前应用程序环境
     * @return 标示此游戏的key
     */
    public static String getDcUniqueKey(Context context) {
        return context.getResources().getString(R.string.gsp_dc_uniqueKey);
    }

    /**
     * DC 中此游戏的平台标识（资源 gsp_dc_platform）
     *
     * @param context 当前应用程序环境
     * @return GSP DC 的平台标识
     */
    public static String getDcPlatform(Context context) {
        return context.getResources().getString(R.string.gsp_dc_platform);
    }

    /**
     * DC 中的子平台标识（资源 gsp_dc_subplatform）
     *
     * @param context 当前应用程序环境
     * @return 子平台标识
     */
    public static String getDcSubPlatform(Context context) {
        return context.getResources().getString(R.string.gsp_dc_subplatform);
    }

    /**
     * DC 的 server node（资源 gsp_dc_serverNode，值须为 DcServerNode 的枚举名）
     *
     * @param context 当前应用程序环境
     * @return DC Server Node
     */
    public static DcServerNode getDcServerNode(Context context) {
        String str = context.getResources().getString(R.string.gsp_dc_serverNode);
        return DcServerNode.valueOf(str);
    }

    /**
     * 反馈系统服务器 url 地址（资源 gsp_cs_server_url）
     *
     * @param context 当前应用程序环境
     * @return 反馈系统服务器地址
     */
    public static String getCustomerSupportServerUrl(Context context) {
        return context.getResources().getString(R.string.gsp_cs_server_url);
    }

    /**
     * 反馈系统 key（资源 gsp_cs_apikey）
     *
     * @param context 当前应用程序环境
     * @return 反馈系统 api key
     */
    public static String getCustomerSupportApiKey(Context context) {
        return context.getResources().getString(R.string.gsp_cs_apikey);
    }

    /**
     * 反馈系统 project（资源 gsp_cs_project）
     *
     * @param context 当前应用程序环境
     * @return project 标识
     */
    public static String getCustomerSupportProject(Context context) {
        return context.getResources().getString(R.string.gsp_cs_project);
    }


    /**
     * 推送通知的服务地址（资源 gsp_notification_push_url）
     *
     * @param context 当前应用程序环境
     * @return 推送通知的 url
     */
    public static String getNotificationPushUrl(Context context) {
        return context.getResources().getString(R.string.gsp_notification_push_url);
    }


    /**
     * GSP 推送允许推送的开始时间（小时）（资源 gsp_notification_start_hour）
     *
     * @param context 当前应用程序环境
     * @return 开始时间，单位为小时
     */
    public static String getNotificationStartHour(Context context) {
        return context.getResources().getString(R.string.gsp_notification_start_hour);
    }





    /**
     * GSP 推送允许推送的结束时间（小时）（资源 gsp_notification_end_hour）
     *
     * @param context 当前应用程序环境
     * @return 结束时间，单位为小时
     */
    public static String getNotificationEndHour(Context context) {
        return context.getResources().getString(R.string.gsp_notification_end_hour);
    }


    /**
     * 默认的服务器 zone id（资源 gsp_default_zone_id）
     *
     * @param context 当前应用程序环境
     * @return 默认 zone id
     */
    public static String getDefaultZoneId(Context context) {
        return context.getResources().getString(R.string.gsp_default_zone_id);

    }

    /**
     * 默认的服务器 server id（资源 gsp_default_server_id）
     *
     * @param context 当前应用程序环境
     * @return 默认 server id
     */
    public static String getDefaultServerId(Context context) {
        return context.getResources().getString(R.string.gsp_default_server_id);

    }

    /**
     * 默认的服务器 server name（资源 gsp_default_server_name）
     *
     * @param context 当前应用程序环境
     * @return 默认 server name
     */
    public static String getDefaultServerName(Context context) {
        return context.getResources().getString(R.string.gsp_default_server_name);
    }





    /**
     * 获得本地SDK支持的登录平台（资源 gsp_he_login_platforms，以逗号分隔）
     *
     * @param context 当前应用程序环境
     * @return 登录平台的唯一key
     */
    public static String[] getHeLoginPlatforms(Context context) {
        String stringArray = context.getResources().getString(R.string.gsp_he_login_platforms);
        return stringArray.split(",");
    }


    /**
     * 获得平台的登录类（资源 gsp_he_login_platform_[platform]_class_name）
     *
     * @param context   当前应用程序环境
     * @param platform 登录平台的唯一key
     * @return 平台对应的登录类
     */
    public static String getHeLoginPlatformClassName(Context context, String platform) {
        int id = ContextUtils.getResIdByString(context,
                "string", "gsp_he_login_platform_" + platform + "_class_name");
        return context.getResources().getString(id);

    }

    /**
     * 返回登录平台的名字（资源 gsp_he_login_platform_[platform]_display_name）
     *
     * @param context   当前应用程序环境
     * @param platform 登录平台的唯一key
     * @return 登录平台的名字
     */
    public static String getHeLoginPlatformDisplayName(Context context, String platform) {
        int id = ContextUtils.getResIdByString(context,
                "string", "gsp_he_login_platform_" + platform + "_display_name");
        return context.getResources().getString(id);
    }

    /**
     * 返回平台的 Icon ID（资源 gsp_he_login_platform_[platform]_icon）
     *
     * @param context 当前应用程序环境
     * @param platform 登录平台的唯一key
     * @return 资源Icon ID
     */
    public static int getHeLoginPlatformIconId(Context context, String platform) {
        return ContextUtils.getResIdByString(context,
                "drawable", "gsp_he_login_platform_" + platform + "_icon");
    }

}
