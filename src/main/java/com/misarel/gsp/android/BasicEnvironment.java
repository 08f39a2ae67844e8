/*
 * Holds the process-wide singleton that owns the non-UI services: the Application, meta info,
 * lifecycle tracker, meta hive and data-collection agent. create builds the single instance and
 * runs init, which constructs those objects in a fixed order. getInstance then hands the instance
 * to the rest of the SDK, including the static getInstance helpers of ApplicationLifeCycle and
 * GspMetaHive. User changes go through changeGameUserId, which validates the id and delegates to
 * the meta hive.
 */
package com.misarel.gsp.android;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.exception.GspException;

/*
 * (non Javadoc)
 * 
 * GSP 运行环境中与UI（Activity)无关的部分
 */
public class BasicEnvironment {

    protected static final String TAG = "Environment";

    private GspMetaHive metaHive = null;
    private GspDcAgent dcAgent = null;
    private GspMetaInfo metaInfo = null;
    private Application application = null;
    private ApplicationLifeCycle applicationLifeCycle = null;

    /**
     * Shared with subclasses: GspEnvironment.create fills the same field, so whichever create runs
     * first blocks the other.
     */
    protected static BasicEnvironment instance = null;

    /**
     * 初始化全局环境
     *
     * @param context application context
     * @return Environment 实例
     */

    public static BasicEnvironment create(Application context, DcServerNode dcServerNode,
                                          String metahiveAppUniq, String dcPlatform, String dcSubPlatform) throws GspException {
        // Passes an empty gspAppId and a null zone, server and server name, so the meta hive
        // starts with no server set.
        return create(context, "", dcServerNode, metahiveAppUniq, dcPlatform, dcSubPlatform, null, null, null);
    }

    public static BasicEnvironment create(Application context, String gspAppId, DcServerNode dcServerNode,
                                          String metahiveAppUniq, String dcPlatform, String dcSubPlatform, String zoneId, String serverId, String serverName) throws GspException {
        // A second call throws GspException rather than replacing the environment that other
        // objects already hold.
        if (instance != null) {
            throw new GspException("Environment has been initialize twice");
        }

        // instance is assigned before init runs, so code called from init that uses getInstance
        // gets this partly built object instead of an exception.
        instance = new BasicEnvironment();
        instance.init(context, gspAppId, dcServerNode, metahiveAppUniq, dcPlatform, dcSubPlatform, zoneId, serverId, serverName);
        return instance;
    }

    /**
     * 如果尚未初始化或者有其它原因导致没有初始化就调用这个方法，运行时异常
     *
     * @return runtime Environment
     */
    public static BasicEnvironment getInstance() {
        // Calling this before create throws an unchecked RuntimeException, not GspException.
        if (instance == null) {
            throw new RuntimeException("Environment has not been initialize yet");
        }

        return instance;
    }

    public GspMetaHive getMetaHive() {
        return this.metaHive;
    }

    public GspMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public GspDcAgent getDcAgent() {
        return dcAgent;
    }

    public ApplicationLifeCycle getApplicationLifeCycle() {
        return applicationLifeCycle;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * 改变存储用户的id，更换用户帐号后调用该方法设定新的gameUserId
     *
     * @param gameUserId 不能为空，否则抛出GspException
     */
    public void changeGameUserId(String gameUserId, String gameZoneId, String gameServerId, String gameServerName, String gameRoleId, String roleName) throws GspException {
        // Both null and "" are rejected before anything is stored.
        if (TextUtils.isEmpty(gameUserId)) {
            throw new GspException("the input param gameUserId is null");
        }
        Log.i(TAG, "game userId set to: " + gameUserId);
        metaHive.setGameUserId(gameUserId, gameZoneId, gameServerId, gameServerName, gameRoleId, roleName);
    }

    @Deprecated
    public void changeGameUserId(String gameUserId, String roleName) {
        // Applies the same check as the six-argument form but throws the unchecked
        // IllegalArgumentException, so callers need no throws handling.
        if (TextUtils.isEmpty(gameUserId)) {
            throw new IllegalArgumentException("the input param gameUserId is null");
        }
        Log.i(TAG, "game userId set to: " + gameUserId);
        metaHive.setGameUserId(gameUserId, roleName);
    }

    protected BasicEnvironment() {
        // 不允许外部直接实例化
    }

    protected void init(Application context, String gspAppId, DcServerNode dcServerNode,
                        String metahiveAppUniq, String dcPlatform, String dcSubPlatform, String zoneId, String serverId, String serverName) {
        Log.d(TAG, ">>>>> Begin init Gsp Service ");
        PerformanceCounter.getInstance().add("GspEnvironment start create");

        // application must be set first, because the lifecycle and meta hive constructors read it
        // through getApplication().
        application = context;

        metaInfo = new GspMetaInfo(this);

        PerformanceCounter.getInstance().add("GspMetaInfo created");

        // Below API 14 the lifecycle object is not created, and getApplicationLifeCycle returns
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {        //兼容低于4.0设备
            applicationLifeCycle = new ApplicationLifeCycle(this);
        }

        metaHive = new GspMetaHive(this, gspAppId);
        // Seeds zone, server and server name from the create arguments; a later six-argument
        // changeGameUserId overwrites them.
        metaHive.setGameServer(zoneId, serverId, serverName);

        dcAgent = new GspDcAgent(this, dcServerNode, metahiveAppUniq, dcPlatform, dcSubPlatform);

        PerformanceCounter.getInstance().add("GspDcAgent created");
    }
}
