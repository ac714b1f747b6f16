/*
 * Declares one callback, onUseHeadSet, which receives a boolean named useSpeakerPhone.
 */
package com.midatec.techbharat.fragments;

public interface OnCallEventsController {
    void onUseHeadSet(boolean useSpeakerPhone);
}
