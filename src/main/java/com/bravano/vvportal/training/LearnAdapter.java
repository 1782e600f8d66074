/*
 * Lists trainings, each row a bold title over a text of the training's lessons, one per line.
 * setNewData and setGrades each replace their list and redraw every row; a null becomes an empty
 * list. When showGrade is set, each title is prefixed with the name of the grade whose id matches
 * the training's gradeId, found by a linear search over the grades.
 */
package com.bravano.vvportal.training;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.training.datasource.UserGradeTrainingWithLessons;
import com.bravano.vvportal.training.datasource.UserGradeWithTrainingsAndLessons;

import java.util.ArrayList;
import java.util.List;

/** Learn mode's list: one row a training (with its grade when showGrade) and its lessons. */
public class LearnAdapter extends RecyclerView.Adapter<LearnAdapter.Holder> {
    /**
     * Rows are built in code, so the holder finds its views by child index: 0 is the title and 1
     * the lessons, the order in which onCreateViewHolder adds them.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, lessons;

        Holder(LinearLayout row) {
            super(row);
            title = (TextView) row.getChildAt(0);
            lessons = (TextView) row.getChildAt(1);
        }
    }

    private final FragmentActivity activity;
    private final boolean showGrade;
    private List<UserGradeTrainingWithLessons> data = new ArrayList<>();
    private List<UserGradeWithTrainingsAndLessons> grades = new ArrayList<>();

    public LearnAdapter(List<UserGradeTrainingWithLessons> data, FragmentActivity activity, boolean showGrade) {
        this.activity = activity;
        this.showGrade = showGrade;
        // A null list leaves the empty default, so getItemCount is 0.
        if (data != null) this.data = data;
    }

    public void setNewData(List<UserGradeTrainingWithLessons> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setGrades(List<UserGradeWithTrainingsAndLessons> grades) {
        this.grades = grades == null ? new ArrayList<>() : grades;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        // 12 dp is converted to pixels by screen density. At density 2.0, for example, the padding
        // is 24 px, and the cast drops any fraction.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(activity);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(title);
        row.addView(new TextView(activity));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UserGradeTrainingWithLessons t = data.get(position);
        String grade = null;
        // The loop does not stop at the first match, so with duplicate ids the last grade wins.
        // With no match, grade stays null and the title is the training name alone.
        for (UserGradeWithTrainingsAndLessons g : grades) if (g.id == t.gradeId) grade = g.name;
        // For example, a grade named G1 and a training named T give the title "G1 · T".
        holder.title.setText(showGrade && grade != null ? grade + " · " + t.name : t.name);
        // Each lesson is shown by its toString form, one per line.
        holder.lessons.setText(TextUtils.join("\n", t.lessons));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
