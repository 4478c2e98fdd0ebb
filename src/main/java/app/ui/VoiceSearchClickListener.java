/*
 * Click handler for one button that serves both voice and text queries. With an empty input field
 * it launches speech recognition through the supplied launcher. With text present, it passes the
 * text and the adapter's message list to VoiceMateFragment.sendToAssistant on a background
 * executor. Progress then comes back through a SpeechUpdateListener, which reposts each update to
 * the UI thread.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import call.UpdateCallback;

import app.chat.CdnConfig;

import com.renlevik.plugin.voicemate.VoiceMateFragment;

import androidx.activity.result.ActivityResultLauncher;

import java.util.ArrayList;
import java.util.Locale;

public final class VoiceSearchClickListener implements View.OnClickListener {
    public final VoiceMateFragment voiceFragment;
    public final EditText queryInput;
    public final ActivityResultLauncher launcher;
    public final VoiceMateFragment.MessageAdapter resultHolder;

    public VoiceSearchClickListener(VoiceMateFragment voiceFragment,
                                    EditText queryInput,
                                    ActivityResultLauncher launcher,
                                    VoiceMateFragment.MessageAdapter resultHolder) {
        this.voiceFragment = voiceFragment;
        this.queryInput = queryInput;
        this.launcher = launcher;
        this.resultHolder = resultHolder;
    }

    @Override
    public final void onClick(View view) {
        final ActivityResultLauncher launcher = this.launcher;
        final VoiceMateFragment fragment = voiceFragment;
        final Fragment uiReference = fragment;

        final EditText queryInput = this.queryInput;
        // TextUtils.isEmpty is true only for a zero-length string here, so input made only of
        // whitespace is sent as text.
        final boolean useVoiceInput = TextUtils.isEmpty(queryInput.getText().toString());
        if (useVoiceInput) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // The free-form language model and the default locale's language tag, such as en-US,
            // set how the recognizer listens.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());

            try {
                // If the launch fails, for example when no recognizer activity exists, the
                // exception is printed and its message shown in a short toast instead of crashing
                // the click.
                launcher.launch(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(fragment.getActivity(), " " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            final String userQuery = queryInput.getText().toString();
            final ArrayList<VoiceMateFragment.ChatMessage> historySnapshot = resultHolder.getItems();
            final UpdateCallback callback = new SpeechUpdateListener(fragment, queryInput);
            // The context and the fragment are read here on the click thread, so the background
            // task does not read fragment state itself. The adapter's list is passed as getItems
            // returns it.
            final Context context = fragment.getContext();
            CdnConfig.executor.execute(() -> VoiceMateFragment.sendToAssistant(callback, userQuery, historySnapshot, context, uiReference));
        }
    }
}
