package com.renlevik.plugin.voicemate;

import androidx.fragment.app.Fragment;

/**
 * Whatever hands a voice-mate task its fragment (the custom chat screen, VoiceMateFragment). The
 * tasks reach the fragment only through it, and read its activity, context and resumed state at
 * the time they run.
 */
public interface FragmentHolder {
    Fragment getFragment();
}
