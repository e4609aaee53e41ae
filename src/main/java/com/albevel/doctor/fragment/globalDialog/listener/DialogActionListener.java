/*
 * Callbacks BasicDialog invokes on a cancel or confirm tap, just before dismissing.
 */
package com.albevel.doctor.fragment.globalDialog.listener;

public interface DialogActionListener {
    void onCancel();

    void onConfirm();
}
