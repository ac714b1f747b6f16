package com.midatec.techbharat.Classes;

/**
 * A chat message picked in selection mode: its text, list position and Firebase push key.
 */
public class SelectedMessagePojo {
    String message, pushkey;
    int position;
    boolean selected;

    public SelectedMessagePojo(String message, int position, boolean selected, String pushkey) {
        this.message = message;
        this.position = position;
        this.selected = selected;
        this.pushkey = pushkey;
    }

    public String getMessage() {
        return message;
    }

    public int getPosition() {
        return position;
    }

    public String getPushkey() {
        return pushkey;
    }
}
