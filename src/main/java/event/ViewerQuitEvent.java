package event;

/** The reader was closed. */
public class ViewerQuitEvent {
}
