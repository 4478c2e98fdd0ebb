/*
 * Click listener that holds the profile dialog's radio group, slider, text field, LiveData and a
 * flag set at construction, and passes them all to the dialog's static onOkClicked on each click.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.lifecycle.MutableLiveData;

import com.renlevik.plugin.voicemate.VoiceMateProfileDialog;

import hearsilent.discreteslider.DiscreteSlider;

public final class SliderApplyClickListener implements View.OnClickListener {

	public final VoiceMateProfileDialog fragment;
	public final RadioGroup radioGroup;
	public final boolean checked;
	public final DiscreteSlider slider;
	public final EditText editText;
	public final MutableLiveData owner;

	public SliderApplyClickListener(
			VoiceMateProfileDialog fragment,
			RadioGroup radioGroup,
			boolean checked,
			DiscreteSlider slider,
			EditText editText,
			MutableLiveData owner
	) {
		this.fragment = fragment;
		this.radioGroup = radioGroup;
		// The flag is copied once here, so later changes elsewhere are not seen; a different value
		// needs a new listener.
		this.checked = checked;
		this.slider = slider;
		this.editText = editText;
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		VoiceMateProfileDialog.onOkClicked(fragment, radioGroup, checked, slider, editText, owner);
	}
}
