/*
 * Holds one FIT goal as plain Java fields and converts it both ways. Dates are Java Date objects,
 * with null meaning no date. The message constructor copies only the fields the message carries.
 * toGoalMesg writes every field back and turns a null date into the FIT invalid timestamp.
 */
package com.quanotra.miofit.goals;

import com.garmin.fit.DateTime;
import com.garmin.fit.Goal;
import com.garmin.fit.GoalMesg;
import com.quanotra.miofit.Bool;
import com.quanotra.miofit.Sport;
import com.quanotra.miofit.SubSport;

import java.util.Date;

public class GoalRawData {
	
	public int messageIndex;
	public Sport sport;
	public SubSport subSport;
	public Date startDate;			// Directly use Java Date class object!
	public Date endDate;			// Directly use Java Date class object!
	public GoalType type;
	public long value;
	public Bool repeat;
	public long targetValue;
	public GoalRecurrence recurrence;
	public int recurrenceValue;
	public Bool enable;
	
	/**
	 * These defaults describe a disabled steps goal with no dates, custom recurrence, and a value
	 * and target of 5.
	 */
	public GoalRawData() {
		messageIndex = 0;
		sport = Sport.GENERIC;
		subSport = SubSport.GENERIC;
		startDate = null;				// DateTime.INVALID
		endDate = null;					// DateTime.INVALID
		type = GoalType.STEPS;
		value = 5;
		repeat = Bool.FALSE;
		targetValue = 5;
		recurrence = GoalRecurrence.CUSTOM;
		recurrenceValue = 0;
		enable = Bool.FALSE;
	}
	
	/**
	 * This constructor does not chain to the no-argument one. A numeric field missing from the
	 * message therefore keeps Java's default of 0, not 5; for example, a message without a target
	 * value yields targetValue 0.
	 */
	public GoalRawData(GoalMesg mesg) {
		Integer integer = mesg.getMessageIndex();
		if (null != integer) {
			this.messageIndex = integer.intValue();
		}
		
		this.sport = Sport.getByFitSport(mesg.getSport());
		
		this.subSport = SubSport.getByFitSubSport(mesg.getSubSport());
		
		DateTime dateTime = mesg.getStartDate();
		if (null != dateTime) {
			this.startDate = dateTime.getDate();
		}
		
		dateTime = mesg.getEndDate();
		if (null != dateTime) {
			this.endDate = dateTime.getDate();
		}
		
		// getByFitGoalType maps a null or unknown FIT goal type to INVALID, so type is never null
		// here.
		this.type = GoalType.getByFitGoalType(mesg.getType());
		
		Long longer = mesg.getValue();
		if (null != longer) {
			this.value = longer.longValue();
		}
		
		this.repeat = Bool.getByFitBool(mesg.getRepeat());
		
		longer = mesg.getTargetValue();
		if (null != longer) {
			this.targetValue = longer.longValue();
		}
		
		// A missing or unmatched recurrence becomes INVALID.
		this.recurrence = GoalRecurrence.getByFitGoalRecurrence(mesg.getRecurrence());

		integer = mesg.getRecurrenceValue();
		if (null != integer) {
			this.recurrenceValue = integer.intValue();
		}

		this.enable = Bool.getByFitBool(mesg.getEnabled());
		
	}
	
	public GoalMesg toGoalMesg() {
		GoalMesg mesg = new GoalMesg();
		
		mesg.setMessageIndex(messageIndex);
		mesg.setSport(sport.toFitSport());
		// The sub sport is carried across by its numeric value rather than by constant.
		mesg.setSubSport(com.garmin.fit.SubSport.getByValue(subSport.getValue()));
		
		DateTime dateTime;
		// A null date is written as the FIT invalid timestamp, the same value the default
		// constructor's comments match to null.
		if (null == startDate)
			dateTime = new DateTime(DateTime.INVALID);
		else 
			dateTime = new DateTime(startDate);
		mesg.setStartDate(dateTime);
		
		if (null == endDate)
			dateTime = new DateTime(DateTime.INVALID);
		else
			dateTime = new DateTime(endDate);
		mesg.setEndDate(dateTime);
		
		// GoalType values are FIT Goal values, so lookup by value gives back the matching FIT
		// constant.
		mesg.setType(Goal.getByValue(type.getValue()));
		mesg.setValue(value);
		mesg.setRepeat(repeat.toFitBool());
		mesg.setTargetValue(targetValue);
		mesg.setRecurrence(com.garmin.fit.GoalRecurrence.getByValue(recurrence.getValue()));
		mesg.setRecurrenceValue(recurrenceValue);
		mesg.setEnabled(enable.toFitBool());
		
		return mesg;
	}
	
}
