/*
 * Callback run on acceptance, as AuthorDialog's agree button does.
 */
package com.xq.zysmb;

public interface OnconfirmListener {
    void confirm();
}
