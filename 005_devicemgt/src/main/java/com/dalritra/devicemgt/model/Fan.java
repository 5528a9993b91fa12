/*
 * XML-mapped locatable fan that holds a single status value, null until set.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Fan extends LocatableObject {
	private FanStatus status;

	public FanStatus getStatus() {
		return status;
	}

	public void setStatus(FanStatus status) {
		this.status = status;
	}

}
