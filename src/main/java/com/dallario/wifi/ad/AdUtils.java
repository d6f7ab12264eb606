/*
 * Maps an ad image address to a file in the app's cache directory and downloads the image there
 * once. The file name is the MD5 of the full address plus the extension found in the address.
 * download first asks fileExist, which resolves the same path through getAdCachePath, so an
 * address already on disk is not fetched again. getAdCachePath also creates the cache folder on
 * its first call with a non-empty address.
 */
package com.dallario.wifi.ad;

import android.content.Context;

import com.dallario.wifi.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdUtils {

	/**
	 * Cache folder, set by the first getAdCachePath call with a non-empty address; later calls
	 * skip the exists and mkdirs check.
	 */
	private static File adCacheRoot;

	public static String getAdCachePath(Context context, String imgURL) {
		if (Utils.isEmpty(imgURL)) {
			return "";
		} else {
			// The extension is taken from the file part of the address, without its query.
			String file = imgURL.replaceFirst("[?#].*$", "");
			file = file.substring(file.lastIndexOf('/') + 1);
			int pos = file.lastIndexOf('.');
			String format = file.substring(pos + 1);
			if (adCacheRoot == null) {
				adCacheRoot = new File(context.getCacheDir(),"chinanet_ad_cache");
				if (!adCacheRoot.exists()) {
					adCacheRoot.mkdirs();
				}
			}
			// The hash covers the full address, query included, so addresses that differ only in
			// their query get separate files.
			return context.getCacheDir() + "/chinanet_ad_cache/"
					+ Utils.getMD5Str(imgURL) + "." + format;
		}
	}

	public static boolean fileExist(Context context, String imgURL) {
		String path = AdUtils.getAdCachePath(context, imgURL);
		if (Utils.isEmpty(path)) {
			return false;
		} else {
			return new File(path).exists();
		}
	}

	/**
	 * Blocks the caller until the transfer ends or a timeout fires; does nothing for an empty
	 * address or one already cached.
	 */
	public static void download(Context context, String imgURL) {
		if (!Utils.isEmpty(imgURL)) {
			if (!fileExist(context, imgURL)) {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(imgURL);
				// Connect timeout 5 s and read timeout 10 s, both given in milliseconds.
				client.getParams().setParameter("http.connection.timeout", 5000);
				client.getParams().setParameter("http.socket.timeout", 10000);
				InputStream inputStream = null;
				FileOutputStream fos = null;
				// The path is resolved before the request so the catch block can delete the same
				// file.
				String filepath = getAdCachePath(context, imgURL);
				try {
					HttpResponse response = client.execute(httpGet);
					// An error answer's body is no image and is not cached.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						return;
					}
					inputStream = response.getEntity().getContent();
					int len = 0;
					byte[] b = new byte[2048];
					// The file is created only after a 200 answer, so any other status leaves
					// nothing on disk.
					fos = new FileOutputStream(filepath);
					// read returns -1 at end of stream, which ends the loop.
					while ((len = inputStream.read(b, 0, b.length)) > 0) {
						fos.write(b, 0, len);
					}
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
					// A download cut short leaves no partial file that would count as cached.
					new File(filepath).delete();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Runs on every exit, including the early return on a non-OK status.
					client.getConnectionManager().shutdown();
				}
			}
		}
	}
}
