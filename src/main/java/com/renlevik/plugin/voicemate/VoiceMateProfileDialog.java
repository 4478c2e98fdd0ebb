/*
 * Profile dialog for the voice mate, where the user picks one of three voices, sets playback speed
 * on a four-step slider, renames the mate and picks a new icon through a pick-then-crop flow.
 * onViewCreated builds the views and wires the listeners. onPersonalityChanged updates the slider,
 * name and icon for a newly checked voice, and onOkClicked handles OK. Switching voices with the
 * history argument set shows a confirmation alert first, and its OK runs applyAfterConfirm. Both
 * save paths call persistProfile and then dismiss the dialog; show2 opens it after checking login
 * and shared state.
 */
package com.renlevik.plugin.voicemate;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.chat.CdnConfig;
import app.chat.UserPrefs;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import common.customview.CustomAlertBuilderNew;

import hearsilent.discreteslider.DiscreteSlider;

import java.util.concurrent.ExecutorService;

import live.aha.ui.TrackingInstant;
import live.aha.n.voicemate.R;

import app.theme.ThemeManager;

import app.ui.ClickDispatcher;
import app.ui.CropResultHandler;
import app.ui.DeferredAction;
import app.ui.DismissClickListener;
import app.ui.ImageLoadObserver;
import app.ui.ImagePickClickListener;
import app.ui.RadioCheckedListener;
import app.ui.SliderApplyClickListener;
import app.ui.UriResultHandler;
import app.ui.VisibilityToggleListener;

import app.util.AppUtils;

public class VoiceMateProfileDialog extends DialogFragment {
    public static final int REQUEST_CODE;

    static {
        REQUEST_CODE = 0;
    }

    /**
     * The slider is hidden first (8 is View.GONE), so a speed is saved later only if the user
     * shows it again. Radio ids map to findVoice(gender, variant): personality_1 to (1, 0),
     * personality_2 to (1, 1) and personality_3 to (0, 0); an unknown id changes nothing else.
     */
    public static void onPersonalityChanged(VoiceMateProfileDialog voiceMateProfileDialog, DiscreteSlider discreteSlider, EditText editText, MutableLiveData iconData, int checkedId) {
        discreteSlider.setVisibility(8);
        VoiceMateHelper.VoiceItem findVoice = checkedId == R.id.personality_1 ? VoiceMateHelper.findVoice(1, 0) : checkedId == R.id.personality_2 ? VoiceMateHelper.findVoice(1, 1) : checkedId == R.id.personality_3 ? VoiceMateHelper.findVoice(0, 0) : null;
        if (findVoice != null) {
            // The slider jumps to the stored speed of the newly picked voice; for example, a
            // stored 1.5 puts it on index 2.
            discreteSlider.setProgress(voiceMateProfileDialog.sliderIndexFor(findVoice.voiceId));
            String mateName = VoiceMateHelper.getMateName(voiceMateProfileDialog.getActivity(), findVoice.voiceId);
            // With a saved name, the field is filled and hinted with it; otherwise the field is
            // emptied and the voice's display name becomes the hint. For non-VIP users the text
            // watcher clears any text set here, leaving only the hint.
            if (!TextUtils.isEmpty(mateName)) {
                editText.setHint(mateName);
                editText.setText(mateName);
            } else {
                editText.setHint(findVoice.getDisplayName(voiceMateProfileDialog.getActivity()));
                editText.setText("");
            }
            // The posted path is what persistProfile later saves as the icon.
            iconData.postValue(findVoice.getIconPath(voiceMateProfileDialog.getContext()));
        }
    }

    /**
     * The alert is closed first, and DeferredAction for the activity is queued on the shared
     * executor. Then speed, voice, name and icon are saved and the profile dialog is dismissed.
     */
    public static void applyAfterConfirm(VoiceMateProfileDialog voiceMateProfileDialog, AlertDialog alertDialog, DiscreteSlider discreteSlider, VoiceMateHelper.VoiceItem voiceItem, int savedVoiceId, EditText editText, MutableLiveData iconData) {
        alertDialog.dismiss();
        FragmentActivity activity = voiceMateProfileDialog.getActivity();
        CdnConfig.executor.execute(new DeferredAction(activity, 0));
        // Speed is saved only while the slider is visible (0 is View.VISIBLE); progress p becomes
        // 0.5 p + 0.5, so progress 2 gives 1.5.
        if (discreteSlider.getVisibility() == 0) {
            VoiceMateHelper.setSpeed(voiceMateProfileDialog.getContext(), voiceItem.voiceId, (discreteSlider.getProgress() * 0.5f) + 0.5f);
        }
        // savedVoiceId was read before the switch, so persistProfile sees the change and stores
        // the new voice.
        voiceMateProfileDialog.persistProfile(savedVoiceId, voiceItem.voiceId, editText, iconData);
        voiceMateProfileDialog.dismiss();
    }

