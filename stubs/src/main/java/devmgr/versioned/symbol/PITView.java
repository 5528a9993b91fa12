/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A view of a point-in-time image: label, the image (basePIT), accessMode "readOnly" or
 * "readWrite" and the access type the client asked for. Also the descriptor of createPITView
 * and setPITViewParams.
 */
public class PITView implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private AbstractRef viewRef;
	private UserAssignedLabel label;
	private AbstractRef basePIT;
	private String accessMode;
	private int accessType;

	public AbstractRef getViewRef()
	{
		return viewRef;
	}

	public void setViewRef(AbstractRef viewRef)
	{
		this.viewRef = viewRef;
	}

	public UserAssignedLabel getLabel()
	{
		return label;
	}

	public void setLabel(UserAssignedLabel label)
	{
		this.label = label;
	}

	public AbstractRef getBasePIT()
	{
		return basePIT;
	}

	public void setBasePIT(AbstractRef basePIT)
	{
		this.basePIT = basePIT;
	}

	public String getAccessMode()
	{
		return accessMode;
	}

	public void setAccessMode(String accessMode)
	{
		this.accessMode = accessMode;
	}

	public int getAccessType()
	{
		return accessType;
	}

	public void setAccessType(int accessType)
	{
		this.accessType = accessType;
	}
}
