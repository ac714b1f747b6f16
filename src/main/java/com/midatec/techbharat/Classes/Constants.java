package com.midatec.techbharat.Classes;

public class Constants {

    /**
     * StatusListener appends a user's unique id straight after this, so the trailing slash must
     * stay. The system property "techbharat.firebase" points it at another database.
     */
    public static final String FIREBASE_APP = System.getProperty("techbharat.firebase", "https://chat-backend.example/");


   public static final String name = "name";
    public static final String contact = "contact";
    public static final String phoneNumber = "phoneNumber";
    public static final String img_uri = "img_uri";
    public static final String REGISTERED = "registered";
    public static final String Info="Info";
    public static final String Leader_Name="Leader_Name";
    public static final String Leader_Image="Leader_Image";
    public static final String leaderid1="leaderid1";
    public static final String LAST_MSG = "Welcome";
    public static final String UNIQUE_ID = "uniqueid";
    /**
     * StatusListener opens a file with this same literal name, so change both together.
     */
    public static final String SHARED_PREF = "notificationapp";
    public static final String Id = "Id";

}
