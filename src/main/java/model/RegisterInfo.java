package model;

/**
 * What the user gave at registration (not set in this app: registration is outside it).
 */
public class RegisterInfo {
    public int gender;
}
