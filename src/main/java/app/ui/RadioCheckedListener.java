/*
 * Radio group listener that forwards each checked-id change to the profile dialog's static
 * onPersonalityChanged. It also passes along the slider, text field and LiveData it was built
 * with.
 */
package app.ui;

import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.lifecycle.MutableLiveData;

import com.renlevik.plugin.voicemate.VoiceMateProfileDialog;

import hearsilent.discreteslider.DiscreteSlider;

public final class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {

	public final VoiceMateProfileDialog fragment;
	public final DiscreteSlider slider;
	public final EditText editText;
	public final MutableLiveData owner;

	public RadioCheckedListener(VoiceMateProfileDialog fragment, DiscreteSlider slider, EditText editText, MutableLiveData owner) {
		this.fragment = fragment;
		this.slider = slider;
		this.editText = editText;
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is the newly checked button's id, or -1 when the selection is cleared.
		VoiceMateProfileDialog.onPersonalityChanged(fragment, slider, editText, owner, checkedId);
	}
}
