/*
 * Pairs an IntervalTrainingCase with list state for the interval screen: a selected flag toggled
 * from the list, a deleted flag, and a path stored by the constructors that take one. The copy
 * constructors keep both flags and build a fresh case from a new name and an existing case.
 * setTitle renames the wrapped case in place.
 */
package com.quanotra.mih.Controllers.Others.Interval;

import com.quanotra.mih.Models.IntervalTraining.IntervalTrainingCase;
import com.quanotra.miofit.workout.WorkoutData;

import java.io.Serializable;

class IntervalListItem implements Serializable {

	private String path = null;
	IntervalTrainingCase interval;
	private boolean selected = false;
	private boolean deleted = false;

	/**
	 * Copies the item under a new title; the flags carry over, but the path is not copied and
	 * stays null.
	 */
	IntervalListItem(IntervalListItem listItem, String name) {
		selected = listItem.selected;
		deleted = listItem.deleted;
		interval = new IntervalTrainingCase(name, listItem.getInterval());
	}

	IntervalListItem(IntervalListItem listItem, String name, IntervalTrainingCase intervalCase, String toPath) {
		selected = listItem.selected;
		deleted = listItem.deleted;
		interval = new IntervalTrainingCase(name, intervalCase);
		path = toPath;
	}

	IntervalListItem(WorkoutData workoutData, String toPath) {
		interval = new IntervalTrainingCase(workoutData);
		path = toPath;
		selected = false;
		deleted = false;
	}

	private IntervalListItem(String defaultName) {
		interval = new IntervalTrainingCase(defaultName);
	}

	/**
	 * Creates an item that is unselected and not deleted, with a null path.
	 */
	static IntervalListItem crateDefault(String name) { return new IntervalListItem(name); }

	public String getName() { return interval.getTitle(); }

	public IntervalTrainingCase getInterval() { return interval; }

	boolean isSelected() {
		return selected;
	}

	void setSelected(boolean selected) {
		this.selected = selected;
	}

	boolean isDeleted() {
		return deleted;
	}

	public void setTitle(String title) {
		interval.setName(title);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
