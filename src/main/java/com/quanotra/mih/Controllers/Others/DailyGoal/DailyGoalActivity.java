/*
 * Lets the user view and edit daily step and calorie goals. On start, initialGoalValue reads goals
 * from a goals.fit file. Unless every record there is enabled, it derives both goals from the
 * profile's activity class and a basal energy estimate. Tapping the activity-level row opens
 * ActivityLevelActivity, and onActivityResult recomputes both goals from the level it returns.
 * Each goal has a hidden raw-digit editor and a visible grouped copy, swapped by focus listeners,
 * while TextWatchers bound the raw text and mark the level Custom when it leaves mDefaultSteps or
 * mDefaultCalories. The back button saves both goals and starts a sync when the data center
 * reports a change.
 */
package com.quanotra.mih.Controllers.Others.DailyGoal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.SimpleTitleBar;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.MioProfileSettingData;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.Bool;
import com.quanotra.miofit.FileType;
import com.quanotra.miofit.goals.GoalRawData;
import com.quanotra.miofit.goals.GoalType;
import com.quanotra.miofit.goals.Goals;
import com.quanotra.miofit.goals.GoalsData;

import java.io.File;
import java.util.Locale;

public class DailyGoalActivity extends AppCompatActivity {

	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult.
	 */
	public static final int resultNum = 0;
	/**
	 * Label shown in txt_al_value for user-set goals; the back button and
	 * StartActivityLevelActivity compare the label against it to derive the custom flag.
	 */
	private static final String DailyGoal_CUSTOM = "Custom";
	TextView txt_al_value;
	/**
	 * Raw-digit editors; each stays invisible behind its show_ counterpart until that counterpart
	 * gains focus.
	 */
	EditText txt_step_value;
	EditText txt_calories_value;
	/**
	 * Display copies holding the digit-grouped text of the editors, visible whenever the user is
	 * not editing.
	 */
	EditText show_step_value;
	EditText show_calories_value;
	RelativeLayout layout_activity_level;
	MioProfileSettingData mProfile;
	SimpleTitleBar titlebar;
	/**
	 * Goals implied by the current activity level; the watchers compare edits against these, so
	 * they must be assigned before the editors' text is set or the label flips to Custom.
	 */
	public long mDefaultSteps;
	public long mDefaultCalories;
	/**
	 * Editor text captured in beforeTextChanged, put back when an edit makes the text longer than
	 * five characters.
	 */
	String mLastSteps;
	String mLastCalories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_goal);

		titlebar = (SimpleTitleBar) findViewById(R.id.dg_titlebar);
		titlebar.setTitle(getResources().getString(R.string.OTHERS_DAILYGOAL));
		titlebar.setBackButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The watchers replace empty text with "0", so an editor the user cleared still
				// parses to 0 here.
				String txtCaloriesValue = txt_calories_value.getText().toString();
				String txtStepsValue = txt_step_value.getText().toString();
				// Goals are saved as enabled only while the label reads Custom; a level label such
				// as L3 saves them as disabled.
				boolean isEnable = (txt_al_value.getText().equals(DailyGoal_CUSTOM)) ? true : false;

				// updateSaveGoal reports whether the stored goals changed, and a sync is started
				// only in that case.
				boolean isChanged = MyParameters.getInstance().getDataCenter().updateSaveGoal(isEnable, Long.parseLong(txtCaloriesValue), Long.parseLong(txtStepsValue));
				if (isChanged) {
					CommonDefine.startSyncServiceVisible(DailyGoalActivity.this);
				}

				finish();
			}
		});

		layout_activity_level = (RelativeLayout) findViewById(R.id.layout_activity_level);
		layout_activity_level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StartActivityLevelActivity();
			}
		});

		mProfile = MyParameters.getInstance().getProfileSettingMgr().getSettingData();

		txt_al_value = (TextView) findViewById(R.id.txt_al_value);
		txt_step_value = (EditText) findViewById(R.id.txt_steps_value);
		txt_calories_value = (EditText) findViewById(R.id.txt_calories_value);
		show_step_value = (EditText) findViewById(R.id.show_steps_value);
		show_calories_value = (EditText) findViewById(R.id.show_calories_value);

		// Start in display mode, with the grouped values visible and the raw editors hidden.
		txt_step_value.setVisibility(View.INVISIBLE);
		txt_calories_value.setVisibility(View.INVISIBLE);
		show_step_value.setVisibility(View.VISIBLE);
		show_calories_value.setVisibility(View.VISIBLE);

		// Focusing a display field swaps it for the raw editor and moves focus and the soft
		// keyboard there; the visibility check stops a repeated focus from swapping twice.
		show_step_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if ((show_step_value.getVisibility() == View.VISIBLE) && (txt_step_value.getVisibility() == View.INVISIBLE)) {
						show_step_value.setVisibility(View.INVISIBLE);
						txt_step_value.setVisibility(View.VISIBLE);
						txt_step_value.requestFocus();

						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(txt_step_value, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});

		txt_step_value.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.d("DailyGoal", "txt_step_value---beforeTextChanged" + txt_step_value.getText().toString());
				mLastSteps = txt_step_value.getText().toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("DailyGoal", "txt_step_value---onTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Calling setText inside afterTextChanged runs this watcher again on the new text,
				// so each correction below is rechecked in a nested pass before the later lines
				// read the editor.
				Log.d("DailyGoal", "txt_step_value---afterTextChanged---" + s.toString());

				// Any value other than the level default, e.g. 6000 against 6250, turns the label
				// to Custom and the text red; typing the default back restores neither.
				if (!s.toString().equals(String.valueOf(mDefaultSteps))) {
					txt_al_value.setText(DailyGoal_CUSTOM);
					txt_step_value.setTextColor(getResources().getColor(R.color.colorMihRed));
					show_step_value.setTextColor(getResources().getColor(R.color.colorMihRed));
				}

				// Empty text becomes "0" so the Integer.valueOf below and the back button's parse
				// always get a number.
				if (s.toString().length() < 1) {
					txt_step_value.setText("0");
				} else {
					// A leading zero is dropped once more digits follow it, so "05" becomes "5".
					if (s.toString().startsWith("0") && s.toString().length() > 1) {
						txt_step_value.setText(s.toString().substring(1));
					}

					// Six or more characters, e.g. "123456", restore the text captured before this
					// edit, which keeps the goal at five digits or fewer.
					if (s.toString().length() > 5) {
						txt_step_value.setText(mLastSteps);
					}
				}

				// Read back from the editor rather than s, because the corrections above may have
				// replaced its text; %,d inserts grouping separators, so 12500 shows as 12,500 in
				// an English locale.
				String value = txt_step_value.getText().toString();
				value = String.format("%,d", Integer.valueOf(value));
				show_step_value.setText(value);
				// Keep the cursor at the end after any replacement.
				txt_step_value.setSelection(txt_step_value.getText().toString().length());
			}
		});

		// Losing focus hides the keyboard and swaps back to the display field, refreshed from the
		// raw text; gaining focus shows the keyboard with the cursor at the end.
		txt_step_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
					if ((show_step_value.getVisibility() == View.INVISIBLE) && (txt_step_value.getVisibility() == View.VISIBLE)) {
						show_step_value.setVisibility(View.VISIBLE);

						String value = txt_step_value.getText().toString();
						value = String.format("%,d", Integer.valueOf(value));
						show_step_value.setText(value);

						txt_step_value.setVisibility(View.INVISIBLE);
					}
				} else {
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(txt_step_value, InputMethodManager.SHOW_IMPLICIT);

					txt_step_value.setSelection(txt_step_value.getText().toString().length());
				}
			}
		});

		// Same swap into editing mode as the steps display field, for calories.
		show_calories_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if ((show_calories_value.getVisibility() == View.VISIBLE) && (txt_calories_value.getVisibility() == View.INVISIBLE)) {
						show_calories_value.setVisibility(View.INVISIBLE);
						txt_calories_value.setVisibility(View.VISIBLE);
						txt_calories_value.requestFocus();

						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(txt_calories_value, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});

		// Same focus handling as the steps editor, refreshing the grouped calorie display on blur.
		txt_calories_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
					if ((show_calories_value.getVisibility() == View.INVISIBLE) && (txt_calories_value.getVisibility() == View.VISIBLE)) {
						show_calories_value.setVisibility(View.VISIBLE);

						String value = txt_calories_value.getText().toString();
						value = String.format("%,d", Integer.valueOf(value));
						show_calories_value.setText(value);

						txt_calories_value.setVisibility(View.INVISIBLE);
					}
				} else {
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(txt_calories_value, InputMethodManager.SHOW_IMPLICIT);

					txt_calories_value.setSelection(txt_calories_value.getText().toString().length());
				}
			}
		});

		// Same rules as the steps watcher, using mLastCalories and mDefaultCalories.
		txt_calories_value.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.d("DailyGoal", "txt_calories_value---beforeTextChanged" + txt_calories_value.getText().toString());
				mLastCalories = txt_calories_value.getText().toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("DailyGoal", "txt_calories_value---onTextChanged");

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals(String.valueOf(mDefaultCalories))) {
					txt_al_value.setText(DailyGoal_CUSTOM);
					txt_calories_value.setTextColor(getResources().getColor(R.color.colorMihRed));
					show_calories_value.setTextColor(getResources().getColor(R.color.colorMihRed));
				}

				if (s.toString().length() < 1) {
					txt_calories_value.setText("0");
				} else {
					if (s.toString().startsWith("0") && s.toString().length() > 1) {
						txt_calories_value.setText(s.toString().substring(1));
					}

					if (s.toString().length() > 5) {
						txt_calories_value.setText(mLastCalories);
					}
				}

				String value = txt_calories_value.getText().toString();
				value = String.format("%,d", Integer.valueOf(value));
				show_calories_value.setText(value);
				txt_calories_value.setSelection(txt_calories_value.getText().toString().length());
			}
		});
		// Runs after the watchers are attached, so the values it sets pass through them.
		initialGoalValue();
	}

	/**
	 * Closes the soft keyboard attached to the given view's window.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Maps an activity class to a label in bands of 20: 0–19 L1, 20–39 L2, 40–59 L3, 60–79 L4, 80
	 * and above L5; a negative class keeps the initial L1.
	 */
	private void updateActivityLevel(int activityClass) {
		String sActivityLevel = "L1";
		if (activityClass >= 0 && activityClass < 20) {
			sActivityLevel = "L1";
		} else if (activityClass >= 20 && activityClass < 40) {
			sActivityLevel = "L2";
		} else if (activityClass >= 40 && activityClass < 60) {
			sActivityLevel = "L3";
		} else if (activityClass >= 60 && activityClass < 80) {
			sActivityLevel = "L4";
		} else if (activityClass >= 80) {
			sActivityLevel = "L5";
		}

		txt_al_value.setText(sActivityLevel);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Opens ActivityLevelActivity with FromLogin false and isCustom telling it whether the current
	 * goals are custom; the chosen level comes back through onActivityResult under resultNum.
	 */
	public void StartActivityLevelActivity() {
		Intent intent = new Intent();
		intent.setClass(DailyGoalActivity.this, ActivityLevelActivity.class);
		intent.putExtra("FromLogin", false);
		boolean isCustom = (txt_al_value.getText().toString().equals(DailyGoal_CUSTOM) ? true : false);
		intent.putExtra("isCustom", isCustom);
		startActivityForResult(intent, resultNum);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Bundle.getInt returns 0 for an absent ACTIVITY_LEVEL key, which leads to the else branch
		// below.
		if (requestCode == resultNum && (data != null)) {
			int activityClass = data.getExtras().getInt("ACTIVITY_LEVEL");
			if (activityClass > 0) {
				updateActivityLevel(activityClass);
				long activityCalories;
				long activitySteps = 0;


				// Profile height is scaled by 100 before calculateBasalMet estimates basal energy
				// from weight, height, age and gender.
				float height = mProfile.height * 100;
				float weight = mProfile.weight;
				int age = CommonDefine.getAge(mProfile.birthYear);
				int gender = mProfile.gender;
				float basicEnergy = CommonDefine.calculateBasalMet(weight, height, age, gender);

				// Calories are basal energy times a factor that rises with the band, truncated to
				// long. For example, class 45 with basal 1500 gives 1500 × 1.55 = 2325 calories
				// and 8750 steps, while classes above 100 give 0 and 0.
				if (activityClass >= 0 && activityClass < 20) {
					activityCalories = (long) ((basicEnergy) * 1.2);
					activitySteps = 5000;

				} else if (activityClass >= 20 && activityClass < 40) {
					activityCalories = (long) (basicEnergy * 1.375);
					activitySteps = 6250;
				} else if (activityClass >= 40 && activityClass < 60) {
					activityCalories = (long) (basicEnergy * 1.55);
					activitySteps = 8750;
				} else if (activityClass >= 60 && activityClass < 80) {
					activityCalories = (long) (basicEnergy * 1.725);
					activitySteps = 11250;
				} else if (activityClass >= 80 && activityClass <= 100) {
					activityCalories = (long) (basicEnergy * 1.9);
					activitySteps = 12500;
				} else {
					activityCalories = 0;
					activitySteps = 0;
				}

				// Defaults are set before the texts so the watchers see matching values and leave
				// the new level label in place.
				mDefaultSteps = activitySteps;
				mDefaultCalories = activityCalories;

				txt_step_value.setText(String.valueOf(activitySteps));
				txt_calories_value.setText(String.valueOf(activityCalories));

				// White marks values that match the level; red marks custom ones.
				txt_step_value.setTextColor(getResources().getColor(R.color.colorMihWhite));
				show_step_value.setTextColor(getResources().getColor(R.color.colorMihWhite));
				txt_calories_value.setTextColor(getResources().getColor(R.color.colorMihWhite));
				show_calories_value.setTextColor(getResources().getColor(R.color.colorMihWhite));

				txt_step_value.setSelection(txt_step_value.getText().toString().length());
				txt_calories_value.setSelection(txt_calories_value.getText().toString().length());
			} else {
				// A non-positive class restores the last defaults, but labels them Custom and
				// colours them red.
				txt_step_value.setText(String.valueOf(mDefaultSteps));
				txt_calories_value.setText(String.valueOf(mDefaultCalories));
				txt_al_value.setText(DailyGoal_CUSTOM);

				txt_step_value.setTextColor(getResources().getColor(R.color.colorMihRed));
				txt_calories_value.setTextColor(getResources().getColor(R.color.colorMihRed));
				show_step_value.setTextColor(getResources().getColor(R.color.colorMihRed));
				show_calories_value.setTextColor(getResources().getColor(R.color.colorMihRed));

				txt_step_value.setSelection(txt_step_value.getText().toString().length());
				txt_calories_value.setSelection(txt_calories_value.getText().toString().length());
			}
		}
	}

	/**
	 * Loads goals from goals.fit, which count as custom only if the list is non-empty and every
	 * record is enabled; the loop stops at the first disabled record. Otherwise both goals are
	 * derived from the profile's activity class, using the same bands and factors as
	 * onActivityResult.
	 */
	private void initialGoalValue() {
		long calories = 0;
		long stepCount = 0;
		boolean isCustom = false;
		File file = new File(CommonDefine.getFitFileFullPathByType(FileType.GOALS.getValue()), "goals.fit");
		if (file.exists()) {
			Goals goalsFit = new Goals(file);
			GoalsData goalsData = goalsFit.getGoalsData();

			if (goalsData != null && goalsData.dataList != null && goalsData.dataList.size() > 0) {
				for (int i = 0; i < goalsData.dataList.size(); i++) {
					GoalRawData data = goalsData.dataList.get(i);
					if (data.enable == Bool.TRUE) {
						isCustom = true;
					} else {
						isCustom = false;
						break;
					}

					if (data.type == GoalType.CALORIES) {
						calories = data.value;
					} else if (data.type == GoalType.STEPS) {
						stepCount = data.value;
					}
				}

			}

		}

		// When activityClass lies outside 0 to 100, no band assigns, so calories and stepCount
		// keep their earlier values: 0, or whatever was read before the loop stopped.
		if (isCustom == false) {
			int activityClass = mProfile.activityClass;
			updateActivityLevel(activityClass);

			float height = mProfile.height * 100;
			float weight = mProfile.weight;
			int age = CommonDefine.getAge(mProfile.birthYear);
			int gender = mProfile.gender;
			float basicEnergy = CommonDefine.calculateBasalMet(weight, height, age, gender);

			if (activityClass >= 0 && activityClass < 20) {
				calories = (long) ((basicEnergy) * 1.2);
				stepCount = 5000;

			} else if (activityClass >= 20 && activityClass < 40) {
				calories = (long) (basicEnergy * 1.375);
				stepCount = 6250;
			} else if (activityClass >= 40 && activityClass < 60) {
				calories = (long) (basicEnergy * 1.55);
				stepCount = 8750;
			} else if (activityClass >= 60 && activityClass < 80) {
				calories = (long) (basicEnergy * 1.725);
				stepCount = 11250;
			} else if (activityClass >= 80 && activityClass <= 100) {
				calories = (long) (basicEnergy * 1.9);
				stepCount = 12500;
			}

		} else {
			// Custom goals keep the values read from the file, and the label is set here because
			// updateActivityLevel is not called on this path.
			txt_al_value.setText(DailyGoal_CUSTOM);
		}

		// Defaults take the loaded or derived values before the editors are filled, so the
		// watchers treat the values as unchanged.
		mDefaultSteps = stepCount;
		mDefaultCalories = calories;

		txt_step_value.setText(String.valueOf(stepCount));
		txt_calories_value.setText(String.valueOf(calories));

		String caloriesValue = txt_calories_value.getText().toString();
		// Grouping here uses the default locale explicitly, then the result overwrites what the
		// watcher already put in the display field.
		caloriesValue = String.format(Locale.getDefault(), "%,d", Integer.valueOf(caloriesValue));
		show_calories_value.setText(caloriesValue);

		String stepValue = txt_step_value.getText().toString();
		stepValue = String.format(Locale.getDefault(), "%,d", Integer.valueOf(stepValue));
		show_step_value.setText(stepValue);

		txt_step_value.setSelection(txt_step_value.getText().toString().length());
		txt_calories_value.setSelection(txt_calories_value.getText().toString().length());

	}
}
