/*
 * Stand-in for DialogUtil (com.hss01248.dialog): the button callbacks of an alert built by
 * StyledDialog.buildIosAlert. onFirst is the first (left) button, onSecond the second.
 */
package com.hss01248.dialog.interfaces;

public abstract class MyDialogListener {

    public abstract void onFirst();

    public abstract void onSecond();
}
