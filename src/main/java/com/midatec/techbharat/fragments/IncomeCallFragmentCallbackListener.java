/*
 * Callbacks a host uses to accept or reject the current session.
 */
package com.midatec.techbharat.fragments;

public interface IncomeCallFragmentCallbackListener {
    void onAcceptCurrentSession();

    void onRejectCurrentSession();
}
