package unzip;

/** A downloaded book could not be unpacked. */
public class BookZipErrorEvent {
}