    /**
     * Resolves the checked radio with the same mapping as onPersonalityChanged. Keeping the saved
     * voice, or any choice when history is false, saves at once. Switching voices with history
     * true shows the confirmation alert instead, and no checked voice closes the dialog without
     * saving.
     */
    public static void onOkClicked(VoiceMateProfileDialog voiceMateProfileDialog, RadioGroup radioGroup, boolean history, DiscreteSlider discreteSlider, EditText editText, MutableLiveData iconData) {
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        VoiceMateHelper.VoiceItem findVoice = checkedRadioButtonId == R.id.personality_1 ? VoiceMateHelper.findVoice(1, 0) : checkedRadioButtonId == R.id.personality_2 ? VoiceMateHelper.findVoice(1, 1) : checkedRadioButtonId == R.id.personality_3 ? VoiceMateHelper.findVoice(0, 0) : null;
        if (findVoice != null) {
            int savedVoiceId = VoiceMateHelper.getSavedVoiceId(voiceMateProfileDialog.getContext());
            if (findVoice.voiceId == savedVoiceId || !history) {
                if (discreteSlider.getVisibility() == 0) {
                    VoiceMateHelper.setSpeed(voiceMateProfileDialog.getContext(), findVoice.voiceId, (discreteSlider.getProgress() * 0.5f) + 0.5f);
                }
                voiceMateProfileDialog.persistProfile(savedVoiceId, findVoice.voiceId, editText, iconData);
                voiceMateProfileDialog.dismiss();
                return;
            }
            // The dialog stays open; the alert's OK goes through DialogConfirmListener with the
            // same slider, text field and iconData.
            CustomAlertBuilderNew alertBuilder = new CustomAlertBuilderNew(voiceMateProfileDialog.getActivity(), 0);
            alertBuilder.setBanner(live.aha.ui.R.drawable.alert_dialog_banner_bkg, live.aha.ui.R.drawable.alert_dialog_banner_img).setTopIcon(live.aha.ui.R.drawable.img_edit_big);
            AlertDialog show = alertBuilder.setMessage(R.string.voice_mate_chat_history_will_be_cleared).setTitle(live.aha.ui.R.string.notice).show();
            alertBuilder.setOnActionCancelListener(live.aha.ui.R.string.cancel, new ClickDispatcher(show, 1));
            alertBuilder.setOnActionListener(live.aha.ui.R.string.ok, new DialogConfirmListener(voiceMateProfileDialog, show, discreteSlider, findVoice, savedVoiceId, editText, iconData));
            return;
        }
        voiceMateProfileDialog.dismiss();
    }

