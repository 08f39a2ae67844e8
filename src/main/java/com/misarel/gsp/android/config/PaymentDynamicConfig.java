/*
 * Holds parsed payment configuration: a version plus one ChannelConfig per numeric channel id,
 * each with channel attributes and products keyed by product id. ProductConfig splits a product's
 * JSON: "languages" becomes a locale-to-name-to-value map, and every other entry becomes a string
 * attribute. The package-private fields are filled by PaymentDynamicConfigManager.parse.
 */
package com.misarel.gsp.android.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;

class PaymentDynamicConfig implements DynamicConfig {

    @Override
    public int getVersion() {
        return version;
    }

    int version;
    Map<Integer, ChannelConfig> channelConfigMap;

    public static class ChannelConfig {
        Map<String, String> attributes;
        Map<String, ProductConfig> products;

        /**
         * "products" must be present, because calling size on a null map throws. "attributes" may
         * be absent and then stays null.
         */
        ChannelConfig(JSONObject obj) {
            attributes = (Map) obj.get("attributes");
            Map<String, JSONObject> productsObj = (Map) obj.get("products");
            products = new HashMap<>(productsObj.size());
            for (Map.Entry<String, JSONObject> en : productsObj.entrySet()) {
                products.put(en.getKey(), new ProductConfig(en.getValue()));
            }
        }

    }


    public static class ProductConfig {
        ProductConfig(JSONObject obj) {
            attributes = new HashMap<>(obj.size());
            // Each entry other than "languages" must hold a string, or the cast throws
            // ClassCastException. If "languages" is absent, languages stays null.
            for (Map.Entry<String, Object> en : ((Set<Map.Entry<String, Object>>) obj.entrySet())) {
                if (en.getKey().equals("languages")) {
                    languages = (Map) en.getValue();
                } else {
                    attributes.put(en.getKey(), (String) en.getValue());
                }
            }
        }

        Map<String, String> attributes;
        Map<String,Map<String,String>> languages;

    }

}
