/*
 * Keeps two kinds of ad state in memory and in files under the app's files directory: a bounded
 * queue of ad payback records whose report failed, and the latest ad record for each space id.
 * load reads both files once, using Java serialization, and getSnapshot calls it before answering.
 * snapshot, putFailedAdInfo and resendOneFailedAdInfo change the data and set dirty flags, and
 * save writes back only the parts whose flag is set. The resend path sends one queued record
 * through NetworkTask and puts it back at the head when the response status is not 200. A single
 * shared instance holds all of this state.
 */
package com.dallario.wifi.ad;

import android.content.Context;

import com.dallario.wifi.ILogger;
import com.dallario.wifi.StateCache;
import com.dallario.wifi.Utils;
import com.dallario.wifi.network.DKFAdPaybackRequest;
import com.dallario.wifi.network.HttpRequest;
import com.dallario.wifi.network.HttpResponse;
import com.dallario.wifi.network.INetworkTaskCallback;
import com.dallario.wifi.network.NetworkTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class AdCacheManager {
	/**
	 * Created eagerly, so every caller shares this one instance with its queue, table, logger and
	 * cache.
	 */
	private static AdCacheManager instance = new AdCacheManager();
	/**
	 * Upper bound on queued failed records; putFailedAdInfo drops the oldest record to stay within
	 * it.
	 */
	private static int MAX_FAIL_COUNT = 100;
	private static String PAYBACK_FILE_NAME = "chinanet_wifi_ad_payback";
	private static String SNAPSHOT_FILE_NAME = "chinanet_wifi_ad_snapshot";
	
	private ArrayList<AdInfo> failedAdInfos = new ArrayList<AdInfo>();
	/**
	 * Dirty flag for the failed-record queue; each change sets it and only a successful write in
	 * save clears it.
	 */
	private boolean isPaybackDataChanged;
	private Hashtable<String, AdInfo> adInfoSnapshot = new Hashtable<String, AdInfo>();
	/**
	 * Dirty flag for the snapshot table; only a successful write in save clears it.
	 */
	private boolean isSnapshotChanged;
	
	private ILogger logger;
	/**
	 * Passed to each payback request built in resendOneFailedAdInfo.
	 */
	private StateCache cache;
	
	
	/**
	 * Guards load so the files are read at most once; it is set before reading, so a failed read
	 * is not tried again.
	 */
	boolean isInitialized;
	
	private AdCacheManager() {
		
	}
	
	public static AdCacheManager getInstance() {
		return instance;
	}
	
	private void log(String info) {
		if (logger != null) {
			logger.log(info);
		}
	}
	
	public void setLogger(ILogger logger) {
		this.logger = logger;
	}
	
	public void setCache(StateCache cache) {
		this.cache = cache;
	}
	
	/**
	 * Reads both files only on the first call; a missing file leaves its collection as it is.
	 */
	@SuppressWarnings("unchecked")
	void load(Context context) {
		if (!isInitialized) {
			isInitialized = true;
			//装载failedAdInfos
			File payback = new File(context.getFilesDir(), PAYBACK_FILE_NAME);
			if (payback.exists()) {
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				try {
					fis = new FileInputStream(payback);
					ois = new ObjectInputStream(fis);
					AdInfo adInfo;
					// save writes records with no null end marker, so this loop normally ends when
					// readObject throws at end of file. That exception lands in the IOException
					// branch, and the records read so far are kept.
					while ((adInfo = (AdInfo) ois.readObject()) != null) {
						failedAdInfos.add(adInfo);
						log("load history payback: " + adInfo);
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (ois != null)
						try {
							ois.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					if (fis != null)
						try {
							fis.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
				}
			}
			
			//装载adInfoSnapshot
			File snapshot = new File(context.getFilesDir(), SNAPSHOT_FILE_NAME);
			if (snapshot.exists()) {
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				try {
					fis = new FileInputStream(snapshot);
					ois = new ObjectInputStream(fis);
					// The stored table replaces the whole field; if reading fails, the empty table
					// from the field initializer stays.
					adInfoSnapshot = (Hashtable<String, AdInfo>) ois.readObject();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (ois != null)
						try {
							ois.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					if (fis != null)
						try {
							fis.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
				}
			}
		}
	}
	
	/**
	 * Stores adInfo as the current ad for its space id and marks the snapshot dirty; records with
	 * an empty space id are ignored. When the stored ad for that space has a different URL, the
	 * cached file for the old URL is deleted first. A record with the same URL keeps its cached
	 * file.
	 */
	public void snapshot(Context context, AdInfo adInfo) {
		if (adInfoSnapshot != null) {
			String spaceId = adInfo.getSpaceId();
			if (!Utils.isEmpty(spaceId)) {
				this.isSnapshotChanged = true;
				AdInfo adInfoOld = adInfoSnapshot.get(spaceId);
				if (adInfoOld != null && !adInfoOld.getAdUrl().equals(adInfo.getAdUrl())) {
					String cachePath = AdUtils.getAdCachePath(context, adInfoOld.getAdUrl());
					if (!Utils.isEmpty(cachePath)) {
						new File(cachePath).delete();
					}
				}
				adInfoSnapshot.put(spaceId, adInfo);
			}
		}
	}
	
	/**
	 * Loads from disk on first use, then returns the stored record for spaceId, or null if there
	 * is none.
	 */
	AdInfo getSnapshot(Context context, String spaceId) {
		load(context);
		if (adInfoSnapshot == null) 
			return null;
		return adInfoSnapshot.get(spaceId);
	}
	
	public void putFailedAdInfo(AdInfo adInfo) {
		// Records already queued, as judged by AdInfo.equals through contains, are not added
		// again.
		if (adInfo != null && failedAdInfos != null && !failedAdInfos.contains(adInfo)) {
			this.isPaybackDataChanged = true;
			// Example: with 100 records queued, a new one removes index 0, the oldest, and is then
			// appended, so the size stays at 100.
			if (failedAdInfos.size() >= MAX_FAIL_COUNT) {
				failedAdInfos.remove(0);
			}
			log("putFailedAdInfo: " + adInfo);
			failedAdInfos.add(adInfo);
		}
	}
	
	public void resendOneFailedAdInfo(Context context) {
		if (failedAdInfos != null && failedAdInfos.size() > 0) {
			this.isPaybackDataChanged = true;
			// The record leaves the queue before the request is sent and returns only on a non-200
			// response. Marking the data changed lets a save made in between store the shorter
			// queue.
			final AdInfo adInfo = failedAdInfos.remove(0);
			DKFAdPaybackRequest request = new DKFAdPaybackRequest(cache, adInfo.getSpaceId(), adInfo.getDisplayTime(), adInfo.getAdCode(), adInfo.isClicked());
			NetworkTask.execute(context, request, new INetworkTaskCallback() {
				
				@Override
				public void taskFinished(HttpRequest request, HttpResponse response) {
					if (response.getStatus() == 200) {
						//重发成功
						log("resend success, adInfo: " + adInfo);
					} else {
						//还未成功，加回队列
						log("resend fail, adInfo: " + adInfo);
						// A failed resend goes back to the head, so the same entry is tried first
						// next time; this add does not check MAX_FAIL_COUNT. The data is marked
						// changed, so a save that ran while the request was pending is redone.
						failedAdInfos.add(0, adInfo);
						isPaybackDataChanged = true;
					}
				}
			});
		}
	}
	
	@SuppressWarnings("unchecked")
	public void save(Context context) {
		if (isPaybackDataChanged) {
			//存储failedAdInfos
			File payback = new File(context.getFilesDir(), PAYBACK_FILE_NAME);
			// An empty queue deletes the file instead of writing an empty stream.
			if (failedAdInfos.size() == 0) {
				payback.delete();
			} else {
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				fos = new FileOutputStream(payback);
				oos = new ObjectOutputStream(fos);
				for (AdInfo adInfo : failedAdInfos) {
					oos.writeObject(adInfo);
				}
				oos.flush();
				// Cleared only after every write and the flush succeed, so a failed write is tried
				// again at the next save.
				isPaybackDataChanged = false;
				log("save failure payback adInfos success");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (oos != null)
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			}
		}
		if (isSnapshotChanged) {
			//存储adInfoSnapshot
			File snapshot = new File(context.getFilesDir(), SNAPSHOT_FILE_NAME);
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				fos = new FileOutputStream(snapshot);
				oos = new ObjectOutputStream(fos);
				// The whole table is written as one object, which matches the single readObject in
				// load.
				oos.writeObject(adInfoSnapshot);
				oos.flush();
				isSnapshotChanged = false;
				log("save snapshot success");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (oos != null)
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

}
