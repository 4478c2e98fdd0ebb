/*
 * Shows withdrawal instructions in a WebView and reports whether the user agreed. The page request
 * carries the device language as the lan parameter. Pressing agree sets RESULT_OK before
 * finishing, which is the answer CrystalActivity waits for before it opens cash-out.
 */
package com.velbetro.sayhi.chatroom;

import app.util.AnimHelper;
import app.util.AppUtils;
import app.theme.ThemeManager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.SwipeActionBarActivity;

import java.util.Locale;

import live.aha.ui.R;

public class CrystalRuleActivity extends SwipeActionBarActivity implements View.OnClickListener {


@Override
public final void onClick(View view) {
    // Only the agree button sets RESULT_OK. Leaving by home or back keeps the default canceled
    // result, so no cash-out follows.
    if (view.getId() == R.id.bt_agree) {
        setResult(RESULT_OK);
        AnimHelper.finishWithTransition(this, false);
    }

}

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ThemeManager.inflateThemedView(this, R.layout.activity_crystal_rule, true);
        getSupportActionBar().setTitle(R.string.withdraw_instructions);

        View view = findViewById(R.id.bt_agree);
        view.setOnClickListener(this);
        WebView webView = findViewById(R.id.webview);
        // Content loaded over plain HTTP is blocked inside pages loaded over HTTPS.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.getSettings().setJavaScriptEnabled(true);

        // Any underscore suffix is cut off, so a value like "en_US" is sent as "en". A plain "en"
        // passes through unchanged.
        String language = Locale.getDefault().getLanguage();
        int indexOf = language.indexOf("_");
        if (indexOf != -1) {
            language = language.substring(0, indexOf);
        }
        webView.loadUrl("https://www.app.example/withdraw.html?lan="+language);
        // In dark mode the WebView background is set from a theme colour.
        if(AppUtils.isDarkMode(this)){
            webView.setBackgroundColor(ContextCompat.getColor(this, R.color.bkg_hobby_tag_normal_stroke));
        }


    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Home closes the screen without setting a result.
        if (i == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
