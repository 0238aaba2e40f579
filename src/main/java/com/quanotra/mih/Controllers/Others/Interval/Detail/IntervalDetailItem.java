/*
 * Models one row of the interval detail list and builds the full row list for a training case.
 * generateList emits a fixed order: the warm-up header with its duration and target rows, the SET
 * header, one SET_ITEM per set whose hasSet() is true, the ADD_SET row, then the cool-down header
 * with its duration and target rows. Fixed titles come from string resources when a row is
 * created. SET_ITEM titles and all sub-titles are computed on each call from the activity's
 * current case and the row's current index. The warm-up and cool-down rows also set the case's
 * step when their switch starts off.
 */
package com.quanotra.mih.Controllers.Others.Interval.Detail;

import com.quanotra.mih.Models.IntervalTraining.IntervalTrainingCase;
import com.quanotra.mih.Models.IntervalTraining.WorkoutSet;
import com.quanotra.mih.Models.IntervalTraining.WorkoutStep;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.workout.DurationType;
import com.quanotra.miofit.workout.TargetType;

import java.util.ArrayList;
import java.util.List;

class IntervalDetailItem
{
    /**
     * Row kinds with numeric codes. getByValue maps a code back to its kind and returns UNKNOWN
     * for any code no constant carries, such as 1 or 13.
     */
    public enum Type
    {
        UNKNOWN(0),
        WARM_UP(2),
        COOL_DOWN(3),
        SET(4),
        WARM_UP_DURATION(5),
        WARM_UP_TARGET(6),
        COOL_DOWN_DURATION(7),
        COOL_DOWN_TARGET(8),
        SET_ITEM(9),
        ADD_SET(10),
        DURATION(11),
        TARGET(12);

        private final int value;
        Type(int value) { this.value = value; }
        public int getValue() { return value; }

        public static Type getByValue(int value)
        {
            Type ret = UNKNOWN;

            for (Type type : Type.values()) {
                if (type.getValue() == value) {
                    ret = type;
                    break;
                }
            }

            return ret;
        }
    }

    private IntervalDetailActivity activity;
    private Type type;
    private String title;
    private boolean isSwitchOn;

    /**
     * The warm-up and cool-down rows read the activity's case, so the activity must already hold
     * it when this runs.
     */
    static List<IntervalDetailItem> generateList(IntervalDetailActivity activity, IntervalTrainingCase trainingCase)
    {
        final List<IntervalDetailItem> list = new ArrayList<>();
        IntervalDetailItem item;

        // Warm Up:
        item = new IntervalDetailItem(activity, Type.WARM_UP,
                trainingCase.isEnableWarmUp(), trainingCase.getWarUpStep());
        list.add(item);

        item = new IntervalDetailItem(activity, Type.WARM_UP_DURATION);
        list.add(item);
        item = new IntervalDetailItem(activity, Type.WARM_UP_TARGET);
        list.add(item);

        // Sets:
        item = new IntervalDetailItem(activity, Type.SET);
        list.add(item);

        // Sets whose hasSet() is false get no row, so the row count can be lower than the set
        // count.
        for (WorkoutSet set : trainingCase.getWorkoutSetList()) {

            if (set.hasSet()) {
                item = new IntervalDetailItem(activity);
                list.add(item);
            }
        }

        item = new IntervalDetailItem(activity, Type.ADD_SET);
        list.add(item);

        // Cool Down:
        item = new IntervalDetailItem(activity, Type.COOL_DOWN,
                trainingCase.isEnableCoolDown(), trainingCase.getCoolDownStep());
        list.add(item);

        item = new IntervalDetailItem(activity, Type.COOL_DOWN_DURATION);
        list.add(item);
        item = new IntervalDetailItem(activity, Type.COOL_DOWN_TARGET);
        list.add(item);

        return list;
    }

    /**
     * Only the header, duration, target, SET and ADD_SET kinds get a fixed title. SET_ITEM,
     * DURATION, TARGET and UNKNOWN leave it null, and SET_ITEM builds its title in getTitle
     * instead.
     */
    IntervalDetailItem(IntervalDetailActivity activity, Type type)
    {
        this.activity = activity;
        this.type = type;

        switch(type) {

            case WARM_UP:
                title = activity.getString(R.string.OTHERS_WARMUP);
                break;

            case COOL_DOWN:
                title = activity.getString(R.string.OTHERS_COOLDOWN);
                break;

            case WARM_UP_DURATION:
                title = activity.getString(R.string.OTHERS_WARMUP_DURATION);
                break;

            case WARM_UP_TARGET:
                title = activity.getString(R.string.OTHERS_WARMUP_TARGET);
                break;

            case COOL_DOWN_DURATION:
                title = activity.getString(R.string.OTHERS_COOLDOWN_DURATION);
                break;

            case COOL_DOWN_TARGET:
                title = activity.getString(R.string.OTHERS_COOLDOWN_TARGET);
                break;

            case SET:
                title = activity.getString(R.string.OTHERS_TRAINING_SETS);
                break;

            case ADD_SET:
                title = activity.getString(R.string.OTHERS_ADD_SET);
                break;
        }
    }

