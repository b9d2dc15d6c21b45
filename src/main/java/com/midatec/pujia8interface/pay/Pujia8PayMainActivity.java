package com.midatec.pujia8interface.pay;

import android.app.Activity;
import android.os.Bundle;

import com.midatec.pujia8interface.Pujia8MainData;

/**
 * Base activity that loads the configuration before a subclass's onCreate reads it.
 */
public class Pujia8PayMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pujia8MainData.init(this);
    }
}
