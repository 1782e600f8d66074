/*
 * Plain holder for one exam: the reply's status and time sit on the outer object, and the
 * enrolment fields sit in a nested Detail. The Detail is created with the ExamInfo and is never
 * replaced, so code that parses a reply fills it field by field through its setters.
 */
package xa;

/**
 * An exam as the server describes it: reply status and time, and the detail of the enrolment.
 */
public class ExamInfo {
    private String status;
    private String time;
    /**
     * Final and built with the object, so getDetail returns the same non-null Detail on every call
     * and callers can fill it in place.
     */
    private final Detail detail = new Detail();

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Detail getDetail() {
        return detail;
    }

    public static class Detail {
        /**
         * Every field starts null and stays null until its setter runs, so a getter returns null
         * for anything the reply did not carry. Times are kept as the strings they arrive as;
         * nothing here parses or checks them.
         */
        private String examStartTime, examEndTime, name, subjectId, pinName, sex, country;
        private String artSubjectName, artLevelName, enrollId, samplingBefore, samplingBeing, samplingAfter;

        public void setExamStartTime(String v) { examStartTime = v; }

        public void setExamEndTime(String v) { examEndTime = v; }

        public void setName(String v) { name = v; }

        public void setSubjectId(String v) { subjectId = v; }

        public void setPinName(String v) { pinName = v; }

        public void setSex(String v) { sex = v; }

        public void setCountry(String v) { country = v; }

        public void setArtSubjectName(String v) { artSubjectName = v; }

        public void setArtLevelName(String v) { artLevelName = v; }

        public void setEnrollId(String v) { enrollId = v; }

        public void setSamplingBefore(String v) { samplingBefore = v; }

        public void setSamplingBeing(String v) { samplingBeing = v; }

        public void setSamplingAfter(String v) { samplingAfter = v; }

        public String getExamStartTime() { return examStartTime; }

        public String getExamEndTime() { return examEndTime; }

        public String getName() { return name; }

        public String getSubjectId() { return subjectId; }

        public String getPinName() { return pinName; }

        public String getArtSubjectName() { return artSubjectName; }

        public String getArtLevelName() { return artLevelName; }

        public String getEnrollId() { return enrollId; }
    }
}
