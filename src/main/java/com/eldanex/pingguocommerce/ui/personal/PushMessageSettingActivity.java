/*
 * Shows a push-message settings screen with one master switch and three sub-switches, and keeps
 * them as a '|'-separated string of "0"/"1" flags in the "guagua" preferences under
 * "key_push_setting". onCreate reads the flags in the order master, second, first, third and sets
 * each switch's selected state. click toggles the switches and animates the sub-settings
 * container. onAnimationEnd then fixes the container's visibility once an animation ends. finish
 * writes the flags back in the same order and asks the application to apply them before closing.
 */
package com.eldanex.pingguocommerce.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.eldanex.modules.utils.PreferenceUtils;
import com.eldanex.pingguocommerce.GuaGuaApplication;
import com.eldanex.pingguocommerce.R;

public class PushMessageSettingActivity extends PersonBaseActivity implements
		Animation.AnimationListener {
	private ImageView masterSwitch;
	private View settingsContainer;
	private ImageView firstSwitch;
	private ImageView secondSwitch;
	private ImageView thirdSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.af_activity_push_message_setting);
		setTitle(getString(R.string.push_message_setting_title));
		settingsContainer = findViewById(R.id.setting_container);
		firstSwitch = (ImageView) findViewById(R.id.first_switch);
		secondSwitch = (ImageView) findViewById(R.id.second_switch);
		// When nothing has been stored yet, the second switch is preset to selected here, and the
		// other switches keep their layout state.
		secondSwitch.setSelected(true);
		thirdSwitch = (ImageView) findViewById(R.id.third_switch);
		masterSwitch = (ImageView) findViewById(R.id.master_switch);
		String settings = PreferenceUtils.getValue(this, "guagua",
				"key_push_setting");
		if (!TextUtils.isEmpty(settings)) {
			// Fields 1, 2 and 3 map to the second, first and third switches, and field 0 maps to
			// the master switch. At least four numeric fields are expected, and a value other than
			// 0 or 1 leaves that switch unchanged.
			String[] settingsArray = settings.split("\\|");
			int temp = Integer.valueOf(settingsArray[1]);
			if (temp == 0) {
				secondSwitch.setSelected(true);
			} else if (temp == 1) {
				secondSwitch.setSelected(false);
			}
			temp = Integer.valueOf(settingsArray[2]);
			if (temp == 0) {
				firstSwitch.setSelected(true);
			} else if (temp == 1) {
				firstSwitch.setSelected(false);
			}
			temp = Integer.valueOf(settingsArray[3]);
			if (temp == 0) {
				thirdSwitch.setSelected(true);
			} else if (temp == 1) {
				thirdSwitch.setSelected(false);
			}
			temp = Integer.valueOf(settingsArray[0]);
			if (temp == 0) {
				masterSwitch.setSelected(true);
				// A selected master switch ("0") hides the sub-settings container, and an
				// unselected one ("1") shows it.
				hideView(settingsContainer);
			} else if (temp == 1) {
				masterSwitch.setSelected(false);
				showView(settingsContainer);
			}
		}
	}

	/**
	 * Kept as fields so that onAnimationEnd can tell which animation finished by comparing
	 * references.
	 */
	ScaleAnimation showAnimation;
	ScaleAnimation hideAnimation;

	@Override
	public void click(View view) {
		switch (view.getId()) {
		case R.id.layout_master_switch:
			masterSwitch.setSelected(!masterSwitch.isSelected());
			// The direction of the animation follows the container's current visibility, not the
			// master switch's new state.
			if (settingsContainer.getVisibility() == View.VISIBLE) {
				// Scales only the Y axis, from 1 to 0 in 300 ms, around an absolute pivot point of
				// (0, 1) pixels. setFillAfter holds the collapsed frame until onAnimationEnd hides
				// the view.
				hideAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, 0, 1);
				hideAnimation.setDuration(300);
				hideAnimation.setFillAfter(true);
				hideAnimation.setAnimationListener(this);
				settingsContainer.startAnimation(hideAnimation);
			} else {
				// Grows the Y scale from 0 to 1 around the pixel point (0, 0).
				showAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, 0, 0);
				showAnimation.setDuration(300);
				showAnimation.setFillAfter(true);
				showAnimation.setAnimationListener(this);
				settingsContainer.startAnimation(showAnimation);
			}
			break;
		case R.id.layout_first_switch:
			firstSwitch.setSelected(!firstSwitch.isSelected());
			break;
		case R.id.layout_second_switch:
			secondSwitch.setSelected(!secondSwitch.isSelected());
			break;
		case R.id.layout_third_switch:
			thirdSwitch.setSelected(!thirdSwitch.isSelected());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Each switch is stored as "0" when selected or "1" otherwise, separated by '|'
		StringBuilder settingsBuilder = new StringBuilder();
		// The write order master, second, first, third matches the field indexes read in onCreate.
		// For example, all switches selected gives "0|0|0|0|", and split drops the trailing empty
		// field.
		if (masterSwitch.isSelected()) {
			settingsBuilder.append("0|");
		} else {
			settingsBuilder.append("1|");
		}
		if (secondSwitch.isSelected()) {
			settingsBuilder.append("0|");
		} else {
			settingsBuilder.append("1|");
		}
		if (firstSwitch.isSelected()) {
			settingsBuilder.append("0|");
		} else {
			settingsBuilder.append("1|");
		}
		if (thirdSwitch.isSelected()) {
			settingsBuilder.append("0|");
		} else {
			settingsBuilder.append("1|");
		}
		settingsBuilder.append("");
		// The new string is saved first, so applyPushSettings runs after the updated flags are
		// stored and before the activity closes.
		PreferenceUtils.putValue(this, "guagua",
				"key_push_setting",
				settingsBuilder.toString());
		((GuaGuaApplication) getApplicationContext()).applyPushSettings();
		super.finish();
	}

	@Override
	public void onAnimationStart(Animation paramAnimation) {

	}

	@Override
	public void onAnimationEnd(Animation paramAnimation) {
		// Any animation other than the show animation ends by hiding the container.
		if (paramAnimation == showAnimation) {
			showView(settingsContainer);
		} else {
			hideView(settingsContainer);
		}

	}

	@Override
	public void onAnimationRepeat(Animation paramAnimation) {

	}

}
