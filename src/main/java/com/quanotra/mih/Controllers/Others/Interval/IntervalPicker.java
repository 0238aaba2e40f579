/*
 * Lets the user pick an interval value as either a time or a distance, using a RelativeLayout with
 * a category wheel and two number wheels separated by a label. The constructor builds the views
 * and enters time mode. Turning the category wheel sets pickerType and rebuilds the wheels through
 * setupTimeMode or setupDistanceMode, carrying the current values across with clamping. The
 * positive button formats the wheels into a string according to pickerType and passes it to the
 * ConfirmCallback given to setCallback; the negative button reports a cancel. PickerWatcher is a
 * listener base that can move a wheel with an animated step without triggering itself.
 */
package com.quanotra.mih.Controllers.Others.Interval;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class IntervalPicker extends RelativeLayout implements View.OnClickListener {

	private static final String TAG = IntervalPicker.class.getSimpleName();

	/**
	 * Labels for the hundredths wheel: index i is shown as a dot plus two digits, so 5 becomes
	 * ".05" and 99 becomes ".99". The 100 entries match that wheel's range of 0..99.
	 */
	private static String[] distanceDisplayValues = new String[100];
	static {
		for (int i = 0; i < distanceDisplayValues.length; i ++) {
			NumberFormat nf = new DecimalFormat("00");
			distanceDisplayValues[i] = new StringBuilder(nf.format(i)).insert(0, ".").toString();
		}
	}

	interface ConfirmCallback {
		void onResult(PickerType type, String value);
		void onCancel();
	}

	private enum PickerType {
		TIMER, DISTANCE, TARGET
	}

	public abstract static class PickerWatcher implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {
		protected int scrollState;

		protected PickerWatcher() { scrollState = 0; }

		protected void setValueWithAnimation(NumberPicker picker, int pos, PickerWatcher watcher) {
			setValueWithAnimation(picker, pos, watcher, null);
		}

		/**
		 * Listeners are detached first so the programmatic change doesn't call back into the
		 * watcher, then reattached at the end. The reflective step animates one increment, and
		 * setValue then puts the wheel at pos wherever that step landed.
		 */
		void setValueWithAnimation(NumberPicker picker, int pos, PickerWatcher watcher, String debugLog) {
			picker.setOnScrollListener(null);
			picker.setOnValueChangedListener(null);
			if (debugLog != null && !debugLog.isEmpty()) {
				Log.d(TAG, debugLog);
			}
			changeValueByOne(picker, true);
			picker.setValue(pos);
			picker.setOnScrollListener(watcher);
			picker.setOnValueChangedListener(watcher);
		}

		private void changeValueByOne(NumberPicker higherPicker, boolean increment) {
			try {
				// Calls NumberPicker's private changeValueByOne through reflection. If the method
				// is missing or the call fails, the stack trace is printed and the caller still
				// sets the value directly.
				Method method = higherPicker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
				method.setAccessible(true);
				method.invoke(higherPicker, increment);
			} catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		@Override
		public abstract void onScrollStateChange(NumberPicker picker, int scrollState);

		@Override
		public abstract void onValueChange(NumberPicker picker, int i, int i1);
	};

	private NumberPicker categoryNumberPicker;
	private NumberPicker firstPicker;
	private NumberPicker secondPicker;
	private TextView splitTextView;

	private Context context = null;
	private PickerType pickerType = PickerType.TIMER;
	private ConfirmCallback callback = null;

	/**
	 * Starts in time mode with both number wheels at 0.
	 */
	public IntervalPicker(Context context) {
		super(context);
		// Must be set before initLayoutInflater, which gets the inflater from this field; the
		// later mode setup also reads string resources through it.
		this.context = context;
		initLayoutInflater();
		setupTimeMode("0:0");
	}

	private void initLayoutInflater() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.dialog_interval_picker, this);
		initView();
	}

	private void initView() {
		categoryNumberPicker = (NumberPicker) findViewById(R.id.categoryPicker);
		firstPicker = (NumberPicker) findViewById(R.id.firstPicker);
		secondPicker = (NumberPicker) findViewById(R.id.secondPicker);
		splitTextView = (TextView) findViewById(R.id.splitTextView);

		Button dialogNegativeButton = (Button) findViewById(R.id.dialogNegativeButton);
		if (null != dialogNegativeButton) {
			dialogNegativeButton.setOnClickListener(this);
		}
		Button dialogPositiveButton = (Button) findViewById(R.id.dialogPositiveButton);
		if (null != dialogPositiveButton) {
			dialogPositiveButton.setOnClickListener(this);
		}

		// Returning true consumes every touch on the root so it never reaches views behind the
		// picker.
		findViewById(R.id.root).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// do nothing for touch root view
				return true;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.dialogPositiveButton: {
				// With no callback set, both buttons do nothing beyond this point.
				onDoneClick.onClick(view);
				break;
			}
			case R.id.dialogNegativeButton: {
				if (callback != null) {
					callback.onCancel();
				}
				break;
			}
		}
	}

	private View.OnClickListener onDoneClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String date = null;
			switch (pickerType) {
				// Values are joined without padding, so wheels showing 05 and 07 produce "5:7".
				case TIMER: {
					date = firstPicker.getValue() + ":" + secondPicker.getValue();
					break;
				}
				case DISTANCE: {
					// The hundredths value is padded to two digits, so 2.05 comes out as "2.05",
					// matching the ".05" the wheel showed.
					date = firstPicker.getValue() + "." + String.format(Locale.US, "%02d", secondPicker.getValue());
					break;
				}
				// Only the first wheel's value is returned.
				case TARGET: {
					date = String.valueOf(firstPicker.getValue());
					break;
				}
			}
			if (callback != null) {
				callback.onResult(pickerType, date);
			}
		}
	};

	private NumberPicker.Formatter timeFormatter = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return String.format(Locale.getDefault(), "%02d", value);
		}
	};

	private final PickerWatcher categoryNumberPickerWatcher = new PickerWatcher() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Acts only while the watcher's recorded scroll state is idle. Each case rebuilds the
			// wheels for the new mode from their current values.
			if (scrollState == SCROLL_STATE_IDLE) {
				switch (newVal) {
					case 0: {
						pickerType = PickerType.TIMER;
						// Seconds are clamped to 59 because the hundredths wheel goes up to 99;
						// for example, 3 and .75 become "3:59".
						String time = firstPicker.getValue() + ":" + (secondPicker.getValue() <= 59 ? secondPicker.getValue() : 59);
						setupTimeMode(time);
						break;
					}
					case 1: {
						pickerType = PickerType.DISTANCE;
						// The whole part is clamped to 9, the distance wheel's maximum, so 12:30
						// becomes "9.30". An unpadded value such as 5 gives "9.5", which
						// setupDistanceMode parses back to 5 and shows as ".05".
						String distance = (firstPicker.getValue() > 9 ? 9 : firstPicker.getValue()) + "." + secondPicker.getValue();
						setupDistanceMode(distance);
						break;
					}
					default:
						break;
				}
			}
		}

		@Override
		public void onScrollStateChange(NumberPicker picker, int scrollState) {
			this.scrollState = scrollState;
		}
	};

	/**
	 * Displayed values are cleared first so an old label array is never checked against the new
	 * range, such as the two category labels against 0..59. The new labels are applied only after
	 * max, min and value are set.
	 */
	private void setupPicker(NumberPicker categoryNumberPicker, int visibility, int maxValue, int minValue, int value, String[] displayedValues, NumberPicker.Formatter formatter) {
		categoryNumberPicker.setDisplayedValues(null);
		categoryNumberPicker.setVisibility(visibility);
		categoryNumberPicker.setMaxValue(maxValue);
		categoryNumberPicker.setMinValue(minValue);
		categoryNumberPicker.setValue(value);
		categoryNumberPicker.setDisplayedValues(displayedValues);
		categoryNumberPicker.setFormatter(formatter);
	}

	private void setupTimeMode(String timeString) {
		categoryNumberPicker.setVisibility(VISIBLE);
		String[] allSports = { context.getString(R.string.COMMON_TIME), context.getString(R.string.OTHERS_DISTANCE) };
		// The category wheel has two entries, index 0 for time and 1 for distance, matching the
		// cases in the watcher.
		setupPicker(categoryNumberPicker, VISIBLE, allSports.length - 1, 0, 0, allSports, null);
		categoryNumberPicker.setOnValueChangedListener(categoryNumberPickerWatcher);
		// Expects two integers around a colon. Input without a colon fails on values[1], and
		// non-digits fail in Integer.valueOf.
		String[] values = timeString.split(":");

		firstPicker.setVisibility(VISIBLE);
		setupPicker(firstPicker, VISIBLE, 59, 0, Integer.valueOf(values[0]), null, timeFormatter);

		splitTextView.setVisibility(VISIBLE);
		splitTextView.setText(":");

		secondPicker.setVisibility(VISIBLE);
		setupPicker(secondPicker, VISIBLE, 59, 0, Integer.valueOf(values[1]), null, timeFormatter);
	}

	private void setupDistanceMode(String distanceString) {
		categoryNumberPicker.setVisibility(VISIBLE);
		String[] allSports = { context.getString(R.string.COMMON_TIME), context.getString(R.string.OTHERS_DISTANCE) };
		setupPicker(categoryNumberPicker, VISIBLE, allSports.length - 1, 0, 1, allSports, null);
		categoryNumberPicker.setOnValueChangedListener(categoryNumberPickerWatcher);
		// Reads the profile's unit setting; for any value other than 0 or 1 no label is trimmed.
		int distanceUnit = MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType;
		String unitString = null;
		// unit type 0 is kilometres, 1 is miles
		if (distanceUnit == 0) {
			unitString = context.getString(R.string.COMMON_UNIT_KM);
		}
		else if (distanceUnit == 1) {
			unitString = context.getString(R.string.DASHBOARD_UNIT_MI);
		}
		if (unitString != null) {
			// If the unit label appears anywhere in the string, that many characters are cut from
			// the end, so this only removes the label correctly when it sits at the end, as in
			// "1.50" followed by the label.
			if (distanceString.contains(unitString)) {
				int trimCount = unitString.length();
				distanceString = distanceString.substring(0, distanceString.length() - trimCount);
			}
		}

		// The dot is escaped because split takes a regular expression. With fewer than two parts,
		// the number wheels keep their previous range and value, and only the category wheel and
		// separator change.
		String[] values = distanceString.split("\\.");

		if (values.length >= 2) {
			if (values[0].length() > 0) {
				firstPicker.setVisibility(VISIBLE);
				setupPicker(firstPicker, VISIBLE, 9, 0, Integer.valueOf(values[0]), null, null);
			}

			if (values[1].length() > 0) {
				secondPicker.setVisibility(VISIBLE);
				// The parsed integer is used as an index into distanceDisplayValues, so "2.5"
				// selects ".05" while "2.50" selects ".50".
				setupPicker(secondPicker, VISIBLE, distanceDisplayValues.length - 1, 0, Integer.valueOf(values[1]), distanceDisplayValues, null);
			}

			splitTextView.setText(" ");
		}

		splitTextView.setVisibility(VISIBLE);
		splitTextView.setText(" ");
	}

	public void setCallback(ConfirmCallback callback) {
		this.callback = callback;
	}

}
