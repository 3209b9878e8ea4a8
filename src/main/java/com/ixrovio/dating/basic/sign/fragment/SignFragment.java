package com.ixrovio.dating.basic.sign.fragment;

import android.view.View;

import com.ixrovio.library.app.BaseFragment;

/**
 * One step of the sign-up flow. The host activity asks the page whether it may go on and the page
 * shows its own prompts.
 */
public abstract class SignFragment extends BaseFragment {

    /**
     * Checks the data of this step and stores it; returns true when the flow may go to the next
     * step. A step that finishes through a server call returns false and moves on by itself.
     */
    public abstract boolean canContinue();

    /**
     * Shows a validation or server message to the user.
     */
    public abstract void displayPrompt(String prompt);

    /**
     * Click handler of the page's views; pages override it.
     */
    public void onClick(View v) {
    }
}
