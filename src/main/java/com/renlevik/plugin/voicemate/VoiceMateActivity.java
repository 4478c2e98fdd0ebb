package com.renlevik.plugin.voicemate;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.chat.CdnConfig;
import app.ui.ActivityFinishObserver;
import app.ui.BackStackInitListener;
import app.ui.ClickDispatcher;
import app.ui.FragmentTransitionListener;
import app.ui.InsetsListener;
import app.ui.SeekRangeViewModel;
import app.ui.SpeechResultHandler;
import app.util.AppUtils;

import common.customview.CustomAlertBuilderNew;

import live.aha.n.voicemate.R;

/**
 * The voice mate's screen, opened from the voice-mate row of the chats tab.
 * <ul>
 * <li>It fetches the voice mate's config and voices (VoiceMateHelper.fetchVoiceMate, off the main
 * thread); an error is shown as a toast and closes the screen.</li>
 * <li>It shows the mood grid (VoiceMateFragment2); the grid's custom item (result "rc") brings in
 * the custom chat (VoiceMateFragment) on the back stack, and every back-stack change tells the
 * grid's player ("init_mute") not to replay by itself.</li>
 * <li>It draws behind the system bars: their sizes, and the keyboard's from Android 11 on, go to
 * the SeekRangeViewModel that the fragments read; the toolbar row is padded below the status
 * bar.</li>
 * <li>When the stored config was made for another app language, it offers to start again with the
 * current one, which clears the custom chat (ClickHandler kind 2).</li>
 * </ul>
 */
public class VoiceMateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_mate);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        final SeekRangeViewModel model = new ViewModelProvider(this).get(SeekRangeViewModel.class);
        final View root = findViewById(R.id.layout_root);
        // From Android 11 the keyboard comes in the insets; before that VoiceMateFragment
        // follows it with a popup window of its own.
        final boolean keyboardInInsets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        ViewCompat.setOnApplyWindowInsetsListener(root,
                new InsetsListener(keyboardInInsets, model, new SpeechResultHandler(root)));
        if (keyboardInInsets) {
            ViewCompat.setWindowInsetsAnimationCallback(root, new WindowInsetsAnimationCallback(model, root));
        }

        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new BackStackInitListener(this));
        fm.setFragmentResultListener("rc", this, new FragmentTransitionListener(this));
        if (savedInstanceState == null) {
            fm.beginTransaction().replace(R.id.container, new VoiceMateFragment2(), "voiceMate").commit();
        }

        final MutableLiveData<String> loaded = new MutableLiveData<>();
        loaded.observe(this, new ActivityFinishObserver(this, 0));
        loaded.observe(this, error -> {
            if ("".equals(error)) {
                offerLanguageReset();
            }
        });
        CdnConfig.executor.execute(() -> VoiceMateHelper.fetchVoiceMate(getApplicationContext(), loaded));
    }

    /**
     * The stored config keeps the language it was made with; when the app's language is another
     * one now, the user may reset it (the chat history of the custom chat goes with it).
     */
    private void offerLanguageReset() {
        final Pair<VoiceMateHelper.VoiceConfig, VoiceMateHelper.VoiceItem> state = VoiceMateHelper.stateLiveData.getValue();
        if (state == null || isFinishing()
                || TextUtils.equals(state.first.language, AppUtils.getLanguageCode())) {
            return;
        }
        final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this, 0);
        builder.setBanner(live.aha.ui.R.drawable.alert_dialog_banner_bkg, live.aha.ui.R.drawable.alert_dialog_banner_img)
                .setTopIcon(live.aha.ui.R.drawable.img_edit_big);
        final AlertDialog dialog = builder.setMessage(R.string.voice_mate_chat_history_will_be_cleared)
                .setTitle(live.aha.ui.R.string.notice).show();
        builder.setOnActionCancelListener(live.aha.ui.R.string.cancel, new ClickDispatcher(dialog, 1));
        builder.setOnActionListener(live.aha.ui.R.string.ok, new ClickHandler(2, this, dialog));
    }

    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
