/*
 * Drives the interval-set editing list. Rows come from IntervalSetItem.generateList, and tapping a
 * work or rest duration, target or repeat row inserts or removes an inline picker row directly
 * beneath it. Binding caches each summary row and its holder in fields, so picker listeners, which
 * only know the row above them, can push values to IntervalSetActivity and then refresh that
 * summary's subtitle. Pickers are seeded by parsing the summary subtitle: a colon means minutes
 * and seconds, a dot means a distance, and the last character of a heart-rate label is the zone.
 * Distances are entered in km or miles, per the profile unit, and saved as metres times 100.
 */
package com.quanotra.mih.Controllers.Others.Interval.Set;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.Interval.IntervalPicker;
import com.quanotra.mih.Models.IntervalTraining.WorkoutSet;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.UnitFormatConverter;
import com.quanotra.miofit.workout.DurationType;
import com.quanotra.miofit.workout.TargetType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * this is the RecyclerView Adapter in IntervalSetting
 */

class IntervalSetAdapter extends RecyclerView.Adapter<IntervalSetAdapter.ViewHolder> {

    /**
     * Labels for the fractional distance wheel, filled once by the static block: index i shows as
     * a dot plus two digits, so 5 shows ".05" and 99 shows ".99".
     */
    private static String[] distanceDisplayValues = new String[100];
    private static final double MAX_DISTANCE_KM = 9.99;
    /**
     * Upper distance limit converted to miles and rounded half-up to two decimals. The integer
     * part bounds the mile wheel, and the hundredths give the mile fractional limit.
     */
    private static final double MAX_DISTANCE_MI = new BigDecimal(UnitFormatConverter.getMileFromKilometer(MAX_DISTANCE_KM)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

    static {
        for (int i = 0; i < distanceDisplayValues.length; i++) {
            // The "00" pattern pads single digits, so the wheel reads ".05" rather than ".5".
            NumberFormat fmt = new DecimalFormat("00");
            distanceDisplayValues[i] = new StringBuilder(fmt.format(i)).insert(0, ".").toString();
        }
    }

    private IntervalSetActivity activity;
    private List<IntervalSetItem> list;
    /**
     * Pads minutes and seconds to two digits, e.g. 7 shows "07". It is cleared again in distance
     * mode.
     */
    private NumberPicker.Formatter timeFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.getDefault(), "%02d", value);
        }
    };

    /**
     * Summary rows and holders cached in onBindViewHolder. Picker listeners use them to refresh
     * the subtitle of the row they edit without looking it up in the list.
     */
    private IntervalSetItem workDurationItem;
    private ViewHolder workDurationViewHolder;

    private IntervalSetItem workTargetItem;
    private ViewHolder workTargetViewHolder;

    /**
     * These "reset" fields hold the REST_DURATION row and its holder.
     */
    private IntervalSetItem resetDurationItem;
    private ViewHolder resetDurationViewHolder;

    private IntervalSetItem resetTargetItem;
    private ViewHolder resetTargetViewHolder;

    private IntervalSetItem repeatItem;
    private ViewHolder repeatViewHolder;

    /**
     * Distance limits split into a whole part and hundredths. Both the clamp in the category
     * picker and the watcher's hasBeenMax compare the two wheels against them.
     */
    private final int maxDistanceIntegerValue;
    private final int maxDistanceDecimalValue;
    private final int unit;
    private final String unitString;

    IntervalSetAdapter(IntervalSetActivity activity, WorkoutSet workoutSet) {

        this.activity = activity;
        this.list = IntervalSetItem.generateList(activity, workoutSet);

        // A unitType of 0 selects km; any other value takes the mile branch here. setupUnit and
        // setDistanceDuration only act on 1 for miles.
        this.unit = MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType;
        if (this.unit == 0) {
            this.unitString = activity.getString(R.string.COMMON_UNIT_KM);
            this.maxDistanceIntegerValue = 9;
            // Hundredths of the fractional part: 9.99 - 9 rounds to 0.99, times 100 gives 99, so
            // the km fraction wheel is never limited.
            this.maxDistanceDecimalValue = (int) (new BigDecimal(MAX_DISTANCE_KM - this.maxDistanceIntegerValue).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
        } else {
            this.unitString = activity.getString(R.string.DASHBOARD_UNIT_MI);
            this.maxDistanceIntegerValue = (int) MAX_DISTANCE_MI;
            this.maxDistanceDecimalValue = (int) (new BigDecimal(MAX_DISTANCE_MI - this.maxDistanceIntegerValue).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = null;
        // Reverses getItemViewType: the int from ItemType.getValue maps back to a type, and each
        // type picks its layout. The four summary kinds share one layout.
        switch (ItemType.getByValue(viewType)) {
            case TOTAL:
                view = inflater.inflate(R.layout.interval_set_total_item, parent, false);
                break;
            case WORK_DURATION:
            case WORK_TARGET:
            case REST_DURATION:
            case REST_TARGET:
                view = inflater.inflate(R.layout.interval_set_active_item, parent, false);
                break;
            case REPEAT:
                view = inflater.inflate(R.layout.interval_set_repeat_item, parent, false);
                break;
            case BLANK:
                view = inflater.inflate(R.layout.interval_set_blank_item, parent, false);
                break;
            case DURATION_PICKER:
                view = inflater.inflate(R.layout.interval_set_duration_item, parent, false);
                break;
            case TARGET_PICKER:
                view = inflater.inflate(R.layout.interval_set_target_item, parent, false);
                break;
            case REPEAT_PICKER:
                view = inflater.inflate(R.layout.interval_set_repeat_sub_item, parent, false);
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Every bind also records the summary rows in fields. A rebound holder replaces the
        // earlier one, so the fields always point at the last bound view for that kind.
        final IntervalSetItem item = list.get(position);

        switch (item.getType()) {
            case TOTAL:
                setupTotalItem(viewHolder, item);
                break;
            case WORK_DURATION:
                setupDurationItem(viewHolder, item);

                workDurationViewHolder = viewHolder;
                workDurationItem = item;
                break;
            case WORK_TARGET:
                setupTargetItem(viewHolder, item);

                workTargetViewHolder = viewHolder;
                workTargetItem = item;
                break;
            case REST_DURATION:
                setupDurationItem(viewHolder, item);

                resetDurationViewHolder = viewHolder;
                resetDurationItem = item;
                break;
            case REST_TARGET:
                setupTargetItem(viewHolder, item);

                resetTargetViewHolder = viewHolder;
                resetTargetItem = item;
                break;
            case REPEAT:
                setupRepeatItem(viewHolder, item);

                repeatViewHolder = viewHolder;
                repeatItem = item;
                break;
            case DURATION_PICKER:
                setupDurationPikerItem(viewHolder, item);
                break;
            case TARGET_PICKER:
                setupTargetPickerItem(viewHolder, item);
                break;
            case REPEAT_PICKER:
                setupRepeatPickerItem(viewHolder);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType().getValue();
    }

    private void setupTitle(ViewHolder viewHolder, IntervalSetItem item) {
        if (viewHolder.titleTextView != null) {
            // Holders are built for several layouts, and findViewById gives null for a view a
            // layout lacks, hence the guard.
            viewHolder.titleTextView.setText(item.getTitle());
        }
    }

    private void setupSubTitle(ViewHolder viewHolder, IntervalSetItem item) {
        if (viewHolder.subTitleTextView != null) {
            viewHolder.subTitleTextView.setText(item.getSubTitle());
        }
    }

    private void setupTotalItem(ViewHolder viewHolder, IntervalSetItem item) {
        setupTitle(viewHolder, item);
        setupSubTitle(viewHolder, item);
    }

    private void setupDurationItem(final ViewHolder viewHolder, final IntervalSetItem item) {
        setupTitle(viewHolder, item);
        setupSubTitle(viewHolder, item);

        // click event show/hide picker
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker always sits directly under its summary row, so the slot after this
                // item decides whether the picker is open.
                int position = list.indexOf(item) + 1;
                // check the below item is duration picker?
                if (list.get(position).getType() == ItemType.DURATION_PICKER) {
                    // Opening the picker hides the divider so the summary and picker read as one
                    // block; closing it shows the divider again.
                    viewHolder.bottomDivider.setVisibility(View.VISIBLE);
                    list.remove(position);
                } else {
                    viewHolder.bottomDivider.setVisibility(View.GONE);
                    IntervalSetItem intervalSettingItem = new IntervalSetItem(activity, ItemType.DURATION_PICKER);
                    list.add(position, intervalSettingItem);
                }

                // A whole-list refresh is used because positions after the insertion or removal
                // shift by one.
                notifyDataSetChanged();

                // Asks the activity to scroll to the picker slot, so a newly opened picker comes
                // into view.
                activity.setViewPosition(position);
            }
        });
    }

    private void setupTargetItem(final ViewHolder viewHolder, final IntervalSetItem item) {
        setupTitle(viewHolder, item);
        setupSubTitle(viewHolder, item);

        // click event show/hide picker
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same toggle as the duration row, but it looks for a TARGET_PICKER below.
                int position = list.indexOf(item) + 1;
                // check the below item is target picker?
                if (list.get(position).getType() == ItemType.TARGET_PICKER) {
                    viewHolder.bottomDivider.setVisibility(View.VISIBLE);
                    list.remove(position);
                } else {
                    viewHolder.bottomDivider.setVisibility(View.GONE);
                    IntervalSetItem intervalSettingItem = new IntervalSetItem(activity, ItemType.TARGET_PICKER);
                    list.add(position, intervalSettingItem);
                }

                notifyDataSetChanged();

                activity.setViewPosition(position);
            }
        });
    }

    private void setupRepeatItem(final ViewHolder viewHolder, final IntervalSetItem item) {
        setupTitle(viewHolder, item);
        setupSubTitle(viewHolder, item);

        // click event show/hide picker
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Treats the repeat row being last as a closed picker. When it is not last,
                // whatever row follows is removed as its picker.
                int position = list.indexOf(item) + 1;
                if (position == list.size()) {
                    viewHolder.bottomDivider.setVisibility(View.GONE);
                    IntervalSetItem intervalSettingItem = new IntervalSetItem(activity, ItemType.REPEAT_PICKER);
                    list.add(position, intervalSettingItem);
                    notifyDataSetChanged();

                    // scroll to end
                    activity.setViewPosition(list.size() - 1);

                } else {
                    viewHolder.bottomDivider.setVisibility(View.VISIBLE);
                    list.remove(position);
                    notifyDataSetChanged();

                    activity.setViewPosition(position);
                }
            }
        });
    }

    private void setupTimePiker(NumberPicker firstPicker, NumberPicker secondPicker) {
        firstPicker.setFormatter(timeFormatter);
        firstPicker.setMinValue(0);
        firstPicker.setMaxValue(59);

        // Drops the ".00"-style labels the distance mode put on the second wheel; otherwise the
        // 0–59 seconds would show distance text.
        secondPicker.setDisplayedValues(null);
        secondPicker.setFormatter(timeFormatter);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
    }

    private void setupTimePickerOnValueChangedListener(final NumberPicker firstPicker, final NumberPicker secondPicker, final IntervalSetItem previousItem) {

        // Clears the PickerWatcher left by distance mode, so a scroll does not save a distance
        // over the time.
        firstPicker.setOnScrollListener(null);
        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Minutes times 60 plus seconds, then milliseconds: 2 and 30 give 150 s, saved as
                // 150000.
                long time = newVal * 60 + secondPicker.getValue();
                ItemType previousItemType = previousItem.getType();

                setupDuration(previousItemType, DurationType.TIME, time * 1000L);
            }
        });

        secondPicker.setOnScrollListener(null);
        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                long time = firstPicker.getValue() * 60 + newVal;
                ItemType previousItemType = previousItem.getType();

                setupDuration(previousItemType, DurationType.TIME, time * 1000L);
            }
        });
    }

    /**
     * Sends the value to the activity for the work or rest duration, then re-sets the cached
     * summary subtitle so the row above the picker shows the new value at once. Other item types
     * are ignored.
     */
    private void setupDuration(ItemType previousItemType, DurationType valueType, long value) {
        // set work or rest active item duration or distance
        if (previousItemType == ItemType.WORK_DURATION) {
            activity.setWorkDuration(valueType, value);

            setupSubTitle(workDurationViewHolder, workDurationItem);
        } else if (previousItemType == ItemType.REST_DURATION) {
            activity.setRestDuration(valueType, value);

            setupSubTitle(resetDurationViewHolder, resetDurationItem);
        }
    }

    private void setupTimePikerValue(NumberPicker firstPicker, NumberPicker secondPicker, TextView splitTextView, String subTitle) {

        // Expects "mm:ss", e.g. "05:30" sets 5 and 30. The wheel ranges must already be set,
        // because NumberPicker clamps values to its range.
        String[] values = subTitle.split(":");
        firstPicker.setValue(Integer.valueOf(values[0]));
        secondPicker.setValue(Integer.valueOf(values[1]));
        // Time mode shows a centred colon between the wheels; distance mode puts its dot in the
        // wheel labels instead.
        splitTextView.setText(":");
        splitTextView.setGravity(Gravity.CENTER);
    }

    private void setupDistancePiker(NumberPicker firstPicker, NumberPicker secondPicker) {
        // default by km
        int maxVal = 9;

        // mile ?
        int unit = MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType;
        if (unit == 1) {
            maxVal = (int) MAX_DISTANCE_MI;
        }

        firstPicker.setMinValue(0);
        firstPicker.setMaxValue(maxVal);
        // Clears the time formatter so whole km or miles show without a leading zero.
        firstPicker.setFormatter(null);

        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(distanceDisplayValues.length - 1);
        // The fraction wheel shows the static ".00" to ".99" labels while its values stay 0 to 99.
        secondPicker.setDisplayedValues(distanceDisplayValues);
    }

    private void setupDistancePickerOnValueChangedListener(final NumberPicker firstPicker, final NumberPicker secondPicker, final IntervalSetItem previousItem) {

        // Both wheels are detached first, so the time listeners from a previous mode cannot also
        // fire.
        firstPicker.setOnScrollListener(null);
        firstPicker.setOnValueChangedListener(null);
        secondPicker.setOnScrollListener(null);
        secondPicker.setOnValueChangedListener(null);

        // One watcher serves both wheels. scrollState and the SCROLL_STATE constants come from
        // IntervalPicker.PickerWatcher and NumberPicker.OnScrollListener.
        IntervalPicker.PickerWatcher pickerWatcher = new IntervalPicker.PickerWatcher() {

            // Returns true when the whole part is at its limit and the fraction is past the limit
            // hundredths. It then animates the fraction to one below the limit, so the caller
            // skips saving the out-of-range value.
            private boolean hasBeenMax() {
                boolean hasBeenMaxVal = false;
                int integerValue = firstPicker.getValue();
                int decimalValue = secondPicker.getValue();
                if (integerValue == maxDistanceIntegerValue && decimalValue > maxDistanceDecimalValue) {
                    hasBeenMaxVal = true;

                    setValueWithAnimation(secondPicker, maxDistanceDecimalValue - 1, this);
                }

                return hasBeenMaxVal;
            }

            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Changes during a fling are not saved one by one; the value is saved once when
                // scrolling returns to idle in onScrollStateChange.
                if (scrollState != SCROLL_STATE_FLING && !hasBeenMax()) {
                    setDistanceDuration(firstPicker, secondPicker, previousItem);
                }
            }

            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {
                // The state is recorded before the check, so onValueChange sees whether a fling is
                // under way.
                this.scrollState = scrollState;
                if (this.scrollState == SCROLL_STATE_IDLE && !hasBeenMax()) {
                    setDistanceDuration(firstPicker, secondPicker, previousItem);
                }
            }
        };

        secondPicker.setOnValueChangedListener(pickerWatcher);
        secondPicker.setOnScrollListener(pickerWatcher);
        firstPicker.setOnValueChangedListener(pickerWatcher);
        firstPicker.setOnScrollListener(pickerWatcher);
    }

    private void setDistanceDuration(NumberPicker firstPicker, NumberPicker secondPicker, IntervalSetItem previousItem) {
        // Whole wheel plus fraction wheel over 100: 3 and 25 give 3.25.
        double distance = firstPicker.getValue() + ((double) secondPicker.getValue() / 100);

        // A mile entry is turned into km first, so the saved value is in metres whatever unit is
        // shown.
        if (unit == 1) {    // mile
            distance = UnitFormatConverter.getKmFromMile(distance);
        }
        distance *= 1000;
        ItemType previousItemType = previousItem.getType();

        // The cast applies after the multiply by 100, so sub-metre fractions are kept; e.g.
        // 3.256 km gives 3256 m, stored as 325600.
        setupDuration(previousItemType, DurationType.DISTANCE, (long) (distance * 100));
    }

    private void setupDistancePikerValue(NumberPicker firstPicker, NumberPicker secondPicker, TextView splitTextView, String subTitle) {

        // Strips the unit label from the end before parsing. The label is taken to be the suffix,
        // e.g. "3.25" followed by the unit becomes "3.25".
        if (subTitle.contains(unitString))
            subTitle = subTitle.substring(0, subTitle.length() - unitString.length());

        // The dot is escaped because split takes a regex. "3.25" then sets 3 on the whole wheel
        // and 25 on the fraction wheel, whose labels supply the visible dot.
        String[] values = subTitle.split("\\.");
        firstPicker.setValue(Integer.valueOf(values[0]));
        secondPicker.setValue(Integer.valueOf(values[1]));
        // A blank separator, since the dot already appears in the fraction labels.
        splitTextView.setText(" ");
        splitTextView.setGravity(Gravity.BOTTOM);
    }

    private void setupDurationCategoryPicker(final ViewHolder viewHolder, final IntervalSetItem previousItem) {

        // Category 0 is time and 1 is distance. This order must match the setValue calls in
        // setupDurationPikerItem.
        String[] values = {activity.getString(R.string.COMMON_TIME), activity.getString(R.string.OTHERS_DISTANCE)};

        viewHolder.categoryPicker.setDisplayedValues(values);
        viewHolder.categoryPicker.setMinValue(0);
        viewHolder.categoryPicker.setMaxValue(values.length - 1);
        viewHolder.categoryPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int preVal, int currentVal) {
                // Switching category reconfigures both wheels, saves the value they now show, and
                // refreshes the summary, so the duration type changes the moment the category
                // does.
                switch (currentVal) {
                    case 0:
                        // time
                        // setup picker's number display
                        setupTimePiker(viewHolder.firstPicker, viewHolder.secondPicker);

                        // prevent time exceed 59:59
                        if (viewHolder.secondPicker.getValue() > 59)
                            viewHolder.secondPicker.setValue(59);

                        // Keeps the wheel positions from the previous mode: distance 3 and 25
                        // become 3 min 25 s.
                        int time = viewHolder.firstPicker.getValue() * 60 + viewHolder.secondPicker.getValue();
                        ItemType itemType = previousItem.getType();
                        if (itemType == ItemType.WORK_DURATION) {   // work item duration

                            activity.setWorkDuration(DurationType.TIME, time * 1000);

                            setupSubTitle(workDurationViewHolder, workDurationItem);

                            // The separator is updated on the picker holder cached for this
                            // duration kind, not on viewHolder itself.
                            TextView splitTextView = (TextView) workDurationPickerViewHolder.itemView.findViewById(R.id.splitTextView);
                            splitTextView.setText(":");

                        } else if (itemType == ItemType.REST_DURATION) {   // rest item duration

                            activity.setRestDuration(DurationType.TIME, time * 1000);

                            setupSubTitle(resetDurationViewHolder, resetDurationItem);

                            TextView splitTextView = (TextView) resetDurationPickerViewHolder.itemView.findViewById(R.id.splitTextView);
                            splitTextView.setText(":");
                        }

                        // listen to number picker
                        setupTimePickerOnValueChangedListener(viewHolder.firstPicker, viewHolder.secondPicker, previousItem);

                        // hide display unit text view
                        viewHolder.unitTextView.setVisibility(View.GONE);
                        break;
                    case 1:
                        // distance
                        // setup picker's number display
                        setupDistancePiker(viewHolder.firstPicker, viewHolder.secondPicker);

                        // prevent distance exceed the maximum
                        if (viewHolder.firstPicker.getValue() == maxDistanceIntegerValue && viewHolder.secondPicker.getValue() > maxDistanceDecimalValue)
                            viewHolder.secondPicker.setValue(maxDistanceDecimalValue);

                        // Same conversion as setDistanceDuration: wheels to a decimal, miles to
                        // km, km to metres, then metres times 100.
                        double distance = viewHolder.firstPicker.getValue() + ((double) viewHolder.secondPicker.getValue() / 100);

                        if (MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType == 1) {    // mile
                            distance = UnitFormatConverter.getKmFromMile(distance);
                        }
                        distance *= 1000;

                        // itemType was declared in case 0, but switch cases share one scope, so it
                        // is assigned here, not declared again.
                        itemType = previousItem.getType();
                        if (itemType == ItemType.WORK_DURATION) {   // work item duration

                            activity.setWorkDuration(DurationType.DISTANCE, (long) (distance * 100));

                            setupSubTitle(workDurationViewHolder, workDurationItem);

                            TextView splitTextView = (TextView) workDurationPickerViewHolder.itemView.findViewById(R.id.splitTextView);
                            splitTextView.setText(" ");

                        } else if (itemType == ItemType.REST_DURATION) {   // rest item duration

                            activity.setRestDuration(DurationType.DISTANCE, (long) (distance * 100));

                            setupSubTitle(resetDurationViewHolder, resetDurationItem);

                            TextView splitTextView = (TextView) resetDurationPickerViewHolder.itemView.findViewById(R.id.splitTextView);
                            splitTextView.setText(" ");
                        }

                        setupUnit(viewHolder);

                        // listen to number picker
                        setupDistancePickerOnValueChangedListener(viewHolder.firstPicker, viewHolder.secondPicker, previousItem);
                        break;
                }
            }
        });
    }

    private ViewHolder workDurationPickerViewHolder;
    private ViewHolder resetDurationPickerViewHolder;

    private void setupDurationPikerItem(ViewHolder viewHolder, IntervalSetItem item) {

        // get previous item
        int previousPosition = list.indexOf(item) - 1;
        IntervalSetItem previousItem = list.get(previousPosition);

        // The category listener is attached before setValue below. NumberPicker's setValue does
        // not notify listeners, so seeding does not save anything.
        setupDurationCategoryPicker(viewHolder, previousItem);


        String subTitle = previousItem.getSubTitle();

        // The subtitle format picks the mode. A subtitle with neither a colon nor a dot leaves the
        // wheels as they were.
        if (subTitle.contains(":")) {   // time
            // Order matters: the ranges are set first, the listeners second, and the values last,
            // so seeding is not clamped by old ranges or saved back.
            setupTimePiker(viewHolder.firstPicker, viewHolder.secondPicker);

            setupTimePickerOnValueChangedListener(viewHolder.firstPicker, viewHolder.secondPicker, previousItem);

            setupTimePikerValue(viewHolder.firstPicker, viewHolder.secondPicker, (TextView) viewHolder.itemView.findViewById(R.id.splitTextView), subTitle);

            viewHolder.categoryPicker.setValue(0);

            viewHolder.unitTextView.setVisibility(View.GONE);
        } else if (subTitle.contains(".")) { // distance

            setupDistancePiker(viewHolder.firstPicker, viewHolder.secondPicker);

            setupDistancePickerOnValueChangedListener(viewHolder.firstPicker, viewHolder.secondPicker, previousItem);

            setupDistancePikerValue(viewHolder.firstPicker, viewHolder.secondPicker, (TextView) viewHolder.itemView.findViewById(R.id.splitTextView), subTitle);


            viewHolder.categoryPicker.setValue(1);

            setupUnit(viewHolder);
        }

        // save this view holder
        if (previousItem.getType() == ItemType.WORK_DURATION)
            workDurationPickerViewHolder = viewHolder;
        else if (previousItem.getType() == ItemType.REST_DURATION)
            resetDurationPickerViewHolder = viewHolder;
    }

    private void setupTargetCategoryPicker(final ViewHolder viewHolder) {

        Context context = viewHolder.categoryPicker.getContext();
        // Heart-rate zone is the only target category, so the category wheel has a single entry.
        String[] values = {context.getString(R.string.OTHERS_HR_ZONE)};

        viewHolder.categoryPicker.setDisplayedValues(values);
        viewHolder.categoryPicker.setMinValue(0);
        viewHolder.categoryPicker.setMaxValue(values.length - 1);
    }

    private void setupHrZonePicker(NumberPicker firstPicker) {

        firstPicker.setDisplayedValues(null);
        // Zones run 1 to 5, so the one-character parse in setupHrZonePikerValue is enough.
        firstPicker.setMinValue(1);
        firstPicker.setMaxValue(5);
    }

    private void setupHrZonePickerOnValueChangedListener(NumberPicker firstPicker, final IntervalSetItem previousItem, final TargetType type) {

        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int previous, int zone) {
                // Only HEART_RATE is handled. Any previous row other than WORK_TARGET is treated
                // as the rest target.
                if (type == TargetType.HEART_RATE) {
                    if (previousItem.getType() == ItemType.WORK_TARGET) {
                        activity.setWorkTarget(type, zone);

                        setupSubTitle(workTargetViewHolder, workTargetItem);
                    } else {
                        activity.setRestTarget(type, zone);

                        setupSubTitle(resetTargetViewHolder, resetTargetItem);
                    }
                }
            }
        });
    }

    private void setupHrZonePikerValue(NumberPicker firstPicker, String subTitle) {

        // the zone number is the last character of the subtitle
        String value = subTitle.trim();

        // "Zone 3"-style text gives 3. Trimming first keeps trailing spaces from being read as the
        // digit.
        firstPicker.setValue(Integer.valueOf(value.substring(value.length() - 1, value.length())));
    }

    private void setupTargetPickerItem(ViewHolder viewHolder, IntervalSetItem item) {

        // get previous item
        int previousPosition = list.indexOf(item) - 1;
        IntervalSetItem previousItem = list.get(previousPosition);

        setupTargetCategoryPicker(viewHolder);

        // Formats the zone label with 0 and drops its last character. The remaining text is
        // matched against the subtitle to recognise a heart-rate target.
        String innerStr = activity.getString(R.string.COMMON_HR_ZONE_N, 0);
        innerStr = innerStr.substring(0, innerStr.length() - 1);

        //  previous item is work or rest target
        String subTitle = previousItem.getSubTitle();
        // A subtitle without that text leaves the target picker unseeded and without a listener.
        if (subTitle.contains(innerStr)) {
            setupHrZonePicker(viewHolder.firstPicker);

            setupHrZonePickerOnValueChangedListener(viewHolder.firstPicker, previousItem, TargetType.HEART_RATE);

            setupHrZonePikerValue(viewHolder.firstPicker, subTitle);

            viewHolder.categoryPicker.setValue(0);
        }
    }

    private void setupRepeatPickerItem(final ViewHolder viewHolder) {

        // Clears the formatter and labels a reused picker may carry before setting the 1–99 range.
        viewHolder.repeatPicker.setFormatter(null);
        viewHolder.repeatPicker.setDisplayedValues(null);
        viewHolder.repeatPicker.setMinValue(1);
        viewHolder.repeatPicker.setMaxValue(99);

        // set repeat times
        viewHolder.repeatPicker.setValue(activity.getRepeatTimes());
        viewHolder.repeatPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int previous, int repeat) {
                activity.setRepeatTimes(repeat);

                // Saves the new count and refreshes the cached repeat row's subtitle.
                setupSubTitle(repeatViewHolder, repeatItem);
            }
        });
    }

    private void setupUnit(ViewHolder viewHolder) {

        // Only layouts with a unit label are touched. A unit value other than 0 or 1 shows the
        // label with its existing text.
        if (viewHolder.unitTextView != null) {
            // show display unit text view
            viewHolder.unitTextView.setVisibility(View.VISIBLE);

            if (unit == 0)
                viewHolder.unitTextView.setText(R.string.COMMON_UNIT_KM);
            else if (unit == 1)
                viewHolder.unitTextView.setText(R.string.DASHBOARD_UNIT_MI);

        }
    }

    /**
     * One holder type serves every layout. Views missing from the inflated layout stay null, so
     * callers must check the fields a layout may lack.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView bottomDivider;
        TextView titleTextView;
        TextView subTitleTextView;
        TextView unitTextView;

        // picker
        NumberPicker categoryPicker;
        NumberPicker firstPicker;
        NumberPicker secondPicker;
        NumberPicker repeatPicker;

        public ViewHolder(View itemView) {
            super(itemView);

            bottomDivider = (ImageView) itemView.findViewById(R.id.bottomDivider);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            subTitleTextView = (TextView) itemView.findViewById(R.id.subTitleTextView);
            unitTextView = (TextView) itemView.findViewById(R.id.unitTextView);

            // picker
            categoryPicker = (NumberPicker) itemView.findViewById(R.id.categoryPicker);
            firstPicker = (NumberPicker) itemView.findViewById(R.id.firstPicker);
            secondPicker = (NumberPicker) itemView.findViewById(R.id.secondPicker);
            repeatPicker = (NumberPicker) itemView.findViewById(R.id.repeatPicker);
        }
    }
}
