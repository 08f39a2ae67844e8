/*
 * Concrete manager for payment configuration, whose top-level JSON keys are "version" and numeric
 * channel ids. It is stored under payment_config_info and bundled as payment_dynamic_config. The
 * remote URLs are built by GspPaymentSdk from the payment host resources. The lookups walk from
 * channel to attributes or products and fall back from locale-specific values to plain ones.
 */
package com.misarel.gsp.android.config;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalStorage;
import com.misarel.gsp.android.R;
import com.misarel.gsp.android.exception.GspFormatException;
import com.misarel.gsp.android.payment.GspPaymentSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PaymentDynamicConfigManager extends DynamicConfigManager<PaymentDynamicConfig> {
    private final String TAG=PaymentDynamicConfigManager.class.getName();


    protected PaymentDynamicConfigManager(Application application) {
        super(application);
    }
    public static PaymentDynamicConfigManager getInstance(){
        return GspEnvironment.getInstance().getPaymentDynamicConfigManager();
    }

    public PaymentDynamicConfigManager(GspEnvironment environment) {
         this(environment.getApplication())  ;

    }

    @Override
    protected PaymentDynamicConfig parse(String str) throws GspFormatException {
        PaymentDynamicConfig obj = null;
        if (!TextUtils.isEmpty(str)) {
            Log.d(TAG,"PaymentDynamicConfig parse:"+str);
            try {
                JSONParser parser = new JSONParser();
                JSONObject root = (JSONObject) parser.parse(str);
                obj = new PaymentDynamicConfig();
                obj.channelConfigMap = new HashMap<>(root.size());
                for (Map.Entry<String, Object> en : (Set<Map.Entry<String, Object>>) root.entrySet()) {
                    if ("version".equals(en.getKey())) {
                        obj.version = Integer.parseInt((String) en.getValue());
                    } else {
                        int channelId = Integer.parseInt(en.getKey());
                        JSONObject chObj = (JSONObject) en.getValue();
                        obj.channelConfigMap.put(channelId, new PaymentDynamicConfig.ChannelConfig(chObj));
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Unable to parse config", ex);
                throw new GspFormatException("Unable to parse config");
            }
        }
        return obj;
    }

    @Override
    protected GspLocalStorage.KEY getStorageKey() {
        return GspLocalStorage.KEY.payment_config_info;
    }

    @Override
    protected int getResKey() {
        return R.raw.payment_dynamic_config;
    }

    @Override
    protected String getRemoteUrl(Context context) {
        // This runs from the base constructor, so GspPaymentSdk.getInstance() must be usable
        // before this manager is constructed.
        return GspPaymentSdk.getInstance().getGspPaymentConfigUrl(GspResConfig.getPaymentHost(context));
    }
    @Override
    protected String getRemoteUrl_http(Context context) {
        return GspPaymentSdk.getInstance().getGspPaymentConfigUrl(GspResConfig.getPaymentHost_http(context));
    }

    /**
     * Returns null for an unknown channel or a channel without attributes. Otherwise it tries name
     * + "." + locale, then name.
     */
    public String getAttribute(int channelId, String name) {
        PaymentDynamicConfig.ChannelConfig channelConfig = config.channelConfigMap.get(channelId);
        if (channelConfig == null) return null;
        if (channelConfig.attributes == null) return null;
        String value = channelConfig.attributes.get(name+"."+getLocale());
        if (value == null) {
            value = channelConfig.attributes.get(name);
        }
        return value;

    }



    /**
     * A value under languages[locale][name] wins, and otherwise attributes[name] is used. For
     * example, with locale "fr_FR" and languages {fr_FR:{title:"X"}}, "title" gives "X", while
     * "de_DE" falls back to attributes. The locale must match exactly, with no language-only
     * fallback.
     */
    public String getProductInfo(int channelId,String productId,String name,String locale){
        PaymentDynamicConfig.ChannelConfig channelConfig = config.channelConfigMap.get(channelId);
        if (channelConfig == null) return null;
        PaymentDynamicConfig.ProductConfig productConfig = channelConfig.products.get(productId);
        if (productConfig == null) return null;
        if(productConfig.languages != null){
            Map<String,String> langMap= productConfig.languages.get(locale);
            if(langMap != null && langMap.containsKey(name)){
                return langMap.get(name);
            }
        }
        return productConfig.attributes.get(name);
    }

    public String getProductInfo(int channelId,String productId,String name){
        // Uses the device locale from getLocale.
        return getProductInfo(channelId,productId,name,getLocale());
    }

    /**
     * The array has one slot per channel, in HashMap iteration order, so it is not sorted.
     */
    public int[] getChannels(){
        int[] channels=new int[config.channelConfigMap.size()];
        int i=0;
        for (int channel : config.channelConfigMap.keySet()) {
            channels[i++]=channel;
        }
        return channels;
    }


}
