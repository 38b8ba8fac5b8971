/*
 * Shows the guide layout. start opens MainActivity and finishes, so back does not return to the
 * guide.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;

/**
 * The first-run guide; its button goes on to the main screen.
 */
public class StartingPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting_page);
    }

    /**
     * It is public and takes a View so the layout can bind it as a click handler.
     */
    public void start(View v) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
