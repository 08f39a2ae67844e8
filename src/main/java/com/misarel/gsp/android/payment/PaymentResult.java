/*
 * Parses a payment response into an overall result code, a message and one OrderResult for each
 * element of its results array. The String overload parses with json-simple and hands the object
 * to the JSONObject overload.
 */
package com.misarel.gsp.android.payment;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PaymentResult {

    private int extractResult;

    private String resultMessage;

    private List<OrderResult> results;

    public PaymentResult(int extractResult, String resultMessage, List<OrderResult> results) {
        this.extractResult = extractResult;
        this.resultMessage = resultMessage;
        this.results = results;
    }

    public int getExtractResult() {
        return extractResult;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public List<OrderResult> getResults() {
        return results;
    }

    public static PaymentResult fromJSON(String json) throws ParseException {
        JSONParser parser = new JSONParser();
        return fromJSON((JSONObject) parser.parse(json));
    }

    /**
     * The results array must be present. Its elements are converted in order, and an empty array
     * gives an empty list. extractResult arrives as a Long and is narrowed to int.
     */
    public static PaymentResult fromJSON(JSONObject json) {
        JSONArray arr = (JSONArray)json.get("results");
        List<OrderResult> results = new ArrayList<OrderResult>(arr.size());
        for (JSONObject obj: ((Iterable<JSONObject>)arr)) {
            results.add(OrderResult.fromJSON(obj));
        }
        return new PaymentResult(
                (int)(long)(Long)json.get("extractResult"),
                (String)json.get("resultMessage"),
                results
        );
    }

}
