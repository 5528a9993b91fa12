/*
 * A tree item that renders a tree entry as an optional status icon followed by its HTML-escaped
 * name. The icon is the image resource whose name is built from the entry's resource tag and
 * status; if no resource has that name, only the name is written.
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

    public void render(final Cell.Context context, final TreeData value, final SafeHtmlBuilder sb) {
        // The leading space separates the name from the icon; fromString escapes the name.
        final SafeHtml safeValue = SafeHtmlUtils.fromString(" " + value.getName());
        String iconName = getIconPath(value);
        if (iconName != null) {
            sb.appendHtmlConstant(iconName);
        }
        sb.append(safeValue);
    }

    private String getIconPath(final TreeData value) {
        String iconPath = null;
        Resources instance = Resources.INSTANCE;
        if ((value.getResourceTag() != null) && (value.getStatus() != null)) {
            // A tag t and status S look up "status_t_S"; if either is null, no icon is shown.
            String resname = "status_" + value.getResourceTag() + "_" + value.getStatus().name();
            ResourcePrototype proto = instance.getResource(resname);
            ImageResource res = (ImageResource) proto;
            // A null lookup result casts to null and leaves iconPath null.
            if (res != null) {
                AbstractImagePrototype iconProto = AbstractImagePrototype.create(res);
                iconPath = iconProto.getHTML();
            }
        }
        return iconPath;
    }

    private String mkImageURL(final String imgName) {

        return "images/" + imgName;
    }

}
