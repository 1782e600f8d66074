/*
 * Holds the exam screen's state in LiveData fields that live as long as the ViewModel, so values
 * outlive the views that observe them. Each getter hands out the mutable holder itself, so any
 * caller can both set and observe a value; there are no typed setters and no checks on what is
 * stored.
 */
package xa;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Hashtable;

/**
 * The exam screen's state: mode ("SIMU" or "NORM"), the process of the real exam and of the
 * simulation, the loaded exam, and the photos waiting for upload (compressed path to original).
 */
public class ExamViewModel extends ViewModel {
    private final MutableLiveData<String> examMode = new MutableLiveData<>();
    private final MutableLiveData<String> examProcess = new MutableLiveData<>();
    private final MutableLiveData<String> simulateProcess = new MutableLiveData<>();
    private final MutableLiveData<String> endSubjectId = new MutableLiveData<>();
    private final MutableLiveData<String> uploadTimeLimit = new MutableLiveData<>();
    private final MutableLiveData<String> examInfoJson = new MutableLiveData<>();
    private final MutableLiveData<String> processingSubjectId = new MutableLiveData<>();
    /**
     * Starts with no value, so getValue returns null and observers get nothing until an exam has
     * been set.
     */
    private final MutableLiveData<ExamInfo> examInfo = new MutableLiveData<>();
    /**
     * Observers are notified only through setValue or postValue, so adding or removing entries in
     * the Hashtable it already holds changes the map without telling anyone.
     */
    private final MutableLiveData<Hashtable<String, String>> picPaths = new MutableLiveData<>();

    public MutableLiveData<String> getExamMode() { return examMode; }

    public MutableLiveData<String> getExamProcess() { return examProcess; }

    public MutableLiveData<String> getSimulateProcess() { return simulateProcess; }

    public MutableLiveData<String> getEndSubjectId() { return endSubjectId; }

    public MutableLiveData<String> getUploadTimeLimit() { return uploadTimeLimit; }

    public MutableLiveData<String> getExamInfoJson() { return examInfoJson; }

    public MutableLiveData<String> getProcessingSubjectId() { return processingSubjectId; }

    public MutableLiveData<ExamInfo> getExamInfo() { return examInfo; }

    public MutableLiveData<Hashtable<String, String>> getPicPaths() { return picPaths; }
}
