/*
 * Drives the interval-detail list: a RecyclerView adapter over one mutable list of
 * IntervalDetailItem rows. The rows are the warm-up and cool-down headers with on/off switches,
 * their duration and target sub-rows, a set header, one row per workout set, and an add-set row.
 * Tapping a duration or target sub-row inserts or removes an inline picker row (DURATION or
 * TARGET) directly below it. Picker changes push values to the activity and refresh the parent
 * row's text through view holders cached during binding, so a parent row must have been bound
 * before its picker edits it. Dragging a set row swaps rows in the adapter list and entries in the
 * activity's workout-set list in step.
 */
package com.quanotra.mih.Controllers.Others.Interval.Detail;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quanotra.mih.Controllers.Others.Interval.IntervalPicker;
import com.quanotra.mih.Controllers.Others.Interval.Set.IntervalSetActivity;
import com.quanotra.mih.Models.IntervalTraining.WorkoutSet;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.mih.Utilities.UnitFormatConverter;
import com.quanotra.miofit.workout.DurationType;
import com.quanotra.miofit.workout.TargetType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Handles the interval detail page adapter
 */
class IntervalDetailAdapter extends RecyclerView.Adapter<IntervalDetailAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Indexes into the category picker's values array in setupDurationCategoryPicker, where time
     * comes first.
     */
    private static final int CATEGORY_PICKER_SELECT_TIME = 0; // 庶民單位: Time
    /**
     * Distance is the second entry of that array, so the picker value 1 selects it.
     */
    private static final int CATEGORY_PICKER_SELECT_DISTANCE = 1; // 庶民單位: Distance

    /**
     * Metric distance limit; setupDistancePickerOnValueChangedListener splits it into a whole part
     * and a two-digit decimal limit.
     */
    private static final double MAX_KM = 9.99; // 公制區間距離上限值(小數點第三位無條件捨去)


    /**
     * The metric limit converted to miles and rounded half-up to two decimals, so the mile pickers
     * use the same distance cap expressed in miles.
     */
    private static final double MAX_MI = new BigDecimal(UnitFormatConverter.getMileFromKilometer(MAX_KM)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); // 英制區間距離上限值 (MAX_KM單位轉換後，四捨五入到小數第二位)

    /**
     * Cap on SET_ITEM rows: at this count the add-set click does nothing and setupIcon hides the
     * add-set icon.
     */
    private static int SET_LIST_MAX_SIZE = 20;
    /**
     * Filled in the static block with "00" to "59". The seconds picker uses range 0..59, so the
     * array length must equal that range's size of 60.
     */
    private static String[] timeDisplayValues = new String[60]; // 時間單位Picker裡的顯示值
    /**
     * Filled in the static block with ".00" to ".99". The decimal picker's max is length − 1 so
     * each value has a label.
     */
    private static String[] distanceDisplayValues; // 庶民單位Picker裡的顯示值

    /**
     * The same list object the caller passed in. The constructor and every add or remove below
     * change it in place, and each position in it is an adapter position.
     */
    private List<IntervalDetailItem> detailItemList;

    private IntervalDetailActivity activity;

    /**
     * The holder most recently bound for the warm-up duration row. It stays null until that row is
     * bound, and picker listeners use it to rewrite that row's detail text.
     */
    private ViewHolder warmUpDurationViewHolder;
    private ViewHolder warmUpTargetViewHolder;
    /**
     * Found once in the constructor and kept even while the row is out of the list, so turning the
     * switch on can put the same object back.
     */
    private IntervalDetailItem warmUpDuration;
    private IntervalDetailItem warmUpTarget;
    private IntervalDetailItem warmUpItem;
    private IntervalDetailItem coolDownItem;

    private ViewHolder coolDownDurationViewHolder;
    private ViewHolder coolDownTargetViewHolder;
    private IntervalDetailItem coolDownDuration;
    private IntervalDetailItem coolDownTarget;

    /**
     * Cached by setupDurationPikerItem; setDurationPiker reads the split and unit views from it
     * when the duration type changes.
     */
    private ViewHolder warmUpDurationPickerViewHolder;
    private ViewHolder coolDownDurationPickerViewHolder;

    /**
     * The set header; getWorkoutSetStartPosition treats the row right after it as the first
     * workout-set row.
     */
    private IntervalDetailItem setItem;

    /**
     * The ViewHolder information
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iconImageView;
        TextView titleTextView;
        TextView detailTextView;
        SwitchCompat switchCompat;
        ImageView moveImageView;
        ImageView bottomDivider;

        NumberPicker categoryPicker; // Category選擇
        NumberPicker firstPicker; // 時間單位的「分鐘」、庶民單位的「整數」
        NumberPicker secondPicker; // 時間單位的「秒數」、庶民單位的「小數」
        TextView unitTextView; // 單位(例如: KM、MI)

        /**
         * The same holder serves every layout. findViewById returns null for ids a layout lacks,
         * which is why the setup methods null-check views such as the icon, title, detail and
         * unit.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            iconImageView = (ImageView) itemView.findViewById(R.id.iconImageview);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            detailTextView = (TextView) itemView.findViewById(R.id.detailTextView);
            switchCompat = (SwitchCompat) itemView.findViewById(R.id.switchCompat);
            moveImageView = (ImageView) itemView.findViewById(R.id.moveImageView);
            bottomDivider = (ImageView) itemView.findViewById(R.id.bottomDivider);

            categoryPicker = (NumberPicker) itemView.findViewById(R.id.categoryPicker);

            firstPicker = (NumberPicker) itemView.findViewById(R.id.firstPicker);
            secondPicker = (NumberPicker) itemView.findViewById(R.id.secondPicker);
            unitTextView = (TextView) itemView.findViewById(R.id.unitTextView);
        }
    }

    /**
     * Scans the list once to pick out each section row; if a type appears twice, the later one
     * wins. WARM_UP and COOL_DOWN rows must be present, because their switch states are read
     * without a null check.
     */
    IntervalDetailAdapter(IntervalDetailActivity activity, List<IntervalDetailItem> detailItemList) {
        this.activity = activity;
        this.detailItemList = detailItemList;

        // 取得 Warm Up / Cool Down / Set 各 Item 參照
        for (IntervalDetailItem item : detailItemList) {

            if (item.getType() == IntervalDetailItem.Type.WARM_UP) {
                warmUpItem = item;
            } else if (item.getType() == IntervalDetailItem.Type.WARM_UP_DURATION) {
                warmUpDuration = item;
            } else if (item.getType() == IntervalDetailItem.Type.WARM_UP_TARGET) {
                warmUpTarget = item;
            } else if (item.getType() == IntervalDetailItem.Type.COOL_DOWN) {
                coolDownItem = item;
            } else if (item.getType() == IntervalDetailItem.Type.COOL_DOWN_DURATION) {
                coolDownDuration = item;
            } else if (item.getType() == IntervalDetailItem.Type.COOL_DOWN_TARGET) {
                coolDownTarget = item;
            } else if (item.getType() == IntervalDetailItem.Type.SET) {
                setItem = item;
            }
        }

        // 處理 Warm Up 初始設定值
        if (!warmUpItem.getSwitchOnOff()) {
            detailItemList.remove(warmUpDuration);
            detailItemList.remove(warmUpTarget);
        }

        // 處理 Cool Down 初始設定值
        if (!coolDownItem.getSwitchOnOff()) {
            detailItemList.remove(coolDownDuration);
            detailItemList.remove(coolDownTarget);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = null;

        // viewType comes from getItemViewType, so mapping it back with getByValue picks the layout
        // by row type. All four warm-up and cool-down sub-rows share one layout.
        switch (IntervalDetailItem.Type.getByValue(viewType)) {
            case WARM_UP:
            case COOL_DOWN:
                contactView = inflater.inflate(R.layout.interval_setting_list_warm_up_cool_down_item, parent, false);
                break;
            case WARM_UP_DURATION:
            case WARM_UP_TARGET:
            case COOL_DOWN_DURATION:
            case COOL_DOWN_TARGET:
                contactView = inflater.inflate(R.layout.interval_setting_list_warm_up_cool_down_sub_item, parent, false);
                break;
            case SET:
                contactView = inflater.inflate(R.layout.interval_setting_list_set_item, parent, false);
                break;
            case SET_ITEM:
                contactView = inflater.inflate(R.layout.interval_setting_list_set_sub_item, parent, false);
                break;
            case ADD_SET:
                contactView = inflater.inflate(R.layout.interval_setting_list_add_set_item, parent, false);
                break;
            case DURATION:
                contactView = inflater.inflate(R.layout.interval_set_duration_item, parent, false);
                break;
            case TARGET:
                contactView = inflater.inflate(R.layout.interval_set_target_item, parent, false);
                break;
        }

        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each case binds its row. The duration and target sub-rows also record their holder so
        // picker listeners can later refresh those exact views.
        IntervalDetailItem item = detailItemList.get(position);
        IntervalDetailItem.Type type = item.getType();

        switch (type) {
            case WARM_UP:
                setupWarmUpCoolDownItem(holder, item);
                break;
            case COOL_DOWN:
                setupWarmUpCoolDownItem(holder, item);
                break;
            case WARM_UP_DURATION:
                setupDurationItem(holder, item);
                warmUpDurationViewHolder = holder;
                break;
            case WARM_UP_TARGET:
                setupTargetItem(holder, item);
                warmUpTargetViewHolder = holder;
                break;
            case COOL_DOWN_DURATION:
                setupDurationItem(holder, item);
                coolDownDurationViewHolder = holder;
                break;
            case COOL_DOWN_TARGET:
                setupTargetItem(holder, item);
                coolDownTargetViewHolder = holder;
                break;
            case SET:
                setupSetItem(holder, item);
                break;
            case SET_ITEM:
                setupSetSubItem(holder, item);
                break;
            case ADD_SET:
                setupAddSetItem(holder, item);
                break;
            case DURATION:
                setupDurationPikerItem(holder, item);
                break;
            case TARGET:
                setupTargetPikerItem(holder, item);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return detailItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the row type's integer value, which is the link onCreateViewHolder
        // relies on.
        return detailItemList.get(position).getType().getValue();
    }

    private void setupIcon(ViewHolder holder, IntervalDetailItem item) {
        // An icon id of 0 means the row has no icon, and the current image is left as it is.
        int id = item.getIconId();
        if ((id != 0) && (holder.iconImageView != null)) {
            holder.iconImageView.setImageResource(id);
        }

        // 隱藏 SET icon
        if (item.getType() == IntervalDetailItem.Type.ADD_SET && getSetSubItemCount() >= SET_LIST_MAX_SIZE) {
            if (holder.iconImageView != null) {
                holder.iconImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setupTitle(ViewHolder holder, IntervalDetailItem item) {
        if (holder.titleTextView != null) {
            String text = item.getTitle();
            holder.titleTextView.setText(text);
        }
    }

    private void setupDetail(ViewHolder holder, IntervalDetailItem item) {
        if (holder.detailTextView != null) {
            String text = item.getSubTitle();
            holder.detailTextView.setText(text);
        }
    }

    /**
     * Puts the sub-rows back right under the header: if WARM_UP is at 0, duration goes to 1 and
     * target to 2. Then it tells the activity that warm-up is on.
     */
    private void addWarmUpSub() {
        int index = detailItemList.indexOf(warmUpItem);
        if (warmUpDuration != null) {
            detailItemList.add(index + 1, warmUpDuration); // DurationType
        }
        if (warmUpTarget != null) {
            detailItemList.add(index + 2, warmUpTarget); // TargetType
        }
        activity.setWarmUpEnabled(true);
    }

    /**
     * For each sub-row, it first removes an open picker row directly below it, then the sub-row
     * itself. The picker's index is found from the sub-row's position, so this order matters. For
     * example, [WARM_UP, WU_DUR, DURATION, WU_TARGET] loses DURATION at 2 and then WU_DUR.
     */
    private void removeWarmUpSub() {

        if (warmUpDuration != null) {
            int index = detailItemList.indexOf(warmUpDuration) + 1;

            // Guards the look-ahead when the sub-row is the last row in the list.
            if (index < detailItemList.size()) {

                // 如果使用者有點選子選項, 則也要刪掉
                if (detailItemList.get(index).getType() == IntervalDetailItem.Type.DURATION) {
                    detailItemList.remove(index);
                }
            }

            // 刪掉warmUpDuration
            detailItemList.remove(warmUpDuration);
        }

        if (warmUpTarget != null) {
            int index = detailItemList.indexOf(warmUpTarget) + 1;

            if (index < detailItemList.size()) {

                // 如果使用者有點選子選項, 則也要刪掉
                if (detailItemList.get(index).getType() == IntervalDetailItem.Type.TARGET) {
                    detailItemList.remove(index);
                }
            }

            // 刪掉warmUpTarget
            detailItemList.remove(warmUpTarget);
        }

        activity.setWarmUpEnabled(false);
    }

    /**
     * Appends to the list's end, so this places the rows correctly only while cool-down is the
     * last section.
     */
    private void addCoolDownSub() {
        if (coolDownDuration != null) {
            detailItemList.add(detailItemList.size(), coolDownDuration); // add coolDownDuration到最後
        }
        if (coolDownTarget != null) {
            detailItemList.add(detailItemList.size(), coolDownTarget); // add coolDownTarget到最後
        }
        activity.setCoolDownEnabled(true);
    }

    /**
     * Same steps as removeWarmUpSub: an open picker row below each sub-row goes first, then the
     * sub-row, then the activity is told cool-down is off.
     */
    private void removeCoolDownSub() {
        if (coolDownDuration != null) {
            int index = detailItemList.indexOf(coolDownDuration) + 1;

            if (index < detailItemList.size()) {

                // 如果使用者有點選子選項, 則也要刪掉
                if (detailItemList.get(index).getType() == IntervalDetailItem.Type.DURATION) {
                    detailItemList.remove(index);
                }
            }

            detailItemList.remove(coolDownDuration);
        }

        if (coolDownTarget != null) {
            int index = detailItemList.indexOf(coolDownTarget) + 1;

            if (index < detailItemList.size()) {

                // 如果使用者有點選子選項, 則也要刪掉
                if (detailItemList.get(index).getType() == IntervalDetailItem.Type.TARGET) {
                    detailItemList.remove(index);
                }
            }

            detailItemList.remove(coolDownTarget);
        }

        activity.setCoolDownEnabled(false);
    }

    private void setupSwitchCompat(ViewHolder holder, final IntervalDetailItem item) {

        SwitchCompat switchCompat = holder.switchCompat;
        if (switchCompat != null) {
            // The old listener is detached before setChecked, so a recycled view cannot fire a
            // stale listener here.
            switchCompat.setOnCheckedChangeListener(null);
            switchCompat.setChecked(item.getSwitchOnOff());
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only WARM_UP and COOL_DOWN rows have a switch that changes the list; for any
                    // other type the listener only refreshes and stores the state.
                    IntervalDetailItem.Type type = item.getType();

                    if (isChecked) {
                        if (type == IntervalDetailItem.Type.WARM_UP) {
                            addWarmUpSub();
                        } else if (type == IntervalDetailItem.Type.COOL_DOWN) {
                            addCoolDownSub();
                        }
                    } else {
                        if (type == IntervalDetailItem.Type.WARM_UP) {
                            removeWarmUpSub();
                        } else if (type == IntervalDetailItem.Type.COOL_DOWN) {
                            removeCoolDownSub();
                        }
                    }

                    // The list is rebuilt before the switch state is stored. The listener is
                    // detached while a view is being rebound.
                    notifyDataSetChanged(); // update warm up/ cool down views
                    item.setSwitchOnOff(isChecked);
                }
            });
        }
    }

    static {
        // Init time display values
        for (int i = 0; i < timeDisplayValues.length; i++) {

            // The "00" pattern pads to two digits, so 5 becomes "05" and 59 stays "59".
            NumberFormat f = new DecimalFormat("00");

            StringBuilder sb = new StringBuilder(f.format(i));
            timeDisplayValues[i] = sb.toString();
        }

        // Init distance display values
        distanceDisplayValues = new String[100];

        for (int i = 0; i < distanceDisplayValues.length; i++) {

            NumberFormat f = new DecimalFormat("00");

            StringBuilder sb = new StringBuilder(f.format(i));
            // The leading dot makes 5 show as ".05", read after the whole-number picker.
            sb = sb.insert(0, ".");
            distanceDisplayValues[i] = sb.toString();
        }
    }

    /**
     * Shows the Time/Distance choices. Changing the choice zeroes both pickers, changes their
     * ranges and listeners, and stores a zero duration of the new type for the parent row.
     */
    private void setupDurationCategoryPicker(final ViewHolder holder,
                                             final IntervalDetailItem previousItem) {
        Context context = holder.categoryPicker.getContext();

        final String[] values = {
                context.getString(R.string.COMMON_TIME),
                context.getString(R.string.OTHERS_DISTANCE)};

        holder.categoryPicker.setDisplayedValues(values);
        holder.categoryPicker.setMinValue(0);
        holder.categoryPicker.setMaxValue(values.length - 1);

        holder.categoryPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Zeroing first keeps the pickers in line with the 0 passed to setDuration below.
                holder.firstPicker.setValue(0); // reset picker value
                holder.secondPicker.setValue(0); // reset picker value

                switch (newVal) {
                    // For time, setDuration with TIME also hides the unit and shows ":" through
                    // setDurationPiker on the cached picker holder.
                    case CATEGORY_PICKER_SELECT_TIME:
                        // 設定時間Piker
                        setupTimePiker(holder.firstPicker, holder.secondPicker);

                        // 設定Duration類型為TIME
                        setDuration(previousItem, 0, DurationType.TIME);

                        // 設定時間Piker的事件監聽
                        setupTimePickerOnValueChangedListener(holder.firstPicker, holder.secondPicker, previousItem, DurationType.TIME);
                        break;
                    // For distance, the whole part goes 0..9 for km or up to the mile cap, the
                    // decimal goes 0..99, and the unit label is shown.
                    case CATEGORY_PICKER_SELECT_DISTANCE:
                        // 設定庶民Piker
                        setupDistancePiker(holder.firstPicker, holder.secondPicker);
                        setupUnit(holder);

                        // 設定Duration類型為Distance
                        setDuration(previousItem, 0, DurationType.DISTANCE);

                        // 設定庶民Piker的事件監聽
                        setupDistancePickerOnValueChangedListener(holder.firstPicker, holder.secondPicker, previousItem, DurationType.DISTANCE);
                        break;
                }
            }
        });
    }

    /**
     * Distance shows a blank separator and a visible unit, while time shows ":" and makes the unit
     * invisible, keeping its space. The picker holder passed in must already have been bound.
     */
    private void setDurationPiker(DurationType type, ViewHolder pickerViewHolder) {

        boolean isDistance = (type == DurationType.DISTANCE);

        String splitString = isDistance ? " " : ":";

        TextView splitTextView = (TextView) pickerViewHolder.itemView.findViewById(R.id.splitTextView);
        splitTextView.setText(splitString);

        int visibility = isDistance ? View.VISIBLE : View.INVISIBLE;

        TextView unitTextView = (TextView) pickerViewHolder.itemView.findViewById(R.id.unitTextView);
        unitTextView.setVisibility(visibility);
    }

    /**
     * Stores the value in the activity, re-reads the warm-up duration row's subtitle into its
     * cached view, and then updates the picker's separator and unit.
     */
    private void setWormUpDuration(DurationType type, long value) {
        activity.setWormUpDuration(type, value);
        setupDetail(warmUpDurationViewHolder, warmUpDuration);
        setDurationPiker(type, warmUpDurationPickerViewHolder);
    }

    private void setCoolDownDuration(DurationType type, long value) {
        activity.setCoolDownDuration(type, value);
        setupDetail(coolDownDurationViewHolder, coolDownDuration);
        setDurationPiker(type, coolDownDurationPickerViewHolder);
    }

    /**
     * Routes by the parent row's type; a parent of any other type is ignored.
     */
    private void setDuration(IntervalDetailItem previousItem, long value, DurationType durationType) {

        if (previousItem.getType() == IntervalDetailItem.Type.WARM_UP_DURATION) {
            setWormUpDuration(durationType, value);
        } else if (previousItem.getType() == IntervalDetailItem.Type.COOL_DOWN_DURATION) {
            setCoolDownDuration(durationType, value);
        }
    }

    /**
     * Minutes use a formatter, and seconds use the 60 labels.
     */
    private void setupTimePiker(NumberPicker firstPicker, NumberPicker secondPicker) {

        // 分鐘
        firstPicker.setMinValue(0);
        firstPicker.setMaxValue(59);
        firstPicker.setFormatter(timeFormatter);

        // 秒數
        secondPicker.setDisplayedValues(null);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        secondPicker.setDisplayedValues(timeDisplayValues);
    }

    /**
     * Pads minutes to two digits in the default locale: 7 shows as "07".
     */
    private NumberPicker.Formatter timeFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.getDefault(), "%02d", value);
        }
    };

    private void setupTimePikerValue(NumberPicker firstPicker, NumberPicker secondPicker, TextView splitTextView, String detail) {
        // Expects "m:s" with digits on both sides; "5:20" sets minutes 5 and seconds 20. A
        // non-numeric part makes Integer.valueOf throw NumberFormatException.
        String[] subStrings = detail.split(":"); // subStrings: 0分:20秒

        firstPicker.setValue(Integer.valueOf(subStrings[0]));
        secondPicker.setValue(Integer.valueOf(subStrings[1]));
        splitTextView.setText(":");
    }

    private void setupDistancePiker(NumberPicker firstPicker, NumberPicker secondPicker) {
        // The unit setting is read on every call, so a changed preference takes effect at the next
        // bind.
        int unitType = MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType; // 0 : KM , 1 : MI

        int maxNumber = 9;

        if (unitType == 1) {
            // The int cast drops the mile cap's fraction, so the whole picker stops at its integer
            // part.
            maxNumber = (int) MAX_MI;
        }

        firstPicker.setMinValue(0);
        firstPicker.setMaxValue(maxNumber);
        // Removes the time formatter so whole numbers show without padding.
        firstPicker.setFormatter(null);

        // Clears the 60 time labels before widening the range to 0..99, then attaches the 100
        // distance labels.
        secondPicker.setDisplayedValues(null); // clear
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(distanceDisplayValues.length - 1);
        secondPicker.setDisplayedValues(distanceDisplayValues);
    }

    /**
     * Reads "whole.decimal" plus an optional unit from the row text into the two pickers.
     */
    private void setupDistancePikerValue(NumberPicker firstPicker, NumberPicker secondPicker, TextView splitTextView, String detail) {

        String unitTypeString = "";
        int unitType = MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType; // 0 : KM , 1 : MI

        if (unitType == 0) {
            unitTypeString = activity.getString(R.string.COMMON_UNIT_KM);
        } else if (unitType == 1) {
            unitTypeString = activity.getString(R.string.DASHBOARD_UNIT_MI);
        }

        String combinedString = detail;

        // Strips a unit's length from the end of the text, so the unit must be a suffix. For
        // example, "1.45KM" with unit "KM" becomes "1.45", which sets whole 1 and decimal 45.
        if (unitTypeString != null && detail.contains(unitTypeString)) {
            combinedString = detail.substring(0, detail.length() - unitTypeString.length()); // strip unit
        }

        // The dot is escaped because split takes a regex. Without a dot there is one part, and the
        // pickers and separator are left as they were.
        String[] subStrings = combinedString.split("\\."); // subStrings: 1.45KM
        if (subStrings.length >= 2) {
            if (subStrings[0].length() > 0) {
                firstPicker.setValue(Integer.valueOf(subStrings[0]));
            }
            if (subStrings[1].length() > 0) {
                secondPicker.setValue(Integer.valueOf(subStrings[1]));
            }
            splitTextView.setText(" ");
        }
    }


    /**
     * Minute and second listeners both store the total in milliseconds, reading the other picker's
     * current value. For example, 2 min 30 s gives (2·60+30)·1000 = 150000.
     */
    private void setupTimePickerOnValueChangedListener(final NumberPicker firstPicker, final NumberPicker secondPicker, final IntervalDetailItem previousItem, final DurationType type) {

        // For 分鐘
        firstPicker.setOnScrollListener(null);
        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                if (previousItem.getType() == IntervalDetailItem.Type.WARM_UP_DURATION) {

                    if (type == DurationType.TIME) {
                        activity.setWormUpDuration(type, (newVal * 60 + secondPicker.getValue()) * 1000);
                        setupDetail(warmUpDurationViewHolder, warmUpDuration);
                    }

                } else if (previousItem.getType() == IntervalDetailItem.Type.COOL_DOWN_DURATION) {

                    if (type == DurationType.TIME) {
                        activity.setCoolDownDuration(type, (newVal * 60 + secondPicker.getValue()) * 1000);
                        setupDetail(coolDownDurationViewHolder, coolDownDuration);
                    }
                }
            }
        });

        // For 秒數
        secondPicker.setOnScrollListener(null);
        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                if (previousItem.getType() == IntervalDetailItem.Type.WARM_UP_DURATION) {

                    if (type == DurationType.TIME) {
                        activity.setWormUpDuration(type, (firstPicker.getValue() * 60 + newVal) * 1000);
                        setupDetail(warmUpDurationViewHolder, warmUpDuration);
                    }

                } else if (previousItem.getType() == IntervalDetailItem.Type.COOL_DOWN_DURATION) {

                    if (type == DurationType.TIME) {
                        activity.setCoolDownDuration(type, (firstPicker.getValue() * 60 + newVal) * 1000);
                        setupDetail(coolDownDurationViewHolder, coolDownDuration);
                    }
                }
            }
        });
    }

    /**
     * In metric mode the input is returned unchanged. In miles it is converted with getKmFromMile
     * and rounded half-up to two places, then longValue drops the fraction, so the result is a
     * whole number.
     */
    private long getKm(long mile) {

        long value = mile;
        int unitType = MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType; // 0 : KM , 1 : MI
        if (unitType == 1) { // 轉換成公制
            Double km = UnitFormatConverter.getKmFromMile(value);
            value = new BigDecimal(km.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).longValue(); // 四捨五入到小數點第二位
        }

        return value;
    }

    private void setupDistancePickerOnValueChangedListener(final NumberPicker firstPicker,
                                                           final NumberPicker secondPicker,
                                                           final IntervalDetailItem previousItem,
                                                           final DurationType type) {

        // Derives the top whole value and the top two-digit decimal allowed at that whole value,
        // from MAX_KM or MAX_MI.
        int unitType = MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType; // 0 : KM , 1 : MI

        int maxNumber = 9; // KM
        if (unitType != 0) {
            maxNumber = (int) MAX_MI;
        }

        double maxFractionValue = (unitType == 0) ? MAX_KM : MAX_MI; // 公制單位: 9.99、 英制單位: 6.21
        maxFractionValue = maxFractionValue - maxNumber; // 9.99 −9 = 0.99

        // Rounding to two places before the ×100 int cast keeps a subtraction result a hair under
        // its true value from losing a unit when the cast truncates.
        maxFractionValue = new BigDecimal(maxFractionValue).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); // KM: 0.99 , MI: 0.21
        final int maxDecimalValue = (int) (maxFractionValue * 100); // KM: 99 , MI: 21

        final int wholeMax = maxNumber; // 整數位最大值, KM: 9, MI: 6
        final NumberPicker wholePicker = firstPicker; // 整數
        final NumberPicker decimalPicker = secondPicker; // 小數

        // One watcher serves both pickers, so they share the scrollState it keeps.
        IntervalPicker.PickerWatcher watcher = new IntervalPicker.PickerWatcher() {

            /**
             * 設定使用者選取的距離值，超過上限(MAX_KM / MAX_MI)時把小數位拉回
             */
            private void updatePickerValue(int whole, int decimal) {

                // 區間距離的最大值
                // 公制: 9.99KM
                // 英制: 6.21MI

                if (whole == wholeMax && decimal > maxDecimalValue) {
                    // When the whole part is at its top and the decimal passes the limit, the
                    // decimal picker is moved to one below the limit. Nothing is stored in this
                    // branch.
                    setValueWithAnimation(decimalPicker, maxDecimalValue - 1, this);
                } else {
                    int modValue = 1000;

                    // Reads the pickers' current values, not the arguments. For example, whole 1
                    // and decimal 45 give (1·1000 + 45·10)·100 = 145000 before getKm.
                    int totalValue = ((wholePicker.getValue() * modValue) + secondPicker.getValue() * 10) * 100;
                    long finalValue = getKm(totalValue);

                    if (type == DurationType.DISTANCE) {

                        // Any parent that is not the warm-up duration row is treated as the
                        // cool-down duration row.
                        if (previousItem.getType() == IntervalDetailItem.Type.WARM_UP_DURATION) {
                            activity.setWormUpDuration(type, finalValue);
                            setupDetail(warmUpDurationViewHolder, warmUpDuration);
                        } else {
                            activity.setCoolDownDuration(type, finalValue);
                            setupDetail(coolDownDurationViewHolder, coolDownDuration);
                        }
                    }
                }

            }

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // During a fling the value changes many times, so the update waits for the
                // scroll-idle callback instead.
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_FLING) {
                    // Do nothing; wait for (stop aka) onScrollStateChange()
                } else {
                    // The picker that changed supplies newVal, and the other one supplies its
                    // current value. If the decimal picker moves to 30 while whole is 2, the call
                    // is updatePickerValue(2, 30).
                    updatePickerValue(((picker == decimalPicker) ? wholePicker.getValue() : newVal), // whole (整數)
                            ((picker == wholePicker) ? decimalPicker.getValue() : newVal)); // decimal (小數)
                }
            }

            @Override
            public void onScrollStateChange(NumberPicker picker, int scrollState) {
                // Stores the state that onValueChange checks. When scrolling stops, the value is
                // recomputed from both pickers.
                this.scrollState = scrollState;
                if (this.scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    int whole = wholePicker.getValue();
                    int decimal = decimalPicker.getValue();

                    updatePickerValue(whole, decimal);
                }
            }

        };

        // Both value and scroll listeners are set so that fling-then-idle and direct taps each end
        // in one update.
        firstPicker.setOnValueChangedListener(watcher); // 整數
        firstPicker.setOnScrollListener(watcher);

        secondPicker.setOnValueChangedListener(watcher); // 小數
        secondPicker.setOnScrollListener(watcher);
    }

    /**
     * Heart-rate zone is the only target category, so the picker's range is 0..0.
     */
    private void setupTargetCategoryPicker(ViewHolder holder) {
        Context context = holder.categoryPicker.getContext();

        final String[] values = {context.getString(R.string.OTHERS_HR_ZONE)};

        holder.categoryPicker.setDisplayedValues(values);
        holder.categoryPicker.setMinValue(0);
        holder.categoryPicker.setMaxValue(values.length - 1);
    }

    /**
     * Clears any labels left from another category before setting the zone range to 1..5.
     */
    private void setupHrZonePicker(NumberPicker firstPicker) {

        // HR_ZONE
        firstPicker.setDisplayedValues(null);
        firstPicker.setMinValue(1);
        firstPicker.setMaxValue(5);
    }

    /**
     * Stores the chosen zone in the activity for the parent target row, then refreshes that row's
     * cached detail view.
     */
    private void setupHrZonePickerOnValueChangedListener(final NumberPicker firstPicker, final IntervalDetailItem previousItem, final TargetType type) {

        // For HR zone
        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                if (type == TargetType.HEART_RATE) {

                    if (previousItem.getType() == IntervalDetailItem.Type.WARM_UP_TARGET) {
                        activity.setWarmUpTarget(type, newVal);
                        setupDetail(warmUpTargetViewHolder, warmUpTarget);
                    } else if (previousItem.getType() == IntervalDetailItem.Type.COOL_DOWN_TARGET) {
                        activity.setCoolDownTarget(type, newVal);
                        setupDetail(coolDownTargetViewHolder, coolDownTarget);
                    }
                }
            }
        });
    }

    private void setupHrZonePikerValue(final NumberPicker firstPicker, String detail) {
        // detail: HR_ZONE 1

        String trimmedString = detail.trim();
        // Takes only the last character as the zone, so "... 3" sets 3. This works because zones
        // run 1..5 and are single digits.
        firstPicker.setValue(Integer.valueOf(trimmedString.substring(trimmedString.length() - 1, trimmedString.length())));
    }

    private void setupWarmUpCoolDownItem(ViewHolder holder, IntervalDetailItem item) {
        setupIcon(holder, item);
        setupTitle(holder, item);
        setupSwitchCompat(holder, item);
    }

    /**
     * A tap opens or closes a DURATION picker row directly below this row and scrolls the list to
     * the affected position.
     */
    private void setupDurationItem(final ViewHolder holder, final IntervalDetailItem item) {
        setupTitle(holder, item);
        setupDetail(holder, item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = detailItemList.indexOf(item) + 1;

                // 如果下一個Item是Duration Type
                if (detailItemList.get(index).getType() == IntervalDetailItem.Type.DURATION) {
                    holder.bottomDivider.setVisibility(View.VISIBLE); // 顯示細分隔線
                    detailItemList.remove(index);

                    // 是COOL_DOWN_DURATION的話, Item Index要設成最後一筆
                    if (item.getType() == IntervalDetailItem.Type.COOL_DOWN_DURATION) {
                        // After closing the cool-down picker, the scroll target becomes the list's
                        // end.
                        index = detailItemList.size();
                    }
                } else {  // 插入Item
                    // Hiding the divider while the picker is open lets the row and picker read as
                    // one block.
                    holder.bottomDivider.setVisibility(View.GONE); // 隱藏細分隔線

                    IntervalDetailItem intervalDetailItem = new IntervalDetailItem(activity, IntervalDetailItem.Type.DURATION);
                    detailItemList.add(index, intervalDetailItem);
                }

                notifyDataSetChanged();
                activity.setListViewPos(index);
            }
        });

        // Binding always shows the divider.
        if (holder.bottomDivider != null) {
            holder.bottomDivider.setVisibility(View.VISIBLE); // 顯示細分隔線
        }
    }

    /**
     * Same open/close toggle as setupDurationItem, for a TARGET picker row.
     */
    private void setupTargetItem(final ViewHolder holder, final IntervalDetailItem item) {
        setupTitle(holder, item);
        setupDetail(holder, item);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int index = detailItemList.indexOf(item) + 1;

                // The cool-down target row is appended last, so nothing may follow it. In that
                // case the picker is appended instead of reading past the end.
                if (index >= detailItemList.size()) {
                    holder.bottomDivider.setVisibility(View.GONE); // 隱藏細分隔線

                    IntervalDetailItem intervalDetailItem = new IntervalDetailItem(activity, IntervalDetailItem.Type.TARGET);
                    detailItemList.add(index, intervalDetailItem);
                    // 如果下一個Item是Target Type
                } else if (detailItemList.get(index).getType() == IntervalDetailItem.Type.TARGET) {
                    holder.bottomDivider.setVisibility(View.VISIBLE); // 顯示細分隔線
                    detailItemList.remove(index);

                    // 是COOL_DOWN_TARGET的話, Item Index要設成最後一筆
                    if (item.getType() == IntervalDetailItem.Type.COOL_DOWN_TARGET) {
                        index = detailItemList.size();
                    }

                } else { // 新增Item
                    holder.bottomDivider.setVisibility(View.GONE); // 隱藏細分隔線

                    IntervalDetailItem intervalDetailItem = new IntervalDetailItem(activity, IntervalDetailItem.Type.TARGET);
                    detailItemList.add(index, intervalDetailItem);
                }

                notifyDataSetChanged();
                activity.setListViewPos(index);
            }
        });

        if (holder.bottomDivider != null) {
            holder.bottomDivider.setVisibility(View.VISIBLE); // 顯示細分隔線
        }
    }

    private void setupUnit(ViewHolder holder) {
        if (holder.unitTextView != null) {
            holder.unitTextView.setVisibility(View.VISIBLE);

            int unitType = MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType; // 0 : KM , 1 : MI

            if (unitType == 0) {
                holder.unitTextView.setText(R.string.COMMON_UNIT_KM);
            } else if (unitType == 1) {
                holder.unitTextView.setText(R.string.DASHBOARD_UNIT_MI);
            }
        }
    }

    private void setupSetItem(ViewHolder holder, IntervalDetailItem item) {
        setupIcon(holder, item);
        setupTitle(holder, item);
    }

    private void setupSetSubItem(final ViewHolder holder, final IntervalDetailItem item) {
        setupTitle(holder, item);
        setupDetail(holder, item);
        setupIcon(holder, item);

        // Finds this row's offset from the first workout-set row, which is its index in the
        // activity's workout-set list. With the set header at 4, a row at 7 gets index 2. If the
        // row is not found, the index stays −1.
        int countOfSet = detailItemList.size();

        int setIndex = -1;
        for (int i = getWorkoutSetStartPosition(); i < countOfSet; i++) {
            IntervalDetailItem tmpItem = detailItemList.get(i);

            if (tmpItem.equals(item)) {
                setIndex = i - getWorkoutSetStartPosition();
                break;
            }
        }

        // The index is captured at bind time; onItemMove's range-changed notice makes the moved
        // rows bind again with new indexes.
        final int finalSetIndex = setIndex;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, IntervalSetActivity.class);

                // Pass parameters to interval set activity
                intent.putExtra("SET_NAME", item.getTitle());
                // Opens the set editor for this row's workout set with request code 1, passing the
                // title, the set and its index.
                intent.putExtra("WORKOUT_SET", activity.getIntervalTrainingCase().getWorkoutSet(finalSetIndex));
                intent.putExtra("Internal set position", finalSetIndex);

                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        // The drag handle starts an ItemTouchHelper drag on touch-down and redraws the whole list
        // on touch-up. Returning true consumes those two events only.
        holder.moveImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean ret = true;

                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    activity.getItemTouchHelper().startDrag(holder);
                } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                    notifyDataSetChanged();
                } else {
                    ret = false;
                }

                return ret;
            }
        });
    }

    private void setupAddSetItem(ViewHolder holder, IntervalDetailItem item) {
        setupIcon(holder, item);
        setupTitle(holder, item);

        // The row's own position, captured at bind. Inserting there pushes add-set down, so each
        // new set lands last, just above it.
        final int index = detailItemList.indexOf(item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity adds its default workout set first, keeping the activity's
                // workout-set list and the rows the same length. The full refresh then rebinds
                // add-set with its new position and hides its icon at the cap.
                if (getSetSubItemCount() < SET_LIST_MAX_SIZE) {
                    activity.addDefaultWorkoutSet();

                    IntervalDetailItem intervalDetailItem = new IntervalDetailItem(activity);
                    detailItemList.add(index, intervalDetailItem);

                    notifyDataSetChanged();
                }
            }
        });

    }

    private void setupDurationPikerItem(ViewHolder holder, IntervalDetailItem item) {

        // A picker row always sits directly after the row that opened it, so its parent is one
        // position up.
        int index = detailItemList.indexOf(item) - 1; // -1: Get the previous item
        final IntervalDetailItem previousItem = detailItemList.get(index);

        setupDurationCategoryPicker(holder, previousItem); // Category

        String text = previousItem.getSubTitle();

        // The parent's text decides the category: a ":" means time, anything else is parsed as
        // distance.
        if (text.contains(":")) { // TIME

            // Ranges are set before values so the parsed numbers fall inside them.
            setupTimePiker(holder.firstPicker, holder.secondPicker);
            setupTimePickerOnValueChangedListener(holder.firstPicker, holder.secondPicker, previousItem, DurationType.TIME);

            setupTimePikerValue(holder.firstPicker, holder.secondPicker, (TextView) holder.itemView.findViewById(R.id.splitTextView), text); // String (分鐘 : 秒數)
            // A programmatic setValue does not fire the value-change listener, so this only
            // selects the category and does not reset the stored duration.
            holder.categoryPicker.setValue(CATEGORY_PICKER_SELECT_TIME);

            // 隱藏Unit
            if (holder.unitTextView != null) {
                holder.unitTextView.setVisibility(View.INVISIBLE);
            }

        } else { // Distance

            setupDistancePiker(holder.firstPicker, holder.secondPicker);
            setupDistancePickerOnValueChangedListener(holder.firstPicker, holder.secondPicker, previousItem, DurationType.DISTANCE);

            setupDistancePikerValue(holder.firstPicker, holder.secondPicker, (TextView) holder.itemView.findViewById(R.id.splitTextView), text); // String (整數 . 小數)
            holder.categoryPicker.setValue(CATEGORY_PICKER_SELECT_DISTANCE);

            // Unit
            setupUnit(holder);
        }

        // Caches the picker holder that setDurationPiker later uses for this section.
        if (previousItem.getType() == IntervalDetailItem.Type.WARM_UP_DURATION) {
            warmUpDurationPickerViewHolder = holder;
        } else if (previousItem.getType() == IntervalDetailItem.Type.COOL_DOWN_DURATION) {
            coolDownDurationPickerViewHolder = holder;
        }
    }


    private void setupTargetPikerItem(ViewHolder holder, IntervalDetailItem item) {

        int index = detailItemList.indexOf(item) - 1; // -1: Get the previous item
        final IntervalDetailItem previousItem = detailItemList.get(index);

        setupTargetCategoryPicker(holder); // Category

        // Formats the zone label with 0 and drops its last character, leaving the text before a
        // one-digit zone number. This assumes the number is the label's last character.
        String strFormat = activity.getString(R.string.COMMON_HR_ZONE_N, 0);
        strFormat = strFormat.substring(0, strFormat.length() - 1); // strFormat without zone number

        String text = previousItem.getSubTitle();

        // Only a parent whose text has that label gets a configured picker. Otherwise the bound
        // pickers are left as they are.
        if (text.contains(strFormat)) {

            setupHrZonePicker(holder.firstPicker);
            setupHrZonePickerOnValueChangedListener(holder.firstPicker, previousItem, TargetType.HEART_RATE);
            setupHrZonePikerValue(holder.firstPicker, text);
            holder.categoryPicker.setValue(0);
        }
    }

    /**
     * Counts set rows with a full scan; the add-set click and setupIcon compare this count with
     * SET_LIST_MAX_SIZE.
     */
    private int getSetSubItemCount() {
        int count = 0;

        for (IntervalDetailItem item : detailItemList) {
            if (item.getType() == IntervalDetailItem.Type.SET_ITEM) {
                count++;
            }
        }

        return count;
    }

    @Override
    public void onItemDismiss(int position) {
        IntervalDetailItem item = detailItemList.get(position);

        // Only set rows can be dismissed; other rows are ignored. This removes the row from the
        // adapter list only.
        if (item.getType() != IntervalDetailItem.Type.SET_ITEM) {
            return;
        }

        detailItemList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        IntervalDetailItem fromItem = detailItemList.get(fromPosition);
        IntervalDetailItem toItem = detailItemList.get(toPosition);

        // Both ends must be set rows, so a drag can never move a set past the header or the
        // add-set row.
        if (fromItem.getType() != IntervalDetailItem.Type.SET_ITEM ||
                toItem.getType() != IntervalDetailItem.Type.SET_ITEM) {
            return;
        }

        List<WorkoutSet> workoutSetList = activity.getIntervalTrainingCase().getWorkoutSetList();
        // The row's offset from the first set row is its workout-set index. With the header at 3,
        // row 6 is workout set 2.
        int fromWorkoutSetIndex = (fromPosition - getWorkoutSetStartPosition());

        // The refresh starts at the smaller of the two positions: fromPosition when moving down,
        // toPosition when moving up.
        int insertPosition = fromPosition;

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                // When moving down, each pass swaps the workout set at the same offset as the list
                // row, so both are carried forward together. The list row moves by toPosition
                // minus fromPosition steps.
                // Example: moving from 5 to 7 swaps rows 5↔6 then 6↔7, and workout sets k↔k+1
                // then k+1↔k+2.
                Collections.swap(workoutSetList, fromWorkoutSetIndex + (i - fromPosition), fromWorkoutSetIndex + (i - fromPosition) + 1);
                Collections.swap(detailItemList, i, i + 1);
            }
        } else {
            insertPosition = toPosition;
            for (int i = fromPosition; i > toPosition; i--) {
                // Moving up has the same pattern: the workout-set index walks back together with
                // the list row one step at a time.
                Collections.swap(workoutSetList, fromWorkoutSetIndex + (i - fromPosition), fromWorkoutSetIndex + (i - fromPosition) - 1);
                Collections.swap(detailItemList, i, i - 1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);
        // Refreshes every row the swaps touched. Moving from 7 to 5 refreshes positions 5 to 7,
        // which is three rows, so their set indexes are bound again.
        notifyItemRangeChanged(insertPosition, Math.abs(fromPosition - toPosition) + 1);
    }

    int getWorkoutSetStartPosition() {
        // The first set row is the one after the header. If the header is missing from the list,
        // indexOf returns −1 and this gives 0.
        return detailItemList.indexOf(setItem) + 1;
    }
}
