package com.bravano.vvportal.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen with one WebView that loads the address it was opened with.
 */
public class PureWebActivity extends AppCompatActivity {

    /** Opens url; tag (extra "tag") names the caller's page, or WebRouter's route. */
    public static void openWebPage(Context context, String url, String tag) {
        Intent intent = new Intent(context, PureWebActivity.class).putExtra("url", url).putExtra("tag", tag);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
