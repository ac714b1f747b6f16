/*
 * Holds one chat group as nine strings set by the constructor, with a getter and a setter for
 * each. No value is parsed or checked, so date and number_of_user stay text and nulls pass
 * straight through.
 */
package com.midatec.techbharat.Classes;

public class GroupsPojo
{

    /**
     * Package-private, so other classes in this package can read and write these fields without
     * going through the accessors.
     */
    String srno,created_by,created_by_srno,date,number_of_user,users_name,users_srno,group_icon_uri,group_name;

    /**
     * Arguments are positional and all String, so callers must keep the order srno, created_by,
     * created_by_srno, date, number_of_user, users_name, users_srno, group_icon_uri, group_name.
     * Swapping two of them still compiles and silently stores values in the wrong fields.
     */
    public GroupsPojo(String srno, String created_by, String created_by_srno, String date, String number_of_user, String users_name, String users_srno,String group_icon_uri,String group_name) {

        this.srno = srno;
        this.created_by = created_by;
        this.created_by_srno = created_by_srno;
        this.date = date;
        this.number_of_user = number_of_user;
        this.users_name = users_name;
        this.users_srno = users_srno;
        this.group_icon_uri=group_icon_uri;
        this.group_name=group_name;
    }
    public String getCreated_by()
    {
        return created_by;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setCreated_by(String created_by)
    {
        this.created_by = created_by;
    }

    public String getCreated_by_srno() {
        return created_by_srno;
    }

    public void setCreated_by_srno(String created_by_srno) {
        this.created_by_srno = created_by_srno;
    }

    public String getSrno() {
        return srno;
    }

    public void setSrno(String srno) {
        this.srno = srno;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNumber_of_user() {
        return number_of_user;
    }

    public void setNumber_of_user(String number_of_user) {
        this.number_of_user = number_of_user;
    }

    public String getUsers_name() {
        return users_name;
    }

    public void setUsers_name(String users_name) {
        this.users_name = users_name;
    }

    public String getUsers_srno() {
        return users_srno;
    }

    public void setUsers_srno(String users_srno) {
        this.users_srno = users_srno;
    }

    public String getGroup_icon_uri() {
        return group_icon_uri;
    }

    public void setGroup_icon_uri(String group_icon_uri) {
        this.group_icon_uri = group_icon_uri;
    }
}
