package com.dalritra.aa.arraymgt.common;

import java.util.List;

public class Utility {
  /**
   * Removes periods from controller IP by converting to a long.
   *
   * @param ip - IP to be converted.
   * @return IP as a long in string format if it could be parsed. Otherwise
   * it will return the original controller ip.
   */
  public static String getControllerIpForCompare(String ip) {
    try {
      Long ipConv = convertIp(ip);
      return ipConv.toString();
    } catch(NumberFormatException e){
      return ip;
    }
  }

  public static long convertIp(String ip)  throws NumberFormatException{
      String[] ipArray = ip.split("\\.");
      long num = 0;
      for (int i = 0; i < ipArray.length; i++) {
        int power = 3 - i;
        num += ((Integer.parseInt(ipArray[i])%256 * Math.pow(256, power)));
      }
            
      return num;
  }
  
  public static String getUrl(List<String> urls, int pos) {
    // Returns "---" when the list is null or too short, or the entry is null or empty.
    String ip = "---";
    if (urls == null || urls.size() <= pos) return(ip);
    String url = urls.get(pos);
    if (url != null && !url.isEmpty()) 
          ip = url;
    
    return(ip);
  }
}
