/*
 * Holds one leader row as plain strings that are set once by the constructor. Only the follow
 * status can change afterwards, so a list can flip a leader between followed and not followed
 * without building a new object.
 */
package com.midatec.techbharat.Classes;

/**
 * One Leader_Detail row: id, name, image URL, info and follow status ("1" followed, "0" not).
 */
public class LeaderPojo {
    String id, name, img, info, status1;

    public LeaderPojo(String id, String name, String img, String info, String status1) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.info = info;
        this.status1 = status1;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getInfo() {
        return info;
    }

    public String getStatus1() {
        return status1;
    }

    /**
     * The status is kept as the text "1" or "0", not as a boolean, so callers compare strings.
     */
    public void setStatus1(String status1) {
        this.status1 = status1;
    }
}
