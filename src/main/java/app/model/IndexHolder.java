/*
 * Holds a fixed position index as a final public value; the course source argument is not stored.
 */
package app.model;

import course.CourseSource;

public class IndexHolder {
    public final int index;

    public IndexHolder(CourseSource info, int index) {
        this.index = index;
    }
}
