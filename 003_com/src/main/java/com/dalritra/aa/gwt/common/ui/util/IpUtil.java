package com.dalritra.aa.gwt.common.ui.util;

public class IpUtil{

  /**
   * Convert an IP address into it's long value.
   * @param addr IP address to convert into a long
   * @return long representation of the IP address.
   */
  public static long ipToLong(String addr){
    String[] addrSegments= addr.split("\\.");
    long numeric= 0;

    for(int i= 0; i < addrSegments.length; i++){
      int power= 3 - i;

      numeric += ((Integer.parseInt(addrSegments[i]) % 256 * Math.pow(256, power)));
    }

    return numeric;
  }

  public static int compareIpAddresses(String addr1, String addr2){
    long num1= ipToLong(addr1);
    long num2= ipToLong(addr2);

    return num1 == num2 ? 0 : (num1 > num2 ? 1 : -1);
  }
}
