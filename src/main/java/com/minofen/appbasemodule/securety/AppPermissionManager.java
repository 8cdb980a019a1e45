/*
 * Maps small integer request codes to one-permission arrays, and checks or requests those runtime
 * permissions through the AndroidX compat helpers. The static map is filled once when the class
 * loads. Both methods share it. The instance method needs an Activity so it can show the system
 * request, and the static check needs only a Context. Both skip the check and return true when
 * Utils.needSelfControlPermission() returns false.
 */
package com.minofen.appbasemodule.securety;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.minofen.appbasemodule.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AppPermissionManager
{
    public static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;

    public static final int ACCESS_FINE_LOCATION_PERMISSION_REQUEST = 2;

    public static final int READ_EXTERNAL_STORAGE_REQUEST = 3;

    public static final int WRITE_EXTERNAL_STORAGE_REQUEST = 4;

    public static final int READ_PHONE_STATE_REQUEST = 5;

    /**
     * Keyed by the request-code constants above, and each value holds exactly one permission, so
     * callers read only index 0. An ID outside these five makes get return null, and the index
     * access then throws a NullPointerException.
     */
    static Map<Integer,String[]> permissionMap = new HashMap<Integer, String[]>();

    static {
        String[] permission = new String[]{Manifest.permission.READ_CONTACTS};
        permissionMap.put(READ_CONTACTS_PERMISSIONS_REQUEST,permission);
        permission= new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        permissionMap.put(ACCESS_FINE_LOCATION_PERMISSION_REQUEST,permission);
        permission= new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        permissionMap.put(READ_EXTERNAL_STORAGE_REQUEST,permission);
        permission= new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        permissionMap.put(WRITE_EXTERNAL_STORAGE_REQUEST,permission);
        permission= new String[]{Manifest.permission.READ_PHONE_STATE};
        permissionMap.put(READ_PHONE_STATE_REQUEST,permission);
    }

    Activity activityBase;

    public  AppPermissionManager(Activity base){
        activityBase = base;
    }

    /**
     * Returns true when no check is needed or the permission is already held. Otherwise it starts
     * the system request with the ID as its request code and returns false, so the caller should
     * act on the Activity's permission-result callback instead.
     */
    public boolean checkAndRequestPermission(int permisionID){
        if(Utils.needSelfControlPermission())
        {
            String[] permission = permissionMap.get(permisionID);
            int permissionState = ContextCompat.checkSelfPermission(activityBase, permission[0]);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activityBase,
                        permission,
                        permisionID);

                return false;
            }
        }
        return true;
    }

    /**
     * Does the same test as checkAndRequestPermission but never prompts, so it can be used from
     * any Context.
     */
    public static boolean checkPermissionGrant(Context c, int permisionID){
        if(Utils.needSelfControlPermission())
        {
            int permissionState = ContextCompat.checkSelfPermission(c, permissionMap.get(permisionID)[0]);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
