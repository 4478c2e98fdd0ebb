/*
 * Observer that refreshes the voice mate header whenever the selected voice pair changes. It
 * applies the voice's stored playback speed, shows the voice's intro text, and loads the icon from
 * VoiceMateHelper.getIconUrl with a circular crop into an ImageTarget on the same TextView. It
 * then points the message adapter at the voice's icon path and redraws all rows so they pick up
 * the new avatar.
 */
package com.renlevik.plugin.voicemate;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.util.AppUtils;

public final class ProfileInfoObserver implements Observer {
    public final VoiceMateFragment fragment;
    public final VoiceMateFragment.AudioPlayer audioPlayer;
    public final TextView textView;
    public final VoiceMateFragment.MessageAdapter messageAdapter;

    public ProfileInfoObserver(VoiceMateFragment fragment, VoiceMateFragment.AudioPlayer audioPlayer, TextView textView, VoiceMateFragment.MessageAdapter messageAdapter) {
        this.fragment = fragment;
        this.audioPlayer = audioPlayer;
        this.textView = textView;
        this.messageAdapter = messageAdapter;
    }

    @Override
    public final void onChanged(Object obj) {
        androidx.core.util.Pair pair = (androidx.core.util.Pair) obj;
        int flag = VoiceMateFragment.DEFAULT_FLAG;
        VoiceMateFragment voiceMateFragment = this.fragment;
        // pair.second holds the voice item; its saved speed is applied to the player before the intro
        // is shown.
        VoiceMateHelper.VoiceItem voiceItem = (VoiceMateHelper.VoiceItem) pair.second;
        float speed = VoiceMateHelper.getSpeed(voiceMateFragment.getContext(), voiceItem.voiceId);
        this.audioPlayer.setSpeed(speed);
        String intro = voiceItem.getIntro(voiceMateFragment.getActivity());
        TextView textView = this.textView;
        textView.setText(intro);
        // 80dp converted to pixels is the square size the icon is scaled to before the circular
        // crop.
        int dpToPx = AppUtils.dpToPx(voiceMateFragment.getActivity(), 80);
        // Glide.with(fragment) ties the request to the fragment's lifecycle, so the load is paused
        // and cleared along with it.
        Glide.with(voiceMateFragment).load(VoiceMateHelper.getIconUrl(voiceMateFragment.getActivity())).circleCrop().apply(new RequestOptions().override(dpToPx, dpToPx)).into(new ImageTarget(textView));
        String iconPath = voiceItem.getIconPath(voiceMateFragment.getContext());
        VoiceMateFragment.MessageAdapter messageAdapter = this.messageAdapter;
        messageAdapter.avatarUrl = iconPath;
        messageAdapter.notifyDataSetChanged();
    }
}
