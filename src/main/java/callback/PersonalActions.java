package callback;

/**
 * What the host asks of the personal centre page.
 */
public interface PersonalActions {
    void onStartFragment();

    void onShowClassroom();

    void onShowMyClass();

    void onStartMicroLib();

    void onPersonalPurchaseShow();

    void onMessageReturn();

    void onSettingReturn();
}
