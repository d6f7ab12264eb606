package com.dallario.wifi;

import java.io.IOException;
import java.net.InetAddress;

public class PingUtil {
	/**
	 * Uses InetAddress.isReachable, which may need privileges to send ICMP and fall back to a TCP
	 * probe; a lookup failure gives false.
	 */
	public static boolean isReachable(String ip, int timeout) {
		boolean isReachable = false;
		try {
			InetAddress address = InetAddress.getByName(ip);
			isReachable = address.isReachable(timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isReachable;
	}
	
	
	 /**
	  * The count and timeout parameters are ignored; the command always sends one packet with a 5
	  * second deadline. Only exit status 0 counts as reachable.
	  */
	 static boolean isReachable(String host, int count, int timeout) {
		Runtime runtime = Runtime.getRuntime(); 
		boolean isReachable = false;
		Process p = null;
		try {
			 // host is passed as a single argument so it cannot add options
			 p = runtime.exec(new String[] {"ping", "-c", "1", "-w", "5", host});  
			    
			    
			 int status = p.waitFor();   
			 if (status == 0) {  
			   isReachable = true;
			 } 
		} 
			catch (IOException e) {  
			     e.printStackTrace();
				} 
			 catch (InterruptedException e) {  
			     e.printStackTrace();
			     // The ping is ended and the interrupt kept for the caller.
			     p.destroy();
			     Thread.currentThread().interrupt();
			}   

		return isReachable;
	}  
}