    /**
     * Writes the voice only when it differs from savedVoiceId, and the trimmed name only when it
     * is non-empty, so clearing the field keeps the old name. The icon is written only when
     * iconData has a value, and refreshSelectedVoice runs after all writes.
     */
    private void persistProfile(int savedVoiceId, int voiceId, EditText editText, MutableLiveData<String> iconData) {
        if (savedVoiceId != voiceId) {
            VoiceMateHelper.saveSelectedVoice(getContext(), voiceId);
        }
        String trim = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(trim)) {
            VoiceMateHelper.saveMateName(voiceId, getActivity(), trim);
        }
        // The icon path goes into the "rxs" preferences under voiceId + "vmIcon" + user id, so
        // voice 2 with user id 77 gives "2vmIcon77". With no user id nothing is stored, and apply
        // writes asynchronously.
        if (!TextUtils.isEmpty(iconData.getValue())) {
            Context context = getContext();
            String iconPath = iconData.getValue();
            int flag = VoiceMateHelper.DEFAULT_FLAG;
            String userId = UserPrefs.getHiNo(context);
            if (!TextUtils.isEmpty(userId)) {
                context.getSharedPreferences("rxs", 0).edit().putString(voiceId + "vmIcon" + userId, iconPath).apply();
            }
        }
        VoiceMateHelper.refreshSelectedVoice(getContext());
    }

    /**
     * Appends ♀ for gender 1 and ♂ otherwise to the button text, then loads that voice's avatar as
     * a circular size-by-size start drawable; if no voice is found, only the sign is added.
     */
    private void loadGenderIcon(RadioButton radioButton, int size, int gender, int variant) {
        VoiceMateHelper.VoiceItem findVoice = VoiceMateHelper.findVoice(gender, variant);
        radioButton.append(gender == 1 ? "♀" : "♂");
        if (findVoice != null) {
            Glide.with(this).load(findVoice.avatarUrl).circleCrop().override(size, size).into(new AvatarDrawableTarget(radioButton));
        }
    }

    /**
     * Inverts the 0.5 i + 0.5 label formula and clamps the result to 0..3. For example, 1.5 gives
     * round(3.0) - 1 = 2, 0.75 gives round(1.5) - 1 = 1, and 3.0 gives 5, which is clamped to 3.
     * Speeds at or below 0.4 fall back to index 1, which is 1.0X.
     */
    private int sliderIndexFor(int voiceId) {
        float speed = VoiceMateHelper.getSpeed(getContext(), voiceId);
        if (speed > 0.4f) {
            int round = Math.round(speed / 0.5f) - 1;
            if (round < 0) {
                round = 0;
            } else if (round > 3) {
                round = 3;
            }
            return round;
        }
        return 1;
    }

    /**
     * Shows a toast instead of the dialog when the user is not logged in or the shared voice state
     * has no value yet. Otherwise the history flag goes into the arguments and the dialog is shown
     * with tag "vmsetprofile".
     */
    public static void show2(FragmentActivity fragmentActivity, boolean history) {
        ExecutorService executor = SessionManager.executor;
        if (!TrackingInstant.isLoggedIn()) {
            AppUtils.showLongToast(fragmentActivity, live.aha.ui.R.string.error_not_connected);
        } else if (VoiceMateHelper.stateLiveData.getValue() == null) {
            AppUtils.showLongToast(fragmentActivity, live.aha.ui.R.string.error_try_later);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("history", history);
            VoiceMateProfileDialog voiceMateProfileDialog = new VoiceMateProfileDialog();
            voiceMateProfileDialog.setArguments(bundle);
            voiceMateProfileDialog.show(fragmentActivity.getSupportFragmentManager(), "vmsetprofile");
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 2 is DialogFragment.STYLE_NO_FRAME, combined here with a transparent theme.
        setStyle(2, live.aha.ui.R.style.Theme_Transparent);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        AppUtils.setDialogDim(getDialog(), 0.65f);
        return layoutInflater.inflate(R.layout.voice_mate_profile, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        int color;
        super.onViewCreated(view, bundle);
        // Width is 70% of the screen width, rounded; -2 is WRAP_CONTENT for the height.
        getDialog().getWindow().setLayout(Math.round(AppUtils.getScreenWidth(getActivity()) * 0.7f), -2);
        getDialog().setCanceledOnTouchOutside(true);
        // iconData holds the icon path or URL to show and save. It is observed with the view
        // lifecycle owner, so the observer stops with the view, and it is seeded with the current
        // icon URL.
        MutableLiveData iconData = new MutableLiveData<>();
        ImageView imageView = (ImageView) view.findViewById(R.id.iv);
        iconData.observe(getViewLifecycleOwner(), new ImageLoadObserver(this, imageView));
        iconData.postValue(VoiceMateHelper.getIconUrl(getContext()));
        // Both launchers are registered during view creation because registerForActivityResult
        // must be called before the fragment is started. Picked content goes to UriResultHandler,
        // which holds the crop launcher, and the crop result goes to CropResultHandler with
        // iconData.
        androidx.activity.result.ActivityResultLauncher cropLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new CropResultHandler(this, iconData));
        androidx.activity.result.ActivityResultLauncher pickLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.GetContent(), new UriResultHandler(this, cropLauncher));
        imageView.setOnClickListener(new ClickHandler(1, this, pickLauncher));
        view.findViewById(R.id.bt_upload).setOnClickListener(new ImagePickClickListener(this, pickLauncher));
        EditText editText = (EditText) view.findViewById(R.id.et_name);
        // Renaming is VIP-only: beforeTextChanged warns when text is being inserted, and
        // afterTextChanged empties the field for non-VIP users, which also undoes names set in
        // code.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                FragmentActivity activity = VoiceMateProfileDialog.this.getActivity();
                int flag = VoiceMateHelper.DEFAULT_FLAG;
                if (!ChatDataHelper.isVipUser(activity)) {
                    editable.clear();
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (after > 0) {
                    VoiceMateProfileDialog voiceMateProfileDialog = VoiceMateProfileDialog.this;
                    FragmentActivity activity = voiceMateProfileDialog.getActivity();
                    int flag = VoiceMateHelper.DEFAULT_FLAG;
                    // The focus check keeps setText calls made while the field is unfocused from
                    // raising the VIP toast and dialog.
                    if (!ChatDataHelper.isVipUser(activity) && editText.hasFocus()) {
                        AppUtils.showLongToast(voiceMateProfileDialog.getActivity(), live.aha.ui.R.string.vip_only);
                        VoiceMateHelper.showVipDialog(voiceMateProfileDialog.getActivity());
                    }
                }
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        DiscreteSlider discreteSlider = (DiscreteSlider) view.findViewById(R.id.seekbar);
        // The colour is the theme's selection colour with a full alpha byte OR-ed in, or one of
        // two fixed colours picked by night mode; uiMode & 48 is the night-mode mask and 32 means
        // night.
        boolean isThemeLoaded = ThemeManager.isThemeLoaded();
        if (isThemeLoaded && ThemeManager.getSelectionColor() != 0) {
            color = ThemeManager.getSelectionColor() | -16777216;
        } else if ((discreteSlider.getContext().getResources().getConfiguration().uiMode & 48) != 32) {
            color = 1862270976;
        } else {
            color = -279864429;
        }
        discreteSlider.setTrackColor(color);
        // Masking with 0x7FFFFFFF clears the top alpha bit, so alpha 0xFF becomes 0x7F for the
        // inactive track and ticks; the pressed thumb mask 0x1FFFFFFF turns 0xFF into 0x1F.
        int translucent = 2147483647 & color;
        discreteSlider.setInactiveTrackColor(translucent);
        discreteSlider.setThumbColor(color);
        discreteSlider.setThumbPressedColor(536870911 & color);
        discreteSlider.setTickMarkColor(color);
        discreteSlider.setTickMarkInactiveColor(translucent);
        discreteSlider.setValueLabelTextSize(AppUtils.dpToPx(getActivity(), 12));
        // Four positions, 0 to 3, match the clamp in sliderIndexFor.
        discreteSlider.setCount(4);
        discreteSlider.setValueLabelFormatter(new SpeedLabelFormatter());
        LiveData stateLiveData = VoiceMateHelper.stateLiveData;
        // With no shared state, the hint, slider and radio selection keep their layout defaults.
        VoiceMateHelper.VoiceItem voiceItem = stateLiveData.getValue() == null ? null : (VoiceMateHelper.VoiceItem) ((androidx.core.util.Pair) stateLiveData.getValue()).second;
        if (voiceItem != null) {
            editText.setHint(voiceItem.getDisplayName(getActivity()));
            discreteSlider.setProgress(sliderIndexFor(voiceItem.voiceId));
        }
        if (voiceItem != null) {
            if (voiceItem.genderType == 0) {
                if (voiceItem.gender == 1) {
                    radioGroup.check(R.id.personality_1);
                } else {
                    radioGroup.check(R.id.personality_3);
                }
            } else {
                radioGroup.check(R.id.personality_2);
            }
        }
        // Attached after the initial check, so that check does not reach this listener.
        radioGroup.setOnCheckedChangeListener(new RadioCheckedListener(this, discreteSlider, editText, iconData));
        view.findViewById(R.id.bt_cancel).setOnClickListener(new ViewClickListener(this, 1));
        // The history flag is false when there are no arguments, so OK then saves without the
        // confirmation alert.
        view.findViewById(R.id.bt_ok).setOnClickListener(new SliderApplyClickListener(this, radioGroup, getArguments() != null && getArguments().getBoolean("history", false), discreteSlider, editText, iconData));
        view.findViewById(R.id.bt_close).setOnClickListener(new DismissClickListener(this, 0));
        int dpToPx = AppUtils.dpToPx(getActivity(), 40);
        // Avatars use the same (gender, variant) pairs as the radio mapping in onOkClicked, each
        // 40dp square.
        loadGenderIcon((RadioButton) view.findViewById(R.id.personality_1), dpToPx, 1, 0);
        loadGenderIcon((RadioButton) view.findViewById(R.id.personality_2), dpToPx, 1, 1);
        loadGenderIcon((RadioButton) view.findViewById(R.id.personality_3), dpToPx, 0, 0);
        // bt_speed toggles the slider, whose visibility decides whether a speed is saved on OK.
        view.findViewById(R.id.bt_speed).setOnClickListener(new VisibilityToggleListener(discreteSlider));
    }
}
