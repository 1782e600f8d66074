package event;

/** Posted by a child page of the personal centre that has no return callback when it returns. */
public class ChildReturnEvent {
}
