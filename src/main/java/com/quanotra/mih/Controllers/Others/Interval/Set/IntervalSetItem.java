/*
 * Builds and labels the rows of the interval set screen. generateList lays out one IntervalSetItem
 * per row in a fixed order, each tagged with an ItemType, and the constructor picks a fixed title
 * from that type. The subtitle is not stored: getSubTitle asks the activity for its current
 * WorkoutSet on every call and formats the value for the row's type, so edits made through the
 * activity's setters appear once a row is redrawn.
 */
package com.quanotra.mih.Controllers.Others.Interval.Set;

import com.quanotra.mih.Models.IntervalTraining.WorkoutSet;
import com.quanotra.mih.Models.IntervalTraining.WorkoutStep;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;
import com.quanotra.miofit.Intensity;
import com.quanotra.miofit.workout.DurationType;
import com.quanotra.miofit.workout.TargetType;

import java.util.ArrayList;
import java.util.List;

public class IntervalSetItem {
    private ItemType type;
    private String title;
    /**
     * Used to read string resources and to fetch the current set; the item holds no reference to a
     * particular step.
     */
    private IntervalSetActivity activity;

    /**
     * Order is TOTAL, a work duration and work target pair for each ACTIVE step, BLANK, a rest
     * duration and rest target pair for each REST step, BLANK, REPEAT. With one active and one
     * rest step that gives 8 rows: TOTAL, WORK_DURATION, WORK_TARGET, BLANK, REST_DURATION,
     * REST_TARGET, BLANK, REPEAT. Steps of other intensities add no rows, and an empty step list
     * still yields 4 rows.
     */
    static List<IntervalSetItem> generateList(IntervalSetActivity activity, WorkoutSet workoutSet){
        List<IntervalSetItem> list = new ArrayList<>();
        IntervalSetItem totalItem = new IntervalSetItem(activity, ItemType.TOTAL);
        list.add(totalItem);
        for (WorkoutStep workoutStep: workoutSet.getStepList()){
            Intensity intensity = workoutStep.getIntensity();
            if (intensity == Intensity.ACTIVE){
                IntervalSetItem workDurationItem = new IntervalSetItem(activity, ItemType.WORK_DURATION);
                list.add(workDurationItem);
                IntervalSetItem workTargetItem = new IntervalSetItem(activity, ItemType.WORK_TARGET);
                list.add(workTargetItem);
            }
        }
        IntervalSetItem blankItem = new IntervalSetItem(activity, ItemType.BLANK);
        list.add(blankItem);
        // A second pass over the same list puts all rest rows after all work rows, whatever order
        // the steps are in.
        for (WorkoutStep workoutStep: workoutSet.getStepList()){
            Intensity intensity = workoutStep.getIntensity();
            if (intensity == Intensity.REST){
                IntervalSetItem workDurationItem = new IntervalSetItem(activity, ItemType.REST_DURATION);
                list.add(workDurationItem);
                IntervalSetItem workTargetItem = new IntervalSetItem(activity, ItemType.REST_TARGET);
                list.add(workTargetItem);
            }
        }
        IntervalSetItem blankItem2 = new IntervalSetItem(activity, ItemType.BLANK);
        list.add(blankItem2);
        IntervalSetItem repeatItem = new IntervalSetItem(activity, ItemType.REPEAT);
        list.add(repeatItem);
        return list;
    }

    IntervalSetItem(IntervalSetActivity activity, ItemType type){
        this.activity = activity;
        this.type = type;
        // BLANK, UNKNOWN and the picker types fall to default and keep a null title.
        switch (this.type){
            case TOTAL:
                title = activity.getString(R.string.OTHERS_TOTAL_TRAINING_DURATION);
                break;
            case WORK_DURATION:
                title = activity.getString(R.string.OTHERS_WORK_DURATION);
                break;
            case WORK_TARGET:
                title = activity.getString(R.string.OTHERS_WORK_TARGET);
                break;
            case REST_DURATION:
                title = activity.getString(R.string.OTHERS_REST_DURATION);
                break;
            case REST_TARGET:
                title = activity.getString(R.string.OTHERS_REST_TARGET);
                break;
            case REPEAT:
                title = activity.getString(R.string.OTHERS_REPEAT);
                break;
            default:
                break;
        }
    }

    /**
     * The unit setting is read on each call, so a change of units shows on the next redraw. A null
     * step gives an empty string; only distance durations get a unit suffix, and a unit value
     * other than 0 or 1 leaves the number bare.
     */
    private String getDurationString(WorkoutStep step){
        // get current unit type
        int unitType = MyParameters.getInstance().getProfileSettingMgr().getSettingData().unitType;
        // Get duration string
        String durationValue = step == null ? "" : step.getDurationString(unitType);
        if (step != null && step.getDurationType() == DurationType.DISTANCE){
            // 1: imperial, 0: metric
            if (unitType == 1){
                durationValue += activity.getString(R.string.DASHBOARD_UNIT_MI);
            } else if (unitType == 0){
                durationValue += activity.getString(R.string.COMMON_UNIT_KM);
            }
        }
        return durationValue;
    }

    private String getTargetString(WorkoutStep step){
        String targetValue = "";
        // Only heart-rate targets produce text, with the target value filled into the zone format;
        // any other target type or a null step gives an empty string.
        if (step != null && step.getTargetType() == TargetType.HEART_RATE){
            targetValue += activity.getString(R.string.COMMON_HR_ZONE_N, step.getTargetValue());
        }
        return targetValue;
    }

    private String getRepeatString(int repeatTimes){
        return activity.getString(R.string.OTHERS_REPEAT_TIMES, repeatTimes);
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * The work or rest step is resolved at call time through getWorkStep or getRestStep, not from
     * the step that created the row; BLANK and other types return an empty string.
     */
    String getSubTitle(){
        String subTitle = "";
        WorkoutSet currentWorkoutSet = activity.getCurrentWorkoutSet();
        switch (type){
            case TOTAL:
                subTitle = currentWorkoutSet.getTotalDurationString();
                break;
            case WORK_DURATION:
                subTitle = getDurationString(currentWorkoutSet.getWorkStep());
                break;
            case WORK_TARGET:
                subTitle = getTargetString(currentWorkoutSet.getWorkStep());
                break;
            case REST_DURATION:
                subTitle = getDurationString(currentWorkoutSet.getRestStep());
                break;
            case REST_TARGET:
                subTitle = getTargetString(currentWorkoutSet.getRestStep());
                break;
            case REPEAT:
                subTitle = getRepeatString(currentWorkoutSet.getRepeatTimes());
                break;
            default:
                break;
        }
        return subTitle;
    }

    public ItemType getType() {
        return type;
    }
}
