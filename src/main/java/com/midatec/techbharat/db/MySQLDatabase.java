/*
 * Creates the app's local SQLite file and its six tables on first open: contact rows, block and
 * mute flags per chat reference, private chat summaries, leader details, and a second contact
 * table with the same columns as Contact_Detail.
 */
package com.midatec.techbharat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 *      SQLiteOpenHelper class to create basic tables in sqlite database
 */
public class MySQLDatabase extends SQLiteOpenHelper {

    /**
     * File name and schema version for the helper; raising DATABASE_VERSION makes existing installs
     * call onUpgrade instead of onCreate.
     */
    public static String DATABASE_NAME = "Exam.db";
    public static int DATABASE_VERSION = 1;


    public MySQLDatabase(Context ctx) {


        // Passing null as the cursor factory uses the default cursors.
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet, so a changed statement
        // here reaches new installs only.
        db.execSQL("create table Contact_Detail(srno varchar(10),name varchar(20),number varchar(20),status varchar(10),img_uri varchar(300),uniqueId varchar(300),quickbloxid varchar(100))");

        db.execSQL("create table block_user_table(srno INTEGER PRIMARY KEY AUTOINCREMENT,chatref_id varchar(20),block_status varchar(20))");
        db.execSQL("create table mute_user_table(srno INTEGER PRIMARY KEY AUTOINCREMENT,chatref_id varchar(20),mute_status varchar(20))");

        db.execSQL("create table private_chat_table(srno INTEGER PRIMARY KEY AUTOINCREMENT,chatref_id text,receiver_name text,last_msg text,last_msg_time text,receiver_img varchar(500),receiver_mobileno varchar(20),srno_receiver text,uniqueId text,quickbloxid text)");
        db.execSQL("create table Leader_Detail(id varchar(10),name varchar(20),img_uri varchar(1000),info varchar(1000),followstatus varchar(10))");

        db.execSQL("create table NamoContact(srno varchar(10),name varchar(20),number varchar(20),status varchar(10),img_uri varchar(300),uniqueId varchar(300),quickbloxid varchar(100))");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }


}
