/*
 * Static relay between the Unity game and the platform GspBridge. Unity invokes the call* methods,
 * which forward to the bridge, to GspEnvironment or to the customer support agent. Bridge events
 * come back through the on* methods, which turn their arguments into plain strings or JSON text
 * and send them to one named Unity GameObject via UnityHelper. All state lives in static fields:
 * the hosting activity installs the bridge, context and platform, while Unity supplies the
 * GameObject name and data getter through callInit. Calls that use the bridge need setGspBridge to
 * have run first, and messages are delivered only after callInit.
 */
package com.misarel.gsp.android.unity;

import android.content.Context;
import android.util.Log;

import com.google.common.primitives.Ints;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.bridge.GspBridge;
import com.misarel.gsp.android.customersupport.GspCustomerSupportAgent;
import com.misarel.gsp.android.exception.GspErrorCode;
import com.misarel.gsp.android.exception.GspException;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GspUnityProxy {

    private final static String LOG_TAG = "GspUnityProxy";

    /**
     * Null until setGspBridge runs; every call* method that uses the bridge dereferences it
     * directly.
     */
    private static GspBridge gspBridge;
    private static Context context;
    private static String dcPlatform;
    /**
     * Sentinel meaning callInit has not run yet; callUnity checks for this exact text.
     */
    private static String gameObject = "__Unkown__";
    /**
     * Supplied by callInit and required by getData.
     */
    private static GspUnityGameDataGetter dataGetter;

    public static void setGspBridge(GspBridge bridge, Context cont){
        gspBridge = bridge;
        context = cont;
    }

    public static void setDcPlatform(final String platform) {
        dcPlatform = platform;
    }
    
    public static void callUnity( final String methodName, final String message ) {
        Log.d(LOG_TAG, String.format("callUnity, gameObject: %s, methodName: %s, message: %s", gameObject, methodName, message));
        // Messages sent before callInit are logged and then dropped, not queued.
        if(!gameObject.equals("__Unkown__")){
            UnityHelper.unitySendMessage(gameObject, methodName, message );
        }
    }

    public static void onPaySuccess( final String orderId ){
        callUnity("onPaySuccess", orderId);
    }

    public static void onPayFailure( final GspErrorCode error, final String orderId, final String errorMsg ){
        // A null or empty order id becomes the placeholder noOrderId, so the JSON always carries
        // an orderId value.
        String uid = (orderId!=null && !orderId.isEmpty())? orderId: "noOrderId";
        JSONObject msg = new JSONObject();
        try {
            msg.put("errorCode", error.getValue());
            msg.put("orderId", uid);
            msg.put("message", errorMsg);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            // If building the JSON fails, Unity receives no onPayFailure message at all.
            return;
        }
        callUnity("onPayFailure", msg.toString());
    }

    public static void onPayAbort( final String orderId ){
        callUnity("onPayAbort", orderId);
    }

    public static void onPayPending( final String orderId ){
        callUnity("onPayPending", orderId);
    }

    public static void onLoginSuccess( final String userID, final String platformToken, final String userName, final String extendString  ){
        String uid = (userID!=null && !userID.isEmpty())? userID: "noUserID";
        // Missing ids and tokens get placeholders, whereas userName and extendString are put as
        // given; org.json drops any key whose value is null.
        String token = (platformToken!=null && !platformToken.isEmpty())? platformToken: "noToken";
        JSONObject msg = new JSONObject();
        try {
            msg.put("userID", uid);
            msg.put("platformToken", token);
            msg.put("userName", userName);
            msg.put("extendString", extendString);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            return;
        }
        callUnity("onLoginSuccess", msg.toString());
    }

    public static void onLoginFailure(){
        callUnity("onLoginFailure", "");
    }

    public static void onLoginAbort(){
        callUnity("onLoginAbort", "");
    }

    public static void onLogoutSuccess() {
        callUnity("onLogoutSuccess", "");
    }

    public static void onRefreshToken(final String newUserID, final String newToken,
                                      final String newUserName, final String extendString) {
        // There are no placeholders here, so any null argument simply leaves its key out of the
        // JSON.
        JSONObject msg = new JSONObject();
        try {
            msg.put("newUserID", newUserID);
            msg.put("newToken", newToken);
            msg.put("newUserName", newUserName);
            msg.put("extendString", extendString);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            return;
        }
        callUnity("onRefreshToken", msg.toString());
    }

    public static void onSDKExit(boolean isExitYes) {
        if (isExitYes) {
            // A declined exit (false) sends nothing; an accepted one sends a fixed payload rather
            // than any exit data.
            callUnity("onSDKExit", "todo");
        }
    }

    public static void onNoSDKExit() {
        callUnity("onNoSDKExit", "");
    }

    /**
     * Asks the game for values by numeric key. Keys [3, 7] are joined to "3,7", and the getter
     * must return a JSON object keyed by the decimal strings, such as {"3":"a","7":"b"}. The
     * result keeps the key order, giving ["a", "b"].
     */
    public static String[] getData(final int[] keys){
        Log.d(LOG_TAG, "getData(), keys:" + Arrays.toString(keys));

        String[] data = new String[0];
        // An empty key array returns an empty array without calling the getter.
        if (keys.length == 0){
            return data;
        }

        try{
            String keysCsv = Ints.join(",", keys);
            String msgJson = dataGetter.getData(keysCsv);
            JSONObject msgObj = new JSONObject(msgJson);
            // The array is sized only after the JSON parses. A missing key makes getString throw,
            // and the catch below then returns an all-null array of the same length, discarding
            // any values already read.
            data = new String[keys.length];
            for (int i = 0; i < keys.length; ++i){
                int key = keys[i];
                String val = msgObj.getString(String.valueOf(key));
                data[i] = val;
            }
            Log.d(LOG_TAG, "getData(), data:" + Arrays.toString(data));
        }
        catch (JSONException ex){
            Log.e(LOG_TAG, "调用getData()时出错！", ex);
            data = new String[keys.length];
        }

        return data;
    }

    public static void callInit(final String gameObjectName, final GspUnityGameDataGetter dataGetterInput){
        Log.d(LOG_TAG, "callInit, gameObjectName:" + gameObjectName);
        // A later call replaces both the target GameObject and the getter.
        gameObject = gameObjectName;
        dataGetter = dataGetterInput;
    }

    public static void callPay( final String productId, final int price, final String extendString ){
        Log.d(LOG_TAG, String.format("callPay, productId:%s, extendString: %s", productId, extendString));
        // This variant passes no channel id to the bridge.
        gspBridge.callPay(productId, extendString);
    }

    public static void callPayNew( final String channelId, final String productId, final int price, final String extendString ){
        Log.d(LOG_TAG, String.format("callPayNew,channelId:%s productId:%s, extendString: %s", channelId, productId, extendString));
        // fallback channel when channelId is not a number
        int channelId_int = 52;

        try {
            // "7" gives 7, while "abc", "" or null leave the fallback 52, and the parse error is
            // logged.
            channelId_int = Integer.parseInt(channelId);
        } catch (NumberFormatException ex) {
            Log.e(LOG_TAG, "channelId_int()时出错！", ex);
        }

        gspBridge.callPay(channelId_int, productId, extendString);
    }

    public static void callLogin(){
        Log.d(LOG_TAG, "callLogin:" + gspBridge);
        gspBridge.login();
    }

    public static void callSwitchAccount() {
        Log.d(LOG_TAG, "callSwitchAccount");
        gspBridge.switchAccount();
    }

    public static void callExit(){
        Log.d(LOG_TAG, "callExit");
        gspBridge.exit();
    }

    public static void callJira(){
        // Uses the application context stored by setGspBridge.
        GspCustomerSupportAgent.getInstance().showJiraFeedbackMainActivity(context);
    }

    public static void callSdkFunction(final String sdkFunctionName, final String sdkFunctionParam){
        Log.d(LOG_TAG, String.format("callSdkFunction, functionName: %s, param: %s", sdkFunctionName, sdkFunctionParam));
    }

    public static void callChangeGameUserId(String gameUserId, String roleName) {
        Log.d(LOG_TAG, String.format("callChangeGameUserId, gameUserId:%s, roleName:%s", gameUserId, roleName));
        GspEnvironment.getInstance().changeGameUserId(gameUserId, roleName);
    }

    public static void callChangeGameUserIdForPartitionedGame(String gameUserId, String gamePartition, String gameServerId, String serverName, String gameRoleId, String roleName)
    {
        Log.d(LOG_TAG, "callChangeGameUserIdForPartitionedGame, gameUserId:" + gameUserId + "gamePartition:" + gamePartition + "gameServerId:" + gameServerId + "serverName:" + serverName + "gameRoleId:" + gameRoleId + "roleName:" + roleName);

        try
        {
            // A GspException here is logged and not reported back to Unity.
            GspEnvironment.getInstance().changeGameUserId(gameUserId, gamePartition, gameServerId, serverName, gameRoleId, roleName);
        }
        catch (GspException ex)
        {
            Log.e(LOG_TAG, "调用changeGameUserId()时出错！", ex);
        }
    }

    public static String getPlatform(){
        return dcPlatform;
    }

    public static boolean getIsUseSdkLogin(){
        // Returns false when no platform is set or when it equals "he"; any other platform string
        // gives true.
        boolean result = false;
        if (dcPlatform != null){
            switch(dcPlatform){
                case "he":
                    break;

                default:
                    result = true;
                    break;

            }
        }

        return result;
    }

    public static boolean isSecondSplashNeeded(){
        return false;
    }

    public static boolean isWXAppInstalled(){
        Log.d(LOG_TAG, "isWXAppInstalled:" + gspBridge);
        boolean result = false;

        // only some bridges provide this method, so it is looked up by reflection
        try {
            // A bridge without this method, or one whose method returns null, ends in the catch,
            // and the result stays false.
            Method testMethod = gspBridge.getClass().getMethod("isWXAppInstalled");
            result = (Boolean)testMethod.invoke(gspBridge);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "failed to call qqLogin()", ex);
        }

        return result;
    }

    public static void callLoginQQ(){
        Log.d(LOG_TAG, "callLoginQQ:" + gspBridge);

        // QQ登录
        try {
            // If the bridge has no public no-argument qqLogin, the error is logged and this call
            // produces no login callback to Unity.
            Method testMethod = gspBridge.getClass().getMethod("qqLogin");
            testMethod.invoke(gspBridge);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "failed to call qqLogin()", ex);
        }
    }

    public static void callLoginWX(){
        Log.d(LOG_TAG, "callLoginWX:" + gspBridge);

        // 微信登录
        try {
            // Uses the same reflective lookup as callLoginQQ, this time for wxLogin.
            Method testMethod = gspBridge.getClass().getMethod("wxLogin");
            testMethod.invoke(gspBridge);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "failed to call wxLogin()", ex);
        }
    }
}
