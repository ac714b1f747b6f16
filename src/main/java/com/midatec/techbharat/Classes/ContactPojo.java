/*
 * Carries one contact as plain strings and offers three constructors. The seven-argument form
 * includes status. The six-argument form takes its arguments in a different order and leaves
 * status null. The number-only form fills numberDB alone.
 */
package com.midatec.techbharat.Classes;

public class ContactPojo {
    /**
     * numberDB is kept apart from number. The one-argument constructor sets only numberDB, so
     * getNumber returns null for such objects.
     */
    String name,number,img_uri,status,srno,uniqueId,numberDB;
    String quickbloxid;

    /**
     * Parameter order matches the seven bindings used by the contact sync: srno, name, number,
     * status, image, uniqueId, quickbloxid.
     */
    public ContactPojo(String srno,String name, String number,String status,String img_uri,String uniqueId,String quickbloxid) {
        this.name = name;
        this.number = number;
        this.img_uri=img_uri;
        this.status=status;
        this.srno=srno;
        this.uniqueId=uniqueId;
        this.quickbloxid=quickbloxid;
    }

    public String getQuickbloxid() {
        return quickbloxid;
    }

    public void setQuickbloxid(String quickbloxid) {
        this.quickbloxid = quickbloxid;
    }

    /**
     * Takes name first and srno fourth, unlike the seven-argument form, and leaves status null.
     */
    public ContactPojo(String name, String number, String img_uri,String srno,String uniqueId,String quickbloxid) {
        this.name = name;
        this.number = number;
        this.img_uri=img_uri;
        this.srno=srno;
        this.uniqueId=uniqueId;
        this.quickbloxid=quickbloxid;
    }

    public ContactPojo(String number) {
        this.numberDB=number;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getSrno() {
        return srno;
    }

    public void setSrno(String srno) {
        this.srno = srno;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNumber() {
        return number;
    }

    public String getNumberDB() {
        return numberDB;
    }

    public void setNumberDB(String numberDB) {
        this.numberDB = numberDB;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getImg_uri() {
        return img_uri;
    }

    public void setImg_uri(String img_uri) {
        this.img_uri = img_uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
