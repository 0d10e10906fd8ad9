/*
 * An Activity whose onCreate sets a platform list-item layout through ActivityInstrumentation, the
 * step that starts the SDK in this example app.
 */
package com.tm.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.tm.sdk.instrumentation.ActivityInstrumentation;

/** The host app's screen: setting its content starts the SDK, as instrumented apps do. */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInstrumentation.setContentView(this, android.R.layout.simple_list_item_1);
    }
}
