/*
 * Handles login for the HE platform across several sub-login platforms named in resource config.
 * init creates each one by reflection and gives it a callback that forwards to gspBridgeCallback,
 * adding the platform name before the user id and token. Login can target a named sub-platform,
 * reuse the current one, pick the only one automatically, or show a dialog with one button per
 * platform. All paths share isLogin, currentLoginPlatform and currentLoginPlatformName, and init
 * must run before login, the dialog or an account switch because they read loginPlatformMap.
 */
package com.misarel.gsp.android.he;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.view.Window;

import com.misarel.gsp.android.R;
import com.misarel.gsp.android.bridge.GspBridge;
import com.misarel.gsp.android.config.GspResConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GspBridgeForHe extends GspBridge {

    private static final String TAG = "GspBridgeForHe";

    /**
     * Describes one dialog button. name becomes the view tag, displayName the text and icon a
     * drawable resource id; onClickHandler runs after the dialog is dismissed.
     */
    public static class ButtonInfo{
        private String name;
        private String displayName;
        private int icon;
        private Runnable onClickHandler;

        public ButtonInfo(String name, String displayName, int icon, Runnable onClickHandler) {
            this.name = name;
            this.displayName = displayName;
            this.icon = icon;
            this.onClickHandler = onClickHandler;
        }

        public int getIcon() {
            return icon;
        }

        public Runnable getOnClickHandler() {
            return onClickHandler;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Inflates the given layout, which must contain a LinearLayout with id layoutButtons. One
     * button is added there for each ButtonInfo, in list order.
     */
    private class ChooseDialog extends Dialog {

        private int resourceId;
        private List<ButtonInfo> buttonInfos;

        public ChooseDialog(Context context, int resourceId, List<ButtonInfo> buttonInfos) {
            super(context);
            this.resourceId = resourceId;
            this.buttonInfos = buttonInfos;
        }

        private Button createButton(ButtonInfo buttonInfo) {
            Button button = new Button(getContext());
            Drawable image = getContext().getResources().getDrawable(buttonInfo.getIcon());
            // Compound drawables need explicit bounds, so the icon is drawn 48x48 pixels to the
            // left of the text.
            image.setBounds(0, 0, 48, 48);
            button.setCompoundDrawables(image, null, null, null);
            button.setText(buttonInfo.getDisplayName());
            return button;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Android requires window features to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(resourceId);
            LinearLayout layout = (LinearLayout)findViewById(R.id.layoutButtons);
            for(final ButtonInfo buttonInfo : buttonInfos) {
                final Runnable runnable = buttonInfo.getOnClickHandler();
                View btn = createButton(buttonInfo);
                btn.setTag(buttonInfo.getName());
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed first, then the platform's handler runs on the
                        // same UI thread.
                        dismiss();
                        runnable.run();
                    }
                });
                layout.addView(btn);
            }
        }
    }

    /**
     * Set true on login success and false on logout success and in init. While it is true, both
     * login paths report failure.
     */
    private boolean isLogin;
    private Map<String,LoginPlatform> loginPlatformMap;
    private String currentLoginPlatformName;
    private LoginPlatform currentLoginPlatform;

    /**
     * Returns a callback bound to one platform name. For example, platform "fb", user "42" and
     * token "abc" reach gspBridgeCallback as "fb:42" and "fb:abc". A null user id stays null, but
     * a null token becomes "fb:null" through string concatenation.
     */
    LoginPlatform.LoginPlatformCallback createLoginPlatformCallback(final String platformName){
        return new LoginPlatform.LoginPlatformCallback() {
            @Override
            public void onLoginSuccess(String userID, String platformToken, String userName) {
                isLogin = true;
                if(userID!=null){
                    userID = platformName + ":" + userID;
                }
                String fullToken = platformName + ":" + platformToken;
                GspBridgeForHe.this.gspBridgeCallback.onLoginSuccess(userID,fullToken,userName);
            }

            @Override
            public void onRefreshToken(String userID, String platformToken, String userName) {
                // Token refresh is not supported here; any call throws.
                throw new NoSuchMethodError("Unsupport onRefreshToken on HE platform");
            }

            @Override
            public void onLoginFailure() {
                GspBridgeForHe.this.gspBridgeCallback.onLoginFailure();
            }

            @Override
            public void onLoginAbort() {
                GspBridgeForHe.this.gspBridgeCallback.onLoginAbort();
            }

            @Override
            public void onLogoutSuccess() {
                isLogin = false;
                GspBridgeForHe.this.gspBridgeCallback.onLogoutSuccess();
            }

            @Override
            public void onLogoutFailure() {
                GspBridgeForHe.this.gspBridgeCallback.onLogoutFailure();
            }
        };
    }

    public String getCurrentLoginPlatformName(){
        return currentLoginPlatformName;
    }

    @Override
    public void init() {
        // An empty platform list is fatal at init.
        String plNames[] = GspResConfig.getHeLoginPlatforms(activity);
        if(plNames.length==0){
            String msg = "No login platforms";
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
        loginPlatformMap = new HashMap<String, LoginPlatform>(plNames.length);
        for(String name : plNames){
            String clsName = GspResConfig.getHeLoginPlatformClassName(activity,name);
            try {
                // Each class needs a public no-argument constructor and must implement
                // LoginPlatform. A failure in the lookup, the construction, the cast or
                // platform.init is rethrown as a RuntimeException naming the platform and class.
                LoginPlatform platform = (LoginPlatform)Class.forName(clsName).newInstance();
                platform.init(activity, createLoginPlatformCallback(name));
                loginPlatformMap.put(name,platform);
            } catch (Exception e) {
                String msg = "Unable to find login platform:"+name+" for class:"+clsName;
                Log.e(TAG,msg);
                throw new RuntimeException(msg);
            }
        }
        isLogin = false;
    }

    /**
     * Unlike loginInUIThread, this may be called from any thread. The checks run on the caller's
     * thread and only the platform's login is posted to the UI thread. An existing login or an
     * unknown name reports failure and leaves the current platform unchanged.
     */
    public void login(String subplatform){
        if(isLogin){
            Log.e(TAG,"User has login into platform:" + currentLoginPlatformName + ", please logout first");
            gspBridgeCallback.onLoginFailure();
        }else {
            LoginPlatform loginPlatform = loginPlatformMap.get(subplatform);
            if(loginPlatform==null){
                Log.e(TAG,"Unable to find platform:"+subplatform);
                gspBridgeCallback.onLoginFailure();
            }else {
                currentLoginPlatform = loginPlatform;
                currentLoginPlatformName = subplatform;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentLoginPlatform.login();
                    }
                });
            }
        }
    }

    /**
     * Names are read again from config, so buttons follow the configured order. Each name must
     * already be in loginPlatformMap, as init ensures.
     */
    protected void showChoosePlatformDialog(){
        String plNames[] = GspResConfig.getHeLoginPlatforms(activity);
        List<ButtonInfo> buttonInfos = new ArrayList<ButtonInfo>(plNames.length);
        for (final String plName : plNames){
            final LoginPlatform platform = loginPlatformMap.get(plName);
            String displayName = platform.getDisplayName();
            int icon = platform.getIconResId();
            ButtonInfo buttonInfo = new ButtonInfo(plName, displayName, icon, new Runnable() {
                @Override
                public void run() {
                    // The choice is recorded only when a button is tapped.
                    currentLoginPlatform = platform;
                    currentLoginPlatformName = plName;
                    platform.login();
                }
            });
            buttonInfos.add(buttonInfo);
        }
        Dialog dlg = new ChooseDialog(activity,R.layout.gsp_he_login_platform_choose_dialog,buttonInfos);
        dlg.show();
    }

    @Override
    protected void loginInUIThread() {
        if(isLogin){
            Log.e(TAG,"User has login into platform:" + currentLoginPlatformName + ", please logout first");
            gspBridgeCallback.onLoginFailure();
            return;
        }

        // The order is: reuse the current platform, else pick the only platform, else ask the
        // user. With two platforms and none chosen yet, the dialog appears.
        if(currentLoginPlatform!=null){
            currentLoginPlatform.login();
        }else if(loginPlatformMap.size()==1) {
            // The loop with break just takes the single entry.
            for(Map.Entry<String,LoginPlatform> entry : loginPlatformMap.entrySet()){
                currentLoginPlatform = entry.getValue();
                currentLoginPlatformName = entry.getKey();
                currentLoginPlatform.login();
                break;
            }
        }else {
            showChoosePlatformDialog();
        }
    }

    @Override
    protected void switchAccountInUIThread() {
        // Logout results come back through the platform callback, which clears isLogin but keeps
        // currentLoginPlatform. A later loginInUIThread therefore logs into the same platform
        // again rather than showing the dialog.
        if(currentLoginPlatform!=null){
            currentLoginPlatform.logout();
        }else if(loginPlatformMap.size()==1) {
            for(Map.Entry<String,LoginPlatform> entry : loginPlatformMap.entrySet()){
                currentLoginPlatform = entry.getValue();
                currentLoginPlatformName = entry.getKey();
                currentLoginPlatform.logout();
                break;
            }
        }else {
            // With several platforms and none chosen, logout is reported at once and isLogin is
            // not changed.
            gspBridgeCallback.onLogoutSuccess();
        }
    }

    @Override
    protected void exitInUIThread() {
        // No platform exit screen is shown; the exit is passed straight on to the bridge callback.
        gspBridgeCallback.onNoSDKExit();
    }
}
