/*
 * Turns telephony call-state changes into five call events for one OnCallStateChangeListener. The
 * receiver does nothing until the first phone-state broadcast, when it registers a
 * PhoneStateChangeListener with TelephonyManager. That listener then pairs each new state with the
 * previous one, kept in static fields shared by every instance, and reports the event for that
 * pair. The constructor resets both static states to idle, and the listener updates them under a
 * lock on the receiver class.
 */
package com.dallelix.insurance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReciver extends BroadcastReceiver {

    private static final String TAG = PhoneStateReciver.class.getName();

    /**
     * May be null; the listener checks it before each report.
     */
    private OnCallStateChangeListener onCallStateChangeListener;
    /**
     * Null until the first phone-state broadcast and non-null afterwards, so each receiver
     * instance registers with TelephonyManager at most once.
     */
    private PhoneStateChangeListener phoneStateChangeListener;
    /**
     * Static, so every receiver and listener instance reads and writes the same pair of states.
     */
    private static int currentState = TelephonyManager.CALL_STATE_IDLE; //这个是当前这次的手机状态
    private static int oldState = TelephonyManager.CALL_STATE_IDLE; //这个是原来的手机状态

    public static final int PHONE_STATE_CALL_OUT = 0; //打出
    public static final int PHONE_STATE_CALL_IN = 1; //电话打进
    public static final int PHONE_STATE_OFF_OUT = 2; //挂断-打出
    public static final int PHONE_STATE_OFF_IN = 3; //挂断-打进
    public static final int PHONE_STATE_CALL_CONNECT= 4; //接通电话;


    /**
     * Resetting the shared states here discards any transition half-seen by an earlier instance.
     */
    public PhoneStateReciver(OnCallStateChangeListener callStateChangeListener) {
        this.onCallStateChangeListener = callStateChangeListener;
        currentState = TelephonyManager.CALL_STATE_IDLE;
        oldState = TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, intent.getAction());

        // The first phone-state broadcast registers this receiver's one listener, which then hears
        // every later call state; other actions are just logged.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()) && phoneStateChangeListener == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneStateChangeListener = new PhoneStateChangeListener(onCallStateChangeListener);
            tm.listen(phoneStateChangeListener, PhoneStateChangeListener.LISTEN_CALL_STATE);
        }
    }


    /**
     * Static nested class: it keeps no reference to the receiver and reaches shared state through
     * the outer class's static fields.
     */
    static  class PhoneStateChangeListener extends PhoneStateListener {

        private OnCallStateChangeListener onCallStateChangeListener;

        public PhoneStateChangeListener(OnCallStateChangeListener callStateChangeListener) {
            this.onCallStateChangeListener = callStateChangeListener;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            Log.i(TAG, "onCallStateChanged\t state:" + state + "\tnumber:" + incomingNumber);

            // The lock makes the read of oldState, the tests and the final update one step, so two
            // callbacks cannot interleave.
            synchronized (PhoneStateReciver.class) {
                // Each test below matches a distinct old/new pair, so at most one event fires per
                // call, and repeats such as idle to idle fire none. An outgoing call runs IDLE to
                // OFFHOOK (CALL_OUT) then OFFHOOK to IDLE (OFF_OUT); an unanswered incoming call
                // runs IDLE to RINGING (CALL_IN) then RINGING to IDLE (OFF_IN).
                currentState = state;

                //空闲状态-->电话响铃
                if (oldState == TelephonyManager.CALL_STATE_IDLE
                        && currentState == TelephonyManager.CALL_STATE_RINGING) {
                    Log.i(TAG, "电话打进");
                    if (onCallStateChangeListener != null) {
                        onCallStateChangeListener.onChange(PHONE_STATE_CALL_IN, incomingNumber);
                    }
                }

                //电话响铃-->活动状态
                if (oldState == TelephonyManager.CALL_STATE_RINGING
                        && currentState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Log.i(TAG, "接通电话");
                    if (onCallStateChangeListener != null) {
                        onCallStateChangeListener.onChange(PHONE_STATE_CALL_CONNECT, incomingNumber);
                    }
                }

                //空闲状态-->活动状态
                if (oldState == TelephonyManager.CALL_STATE_IDLE
                        && currentState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Log.i(TAG, "电话打出");
                    if (onCallStateChangeListener != null) {
                        onCallStateChangeListener.onChange(PHONE_STATE_CALL_OUT, incomingNumber);
                    }
                }

                //活动状态-->空闲状态
                if (oldState == TelephonyManager.CALL_STATE_OFFHOOK
                        && currentState == TelephonyManager.CALL_STATE_IDLE) {
                    Log.i(TAG, "挂断-打出");
                    if (onCallStateChangeListener != null) {
                        onCallStateChangeListener.onChange(PHONE_STATE_OFF_OUT, incomingNumber);
                    }
                }

                //电话响铃-->空闲状态
                if (oldState == TelephonyManager.CALL_STATE_RINGING
                        && currentState == TelephonyManager.CALL_STATE_IDLE) {
                    Log.i(TAG, "挂断-打进");
                    if (onCallStateChangeListener != null) {
                        onCallStateChangeListener.onChange(PHONE_STATE_OFF_IN, incomingNumber);
                    }
                }

                //赋值留着下次使用
                oldState = currentState;
            }
        }
    }


    /**
     * The type is one of the PHONE_STATE_* constants, and phoneNumber carries the number passed
     * to onCallStateChanged.
     */
    public interface OnCallStateChangeListener {
        /**
         * @param type   PHONE_STATE_CALL_IN/OUT 等状态常量
         * @param phoneNumber 电话号码
         */
        void onChange(int type, String phoneNumber);
    }
}
