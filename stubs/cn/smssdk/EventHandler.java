// Stand-in for the Mob SMS SDK's EventHandler (an outside SMS code service): told by SMSSDK how a
// request ended.
package cn.smssdk;

public class EventHandler {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    /**
     * @param event  EVENT_GET_VERIFICATION_CODE or EVENT_SUBMIT_VERIFICATION_CODE
     * @param result RESULT_COMPLETE or RESULT_ERROR
     * @param data   for a submitted code: a HashMap with "country" and "phone" when accepted, a
     *               Throwable when refused; null otherwise
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
