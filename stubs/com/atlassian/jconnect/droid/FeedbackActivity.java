package com.atlassian.jconnect.droid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the JIRA Mobile Connect feedback screen (the library is not served): it shows the
 * server, project and key it was opened with.
 */
public class FeedbackActivity extends Activity {
    public static final String EXTRA_SERVER_URL = "serverUrl";
    public static final String EXTRA_API_KEY = "apiKey";
    public static final String EXTRA_PROJECT = "project";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Feedback for " + getIntent().getStringExtra(EXTRA_PROJECT) + " at "
                + getIntent().getStringExtra(EXTRA_SERVER_URL) + " (key " + getIntent().getStringExtra(EXTRA_API_KEY) + ")");
        setContentView(view);
    }
}
