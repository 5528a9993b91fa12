/*
 * Fibre Channel view of a remote connection that adds a numeric port id, a node name and the
 * remote port to the SCSI connection data. All three are plain package-visible fields with getters
 * and setters and no validation.
 */
package com.dalritra.devicemgt.model;

/***********************************************************************************
 * Class: FibreRemoteConnection Descr: Provides details on remote connections
 * seen over Fibre Channel.
 *********************************************************************************/
public class FibreRemoteConnection extends ScsiRemoteConnection
{

   int     portId;

   String  nodeName;

   HbaPort remotePort;

   public int getPortId()
   {
      return portId;
   }

   public void setPortId(int portId)
   {
      this.portId = portId;
   }

   public String getNodeName()
   {
      return nodeName;
   }

   public void setNodeName(String nodeName)
   {
      this.nodeName = nodeName;
   }

   public HbaPort getRemotePort()
   {
      return remotePort;
   }

   public void setRemotePort(HbaPort remotePort)
   {
      this.remotePort = remotePort;
   }

}
