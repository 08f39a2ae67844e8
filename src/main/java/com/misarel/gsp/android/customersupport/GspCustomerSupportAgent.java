/*
 * Starts the customer feedback screen and fills in its server, key and project from the game's
 * resources. Callers reach the single shared agent through getInstance.
 */
package com.misarel.gsp.android.customersupport;

import android.content.Context;
import android.content.Intent;

import com.atlassian.jconnect.droid.FeedbackActivity;
import com.misarel.gsp.android.config.GspResConfig;

/**
 * Opens the customer feedback screen of JIRA Mobile Connect for this game's project.
 */
public class GspCustomerSupportAgent {
    /**
     * The one shared agent, created when the class loads.
     */
    private static final GspCustomerSupportAgent instance = new GspCustomerSupportAgent();

    public static GspCustomerSupportAgent getInstance() {
        return instance;
    }

    public void showJiraFeedbackMainActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        // The server URL, API key and project are read from the resources of the context passed
        // in, through GspResConfig.
        intent.putExtra(FeedbackActivity.EXTRA_SERVER_URL, GspResConfig.getCustomerSupportServerUrl(context));
        intent.putExtra(FeedbackActivity.EXTRA_API_KEY, GspResConfig.getCustomerSupportApiKey(context));
        intent.putExtra(FeedbackActivity.EXTRA_PROJECT, GspResConfig.getCustomerSupportProject(context));
        // The new-task flag lets a context that is not an activity, such as the application, start
        // the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
