/*
 * Abstract host bus adapter port that holds the identity, label, controller and location data
 * shared by every interface type, while subclasses supply the address, type name and interface
 * kind. @XmlSeeAlso names the five concrete port classes so JAXB can bind them when this base type
 * is mapped. Equality adds the label to the ManagedObject check. getNiceAddressId publishes the
 * address as portAddress and defaults to the raw address.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso({ ScsiHbaPort.class, FibreHbaPort.class, SasHbaPort.class, InfinibandHbaPort.class, IScsiHbaPort.class })
public abstract class HbaPort extends ManagedObject {

	@EventCompare
	private String label;
	private String interfaceId;
	private String controllerId;
	private String portId;
   private int    channel;
   // Speeds start at -1 and slot and position at 0 until set; storageSystemPort starts true.
   private int    maxSpeed  = -1;
   private int    speed     = -1;
   private String state;
   private int    slot      = 0;
   private int    position  = 0;
   private boolean storageSystemPort =true; 

	protected HbaPort() {
	}
	
	public HbaPort(String id, String label){
		super(id);
		this.label = label;
	}

	public String getInterfaceId() {
		return interfaceId;
	}

	public void setInterfaceId(String interfaceId) {
		this.interfaceId = interfaceId;
	}

	public String getPortId() {
		return portId;
	}

	public void setPortId(String portId) {
		this.portId = portId;
	}

   public boolean isStorageSystemPort()
   {
      return storageSystemPort;
   }

   public void setStorageSystemPort(boolean storageSystemPort)
   {
      this.storageSystemPort = storageSystemPort;
   }

   public HbaPort(String id){
	   super(id);
   }

	public int getChannel(){
		return channel;
	}

	public void setChannel(int channel){
		this.channel = channel;
	}

	public int getMaxSpeed(){
		return maxSpeed;
	}

	public int getSpeed(){
		return speed;
	}

	public void setSpeed(int speed){
		this.speed = speed;
	}

	public void setMaxSpeed(int maxSpeed){
		this.maxSpeed = maxSpeed;
	}

	// Beyond what the ManagedObject copy takes, copies only the label and controller id; channel,
	// speeds, state, slot, position and the other ids keep their defaults.
	public HbaPort(HbaPort portToCopy){
		super(portToCopy);
		this.label = portToCopy.label;
		this.controllerId = portToCopy.controllerId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

   public String getState()
   {
      return state;
   }

   public void setState(String state)
   {
      this.state = state;
   }

   public int getSlot()
   {
      return slot;
   }

   public int getPosition()
   {
      return position;
   }

   public void setSlot(int slot)
   {
      this.slot = slot;
   }

   public void setPosition(int position)
   {
      this.position = position;
   }

	@Override
	public String toString(){
		// The label part is left out when the label is null, e.g. "ID: p1" versus "ID: p1
		// Label:A".
		return "ID: " + getId() + ((label != null) ? "  Label:" + label : "");
	}

	@Override
	public boolean equals(Object obj){

		// Labels match when both references are the same, including both null, or when equals
		// holds on a non-null label.
		return super.equals(obj) && ((this.label == ((HbaPort)obj).label) || (this.label != null && this.label.equals(((HbaPort)obj).label)));

	}

	@XmlElement
	public abstract String getAddressId();

	// Subclasses may override this to reformat; FibreHbaPort adds colons.
	@XmlElement(name="portAddress")
	public String getNiceAddressId(){
		return getAddressId();
	}
	/***************************************************************************
	 * Method:      isExternalStorage
	 * Descr:       Returns true if this HBA port connection supports external 
	 *              storage devices like disk/tapes/etc. 
	 * 
	 * @return
	 **************************************************************************/
	public abstract boolean isExternalStorage ();
	public abstract String getTypeString();
	public abstract HbaInterfaceType getInterfaceType();

	public abstract String getPortAddressString();
	
    public String getControllerId()
    {
        return controllerId;
    }

    public void setControllerId(String controllerId)
    {
        this.controllerId = controllerId;
    }

}
