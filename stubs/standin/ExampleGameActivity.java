// Example host game (stand-in): hands JyslSDK its activity and result callback, then calls the plug-in as the framework does.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dcproxy.framework.util.PlatformConfig;
import com.dcproxy.openapi.JyslSDK;
import com.prilelor.S7477.ProxyPluginSDK;

public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformConfig.getInstance().setData("JYSL_GAME_PKG", getPackageName());
        JyslSDK.getInstance().setActivity(this);
        JyslSDK.getInstance().setResultCallback((code, data) -> {
            System.out.println("game received code " + code + ": " + data);
            if (code == 1) {
                ProxyPluginSDK.getInstance().login();
            }
        });
        ProxyPluginSDK.getInstance().onCreate(savedInstanceState);
        ProxyPluginSDK.getInstance().InitSDK();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProxyPluginSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        ProxyPluginSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ProxyPluginSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ProxyPluginSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ProxyPluginSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Because super.onBackPressed() is never called, Android's default handling of the back key,
     * which finishes the activity, does not run here.
     */
    @Override
    public void onBackPressed() {
        // The plug-in's answer is false: the SDK's exit question decides whether the game ends.
        ProxyPluginSDK.getInstance().onBackPressed();
    }
}
