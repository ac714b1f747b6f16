/*
 * Plain data holder for a message attachment. It has a no-argument constructor and a getter and
 * setter for each field, so Firebase maps it by property name. The underscored names such as
 * url_file are therefore the stored property names, and renaming one changes the database shape.
 */
package com.midatec.techbharat.activities;

/**
 * A file attached to a chat message: its type ("img"), download URL, name and size.
 */
public class FileModel {

    private String type;
    private String url_file;
    private String name_file;
    /**
     * The size is kept as text, not as a number.
     */
    private String size_file;

    public FileModel() {
    }

    public FileModel(String type, String url_file, String name_file, String size_file) {
        this.type = type;
        this.url_file = url_file;
        this.name_file = name_file;
        this.size_file = size_file;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl_file() {
        return url_file;
    }

    public void setUrl_file(String url_file) {
        this.url_file = url_file;
    }

    public String getName_file() {
        return name_file;
    }

    public void setName_file(String name_file) {
        this.name_file = name_file;
    }

    public String getSize_file() {
        return size_file;
    }

    public void setSize_file(String size_file) {
        this.size_file = size_file;
    }
}
