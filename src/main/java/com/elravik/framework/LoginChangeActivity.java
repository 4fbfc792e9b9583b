/*
 * Lets the player pick QQ or WeChat before an MSDK login. The layout and both buttons are looked
 * up by resource name at run time, so they must exist under those names in the app's package. A
 * click starts the chosen platform's login and finishes the chooser at once, without waiting for
 * the login's result.
 */
package com.elravik.framework;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

/**
 * The login chooser: QQ or WeChat; the choice starts the MSDK login and closes the chooser.
 */
public class LoginChangeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("txmsdk_login_change", "layout", getPackageName()));
        setLoginButton("txmsdk_login_qq", EPlatform.ePlatform_QQ);
        setLoginButton("txmsdk_login_wx", EPlatform.ePlatform_Weixin);
    }

    private void setLoginButton(String idName, final EPlatform platform) {
        findViewById(getResources().getIdentifier(idName, "id", getPackageName())).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WGPlatform.WGLogin(platform);
                        finish();
                    }
                });
    }
}
