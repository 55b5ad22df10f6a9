/*
 * Opens the app's bundled SQLite database through SQLiteAssetHelper and reads, inserts and clears
 * rows of two tables: saveInformation, mapped to Device, and saveList, mapped to PhotoInformation.
 * Each call takes a database handle from the helper. The two getters walk a cursor from the first
 * row to past the last and return a fresh list, so an empty table yields an empty list. Inserts
 * bind their values as parameters instead of splicing them into the SQL text.
 */
package com.ixtera.chromavid.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

public class MyDatabase extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "chromavid.db";
    private static final int DATABASE_VERSION = 2;

    public MyDatabase(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // With forced upgrade at this version, SQLiteAssetHelper replaces an older installed
        // database with the copy from assets instead of running upgrade scripts, so rows stored
        // under an older version are lost.
        setForcedUpgrade(DATABASE_VERSION);
    }

    public List<Device> getDeviceData(){
        SQLiteDatabase db = this.getReadableDatabase();
        List<Device> deviceDetailsList = new ArrayList<>();

        Cursor cursor = db.rawQuery( "select * from saveInformation",null);
        // On an empty table moveToFirst fails and isAfterLast is true at once, so the loop body
        // never runs and an empty list comes back.
        cursor.moveToFirst();
        // An exception while reading ends the loop and the rows gathered so far are returned;
        // finally closes the cursor and the database in either case.
        try{
            while (!cursor.isAfterLast()){
                // Columns are found by name, so their order in the table does not matter.
                int dummyId = cursor.getInt(cursor.getColumnIndex("dummyId"));
                String os = cursor.getString(cursor.getColumnIndex("os"));
                String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
                String milliseconds = cursor.getString(cursor.getColumnIndex("time"));

                Device deviceDetails = new Device(dummyId,os,deviceName,milliseconds);
                deviceDetailsList.add(deviceDetails);
                cursor.moveToNext();
            }
        }catch (Exception e){

        }finally {
            cursor.close();
            db.close();
        }
        return deviceDetailsList;
    }

    public void addDeviceData(Device deviceDetail){
        SQLiteDatabase db = this.getReadableDatabase();
        // The four placeholders are bound in order from the Device getters: id, OS, device name
        // and the time string.
        String query = "insert into saveInformation (dummyId,os,deviceName,time) values ( ?,?,?,? );" ;
        Log.d("query", query);
        // The device name must be non-null, since toString is called on it before anything is
        // written.
        db.execSQL(query, new Object[]{deviceDetail.getUserID(), deviceDetail.getOS(),
                deviceDetail.getDeviceName().toString(), deviceDetail.getMilliSeconds()});
        db.close();
    }

    public void deleteAllDeviceList(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Removes every row of saveInformation but keeps the table.
        String query = "delete from saveInformation";
        Log.d("query", query);
        db.execSQL(query);
        db.close();
    }

    public void addDataPhoto(PhotoInformation dataList){
        SQLiteDatabase db = this.getReadableDatabase();
        // The column is spelled milisecond, and getPhotoLists reads it back under the same
        // spelling.
        String query = "insert into saveList (type,isSave,duration,milisecond) values ( ?,?,?,? );" ;
        Log.d("query", query);
        // Duration and milliseconds must be non-null, because toString is called on both before
        // binding.
        db.execSQL(query, new Object[]{dataList.getType(), dataList.getIsSave(),
                dataList.getDuration().toString(), dataList.getMilliseconds().toString()});
    }

    public List<PhotoInformation> getPhotoLists(){
        List<PhotoInformation> photoInformationList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from saveList", null);
        c.moveToFirst();
        // Same cursor walk as getDeviceData, building one PhotoInformation per row.
        while (!c.isAfterLast()){
            int type = c.getInt(c.getColumnIndex("type"));
            int isSave = c.getInt(c.getColumnIndex("IsSave"));
            String duration = c.getString(c.getColumnIndex("duration"));
            String milisecond = c.getString(c.getColumnIndex("milisecond"));
            PhotoInformation photoInformation = new PhotoInformation(type,isSave,duration,milisecond);
            photoInformationList.add(photoInformation);
            c.moveToNext();
        }
        c.close();
        return photoInformationList;
    }

    public void deleteAllRecordsSaveList(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Empties saveList but keeps the table.
        String query = "delete from saveList;" ;
        Log.d("query", query);
        db.execSQL(query);
    }
}
