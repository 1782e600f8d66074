package model;

/**
 * The child's stage chosen in baby mode (not set in this app: baby info comes from outside it).
 */
public class BabyStage {
    public int stage;

    public boolean isValid() {
        return stage > 0;
    }
}
