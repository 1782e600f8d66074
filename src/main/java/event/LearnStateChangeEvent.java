package event;

/** The learn state (signed in or not) changed. */
public class LearnStateChangeEvent {
}
