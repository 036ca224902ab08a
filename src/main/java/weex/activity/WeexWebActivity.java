/*
 * Generic Weex page activity whose page name and bundle URL come from the launching Intent.
 * createIntent packs both as extras, and onCreate reads them back, loads the bundle and registers
 * the activity by that name in ActivityRegistry and ActivityStack. onDestroy removes it from both
 * again.
 */
package weex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.growingio.android.sdk.collection.GrowingIO;
import com.prilavia.littlebee.global.ActivityStack;
import com.prilavia.littlebee.util.Logger;

import weex.bridge.ActivityRegistry;

public class WeexWebActivity extends WeexBaseActivity {

      /**
       * The extra keys "pageName" and "url" must match the ones onCreate reads with
       * getStringExtra.
       */
      public static Intent createIntent(Context context, String pageName, String url) {
        Intent intent = new Intent(context, WeexWebActivity.class);
        intent.putExtra("pageName", pageName);
        intent.putExtra("url", url);
        return intent;
      }

      @Override
      protected int getLayoutId() {
        return -1;
      }

      @Override
      protected void initView() {
      }

      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageName = getIntent().getStringExtra("pageName");
        bundleUrl = getIntent().getStringExtra("url");
        loadBundle(bundleUrl);
        // An activity already registered under the same page name is finished here, so each name
        // keeps one live page.
        ActivityRegistry.getInstance().register(pageName, this);

        ActivityStack.addActivity(this, pageName);
        GrowingIO.getInstance().setPageName(this, "android_"+pageName);

        Logger.logInfo("WeexWebActivity", "pageName:" + pageName + ",url:" + bundleUrl);
      }

      @Override
      protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);

        ActivityRegistry.getInstance().unregister(pageName, this);
      }
    }
