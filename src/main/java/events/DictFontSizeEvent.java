package events;

/** Asks the dictionary to show its font-size choice. */
public class DictFontSizeEvent {
}
