/*
 * Holds the trainings and grades as LiveData and loads them from the server in two chained
 * requests: refresh fetches the grades, and only after they parse does loadTrainings fetch a page
 * of trainings. page and more track the last page loaded and whether the server reported more, so
 * repeated refresh(false) calls walk pages 1, 2, 3 and stop once more is false. Each outcome
 * handled here ends by setting trainings, even to its unchanged value, so observers hear back.
 * initData resets the paging state and both lists.
 */
package com.bravano.vvportal.training;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bravano.vvportal.training.datasource.UserGradeTrainingWithLessons;
import com.bravano.vvportal.training.datasource.UserGradeWithTrainingsAndLessons;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.ApiCallback;
import network.ServerApi;

/** Learn mode's data: the signed-in user's trainings (with lessons) and grades, from the server. */
public class LearnViewModel extends ViewModel {
    private final MutableLiveData<List<UserGradeTrainingWithLessons>> trainings = new MutableLiveData<>();
    private final MutableLiveData<List<UserGradeWithTrainingsAndLessons>> grades = new MutableLiveData<>();
    /**
     * The last page loaded successfully; 0 means none yet.
     */
    private int page;
    /**
     * Starts true so the first load is tried; after each page it takes the server's "more" flag.
     */
    private boolean more = true;

    public LiveData<List<UserGradeTrainingWithLessons>> getTrainings() {
        return trainings;
    }

    public LiveData<List<UserGradeWithTrainingsAndLessons>> getGrades() {
        return grades;
    }

    /** Starts empty (a new user signed in). */
    public void initData() {
        page = 0;
        more = true;
        // setValue must be called on the main thread.
        grades.setValue(new ArrayList<>());
        trainings.setValue(new ArrayList<>());
    }

    /**
     * Loads the grades, then a page of trainings: firstPage loads page 1 in place of the list;
     * otherwise the next page (while the server has more) is added. A failure keeps the list
     * (its observers still hear back).
     */
    public void refresh(boolean firstPage) {
        if (!firstPage && !more) {
            // Setting the unchanged value again still notifies the observers.
            trainings.setValue(trainings.getValue());
            return;
        }
        // For example, after pages 1 and 2 have loaded, page is 2, so refresh(false) asks for page
        // 3 while refresh(true) asks for page 1 again.
        int next = firstPage ? 1 : page + 1;
        ServerApi.getGrades("LearnViewModel", new ApiCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                try {
                    // The body must be a JSON object with a "data" array; bad JSON or a missing
                    // key throws and goes to onError.
                    JSONArray a = new JSONObject(body).getJSONArray("data");
                    List<UserGradeWithTrainingsAndLessons> g = new ArrayList<>();
                    for (int i = 0; i < a.length(); i++) g.add(UserGradeWithTrainingsAndLessons.fromJson(a.getJSONObject(i)));
                    // Grades are published before the trainings request starts, so a trainings
                    // failure leaves these new grades in place.
                    grades.setValue(g);
                    loadTrainings(next);
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable error) {
                // A failed grades request leaves both lists, page and more as they were.
                trainings.setValue(trainings.getValue());
            }
        });
    }

    private void loadTrainings(int next) {
        ServerApi.getTrainings("LearnViewModel", next, new ApiCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                try {
                    JSONObject o = new JSONObject(body);
                    JSONArray a = o.getJSONArray("data");
                    List<UserGradeTrainingWithLessons> t = new ArrayList<>();
                    // A page after the first is appended to a copy of the current list, and page 1
                    // replaces it. For example, with 10 rows shown, a page 2 of 5 rows gives a new
                    // list of 15.
                    if (next > 1 && trainings.getValue() != null) t.addAll(trainings.getValue());
                    for (int i = 0; i < a.length(); i++) t.add(UserGradeTrainingWithLessons.fromJson(a.getJSONObject(i)));
                    // page and more change only after the whole page has parsed, so after a bad
                    // response the same page can be asked for again.
                    page = next;
                    // optBoolean gives false when "more" is missing, so a response without it ends
                    // paging.
                    more = o.optBoolean("more");
                    trainings.setValue(t);
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable error) {
                // As with a grades failure, the list, page and more are kept.
                trainings.setValue(trainings.getValue());
            }
        });
    }
}
