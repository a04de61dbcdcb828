/*
 * Logs package broadcasts to standard output: a replaced-package action prints the replaced
 * package's name, and any other action is reported as an uninstall. Both branches read the name
 * from the scheme-specific part of the intent's data URI.
 */
package com.callerix.cloudclassroom_xjgb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")){
            //获取被替换的程序包名称
            String downloadedPackageName = intent.getData().getSchemeSpecificPart();
            System.out.println("替换成功:"+downloadedPackageName+"包名的程序");
        }else{
        	String downloadedPackageName = intent.getData().getSchemeSpecificPart();
            System.out.println("卸载成功:"+downloadedPackageName+"包名的程序");
        }
	}

}
