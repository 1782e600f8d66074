/*
 * Builds a grade from a JSON object's id and name, with the optInt and optString defaults when a
 * key is missing.
 */
package com.bravano.vvportal.training.datasource;

import org.json.JSONObject;

/** A grade of the user. */
public class UserGradeWithTrainingsAndLessons {
    public int id;
    public String name;

    public static UserGradeWithTrainingsAndLessons fromJson(JSONObject o) {
        UserGradeWithTrainingsAndLessons g = new UserGradeWithTrainingsAndLessons();
        g.id = o.optInt("id");
        g.name = o.optString("name");
        return g;
    }
}
