/*
 * Holds one private-chat list entry as ten strings: the other party's name, image, mobile number
 * and srno, the last message and its time, and a chat reference plus two identifiers. The
 * constructor fills every field, and each field has a plain getter and setter with no checks, so
 * nulls and empty strings pass through unchanged.
 */
package com.midatec.techbharat.Classes;

public class PrivateChatPojo
{
    /**
     * The declaration order differs from the constructor's parameter order, so follow the
     * constructor, not this line, when passing arguments. The fields are package-private and
     * visible to the rest of the package.
     */
    String receiver_name, last_msg_time, last_msg, srno, receiver_img, receiver_mobileno, srno_receiver, chatref, uniqueId, quickbloxid;

    /**
     * Takes ten Strings: srno, then chatref, then receiver_name, last_msg before last_msg_time,
     * then image, mobile number, srno_receiver, uniqueId and quickbloxid. Because every type is
     * String, swapped arguments compile silently.
     */
    public PrivateChatPojo(String srno, String chatref, String receiver_name, String last_msg, String last_msg_time, String receiver_img, String receiver_mobileno, String srno_receiver, String uniqueId, String quickbloxid)
    {
        this.chatref = chatref;
        this.receiver_name = receiver_name;
        this.last_msg = last_msg;
        this.last_msg_time = last_msg_time;
        this.srno = srno;
        this.receiver_img = receiver_img;
        this.receiver_mobileno = receiver_mobileno;
        this.srno_receiver = srno_receiver;
        this.uniqueId = uniqueId;
        this.quickbloxid = quickbloxid;
    }

    public String getQuickbloxid() {
        return quickbloxid;
    }

    public void setQuickbloxid(String quickbloxid) {
        this.quickbloxid = quickbloxid;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getChatref() {
        return chatref;
    }

    public void setChatref(String chatref) {
        this.chatref = chatref;
    }

    public String getSrno_receiver() {
        return srno_receiver;
    }

    public void setSrno_receiver(String srno_receiver) {
        this.srno_receiver = srno_receiver;
    }

    public String getReceiver_mobileno() {
        return receiver_mobileno;
    }

    public void setReceiver_mobileno(String receiver_mobileno) {
        this.receiver_mobileno = receiver_mobileno;
    }

    public String getReceiver_img() {
        return receiver_img;
    }

    public void setReceiver_img(String receiver_img) {
        this.receiver_img = receiver_img;
    }

    public String getSrno() {
        return srno;
    }

    public void setSrno(String srno) {
        this.srno = srno;
    }

    /**
     * Returned exactly as given; no time is parsed or formatted here.
     */
    public String getLast_msg_time() {
        return last_msg_time;
    }

    public void setLast_msg_time(String last_msg_time) {
        this.last_msg_time = last_msg_time;
    }

    public String getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }
}
