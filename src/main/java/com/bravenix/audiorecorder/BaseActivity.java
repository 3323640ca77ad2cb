package com.bravenix.audiorecorder;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the layout that a subclass sets in m_layoutId before calling super.onCreate.
 */
public class BaseActivity extends Activity {

    protected int                       m_layoutId                          = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(m_layoutId);
    }
}
