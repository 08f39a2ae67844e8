/*
 * Extends the base environment with a callback bridge loaded by reflection, gsp and payment
 * dynamic config managers, and a notification agent. Every init parameter is taken from
 * GspResConfig resources instead of from arguments. create fills the shared static instance, init
 * runs the base setup and then builds the extra services, and getInstance casts the shared
 * instance back to this type. Changing the game user also tells the bridge to refresh through
 * setExtraFunction.
 */
package com.misarel.gsp.android;

import android.app.Application;
import android.util.Log;

import com.misarel.gsp.android.bridge.GspBridge;
import com.misarel.gsp.android.config.GspDynamicConfigManager;
import com.misarel.gsp.android.config.GspResConfig;
import com.misarel.gsp.android.config.PaymentDynamicConfigManager;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.notification.GspNotificationAgent;

public class GspEnvironment extends BasicEnvironment {
    private GspBridge bridge = null;
    private GspDynamicConfigManager gspDynamicConfigManager = null;
    private PaymentDynamicConfigManager paymentDynamicConfigManager = null;
    private GspNotificationAgent notificationAgent = null;
    /**
     * Must be set before the base init, because getApplication is overridden to return this field
     * rather than the base one.
     */
    private Application appContext = null;

    public GspDynamicConfigManager getGspDynamicConfigManager() {
        return gspDynamicConfigManager;
    }

    public PaymentDynamicConfigManager getPaymentDynamicConfigManager() {
        return paymentDynamicConfigManager;
    }

    public GspNotificationAgent getNotificationAgent() {
        return notificationAgent;
    }

    /**
     * 获取相应的回调处理Bridge
     *
     * @return GspBridge
     */
    public GspBridge getBridge() {
        return bridge;
    }

    /**
     * During base init the lifecycle and meta hive call this override, so it returns null unless
     * appContext was assigned first.
     */
    @Override
    public Application getApplication() {
        return appContext;
    }

    /**
     * 初始化全局环境
     *
     * @param context application context
     * @return Environment 实例
     */

    public static GspEnvironment create(Application context) throws GspException {
        // Checks the same static field as BasicEnvironment.create, so only one create of either
        // kind can succeed per process.
        if (instance != null) {
            throw new GspException("Environment has been initialize twice");
        }

        instance = new GspEnvironment();
        ((GspEnvironment) instance).init(context);
        return (GspEnvironment) instance;
    }

    /**
     * 如果尚未初始化或者有其它原因导致没有初始化就调用这个方法，运行时异常
     *
     * @return runtime Environment
     */
    public static GspEnvironment getInstance() {
        // Throws ClassCastException when the shared instance was made by BasicEnvironment.create
        // rather than by this class.
        return (GspEnvironment) BasicEnvironment.getInstance();
    }

    protected GspEnvironment() {
        super();
    }

    protected void init(Application context) throws GspException {
        // Must come before super.init, because the base setup reads the Application through the
        // overridden getApplication.
        appContext = context;
        super.init(context, GspResConfig.getGspAppId(context), GspResConfig.getDcServerNode(context), GspResConfig.getDcUniqueKey(context), GspResConfig.getDcPlatform(context), GspResConfig.getDcSubPlatform(context), GspResConfig.getDefaultZoneId(context), GspResConfig.getDefaultServerId(context), GspResConfig.getDefaultServerName(context));

        // 初始化Bridge
        String clz = GspResConfig.getBridgeClassName(context);
        try {
            // The class named in resources is loaded and built through its no-argument
            // constructor; it must be a GspBridge, or the cast fails.
            bridge = (GspBridge) Class.forName(clz).newInstance();
        } catch (Exception ex) {
            // Any failure, including a missing class or a failed cast, ends the process with
            // status 1, so init never returns without a bridge.
            Log.e(TAG, "Unable to init '" + clz + "' for GspBridge", ex);
            // Must exit.
            System.exit(1);
        }
        // Created after the base init, so the meta hive and DC agent already exist when this
        // environment is handed to these constructors.
        this.gspDynamicConfigManager = new GspDynamicConfigManager(this);
        PerformanceCounter.getInstance().add("GspDynamicConfigManager created");

        this.paymentDynamicConfigManager = new PaymentDynamicConfigManager(this);
        PerformanceCounter.getInstance().add("PaymentDynamicConfigManager created");

        // 初始化GspNotificationAgent
        notificationAgent = new GspNotificationAgent(this);
        PerformanceCounter.getInstance().add("GspNotificationAgent created");
    }

    @Override
    public void changeGameUserId(String gameUserId, String roleName) {
        super.changeGameUserId(gameUserId, roleName);
        // Runs only if the base method returned; an empty id throws first, so setExtraFunction is
        // skipped.
        this.getBridge().setExtraFunction();
    }

    @Override
    public void changeGameUserId(String gameUserId, String gameZoneId, String gameServerId, String gameServerName, String gameRoleId, String roleName) throws GspException {
        super.changeGameUserId(gameUserId, gameZoneId, gameServerId, gameServerName, gameRoleId, roleName);
        // Skipped when the base call throws GspException for an empty id.
        this.getBridge().setExtraFunction();
    }
}
