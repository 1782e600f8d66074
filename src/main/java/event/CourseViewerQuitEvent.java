package event;

/** The course reader was closed. */
public class CourseViewerQuitEvent {
}
