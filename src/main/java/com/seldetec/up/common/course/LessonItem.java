/*
 * Extends LessonSummary with two integer flags read from JSON, a today flag and a status, and
 * answers yes-or-no questions about them.
 */
package com.seldetec.up.common.course;

import com.seldetec.common.lesson.LessonSummary;

import org.json.JSONObject;

public class LessonItem extends LessonSummary {

	public int lessonToday;
	public int lessonStatus;

	public LessonItem() {

	}

	public LessonItem(JSONObject jsonObject) {
		super(jsonObject);
		if (jsonObject != null) {
			lessonToday = jsonObject.optInt("lesson_today");
			lessonStatus = jsonObject.optInt("lesson_status");
		}
	}

	public boolean isToday() {
		return lessonToday == 1;
	}

	/**
	 * Statuses 0, 1 and 2 mean not started, in progress and completed; any other value makes all
	 * three checks false.
	 */
	public boolean isCompleted() {
		return lessonStatus == 2;
	}

	public boolean isInProgress() {
		return lessonStatus == 1;
	}

	public boolean isNotStarted() {
		return lessonStatus == 0;
	}

}
