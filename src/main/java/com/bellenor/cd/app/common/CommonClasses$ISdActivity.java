/*
 * Callback through which code can set an activity's page subtitle along with optional fine-print
 * text.
 */
package com.bellenor.cd.app.common;

public interface CommonClasses$ISdActivity {
    void setPageSubtitle(String text, CharSequence finePrintText);
}
