/*
 * Shows a help page in a WebView with JavaScript enabled. The address is the launching intent's
 * string extra when present, with the intent's second string extra as the action-bar title;
 * otherwise it is a built-in page. Either way the device language is appended as a lan query
 * parameter.
 */
package com.velbetro.sayhi.profile;

import app.theme.ThemeManager;
import app.util.AnimHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velbetro.sayhi.SwipeActionBarActivity;

import java.util.Locale;

import live.aha.ui.R;

public class SafetyTipsActivity extends SwipeActionBarActivity {
	

	
	@SuppressLint("NewApi") 
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		View v = ThemeManager.inflateThemedView(this, R.layout.safety_tips, true);

		WebView wv = v.findViewById(R.id.webview);
		wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
		
		
		wv.getSettings().setJavaScriptEnabled(true);
		// Locale.getLanguage normally returns a bare code such as fr, so the underscore cut
		// changes only values like fr_CA; both give fr.
		String lan = Locale.getDefault().getLanguage();
		int under = lan.indexOf("_");
		if (under != -1) {
			lan = lan.substring(0, under);
		}

		Intent intent = getIntent();
		String addr;
		if (intent.hasExtra("live.aha.dt")) {
			// The query is appended as is, so the given address must not already have one, e.g.
			// base/tips becomes base/tips?lan=fr.
			addr = intent.getStringExtra("live.aha.dt") + "?lan=" + lan;

			getSupportActionBar().setTitle(intent.getStringExtra("live.aha.dt2"));
		} else {
			addr = "http://www.help-site.example/help.html?lan=" + lan;
		}

		wv.loadUrl(addr);

	}
	



	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		// Only the home button is handled here; it finishes with the shared transition. Other
		// items go to the superclass.
		if (id != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}

		AnimHelper.finishWithTransition(this, false);
		return true;
	}

	
	
	
}
