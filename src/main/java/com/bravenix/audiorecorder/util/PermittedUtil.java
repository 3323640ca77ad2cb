/*
 * Checks whether the app holds runtime permissions. One overload only checks a list the caller
 * passes in; the other checks the fixed storage-and-audio list and, at the first missing entry,
 * asks the user for that whole list. That request is answered later through the activity's
 * permission-result callback, so a false return from the requesting overload means not granted yet
 * rather than refused.
 */
package com.bravenix.audiorecorder.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 *  權限值判定類
 */
public class PermittedUtil {
    //WRITE_EXTERNAL_STORAGE 读写储存卡权限
    //RECORD_AUDIO 录音权限
    public static final  String[] _PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};

    /**
     *   判断是否有匹配的权限值
     *
     * @param _Context          上下文
     * @param _PERMISSIONS      指定匹配权限列表
     * @return                  true:包含指定权限全部；false:非指定权限值存在
     */
    public static boolean permitted(Context _Context,String[] _PERMISSIONS) {
        // With an empty list the loop never runs, so the result stays true.
        boolean permit_flg = true;
        for(String permission:_PERMISSIONS){
            int permit = ContextCompat.checkSelfPermission(_Context,permission);
            if(permit == PackageManager.PERMISSION_GRANTED){
                permit_flg = true;
            }else{
                permit_flg = false;
                // Stops at the first permission that is not granted; later entries are not
                // checked.
                break;
            }
        }
        return permit_flg;

    }

    /**
     *   判断是否有匹配的权限值，缺少权限时请求全部权限
     *
     * @param _Context      上下文
     * @return      true:包含指定权限全部；false:非指定权限值存在
     */
    public static boolean permitted(Context _Context) {
        boolean permit_flg = false;
        // The cast runs before any check, so a non-Activity context throws ClassCastException even
        // when every permission is granted.
        Activity activity = (Activity)_Context;
        for(String permission:_PERMISSIONS){
            int permit = ContextCompat.checkSelfPermission(_Context,permission);
            if(permit == PackageManager.PERMISSION_GRANTED){
                permit_flg = true;
            }else{
                // Asks for the whole list, not just the missing permission, using request code 1,
                // which the activity's result callback must match.
                ActivityCompat.requestPermissions(activity,_PERMISSIONS,1);
                permit_flg = false;
                break;
            }
        }
        return permit_flg;

    }
}
