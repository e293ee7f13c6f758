package com.belrolor.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register the native sensor plugins before the bridge boots.
        registerPlugin(BarometerPlugin.class);
        registerPlugin(MotionPlugin.class);
        // Must stay last: the bridge boots here and only sees plugins registered before it.
        super.onCreate(savedInstanceState);
    }
}
