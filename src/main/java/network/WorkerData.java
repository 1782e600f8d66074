package network;

import java.io.Serializable;

/**
 * A worker's result as a broadcast carries it: the server's code (1 = ok).
 */
public class WorkerData implements Serializable {
    public final int code;

    public WorkerData(int code) {
        this.code = code;
    }
}
