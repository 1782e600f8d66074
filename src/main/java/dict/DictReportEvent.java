/*
 * An empty class with no fields or methods, so an instance carries only its type.
 */
package dict;

public class DictReportEvent {
}
