/*
 * Reads the distribution channel from a marker entry inside the app's own APK whose name starts
 * with "META-INF/cztchannel_"; the channel is everything after the first underscore.
 */
package com.calnolor.cnlive3.util;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    public static String getChannel(Context context) {
        String name = "";
        String channelStr ="";
        String apkpath = context.getApplicationInfo().sourceDir;

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkpath);
            Enumeration<?> entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry  = ((ZipEntry) entries.nextElement());
                name = entry.getName();
                // Only the first matching entry counts.
                if(name.startsWith("META-INF/cztchannel_")){
                    channelStr = name;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(zipfile != null){
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: "META-INF/cztchannel_abc_1" splits into three parts, len is 20, and the result
        // is "abc_1". No entry, a read error, or a bare "META-INF/cztchannel_" (split drops the
        // trailing empty part) all give one part and return "".
        String[] vals = channelStr.split("_");
        if(vals == null || vals.length < 2 ){
            return "";
        }else{
            int len = vals[0].length() + 1;
            return channelStr.substring(len);
        }
    }
}
