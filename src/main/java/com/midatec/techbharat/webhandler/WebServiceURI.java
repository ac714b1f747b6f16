package com.midatec.techbharat.webhandler;

/**
 * Web service endpoint URLs.
 */
public class WebServiceURI {

    /**
     * Every URL below is built once, when this class loads, so reassigning this base later leaves
     * them pointing at the old one. Keep the trailing slash, since file names are appended with no
     * separator. The system property "techbharat.api" points it at another server.
     */
    public static String BAsesUrl = System.getProperty("techbharat.api", "https://api.example/webdir/");

    /**
     * These fields are public and not final, so any caller can repoint a single endpoint at run
     * time.
     */
    public static String FbRegistration=BAsesUrl+"FbRegistration.php";
    public static String urlselectuser=BAsesUrl+"select_user.php";
    public static String urlRegistered=BAsesUrl+"Registration.php";
    public static String urlGetLeaderList=BAsesUrl+"leaderlist.php";
    public static String urlGetSelectedLeaderList=BAsesUrl+"selectedleaderlist.php";
    public static String urluserinfo=BAsesUrl+"getuserinfo.php";
    public static String urluserinfoForChat=BAsesUrl+"getuserinfoForChat.php";
    public static String urlGetStoredContact=BAsesUrl+"getcontact.php";
    public static String urlGetGPSContact=BAsesUrl+"getGPSCityContact.php";
    public static String urlGetStoredGroup=BAsesUrl+"creategroups.php";
    public static String urlGetStoredGroupinfo=BAsesUrl+"getgroupinfo.php";
    public static String urlGetStoredGroupinfoForChat=BAsesUrl+"getgroupinfoForChat.php";
    public static String urlUpdateQuickbloxId=BAsesUrl+"updateQuickbloxId.php";
    public static String urlUpdateFirebaseId=BAsesUrl+"updateFirebaseId.php";
    public static String urlUpdateCompaireNo=BAsesUrl+"updateCompaireNo.php";
    public static String urlUpdateImage=BAsesUrl+"updateImage.php";
    //following
    public static String urlGetfollowing=BAsesUrl+"getfollowing.php";
    public static String urldeletefolloer=BAsesUrl+"deletefollowing.php";
    public static String urlinserfollowr=BAsesUrl+"insertfollowingdata.php";
    public static String urlfollowingleaderinfo=BAsesUrl+"getfollowingleader.php";

    //change dp
    public static String urlselectdp=BAsesUrl+"selectdp.php";
    /**
     * Uploads go to UploadImage.php, which is a separate endpoint from updateImage.php above.
     */
    public static String urlchangedp=BAsesUrl+"UploadImage.php";
    public static String urlremovedp=BAsesUrl+"removedp.php";

    //change status
    public static String urlchangestatus=BAsesUrl+"changestatus.php";

    //change username
    public static String urlchangeusername=BAsesUrl+"changeusername.php";

    //send notification
    public static String urlsendnotification=BAsesUrl+"send.php";

    //send notification to all
    public static String urlsendnotificationToAll=BAsesUrl+"sendNotificationToAll.php";

    //send status
    public static String urlsendstatus=BAsesUrl+"sendstatus.php";



}
