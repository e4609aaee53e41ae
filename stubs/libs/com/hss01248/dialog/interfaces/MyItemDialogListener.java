/*
 * Stand-in for DialogUtil (com.hss01248.dialog): the callbacks of the list dialogs
 * (StyledDialog.buildIosSingleChoose and buildBottomItemDialog).
 */
package com.hss01248.dialog.interfaces;

public abstract class MyItemDialogListener {

    /**
     * A row of the list was tapped; the dialog is already dismissed.
     */
    public abstract void onItemClick(CharSequence text, int position);

    /**
     * The bottom button (usually "cancel") of buildBottomItemDialog was tapped.
     */
    public void onBottomBtnClick() {
    }
}
