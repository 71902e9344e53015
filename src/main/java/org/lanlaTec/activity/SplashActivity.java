/*
 * Forwards to MainActivity, copying every extra from its own launching intent, then finishes so it
 * does not stay in the back stack.
 */
package org.lanlaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher screen. It hands over to MainActivity with its own intent's extras (a push
 * notification opens it with FCM_NOTIFICATION_INTENT_URL) and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
