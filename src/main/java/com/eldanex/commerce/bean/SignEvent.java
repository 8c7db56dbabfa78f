package com.eldanex.commerce.bean;

/**
 * Sign-in control: 1 opens the sign-in dialog, 2 shows the floating sign button, 3 hides it,
 * 4 tells that today is signed.
 */
public class SignEvent {
    private int mEventType;

    public SignEvent(int eventType) {
        mEventType = eventType;
    }

    public int getEventType() {
        return mEventType;
    }
}
