// Stand-in for the Mob SMS SDK's SMSSDK (an outside SMS code service): no SMS is sent. A requested
// code is random, written to the log (tag "SMSSDK") and remembered for that phone; only that code is
// accepted when submitted. The registered handlers are called at once, on the calling thread.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SMSSDK {
    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    /** The last code sent, by country + " " + phone. */
    private static final HashMap<String, String> codes = new HashMap<String, String>();
    private static final Random random = new Random();

    public static void initSDK(Context context, String appkey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    /** Makes a 4-digit code for the phone and logs it. */
    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(country + " " + phone, code);
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        afterEvent(EventHandler.EVENT_GET_VERIFICATION_CODE, EventHandler.RESULT_COMPLETE, null);
    }

    /** Accepts only the last code sent to this phone. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String sent = codes.get(country + " " + phone);
        if (sent != null && sent.equals(code)) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            afterEvent(EventHandler.EVENT_SUBMIT_VERIFICATION_CODE, EventHandler.RESULT_COMPLETE, data);
        } else {
            afterEvent(EventHandler.EVENT_SUBMIT_VERIFICATION_CODE, EventHandler.RESULT_ERROR,
                    new Throwable("verification code is wrong"));
        }
    }

    private static void afterEvent(int event, int result, Object data) {
        // The real SDK calls handlers later from its own worker thread, not inside the request
        // call.
        for (EventHandler h : new ArrayList<EventHandler>(handlers))
            h.afterEvent(event, result, data);
    }
}
