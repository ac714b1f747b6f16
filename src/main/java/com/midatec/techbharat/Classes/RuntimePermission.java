/*
 * On Android 6.0 (API 23) and later, checks the contacts, external-storage and camera permissions
 * and requests each one that is not yet held. Every missing permission gets its own request, all
 * with request code 1. Below that level nothing is requested, because those platforms grant
 * permissions at install time.
 */
package com.midatec.techbharat.Classes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class RuntimePermission extends AppCompatActivity
{
    Context context;
    int responseCode=0,permissionCode;
    /**
     * context must be an AppCompatActivity, because requestPermission casts it whenever it asks
     * for a permission.
     */
    public RuntimePermission(Context context, int permissionCode)
    {
        this.context=context;
        this.permissionCode=permissionCode;
    }

    public void requestPermission()
    {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED)
            {
                Log.v("tag","Permission is granted");
            } else
            {
                Log.v("tag","Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.READ_CONTACTS}, 1);
            }

            // Unlike the other two checks, this one has no granted branch and logs only when it
            // asks.
            if (!(context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED))
            {


                Log.v("tag","Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

            }

            if(context.checkSelfPermission(Manifest.permission.CAMERA)
                    ==PackageManager.PERMISSION_GRANTED)
            {
                Log.v("tag","Permission is granted");
            } else
            {
                Log.v("tag","Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.CAMERA}, 1);
            }

        }
        else
        {
            Log.v("Tag","Permission is granted");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // results are empty when the request was interrupted
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Log.v("Tag","Permission: "+permissions[0]+ "was "+grantResults[0]);

        }
    }

}