    /**
     * When the switch starts off, the case's step is set again: either the given step, or, when
     * that is null, a new one created with getLastMessageIndex() + 1 (last index 4 gives 5). When
     * the switch starts on, the case is left untouched.
     */
    private IntervalDetailItem(IntervalDetailActivity activity,
            Type type, boolean isSwitchOn, WorkoutStep step)
    {
        this(activity, type);
        this.isSwitchOn = isSwitchOn;

        if (isSwitchOn == false)
        {
            IntervalTrainingCase trainingCase = activity.getIntervalTrainingCase();

            if (type == Type.WARM_UP) {
                trainingCase.setWarmUpStep(step == null ?
                    WorkoutStep.createWarmUpStep(trainingCase.getLastMessageIndex() + 1) :
                    step);
            }
            else if (type == Type.COOL_DOWN) {
                trainingCase.setCoolDownStep(step == null ?
                    WorkoutStep.createCoolDownStep(trainingCase.getLastMessageIndex() + 1) :
                    step);
            }
        }
    }

    /**
     * Set rows store no title or set reference; both are derived from the row's position.
     */
    IntervalDetailItem(IntervalDetailActivity activity)
    {
        this(activity, Type.SET_ITEM);
    }

    /**
     * Only warm-up, cool-down, SET and ADD_SET rows have an icon; every other kind returns 0.
     */
    int getIconId()
    {
        int iconId = 0;

        switch(type) {

            case WARM_UP:
                iconId = R.drawable.ic_warmup;
                break;

            case COOL_DOWN:
                iconId = R.drawable.ic_cool_down;
                break;

            case SET:
                iconId = R.drawable.ic_sets;
                break;

            case ADD_SET:
                iconId = R.drawable.ic_add_set;
                break;
        }

        return iconId;
    }

    void setSwitchOnOff(boolean on) { isSwitchOn = on; }
    boolean getSwitchOnOff() { return isSwitchOn; }
    public Type getType() { return type; }

    /**
     * A set row shows its one-based set number, so set index 2 is formatted as 3 into
     * OTHERS_TRAINING_SET_N.
     */
    public String getTitle()
    {
        String text;

        if (type == Type.SET_ITEM) {
            int position = activity.getPositionInWorkoutSetList(this) + 1;
            text = activity.getString(R.string.OTHERS_TRAINING_SET_N, position);
        }
        else {
            text = title;
        }

        return text;
    }

    /**
     * Formats a step's duration with the profile's unit type, and a null step yields an empty
     * string. Only distance durations get a unit suffix, and a unit type other than 0 or 1 adds
     * none.
     */
    private String getDurationString(WorkoutStep step)
    {
        int unitType = MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType;

        String sub =  step == null ? "" :
            step.getDurationString(unitType);

        if (step != null && step.getDurationType() == DurationType.DISTANCE)
        {
            // 1: miles, 0: kilometers
            if (unitType == 1) {
                sub += activity.getString(R.string.DASHBOARD_UNIT_MI);
            }
            else if (unitType == 0) {
                sub += activity.getString(R.string.COMMON_UNIT_KM);
            }
        }

        return sub;
    }

    private String getTargetString(WorkoutStep step)
    {
        String sub = "";

        // Only heart-rate targets produce text, which formats the target value as a zone. Any
        // other target type or a null step gives an empty string.
        if (step != null && step.getTargetType() == TargetType.HEART_RATE) {
            sub = activity.getString(R.string.COMMON_HR_ZONE_N, step.getTargetValue());
        }

        return sub;
    }

    /**
     * Joins the work duration, rest duration and repeat count as "(work, rest)xN". With durations
     * A and B and three repeats the result is "(A, B)x3". A missing step leaves its slot empty,
     * and a null set gives "".
     */
    private String getSetItemString(WorkoutSet set)
    {
        int unitType = MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType;

        String title = "";

        if (set != null)
        {
            WorkoutStep workStep = set.getWorkStep();
            WorkoutStep restStep = set.getRestStep();
            title = "(" + (workStep == null ? "" : workStep.getDurationString(unitType)) +
                ", " + (restStep == null ? "" : restStep.getDurationString(unitType)) + ")" +
                "x" + String.valueOf(set.getRepeatTimes());
        }

        return title;
    }

    /**
     * Picks the text by row kind and reads the activity's current case each time, so edits appear
     * on the next redraw. Kinds without a sub-title return "".
     */
    String getSubTitle()
    {
        String sub;

        IntervalTrainingCase trainingCase = activity.getIntervalTrainingCase();
        switch (this.type)
        {
            case WARM_UP_DURATION:
                sub = getDurationString(trainingCase.getWarUpStep());
                break;
            case WARM_UP_TARGET:
                sub = getTargetString(trainingCase.getWarUpStep());
                break;
            case COOL_DOWN_DURATION:
                sub = getDurationString(trainingCase.getCoolDownStep());
                break;
            case COOL_DOWN_TARGET:
                sub = getTargetString(trainingCase.getCoolDownStep());
                break;
            case SET_ITEM:
                // The row's set index selects the set from the case, so rows and sets must stay in
                // the same order.
                int position = activity.getPositionInWorkoutSetList(this);
                sub = getSetItemString(trainingCase.getWorkoutSet(position));
                break;
            default:
                sub = "";
                break;
        }

        return sub;
    }
}
