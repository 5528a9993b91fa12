/*
 * Renders a tree node as an optional status icon followed by the node's escaped name. The icon is
 * looked up in the Resources bundle by a name built from the node's resource tag and status, and
 * it is left out when either is null or no such resource exists.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.resources.client.ResourcePrototype;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.TreeItem;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.arraymgt.common.TreeData;

public class TreeDataItem extends TreeItem {

	/**
	 * The name is escaped through fromString with a leading space, while the icon markup is
	 * appended as a constant.
	 */
	public void render(Cell.Context context, TreeData value, SafeHtmlBuilder sb) {
		SafeHtml safeValue = SafeHtmlUtils.fromString( " " + value.getName());
		Resources instance = Resources.INSTANCE;
		String iconName = getIconPath( value);
		if( iconName!=null) {
		    sb.appendHtmlConstant(iconName);  
		}
	    sb.append(safeValue);
	}
    
	
	private String getIconPath(TreeData value) {
		String iconPath = null;
		Resources instance = Resources.INSTANCE;
		if (value.getResourceTag() != null && value.getStatus() != null) {
			// For example, tag "disk" and a status constant named ONLINE give the resource name
			// "status_disk_ONLINE".
			String resname = "status_" +  value.getResourceTag() + "_" + value.getStatus().name();
			ResourcePrototype proto = instance.getResource(resname);
			ImageResource res = (ImageResource) proto;
			// A failed lookup leaves iconPath null, so render writes only the name.
			if (res != null) {
				AbstractImagePrototype iconProto = AbstractImagePrototype.create(res);
				iconPath =  iconProto.getHTML();
		    }
		}
	    return iconPath;
	}
    
	private String mkImageURL(String imgName) {
		return "images/" + imgName;
	}
}
