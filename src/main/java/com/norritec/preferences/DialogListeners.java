/*
 * Declares the callback a LanguageDialog uses to report confirm or cancel.
 */
package com.norritec.preferences;

public class DialogListeners {
    public interface LanguageListener {
        void onLanguageSelected(String text, int resultCode);
    }
}
