/*
 * Loads the payment channels named by the dynamic payment config and binds them, with a callback
 * wrapper, to one activity. It then offers login, account switch, exit and payment entry points
 * for a platform-specific subclass. registerCallback must run first: it stores the activity and
 * the callback, creates each channel by reflection and indexes it by channel id. It also starts a
 * background timer that, every five seconds, runs each channel's payment check once a game user id
 * is known. Login, switch account and exit are posted to the activity's UI thread and handed to
 * abstract methods, and results go back to the game through the wrapper.
 */
package com.misarel.gsp.android.bridge;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.AppTaskManager;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.config.GspResConfig;
import com.misarel.gsp.android.config.PaymentDynamicConfigManager;
import com.misarel.gsp.android.exception.GspConfigurationError;
import com.misarel.gsp.android.exception.GspErrorCode;
import com.misarel.gsp.android.notification.GSPMessageProvider;
import com.misarel.gsp.android.notification.gcm.GcmMessageProvider;
import com.misarel.gsp.android.payment.PaymentChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class GspBridge {
    private static String TAG = "GspBridge";
    /**
     * Set by registerCallback; every channel is initialised with this same wrapper, so channel
     * results reach the game through it.
     */
    protected GspBridgeCallbackWrapper gspBridgeCallback;

    /**
     * Maps channel id to channel and is filled by registerCallback; callPay and
     * getSupportPaymentChannelIds need it to have run first.
     */
    private Map<Integer, PaymentChannel> paymentChannels;

    protected Activity activity;

    /**
     * Holds one check runnable per loaded channel, in load order; if two channels report the same
     * id, the map keeps the later channel but both runnables stay here.
     */
    private List<Runnable> paymentCheckTimerList;
    /**
     * Delay and period, in milliseconds, of the supplement check timer.
     */
    private static int SUPPLIEMENT_CHECK_INTERVAL = 5000;

    private String paymentHost;
    protected String getPaymentHost(){
        return paymentHost;
    }

    /**
     * Login callback.
     */
    public interface LoginCallback {
        /**
         * Called when login is success.
         *
         * @param userID        User Id.
         * @param platformToken Platform token.
         */
        public void onLoginSuccess(String userID, String platformToken, String userName);

        /**
         * Called when login is failed.
         */
        public void onLoginFailure();

        /**
         * Called when login is aborted.
         */
        public void onLoginAbort();
    }

    /**
     * User exit callback.
     */
    public interface ExitCallback {
        /**
         * Called when exit is handled by the SDK.
         */
        public void onSDKExit(boolean app_exit);

        /**
         * Called when exit is not handled by the SDK.
         */
        public void onNoSDKExit();
    }

    /**
     * Logout callback.
     */
    public interface LogoutCallback {
        /**
         * Called when logout is success.
         */
        public void onLogoutSuccess();

        /**
         * Called when logout is failed.
         */
        public void onLogoutFailure();

        /**
         * Changes user credential due to token refreshing.
         *
         * @param newUserID        User Id.
         * @param newPlatformToken Platform token.
         */
        public void onRefreshToken(String newUserID, String newPlatformToken, String newUserName);
    }

    /**
     * Must run before the other instance methods use activity or paymentChannels. The activity is
     * stored before getSupportPaymentChannels runs because that method resolves class names
     * through this.activity. Each channel is initialised with this bridge and the wrapper before
     * it is indexed, and the checker starts only after every channel's runnable is in the list it
     * iterates. Calling it again builds new channels and starts another timer.
     */
    public void registerCallback(final Activity activity,
                                 GspBridgeCallback callback) {
        gspBridgeCallback = new GspBridgeCallbackWrapper(callback);
        this.activity = activity;
        PaymentChannel[] channels = getSupportPaymentChannels();
        this.paymentChannels = new HashMap<Integer, PaymentChannel>(channels.length);
        this.paymentCheckTimerList = new ArrayList<Runnable>(channels.length);
        for (PaymentChannel ch : channels) {
            ch.init(activity, this, this.gspBridgeCallback);
            paymentChannels.put(ch.getChannelId(), ch);
            paymentCheckTimerList.add(ch.getPaymentCheckTimer());
        }
        startPaymentSupplementChecker();
    }

    /**
     * Reference comparison: true only for the exact instance passed to registerCallback.
     */
    public boolean isSameActivity(Activity activity) {
        return this.activity == activity;
    }

    public boolean isActivityLandscape() {
        return isActivityLandscape(this.activity);
    }


    /**
     * Reads the current resources configuration, so the answer follows rotation at call time; any
     * orientation other than landscape returns false.
     */
    public static boolean isActivityLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public abstract void init();

    /**
     * Returns before loginInUIThread runs, since the work is only queued on the activity's UI
     * thread.
     */
    public void login() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginInUIThread();
            }
        });
    }

    public void switchAccount() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchAccountInUIThread();
            }
        });
    }

    protected abstract void loginInUIThread();

    protected abstract void switchAccountInUIThread();

    public void exit() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                exitInUIThread();
            }
        });
    }

    protected abstract void exitInUIThread();

    /**
     * Only usable with at most one loaded channel. With two or more it throws
     * GspConfigurationError, and with exactly one it forwards to that channel's id. With none the
     * loop body never runs, so no payment starts and no callback fires.
     */
    public void callPay(String productId, String extendString) {
        if (paymentChannels.size() > 1) {
            throw new GspConfigurationError("Payment channel more than one, please use callPay(channelId,productId,extendString)");
        }
        for (int channelId : paymentChannels.keySet()) {
            //only one
            this.callPay(channelId, productId, extendString);
            break;
        }
    }

    /**
     * An unknown id does not throw; it reports TRANSACTION_GAME_CONFIGURATION_ERROR with a null
     * order id through the wrapper, so that failure reaches the game thread like any other payment
     * result.
     */
    public void callPay(int channelId, String productId, String extendString) {
        PaymentChannel ch = paymentChannels.get(channelId);
        if (ch == null) {
            gspBridgeCallback.onPayFailure(
                    GspErrorCode.TRANSACTION_GAME_CONFIGURATION_ERROR,
                    null,
                    "Payment channel not found:" + channelId);
        } else {
            ch.makePayment(productId, extendString);
        }
    }


    /**
     * Returns a fresh GCM provider on every call; subclasses can override it to supply another
     * provider.
     */
    public GSPMessageProvider createMessageProvider() {
        Log.i(TAG, "GspBridge.createMessageProvider()");
        return new GcmMessageProvider();
    }

    /**
     * For each configured id, looks up a class name for this activity and creates an instance with
     * its no-argument constructor. Any exception, such as an unknown class, a failed cast or a
     * constructor error, is logged and that id is skipped, so the result can be shorter than the
     * configured list, or empty.
     */
    private PaymentChannel[] getSupportPaymentChannels() {
        int[] chs = PaymentDynamicConfigManager.getInstance().getChannels();
        List<PaymentChannel> list = new ArrayList<PaymentChannel>(chs.length);
        for (int i = 0; i < chs.length; i++) {
            int channelId = chs[i];

            String clsName = GspResConfig.getPaymentChannelClassName(this.activity, channelId);
            PaymentChannel ch;
            try {
                ch = (PaymentChannel) Class.forName(clsName).newInstance();
                list.add(ch);
                Log.d(TAG, "Successfully add channel:" + channelId + ", class:" + clsName);
            } catch (Exception e) {
                Log.e(TAG, "Unable to create instance of channel:" + channelId + ", className:" + clsName);
            }
        }
        return list.toArray(new PaymentChannel[list.size()]);
    }


    /**
     * Order follows the HashMap's key iteration, not the configured order, and ids that were
     * duplicated appear once because the map collapsed them.
     */
    public int[] getSupportPaymentChannelIds() {
        int[] o = new int[paymentChannels.size()];
        int i = 0;
        for (int c : paymentChannels.keySet()) {
            o[i++] = c;
        }
        return o;
    }


    /**
     * The Timer thread is a daemon, so it does not keep the process alive, and the check runnables
     * execute on that thread, not the UI thread.
     */
    private void startPaymentSupplementChecker() {
        Timer timer = new Timer("PaymentSupplementChecker", true);
        AppTaskManager taskManager = new AppTaskManager(
                timer,
                new AppTaskManager.TaskFactory() {
                    @Override
                    public TimerTask createTask() {
                        return new TimerTask() {
                            @Override
                            public void run() {
                                // Skips the whole round while the game user id is null or empty,
                                // so checks begin only once a game user exists; the runnables then
                                // run one after another in list order.
                                if (!TextUtils.isEmpty(GspMetaHive.getInstance().getGameUserId())) {
                                    for (Runnable task : paymentCheckTimerList) {
                                        task.run();
                                    }
                                }
                            }
                        };
                    }
                },
                SUPPLIEMENT_CHECK_INTERVAL,
                SUPPLIEMENT_CHECK_INTERVAL,
                false
        );

        taskManager.addApplicationEventListener();
        taskManager.schdule();
    }

    /**
     * Empty hook for subclasses.
     */
    public void setExtraFunction() {

    }

    /**
     * Subclasses may override it to report another version.
     */
    public int getVerifyProtocolVersion() {
        return 1;
    }


}
