/*
 * Parses a catalog JSON object into three ordered lists. "classification" entries become
 * SubjectGroup objects, while "subjects" and "plan" entries both become CourseItem objects. All
 * three lists are filled once in the constructor and are public for callers to read.
 */
package com.seldetec.up.common.course;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseCatalog {

	public ArrayList<SubjectGroup> classifications;

	public List<CourseItem> subjects;
	public List<CourseItem> plan;


	public CourseCatalog(JSONObject catalogJson) {
		subjects = new ArrayList<>();
		plan = new ArrayList<>();

		// With a null object, subjects and plan stay empty lists, but classifications stays null,
		// so readers must check it.
		if (catalogJson != null) {
			if (classifications != null) classifications.clear();
			else classifications = new ArrayList<>();

			JSONArray classificationsArray = catalogJson.optJSONArray("classification");
			if (classificationsArray != null && classificationsArray.length() > 0) {
				for (int i = 0; i < classificationsArray.length(); i++) {
					// optJSONObject gives null for a non-object entry; the SubjectGroup is still
					// added, with a null title and lessons.
					SubjectGroup classification = new SubjectGroup(classificationsArray.optJSONObject(i));
					classifications.add(classification);
				}
			}

			subjects.clear();
			JSONArray subjectArray = catalogJson.optJSONArray("subjects");
			if (subjectArray != null && subjectArray.length() > 0) {
				for (int i = 0; i < subjectArray.length(); i++) {
					CourseItem subject = new CourseItem(subjectArray.optJSONObject(i));
					subjects.add(subject);
				}
			}

			plan.clear();
			JSONArray seriesArray = catalogJson.optJSONArray("plan");
			if (seriesArray != null && seriesArray.length() > 0) {
				for (int i = 0; i < seriesArray.length(); i++) {
					CourseItem subject = new CourseItem(seriesArray.optJSONObject(i));
					plan.add(subject);
				}
			}
		}
	}

	public int getSubjectCount() {
		// Returns 0 for an empty list as well as a null one.
		return (subjects != null && !subjects.isEmpty()) ? subjects.size() : 0;
	}

}
