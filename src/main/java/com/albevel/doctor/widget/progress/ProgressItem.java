package com.albevel.doctor.widget.progress;

/**
 * One step of a business: its icon (a drawable resource) and its text.
 */
public class ProgressItem {

    private int icon;
    private String text;

    public ProgressItem(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
