/*
 * Keeps the current game user and their zone, server and role in memory, and persists the user id
 * so a later session can read it back. The base environment creates it with the app id and default
 * server, and changeGameUserId updates it. Setting a user also registers push notifications with
 * the stored GCM token when one exists.
 */
package com.misarel.gsp.android;

import android.app.Application;
import android.util.Log;

import com.misarel.gsp.android.config.GspResConfig;
import com.misarel.gsp.android.notification.GspNotificationAgent;

/**
 * 运行期应用及游戏相关
 */

public class GspMetaHive {

    /**
     * The Application taken from the environment; every local storage read and write here uses it.
     */
    private Application context = null;

    private String gspAppId;

    // 游戏相关
    private String gameUserId;
    private String gameZoneId;
    private String gameServerId;
    private String gameServerName;
    private String gameRoleId;
    private String gameRoleName;

    public GspMetaHive(BasicEnvironment environment, String gspAppId) {
        // For GspEnvironment this returns the appContext field, which must already be set.
        this.context = environment.getApplication();

        this.gspAppId = gspAppId;
    }

    public static GspMetaHive getInstance() {
        return BasicEnvironment.getInstance().getMetaHive();
    }

    // MetaInfo

    public String getGspAppId() {
        return this.gspAppId;
    }

  /*
   * 游戏相关的元数据
   */

    public void setGameUserId(String gameUserId, String gameRoleName) {
        this.gameUserId = gameUserId;
        this.gameRoleName = gameRoleName;
        // The id is persisted before push registration, so getGameUserIdInStorage can return it in
        // later sessions even if registration throws.
        GspLocalStorage.setStringValueByKey(context, GspLocalStorage.KEY.metahive_game_userid, gameUserId);

        /*
         * 处理gcm推送相关：本地已保存gcm token时，用当前gameUserId向GSP注册推送
         */
        String gcmToken = GspLocalStorage.getStringValueByKey(context, GspLocalStorage.KEY.gcm_notification_token, null);
        // The null default marks that no token was saved; with none stored, this call makes no
        // registration.
        if (gcmToken != null) {
            Log.i("GcmNotification", "token is get from localstorage");
            // Reads the app id from resources rather than from the gspAppId field.
            String gspAppId = GspResConfig.getGspAppId(context);
            String secret = GspResConfig.getNotificationKey(context);
            String pushUrl = GspResConfig.getNotificationPushUrl(context);
            GspNotificationAgent.getInstance().registerGsp(pushUrl, gspAppId, gameUserId, gcmToken, secret);
        }
    }

    public String getGameUserId() {
        return this.gameUserId;
    }

    /**
     * 获得本地持久化存储的userid,如果当前用户id尚未设置，则读取上一次保存的userid
     */
    public String getGameUserIdInStorage() {
        // Prefers the in-memory id, then falls back to the value saved by an earlier
        // setGameUserId, or null if none was ever saved.
        return this.gameUserId != null ? this.gameUserId : GspLocalStorage
                .getStringValueByKey(context, GspLocalStorage.KEY.metahive_game_userid, null);
    }

    /**
     * 客户端设置当前的用户ID及区服、角色信息
     */
    public void setGameUserId(String gameUserId,
                              String gameZoneId,
                              String gameServerId,
                              String gameServerName,
                              String gameRoleId,
                              String gameRoleName) {
        // Runs the two-argument form first, so the id is persisted and push registration happens
        // before zone, server and role are set. None of those four fields is persisted.
        this.setGameUserId(gameUserId, gameRoleName);
        this.gameZoneId = gameZoneId;
        this.gameServerId = gameServerId;
        this.gameServerName = gameServerName;
        this.gameRoleId = gameRoleId;
        this.gameRoleName = gameRoleName;
    }

    /**
     * Called by init with the create arguments; it leaves the user and role untouched.
     */
    public void setGameServer(String zoneId, String serverId, String serverName) {
        this.gameServerName = serverName;
        this.gameServerId = serverId;
        this.gameZoneId = zoneId;
    }

    public String getGameZoneId() {
        return this.gameZoneId;
    }

    public String getGameServerId() {
        return this.gameServerId;
    }

    public String getGameServerName() {
        return this.gameServerName;
    }

    public String getGameRoleId() {
        return this.gameRoleId;
    }

    public String getGameRoleName() {
        return this.gameRoleName;
    }
}
