/*
 * Checks local TCP ports by trying to connect on the loopback address, and prints the active
 * network interfaces. findFirstUnused walks upward from a seed through isPortUsed, and main prints
 * the status of ports 8080 to 8089.
 */
package com.dalritra.aa.webserver.utils;

import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Enumeration;

public  class PortScanner {
	
	
	public int findFirstUnused( int seed){
		
		int ret = -1;
		// Scans up to 32766; returns -1 if every port is busy or seed is 32767 or more. Example:
		// seed 8080 with 8080 and 8081 listening returns 8082.
		for( int i = seed; i < (Short.MAX_VALUE); i++){
			if( !isPortUsed(i)){
				ret = i;
				break;
			}
		}
		
		
		return ret;
	}
	
	public boolean isPortUsed(int port){
		
		boolean ret = false;
		// A completed connect means something listens; any Throwable counts as unused, and the
		// socket closes either way.
		try(Socket sock = new Socket()){
			SocketAddress addr = new InetSocketAddress("127.0.0.1",port);
			sock.connect(addr);
			ret = true;
		}catch (Throwable t){
			// connection failed: nothing is listening on the port
		}
		
		return ret;
	}
	
	public void listInterfaces(){
		
		try{
			Enumeration<NetworkInterface> infs = NetworkInterface.getNetworkInterfaces();
			for(;infs.hasMoreElements();){
				NetworkInterface inf = infs.nextElement();
				if( inf.isUp()){
					String ip = "none";
					// Prints only the interface's first address, or "none" when it has none.
					if( !inf.getInterfaceAddresses().isEmpty()){
					   ip = inf.getInterfaceAddresses().get(0).getAddress().getHostAddress();
					}
					System.out.println(ip+" / " + inf.getName() + " / "+ inf.getDisplayName() + " isLoopaback: " + inf.isLoopback() + " isVirtual:" + inf.isVirtual() + " isP2p: " + inf.isPointToPoint());
				}
			}
		}catch (Throwable t){
			t.printStackTrace();
		}

	}

	public static void main(String[] args) {
		  PortScanner x = new PortScanner();
		int seed = 8080;
	      for(int i = seed; i < 8090; i++){
	    	  boolean b = x.isPortUsed(i);
	    	  String used = b ? "Used" : "Not Used";
	    	  System.out.println(i + " : " + used);
	      }
	}

}
