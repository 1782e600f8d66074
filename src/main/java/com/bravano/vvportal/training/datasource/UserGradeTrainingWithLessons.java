/*
 * Builds a training record from a JSON object using the opt getters, so a missing key gives the
 * getter's default instead of an exception.
 */
package com.bravano.vvportal.training.datasource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A training of the user's grade with its lessons' names. */
public class UserGradeTrainingWithLessons {
    public int id;
    public int gradeId;
    public String name;
    public List<String> lessons = new ArrayList<>();

    public static UserGradeTrainingWithLessons fromJson(JSONObject o) {
        UserGradeTrainingWithLessons t = new UserGradeTrainingWithLessons();
        t.id = o.optInt("id");
        t.gradeId = o.optInt("grade");
        t.name = o.optString("name");
        JSONArray a = o.optJSONArray("lessons");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject l = a.optJSONObject(i);
            // Each lessons entry may be an object, whose name is taken, or a plain value, taken as
            // text. A missing or non-array lessons key leaves the list empty.
            t.lessons.add(l != null ? l.optString("name") : a.optString(i));
        }
        return t;
    }
}
