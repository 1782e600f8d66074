package model;

/**
 * The open reader's state (null while no reader is open); mode 2 is the offline reading mode.
 */
public class ReaderState {
    public int mode;
}
