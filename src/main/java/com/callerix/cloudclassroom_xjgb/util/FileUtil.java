/*
 * Gathers file and app helpers: reading a text file into a string, checking for a JSON object,
 * testing whether a path exists, deleting trees, summing directory sizes, formatting byte counts,
 * taking the last path segment and reading the app version name. readFile and getVersionName
 * obtain the context from MyApplication.getRawContext(), so they need that context to be
 * available. readFile may also show a toast, so it must be called from a thread that can display
 * one.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {
	
	public static String readFile(String fileName) {
		// The result is "" for a directory or on any read error. Otherwise every line gets "\n"
		// appended, including the last one, so a file holding "a\nb" comes back as "a\nb\n".
		String content = "";
		File fileLocation = new File(fileName);
		// A directory path produces a toast and returns the empty string without attempting a
		// read.
		if (fileLocation.isDirectory()) {
			Toast.makeText(MyApplication.getRawContext(),
					"The File doesn't not exist.", Toast.LENGTH_SHORT).show();
		} else {
			try {
				InputStream inputStream = new FileInputStream(fileLocation);
				if (inputStream != null) {
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);
					BufferedReader reader = new BufferedReader(
							inputStreamReader);
					String line = "";
					while ((line = reader.readLine()) != null) {
						content += line + "\n";
					}
					reader.close();
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A missing file throws FileNotFoundException, which is an IOException, so it also
				// lands here. Any text read before the error is discarded.
				content = "";
			}
		}
		return content;
	}

	public static boolean isJson(String strJson) {

		try {
			// Only a top-level object passes; an array such as "[1]" fails to build a JSONObject
			// and returns false.
			JSONObject result = new JSONObject(strJson);
		} catch (JSONException e) {
			return false;
		}

		return true;

	}
	
	public static boolean existsOrFalse(String path) {

        boolean blnExists = true;

        try {
            File file = new File(path);

            // Any exception while building or checking the File, such as a null path, is treated
            // as "does not exist".
            if (!file.exists())
                blnExists = false;
        } catch (Exception e) {
            blnExists = false;
        }

        return blnExists;
    }
	
	public static void deleteRecursively(File f) {

        // A directory's children are deleted before the directory itself, because a non-empty
        // directory cannot be deleted. A path that is neither a file nor a directory is left
        // untouched.
        if (f.isFile() == true) {
              f.delete();
        } else if (f.isDirectory() == true) {
          File[] list = f.listFiles();

          // listFiles gives null when the directory cannot be listed. In that case, and for an
          // empty directory, the delete is attempted directly.
          if (list == null || list.length == 0) {
              f.delete();
              return;
          }

          for (int i = 0; i < list.length; i++) {
                  deleteRecursively(list[i]);
          }

          f.delete();
      }
  }
	
	public static long getDirSize(File dir) {
        long size = 0;

        try {
            // If listFiles returns null, the loop throws and the catch returns whatever size had
            // been summed so far, which is 0.
            File[] list = dir.listFiles();

            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {
                    size += getDirSize(list[i]);
                } else {
                    size += list[i].length();
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return size;
    }
	
	/**
	 * Chooses the largest unit whose value is at least 1 and rounds it half-up to a whole number.
	 * For example, 1536 bytes gives k = 1.5, shown as "2K", while 500 gives "500.0Byte(s)" because
	 * the byte count is a double.
	 */
	public static String formatSize(double size){
		final double KILO = 1024.0;
		String retSize = null;
		double k = size / KILO;
		double m = k / KILO;
		double g = m / KILO;
		double t = g / KILO;
		if (k < 1){
			retSize = size + "Byte(s)";
		} else if(m < 1){
			retSize = new BigDecimal(Double.toString(k)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
		} else if(g < 1){
			retSize = new BigDecimal(Double.toString(m)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
		} else if(t < 1){
			retSize = new BigDecimal(Double.toString(g)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
		} else {
			retSize = new BigDecimal(t).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
		}
		return retSize;
	}
	
	/**
     * 文件路径获取文件名
     * 
     * @param path
     * @return
     */
    public static String getFileName(String path) {
    	// "/a/b.txt" yields "b.txt", and "a/" yields "a" because split drops trailing empty
    	// strings. "/" splits into an empty array and yields "".
    	String[] fileNames = path.split("/");
    	return fileNames.length > 0 ? fileNames[fileNames.length - 1] : "";
    }
    
    /**
     * 判断文件对象是否存在,存在则返回true，否则返回false.
     * 
     * @param path
     *            文件路径
     * @return boolean
     */
    public static boolean exists(String path) {

        boolean blnExists = true;
        File file = new File(path);
        if (!file.exists())
            blnExists = false;
        return blnExists;
    }
    
    public static String getVersionName() {  
        String version = "";
        try {
            // 获取packagemanager的实例  
            Context context = MyApplication.getRawContext();
            PackageManager packageManager = context.getPackageManager();  
            // 获取当前应用的包信息  
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			 version = packInfo.versionName; 
		} catch (Exception e) {
			e.printStackTrace();
			// This placeholder text is returned in place of a version when the package lookup
			// fails.
			version = "版本号未知";
		}
         return version;  
    }  
}
