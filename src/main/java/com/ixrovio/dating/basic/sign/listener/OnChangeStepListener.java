/*
 * Callback contract for a stepped sign-up flow: reading, changing and advancing steps.
 */
package com.ixrovio.dating.basic.sign.listener;

public interface OnChangeStepListener {
    int getCurrentStep();
    void onStepChanged(int step);
    void onNext();
}
