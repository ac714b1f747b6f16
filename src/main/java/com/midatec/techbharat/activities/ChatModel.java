/*
 * Plain data holder for one chat message. It has a no-argument constructor and a getter and setter
 * for each field, so Firebase can build it from a snapshot and write it back by property name. The
 * four-argument constructor leaves mapModel null, so a location message needs setMapModel
 * afterwards.
 */
package com.midatec.techbharat.activities;

/**
 * One chat message under a chat's Firebase key. ChatFirebaseAdapter selects messages by the
 * "message" child, so that property name must stay.
 */
public class ChatModel {

    private UserModel userModel;
    private String message;
    private String timeStamp;
    private FileModel file;
    private MapModel mapModel;

    public ChatModel() {
    }

    /**
     * OpenChatActivity passes a null file for a plain text message. The timestamp is preformatted
     * text such as "dd-MM-yyyy hh:mm aa", not a number.
     */
    public ChatModel(UserModel userModel, String message, String timeStamp, FileModel file) {
        this.userModel = userModel;
        this.message = message;
        this.timeStamp = timeStamp;
        this.file = file;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public FileModel getFile() {
        return file;
    }

    public void setFile(FileModel file) {
        this.file = file;
    }

    public MapModel getMapModel() {
        return mapModel;
    }

    public void setMapModel(MapModel mapModel) {
        this.mapModel = mapModel;
    }
}
