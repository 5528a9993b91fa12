/*
 * Declares, through GWT's Messages facility, the English texts shown by the storage-array
 * management client: button and dialog labels, table headers, tooltips, confirmations, error texts
 * and a few layout values. GWT generates the implementation at compile time, normally obtained
 * with GWT.create. For each method it returns the text stored in a locale properties entry under
 * the method's @Key, or the @DefaultMessage shown here when no entry exists. Methods with
 * parameters substitute their arguments into the numbered {0} and {1} slots, and a doubled single
 * quote in a pattern comes out as one literal quote. The interface holds no state, so its methods
 * can be called in any order and any number of times.
 */
package com.dalritra.aa.arraymgt.client.resources;

import com.google.gwt.i18n.client.Messages;

public interface ArrayMgmtMessages extends Messages {

    /**
     * Short labels such as "Cancel" and "OK" recur under many keys, for example
     * ArrayInfoEditPanel_1, ChangePasswordPanel_0 and DiscoverArraysWidget_19. Each key is looked
     * up on its own, so each needs its own translation, and changing one does not change the
     * others that share the same English text.
     */
    @DefaultMessage("Cancel")
    @Key("AddFolderPanel_0")
    String AddFolderPanel_0();

    @DefaultMessage("OK")
    @Key("AddFolderPanel_1")
    String AddFolderPanel_1();

    @DefaultMessage("Add Panel")
    @Key("AddFolderPanel_10")
    String AddFolderPanel_10();

    /**
     * Unlike AddFolderPanel_0 and _1, this text and the "OK Button" text below carry the word
     * "Button" in the returned string, so they read differently from the short labels even though
     * they name the same pair.
     */
    @DefaultMessage("Cancel Button")
    @Key("AddFolderPanel_11")
    String AddFolderPanel_11();

    @DefaultMessage("OK Button")
    @Key("AddFolderPanel_12")
    String AddFolderPanel_12();

    @DefaultMessage("Name:")
    @Key("AddFolderPanel_2")
    String AddFolderPanel_2();

    @DefaultMessage("All Storage Arrays")
    @Key("AllArrayTreeData_1")
    String AllArrayTreeData_1();

    @DefaultMessage("Loading Array Details")
    @Key("ArrayContextTab_LoadArrayDet")
    String ArrayContextTab_LoadArrayDet();

    @DefaultMessage("Loading Storage Array Information")
    @Key("ArrayContextTab_LoadArrayInfo")
    String ArrayContextTab_LoadArrayInfo();

    /**
     * The trailing space belongs to the returned string. Any text placed right after it stays
     * separated, so "Successfully added " followed by "Lab1" reads "Successfully added Lab1".
     * Translations should keep the space. The same holds for ArrayInfoEditPanel_39,
     * CommandControl_32, CommandControl_38 and DiscoverPanel_13.
     */
    @DefaultMessage("Successfully added ")
    @Key("ArrayInfoEditPanel_33")
    String ArrayInfoEditPanel_33();

    /**
     * The value contains HTML font and bold tags. It renders as red, partly bold text only when a
     * widget receives it as HTML. Set as plain text, the tags show literally. Translations must
     * keep the tags balanced, or the surrounding markup breaks.
     */
    @DefaultMessage("<font color=red><b> WARNING:</b> You have entered only one controller but your storage array contains two.</font>")
    @Key("ArrayInfoEditPanel_34")
    String ArrayInfoEditPanel_34();

    @DefaultMessage("Failed to add ")
    @Key("ArrayInfoEditPanel_39")
    String ArrayInfoEditPanel_39();

    @DefaultMessage("Save")
    @Key("ArrayInfoEditPanel_0")
    String ArrayInfoEditPanel_0();

    @DefaultMessage("Cancel")
    @Key("ArrayInfoEditPanel_1")
    String ArrayInfoEditPanel_1();

    @DefaultMessage("Controller A WWN:")
    @Key("ArrayInfoEditPanel_2")
    String ArrayInfoEditPanel_2();

    @DefaultMessage("Controller A (DNS or IPv4):")
    @Key("ArrayInfoEditPanel_3")
    String ArrayInfoEditPanel_3();

    @DefaultMessage("Controller B WWN:")
    @Key("ArrayInfoEditPanel_5")
    String ArrayInfoEditPanel_5();

    @DefaultMessage("Controller B (DNS or IPv4):")
    @Key("ArrayInfoEditPanel_6")
    String ArrayInfoEditPanel_6();

    @DefaultMessage("Password (optional):")
    @Key("ArrayInfoEditPanel_13")
    String ArrayInfoEditPanel_13();

    @DefaultMessage("Storage Array Tag Assignments")
    @Key("ArrayInfoEditPanel_19")
    String ArrayInfoEditPanel_19();

    @DefaultMessage("Type")
    @Key("ArrayInfoEditPanel_27")
    String ArrayInfoEditPanel_27();

    @DefaultMessage("Name")
    @Key("ArrayInfoEditPanel_28")
    String ArrayInfoEditPanel_28();

    @DefaultMessage("Value")
    @Key("ArrayInfoEditPanel_29")
    String ArrayInfoEditPanel_29();

    @DefaultMessage("Needs Attention")
    @Key("ArrayStatusNeedAttnToolTip")
    String ArrayStatusNeedAttnToolTip();

    @DefaultMessage("Not Supported")
    @Key("ArrayStatusNotSupportedToolTip")
    String ArrayStatusNotSupportedToolTip();

    @DefaultMessage("Unresponsive")
    @Key("ArrayStatusOfflineToolTip")
    String ArrayStatusOfflineToolTip();

    @DefaultMessage("Optimal")
    @Key("ArrayStatusOptimalToolTip")
    String ArrayStatusOptimalToolTip();

    @DefaultMessage("Name")
    @Key("ArrayStatusTable_0")
    String ArrayStatusTable_0();

    /**
     * The <br> tags split the header into three lines when the cell takes it as HTML: "Storage",
     * "Array", "Status". As plain text the tags would appear literally. ArrayStatusTable_3 and
     * DiscoverArraysWidget_3 follow the same rule.
     */
    @DefaultMessage("Storage<br>Array<br>Status")
    @Key("ArrayStatusTable_1")
    String ArrayStatusTable_1();

    @DefaultMessage("Model")
    @Key("ArrayStatusTable_11")
    String ArrayStatusTable_11();

    @DefaultMessage("Type")
    @Key("ArrayStatusTable_13")
    String ArrayStatusTable_13();

    @DefaultMessage("Firmware")
    @Key("ArrayStatusTable_14")
    String ArrayStatusTable_14();

    @DefaultMessage("NVSRAM")
    @Key("ArrayStatusTable_15")
    String ArrayStatusTable_15();

    @DefaultMessage("Details")
    @Key("ArrayStatusTable_30")
    String ArrayStatusTable_30();

    @DefaultMessage("Details")
    @Key("ArrayStatusTable_20")
    String ArrayStatusTable_20();

    @DefaultMessage("Password<br>Status")
    @Key("ArrayStatusTable_3")
    String ArrayStatusTable_3();

    @DefaultMessage("name")
    @Key("ArrayStatusTable_31")
    String ArrayStatusTable_31();

    /**
     * The argument replaces {0} unchanged, so "Lab1" yields "Details for Lab1". Translations must
     * keep the {0} slot, or the name disappears from the result.
     */
    @DefaultMessage("Details for {0}")
    @Key("ArrayStatusTable_2")
    String ArrayStatusTable_2(String arg0);

    @DefaultMessage("Controller A")
    @Key("ArrayStatusTable_5")
    String ArrayStatusTable_5();

    @DefaultMessage("Controller B")
    @Key("ArrayStatusTable_7")
    String ArrayStatusTable_7();

    @DefaultMessage("WWN")
    @Key("ArrayStatusTable_9")
    String ArrayStatusTable_9();

    @DefaultMessage("Unknown")
    @Key("ArrayStatusUnknownToolTip")
    String ArrayStatusUnknownToolTip();

    @DefaultMessage("Tag Key")
    @Key("AssignedTagsWidget_0")
    String AssignedTagsWidget_0();

    @DefaultMessage("Tag Value")
    @Key("AssignedTagsWidget_1")
    String AssignedTagsWidget_1();

    @DefaultMessage("Cancel")
    @Key("ChangePasswordPanel_0")
    String ChangePasswordPanel_0();

    @DefaultMessage("OK")
    @Key("ChangePasswordPanel_1")
    String ChangePasswordPanel_1();

    @DefaultMessage("Password:")
    @Key("ChangePasswordPanel_2")
    String ChangePasswordPanel_2();

    @DefaultMessage("Retype Password:")
    @Key("ChangePasswordPanel_3")
    String ChangePasswordPanel_3();

    /**
     * The int argument fills {0}, so 5 gives "Maximum of 5 Panels reached." The pattern has no
     * singular form, so 1 gives "Maximum of 1 Panels reached."
     */
    @DefaultMessage("Maximum of {0} Panels reached.")
    @Key("CommandControl_3")
    String CommandControl_3(int arg0);

    @DefaultMessage("Add")
    @Key("CommandControl_5")
    String CommandControl_5();

    @DefaultMessage("Close")
    @Key("CommandControl_6")
    String CommandControl_6();

    @DefaultMessage("Edit Panel")
    @Key("CommandControl_15")
    String CommandControl_15();

    @DefaultMessage("Manage Tags")
    @Key("CommandControl_18")
    String CommandControl_18();

    @DefaultMessage("Updating Array Data")
    @Key("CommandControl_20")
    String CommandControl_20();

    @DefaultMessage("Adding Arrays")
    @Key("CommandControl_21")
    String CommandControl_21();

    @DefaultMessage("Error adding discovered arrays")
    @Key("CommandControl_22")
    String CommandControl_22();

    @DefaultMessage("Discover Storage Arrays")
    @Key("CommandControl_23")
    String CommandControl_23();

    @DefaultMessage("No Selected Storage")
    @Key("CommandControl_24")
    String CommandControl_24();

    @DefaultMessage("Please select at least one system to remove or Cancel")
    @Key("CommandControl_25")
    String CommandControl_25();

    /**
     * In message patterns, '' stands for one literal single quote, so "Lab1" produces "Are you
     * sure you want to remove the selected storage array 'Lab1'? " with the quotes around the
     * name. The trailing space after the question mark is also part of the result.
     */
    @DefaultMessage("Are you sure you want to remove the selected storage array ''{0}''? ")
    @Key("CommandControl_28")
    String CommandControl_28(String arg0);

    @DefaultMessage("Working...")
    @Key("CommandControl_31")
    String CommandControl_31();

    @DefaultMessage("Removing ")
    @Key("CommandControl_32")
    String CommandControl_32();

    /**
     * As above, the doubled quotes render as single quotes around the argument, so "East" gives
     * "Are you sure you want to remove the Panel 'East'?".
     */
    @DefaultMessage("Are you sure you want to remove the Panel ''{0}''?")
    @Key("CommandControl_33")
    String CommandControl_33(String arg0);

    @DefaultMessage("Removing Panel")
    @Key("CommandControl_35")
    String CommandControl_35();

    /**
     * This text and CommandControl_37 are two halves of one question with no slot for the name.
     * This half ends in one literal single quote, produced by the doubled quote, and the other
     * half starts with one. If the two are joined around a folder name such as "Lab", the sentence
     * reads "...selected folder 'Lab' and all its child folder structure?". A translation must
     * keep word order workable across the split.
     */
    @DefaultMessage("Are you sure you want to remove the selected folder ''")
    @Key("CommandControl_36")
    String CommandControl_36();

    /**
     * The leading '' renders as a single quote that closes the quote opened at the end of
     * CommandControl_36.
     */
    @DefaultMessage("'' and all its child folder structure?")
    @Key("CommandControl_37")
    String CommandControl_37();

    @DefaultMessage("Removing ")
    @Key("CommandControl_38")
    String CommandControl_38();

    @DefaultMessage("Removing Devices")
    @Key("CommandControl_39")
    String CommandControl_39();

    @DefaultMessage("Removing Device")
    @Key("CommandControl_40")
    String CommandControl_40();

    @DefaultMessage("Tag Assignments")
    @Key("ConfigureArrayWidget_1")
    String ConfigureArrayWidget_1();

    @DefaultMessage("Error updating array info")
    @Key("ConfigureArrayWidget_2")
    String ConfigureArrayWidget_2();

    /**
     * This confirmation text and the neighbouring ConfirmBulkRemoveArraysPanel entries are
     * separate keys with no placeholders. Each is translated on its own, and none refers to the
     * others.
     */
    @DefaultMessage("Yes, I understand these storage arrays will be removed from the application.")
    @Key("ConfirmBulkRemoveArraysPanel_0")
    String ConfirmBulkRemoveArraysPanel_0();

    @DefaultMessage("Are you sure you want to remove these storage arrays?")
    @Key("ConfirmBulkRemoveArraysPanel_1")
    String ConfirmBulkRemoveArraysPanel_1();

    @DefaultMessage("Storage arrays displayed in the table below will be removed. ")
    @Key("ConfirmBulkRemoveArraysPanel_3")
    String ConfirmBulkRemoveArraysPanel_3();

    /**
     * ConfirmBulkRemoveArraysPanel_4, _5 and _6 are consecutive fragments of one sentence split
     * mid-phrase. The first two end with a space so that, when placed one after another, words
     * stay separated. Translators have to split their sentence at comparable points, because each
     * fragment is fetched independently.
     */
    @DefaultMessage("Removing storage arrays removes the storage array and all associated ")
    @Key("ConfirmBulkRemoveArraysPanel_4")
    String ConfirmBulkRemoveArraysPanel_4();

    @DefaultMessage("storage objects from this application.  However, the storage arrays ")
    @Key("ConfirmBulkRemoveArraysPanel_5")
    String ConfirmBulkRemoveArraysPanel_5();

    @DefaultMessage("will be accessible from the main host management software.")
    @Key("ConfirmBulkRemoveArraysPanel_6")
    String ConfirmBulkRemoveArraysPanel_6();

    @DefaultMessage("Selected storage arrays:")
    @Key("ConfirmBulkRemoveArraysPanel_7")
    String ConfirmBulkRemoveArraysPanel_7();

    @DefaultMessage("Remove Storage Arrays (Confirmation)")
    @Key("ConfirmBulkRemoveArraysPanel_8")
    String ConfirmBulkRemoveArraysPanel_8();

    @DefaultMessage("Finish")
    @Key("ConfirmBulkRemoveArraysPanel_9")
    String ConfirmBulkRemoveArraysPanel_9();

    @DefaultMessage("Controller A IP Address")
    @Key("ControllerAIPAddress")
    String ControllerAIPAddress();

    @DefaultMessage("Controller B IP Address")
    @Key("ControllerBIPAddress")
    String ControllerBIPAddress();

    @DefaultMessage("Name")
    @Key("DataInfoDisplay_0")
    String DataInfoDisplay_0();

    @DefaultMessage("Status")
    @Key("DataInfoDisplay_1")
    String DataInfoDisplay_1();

    @DefaultMessage("Address 1")
    @Key("DataInfoDisplay_2")
    String DataInfoDisplay_2();

    @DefaultMessage("Address 2")
    @Key("DataInfoDisplay_6")
    String DataInfoDisplay_6();

    @DefaultMessage("Folder Name")
    @Key("DataInfoDisplay_10")
    String DataInfoDisplay_10();

    @DefaultMessage("Root")
    @Key("DataInfoDisplay_11")
    String DataInfoDisplay_11();

    @DefaultMessage("Device Name:")
    @Key("DataInfoDisplay_14")
    String DataInfoDisplay_14();

    @DefaultMessage("Address 1:")
    @Key("DataInfoDisplay_15")
    String DataInfoDisplay_15();

    @DefaultMessage("Address 2:")
    @Key("DataInfoDisplay_16")
    String DataInfoDisplay_16();

    @DefaultMessage("Status:")
    @Key("DataInfoDisplay_17")
    String DataInfoDisplay_17();

    @DefaultMessage("Storage Management")
    @Key("DataInfoDisplay_25")
    String DataInfoDisplay_25();

    @DefaultMessage("optimal")
    @Key("DeviceStatus_0")
    String DeviceStatus_0();

    @DefaultMessage("needsattn")
    @Key("DeviceStatus_1")
    String DeviceStatus_1();

    @DefaultMessage("Name")
    @Key("DiscoverArraysWidget_1")
    String DiscoverArraysWidget_1();

    /**
     * The <br> breaks "Storage Array" from "Status" only when the text is rendered as HTML.
     */
    @DefaultMessage("Storage Array<br>Status")
    @Key("DiscoverArraysWidget_3")
    String DiscoverArraysWidget_3();

    @DefaultMessage("Controller A")
    @Key("DiscoverArraysWidget_5")
    String DiscoverArraysWidget_5();

    @DefaultMessage("Controller B")
    @Key("DiscoverArraysWidget_7")
    String DiscoverArraysWidget_7();

    @DefaultMessage("WWN")
    @Key("DiscoverArraysWidget_9")
    String DiscoverArraysWidget_9();

    @DefaultMessage("Discover")
    @Key("DiscoverArraysWidget_11")
    String DiscoverArraysWidget_11();

    @DefaultMessage("IP Start:")
    @Key("DiscoverArraysWidget_12")
    String DiscoverArraysWidget_12();

    @DefaultMessage("IP End:")
    @Key("DiscoverArraysWidget_13")
    String DiscoverArraysWidget_13();

    @DefaultMessage("Discovered Storage Arrays:")
    @Key("DiscoverArraysWidget_15")
    String DiscoverArraysWidget_15();

    @DefaultMessage("Cancel")
    @Key("DiscoverArraysWidget_19")
    String DiscoverArraysWidget_19();

    @DefaultMessage("Discover Arrays")
    @Key("DiscoverArraysWidget_20")
    String DiscoverArraysWidget_20();

    @DefaultMessage("Get Arrays")
    @Key("DiscoverArraysWidget_21")
    String DiscoverArraysWidget_21();

    @DefaultMessage("Cancel Discover Arrays")
    @Key("DiscoverArraysWidget_22")
    String DiscoverArraysWidget_22();

    @DefaultMessage("Error")
    @Key("DiscoverArraysWidget_23")
    String DiscoverArraysWidget_23();

    /**
     * DiscoverArraysWidget_24 ends with a space and _25 continues the same sentence in lower case.
     * Together they form one message about unset start and end addresses. Each half is a separate
     * key, so a translation must split its sentence at a matching point.
     */
    @DefaultMessage("One or more IP addresses are not set.  Set both ")
    @Key("DiscoverArraysWidget_24")
    String DiscoverArraysWidget_24();

    @DefaultMessage("the start and end ip addresses in order to begin the discovery process.")
    @Key("DiscoverArraysWidget_25")
    String DiscoverArraysWidget_25();

    /**
     * Paired with DiscoverArraysWidget_27 in the same way as _24 and _25. This half ends with a
     * space and the other half completes the sentence about address format.
     */
    @DefaultMessage("One or more IP addresses are not in the correct format.  Set both ")
    @Key("DiscoverArraysWidget_26")
    String DiscoverArraysWidget_26();

    @DefaultMessage("the start and end ip addresses in proper format to begin the discovery process.")
    @Key("DiscoverArraysWidget_27")
    String DiscoverArraysWidget_27();

    @DefaultMessage("Firmware")
    @Key("DiscoverArraysWidget_28")
    String DiscoverArraysWidget_28();

    @DefaultMessage("Model")
    @Key("DiscoverArraysWidget_29")
    String DiscoverArraysWidget_29();

    @DefaultMessage("NVSRAM")
    @Key("DiscoverArraysWidget_30")
    String DiscoverArraysWidget_30();

    @DefaultMessage("Close")
    @Key("DiscoverPanel_0")
    String DiscoverPanel_0();

    @DefaultMessage("Add")
    @Key("DiscoverPanel_1")
    String DiscoverPanel_1();

    /**
     * The plural form. With 3 this yields "Discovered 3 arrays." DiscoverPanel_4 is the singular
     * twin. Nothing in this interface chooses between them because no plural-count annotation is
     * present, so the caller must pick the method by count. Using this method with 1 yields
     * "Discovered 1 arrays."
     */
    @DefaultMessage("Discovered {0} arrays.")
    @Key("DiscoverPanel_2")
    String DiscoverPanel_2(int arg0);

    @DefaultMessage("Global Storage Array Settings")
    @Key("DiscoverPanel_3")
    String DiscoverPanel_3();

    /**
     * The singular form of DiscoverPanel_2. With 1 it yields "Discovered 1 array."
     */
    @DefaultMessage("Discovered {0} array.")
    @Key("DiscoverPanel_4")
    String DiscoverPanel_4(int arg0);

    @DefaultMessage("Password (optional):")
    @Key("DiscoverPanel_8")
    String DiscoverPanel_8();

    @DefaultMessage("Failed to add storage arrays.")
    @Key("DiscoverPanel_11")
    String DiscoverPanel_11();

    @DefaultMessage("Successfully added ")
    @Key("DiscoverPanel_13")
    String DiscoverPanel_13();

    /**
     * DiscoverPanel_14 and _15 supply the singular and plural noun separately and have no
     * placeholder. Choosing between them by count is left to the caller.
     */
    @DefaultMessage("storage array")
    @Key("DiscoverPanel_14")
    String DiscoverPanel_14();

    @DefaultMessage("storage arrays")
    @Key("DiscoverPanel_15")
    String DiscoverPanel_15();

    @DefaultMessage("Discover storage arrays failed")
    @Key("DiscoverPanel_16")
    String DiscoverPanel_16();

    /**
     * The default ends with two spaces, and both are part of the returned string.
     */
    @DefaultMessage("Discovering Arrays  ")
    @Key("DiscoverPanel_17")
    String DiscoverPanel_17();

    @DefaultMessage("Tags")
    @Key("DisplayTagsPanel_0")
    String DisplayTagsPanel_0();

    @DefaultMessage("Tags")
    @Key("DisplayTagsPanel_1")
    String DisplayTagsPanel_1();

    @DefaultMessage("Tag Key:")
    @Key("DisplayTagsPanel_TagKey")
    String DisplayTagsPanel_TagKey();

    @DefaultMessage("Tag Value:")
    @Key("DisplayTagsPanel_TagValue")
    String DisplayTagsPanel_TagValue();

    @DefaultMessage("Tag Key Drop Down")
    @Key("DisplayTagsPanel_10")
    String DisplayTagsPanel_10();

    @DefaultMessage("Tag Value Drop Down")
    @Key("DisplayTagsPanel_11")
    String DisplayTagsPanel_11();

    @DefaultMessage("Tag Key Drop Down")
    @Key("DisplayTagsPanel_13")
    String DisplayTagsPanel_13();

    @DefaultMessage("Tag Value Drop Down")
    @Key("DisplayTagsPanel_14")
    String DisplayTagsPanel_14();

    @DefaultMessage("Cancel")
    @Key("EditStringDialog_0")
    String EditStringDialog_0();

    @DefaultMessage("OK")
    @Key("EditStringDialog_1")
    String EditStringDialog_1();

    /**
     * EditStringDialog_3 and _4 both wrap one argument. "Tag Key" gives "Edit Tag Key" and "Rename
     * Tag Key" respectively.
     */
    @DefaultMessage("Edit {0}")
    @Key("EditStringDialog_3")
    String EditStringDialog_3(String arg0);

    @DefaultMessage("Rename {0}")
    @Key("EditStringDialog_4")
    String EditStringDialog_4(String arg0);

    /**
     * The \" sequences are Java string escapes that put plain double-quote characters into the
     * pattern. Message formatting treats double quotes as ordinary text.
     */
    @DefaultMessage("Only alphanumeric characters, '_', '-' and \"#\" are allowed.")
    @Key("EditStringDialog_5")
    String EditStringDialog_5();

    @DefaultMessage("Cancel")
    @Key("EditTagTypePanel_0")
    String EditTagTypePanel_0();

    @DefaultMessage("Save")
    @Key("EditTagTypePanel_1")
    String EditTagTypePanel_1();

    @DefaultMessage("Name:")
    @Key("EditTagTypePanel_2")
    String EditTagTypePanel_2();

    @DefaultMessage("Add")
    @Key("EditTagTypePanel_3")
    String EditTagTypePanel_3();

    @DefaultMessage("Value")
    @Key("EditTagTypePanel_4")
    String EditTagTypePanel_4();

    @DefaultMessage("Delete")
    @Key("EditTagTypePanel_10")
    String EditTagTypePanel_10();

    @DefaultMessage("Empty")
    @Key("EmptyTreeData_1")
    String EmptyTreeData_1();

    @DefaultMessage("No arrays added")
    @Key("FolderStatusEmptyToolTip")
    String FolderStatusEmptyToolTip();

    @DefaultMessage("One or more arrays needs attention")
    @Key("FolderStatusNeedAttnToolTip")
    String FolderStatusNeedAttnToolTip();

    @DefaultMessage("One or more arrays are not supported")
    @Key("FolderStatusNotSupportedToolTip")
    String FolderStatusNotSupportedToolTip();

    @DefaultMessage("One or more arrays are unresponsive")
    @Key("FolderStatusOfflineToolTip")
    String FolderStatusOfflineToolTip();

    @DefaultMessage("All arrays are optimal")
    @Key("FolderStatusOptimalToolTip")
    String FolderStatusOptimalToolTip();

    @DefaultMessage("Yes")
    @Key("FolderTreeData_3")
    String FolderTreeData_3();

    @DefaultMessage("No")
    @Key("FolderTreeData_4")
    String FolderTreeData_4();

    @DefaultMessage("Cancel")
    @Key("InBandDiscoverPanel_0")
    String InBandDiscoverPanel_0();

    @DefaultMessage("OK")
    @Key("InBandDiscoverPanel_1")
    String InBandDiscoverPanel_1();

    @DefaultMessage("OK Button")
    @Key("InBandDiscoverPanel_10")
    String InBandDiscoverPanel_10();

    @DefaultMessage("Cancel Button")
    @Key("InBandDiscoverPanel_11")
    String InBandDiscoverPanel_11();

    @DefaultMessage("IP Address or DNS Name:")
    @Key("InBandDiscoverPanel_2")
    String InBandDiscoverPanel_2();

    @DefaultMessage("Storage Array Name")
    @Key("ManageTagsPanel_0")
    String ManageTagsPanel_0();

    @DefaultMessage("Tag Value")
    @Key("ManageTagsPanel_1")
    String ManageTagsPanel_1();

    @DefaultMessage("Panel Name")
    @Key("ManageTagsPanel_2")
    String ManageTagsPanel_2();

    @DefaultMessage("Tag Value")
    @Key("ManageTagsPanel_3")
    String ManageTagsPanel_3();

    @DefaultMessage("Add and Edit Tags")
    @Key("ManageTagsPanel_10")
    String ManageTagsPanel_10();

    @DefaultMessage("Edit Panel")
    @Key("ManageTagsPanel_13")
    String ManageTagsPanel_13();

    @DefaultMessage("Edit Storage Array")
    @Key("ManageTagsPanel_14")
    String ManageTagsPanel_14();

    @DefaultMessage("Add Tag Key:")
    @Key("ManageTagsPanel_20")
    String ManageTagsPanel_20();

    @DefaultMessage("Tag Key")
    @Key("ManageTagsPanel_21")
    String ManageTagsPanel_21();

    @DefaultMessage("Tag Keys:")
    @Key("ManageTagsPanel_22")
    String ManageTagsPanel_22();

    @DefaultMessage("Add Tag Value:")
    @Key("ManageTagsPanel_31")
    String ManageTagsPanel_31();

    @DefaultMessage("Tag Value")
    @Key("ManageTagsPanel_32")
    String ManageTagsPanel_32();

    @DefaultMessage("Tag Values:")
    @Key("ManageTagsPanel_33")
    String ManageTagsPanel_33();

    /**
     * The argument sits in the middle of the sentence, so "City" yields "View Tag Key City
     * Assignments". A translation may move {0} wherever its grammar needs.
     */
    @DefaultMessage("View Tag Key {0} Assignments")
    @Key("ManageTagsPanel_39")
    String ManageTagsPanel_39(String arg0);

    @DefaultMessage("Close")
    @Key("ManageTagsPanel_4")
    String ManageTagsPanel_4();

    @DefaultMessage("Tag Values Assigned to Panels:")
    @Key("ManageTagsPanel_46")
    String ManageTagsPanel_46();

    @DefaultMessage("Save Changes")
    @Key("ManageTagsPanel_5")
    String ManageTagsPanel_5();

    @DefaultMessage("Tag Values Assigned to Storage Arrays:")
    @Key("ManageTagsPanel_51")
    String ManageTagsPanel_51();

    @DefaultMessage("Edit Panel")
    @Key("ManageTagsPanel_62")
    String ManageTagsPanel_62();

    @DefaultMessage("Save")
    @Key("ManageTagsPanel_63")
    String ManageTagsPanel_63();

    @DefaultMessage("Cancel")
    @Key("ManageTagsPanel_64")
    String ManageTagsPanel_64();

    @DefaultMessage("Edit Storage Array ")
    @Key("ManageTagsPanel_65")
    String ManageTagsPanel_65();

    @DefaultMessage("Add")
    @Key("ManageTagsPanel_7")
    String ManageTagsPanel_7();

    @DefaultMessage("Rename")
    @Key("ManageTagsPanel_8")
    String ManageTagsPanel_8();

    @DefaultMessage("Delete")
    @Key("ManageTagsPanel_9")
    String ManageTagsPanel_9();

    /**
     * This message holds a numeric value as a String. Because it is a message, a locale properties
     * file can override it, so the value can differ per locale. A caller that needs a number must
     * parse it, and a translated value that is not numeric would fail there.
     */
    @DefaultMessage("8")
    @Key("AddPerspectivePanel_ButtonWidth")
    String AddPerspectivePanel_ButtonWidth();

    /**
     * With "East" this yields "Duplicate panel name East. " including the trailing space, which
     * keeps any text added after it separated.
     */
    @DefaultMessage("Duplicate panel name {0}. ")
    @Key("AddPerspectivePanel_33")
    String AddPerspectivePanel_33(String arg0);

    @DefaultMessage("Panel Name:")
    @Key("AddPerspectivePanel_5")
    String AddPerspectivePanel_5();

    @DefaultMessage("Panel Tag Assignments")
    @Key("AddPerspectivePanel_24")
    String AddPerspectivePanel_24();

    @DefaultMessage("Tags Assigned:")
    @Key("AddPerspectivePanel_25")
    String AddPerspectivePanel_25();

    @DefaultMessage("Tag Type")
    @Key("AddPerspectivePanel_0")
    String AddPerspectivePanel_0();

    @DefaultMessage("Tag Key")
    @Key("AddPerspectivePanel_1")
    String AddPerspectivePanel_1();

    @DefaultMessage("Tag Value")
    @Key("AddPerspectivePanel_2")
    String AddPerspectivePanel_2();

    @DefaultMessage("Cancel")
    @Key("AddPerspectivePanel_3")
    String AddPerspectivePanel_3();

    @DefaultMessage("OK")
    @Key("AddPerspectivePanel_4")
    String AddPerspectivePanel_4();

    @DefaultMessage("Remove")
    @Key("AddPerspectivePanel_18")
    String AddPerspectivePanel_18();

    @DefaultMessage("Up")
    @Key("AddPerspectivePanel_19")
    String AddPerspectivePanel_19();

    @DefaultMessage("Down")
    @Key("AddPerspectivePanel_20")
    String AddPerspectivePanel_20();

    @DefaultMessage("Assign")
    @Key("AddPerspectivePanel_6")
    String AddPerspectivePanel_6();

    @DefaultMessage("Panel Name")
    @Key("AddPerspectivePanel_40")
    String AddPerspectivePanel_40();

    /**
     * The argument fills {0}, so "City" yields "Specific value settings for City prevent
     * Wildcard." AddPerspectivePanel_29 is the reverse case with the same single slot.
     */
    @DefaultMessage("Specific value settings for {0} prevent Wildcard.")
    @Key("AddPerspectivePanel_31")
    String AddPerspectivePanel_31(String arg0);

    @DefaultMessage("Wildcard setting for {0} prevents specific setting.")
    @Key("AddPerspectivePanel_29")
    String AddPerspectivePanel_29(String arg0);

    /**
     * Two arguments in order. {0} takes the first and {1} the second, so ("X1", "City") yields
     * "Setting of X1 already exists for City. " A translation may reorder the slots, but the
     * numbers must stay bound to the same parameters.
     */
    @DefaultMessage("Setting of {0} already exists for {1}. ")
    @Key("AddPerspectivePanel_27")
    String AddPerspectivePanel_27(String arg0, String arg1);

    @DefaultMessage("Remove Button")
    @Key("AddPerspectivePanel_50")
    String AddPerspectivePanel_50();

    @DefaultMessage("Up Button")
    @Key("AddPerspectivePanel_48")
    String AddPerspectivePanel_48();

    @DefaultMessage("Down Button")
    @Key("AddPerspectivePanel_49")
    String AddPerspectivePanel_49();

    @DefaultMessage("OK Button")
    @Key("AddPerspectivePanel_53")
    String AddPerspectivePanel_53();

    @DefaultMessage("Cancel Button")
    @Key("AddPerspectivePanel_54")
    String AddPerspectivePanel_54();

    /**
     * The pattern is only {0}, so the result is the argument itself: "Apply" returns "Apply". The
     * argument is inserted as is, and quote characters inside it are not treated as pattern
     * syntax. CustomTitle below behaves the same way.
     */
    @DefaultMessage("{0}")
    @Key("CustomButton")
    String CustomButton(String arg0);

    @DefaultMessage("{0}")
    @Key("CustomTitle")
    String CustomTitle(String arg0);

    @DefaultMessage("Edit Panel Button")
    @Key("ManageTagsPanel_86")
    String ManageTagsPanel_86();

    @DefaultMessage("Edit Storage Array")
    @Key("ManageTagsPanel_89")
    String ManageTagsPanel_89();

    @DefaultMessage("Save Button")
    @Key("ManageTagsPanel_91")
    String ManageTagsPanel_91();

    @DefaultMessage("Close Button")
    @Key("ManageTagsPanel_92")
    String ManageTagsPanel_92();

    @DefaultMessage("Tag Key Drop Down")
    @Key("ManageTagsPanel_94")
    String ManageTagsPanel_94();

    @DefaultMessage("Remove Tag Value Button")
    @Key("ManageTagsPanel_70")
    String ManageTagsPanel_70();

    @DefaultMessage("Tag Value Drop Down")
    @Key("ManageTagsPanel_73")
    String ManageTagsPanel_73();

    @DefaultMessage("Add Value Button")
    @Key("ManageTagsPanel_74")
    String ManageTagsPanel_74();

    @DefaultMessage("Add Key Button")
    @Key("ManageTagsPanel_75")
    String ManageTagsPanel_75();

    @DefaultMessage("Rename Tag Value Button")
    @Key("ManageTagsPanel_77")
    String ManageTagsPanel_77();

    @DefaultMessage("Rename Tag Key Button")
    @Key("ManageTagsPanel_78")
    String ManageTagsPanel_78();

    @DefaultMessage("Remove Tag Key Button")
    @Key("ManageTagsPanel_81")
    String ManageTagsPanel_81();

    @DefaultMessage("Remove Button")
    @Key("ManageTagsPanel_106")
    String ManageTagsPanel_106();

    @DefaultMessage("Rename Button")
    @Key("ManageTagsPanel_107")
    String ManageTagsPanel_107();

    @DefaultMessage("Add Tag Key Error")
    @Key("ManageTagsPanel_95")
    String ManageTagsPanel_95();

    /**
     * The text states that tag keys are compared without regard to case. This interface only
     * supplies the wording and does no comparison itself.
     */
    @DefaultMessage("Duplicate tag keys are not permitted.  Tag keys are case insensitive.")
    @Key("ManageTagsPanel_96")
    String ManageTagsPanel_96();

    @DefaultMessage("Cancel")
    @Key("MoveToFolderPanel_0")
    String MoveToFolderPanel_0();

    @DefaultMessage("OK")
    @Key("MoveToFolderPanel_1")
    String MoveToFolderPanel_1();

    @DefaultMessage("Password Field")
    @Key("PasswordField")
    String PasswordField();

    @DefaultMessage("Password Not Set")
    @Key("PasswordNotSetToolTip")
    String PasswordNotSetToolTip();

    @DefaultMessage("Password Set, Passwords Match")
    @Key("PasswordSetMatchToolTip")
    String PasswordSetMatchToolTip();

    @DefaultMessage("Password Set, Passwords Do Not Match")
    @Key("PasswordSetMismatchToolTip")
    String PasswordSetMismatchToolTip();

    /**
     * Several user-visible texts say "Panel" while their keys use other words. The key, not the
     * English text, is what translations are filed under.
     */
    @DefaultMessage("Panel")
    @Key("PerspectiveTreeData_0")
    String PerspectiveTreeData_0();

    @DefaultMessage("Cancel")
    @Key("RemoveArraysPanel_0")
    String RemoveArraysPanel_0();

    @DefaultMessage("< Back")
    @Key("RemoveArraysPanel_1")
    String RemoveArraysPanel_1();

    @DefaultMessage("Name")
    @Key("RemoveArraysPanel_3")
    String RemoveArraysPanel_3();

    @DefaultMessage("Status")
    @Key("RemoveArraysPanel_4")
    String RemoveArraysPanel_4();

    @DefaultMessage("Controller A")
    @Key("RemoveArraysPanel_6")
    String RemoveArraysPanel_6();

    @DefaultMessage("Controller B")
    @Key("RemoveArraysPanel_7")
    String RemoveArraysPanel_7();

    @DefaultMessage("N/A")
    @Key("RemoveArraysPanel_8")
    String RemoveArraysPanel_8();

    @DefaultMessage("Storage Configuration")
    @Key("RootTreeData_1")
    String RootTreeData_1();

    /**
     * This default differs from RootTreeData_3 only in capitalisation. The two are separate keys,
     * so a translation can change either one without affecting the other.
     */
    @DefaultMessage("root")
    @Key("RootTreeData_2")
    String RootTreeData_2();

    @DefaultMessage("Root")
    @Key("RootTreeData_3")
    String RootTreeData_3();

    @DefaultMessage("Select storage arrays to be removed from the application.")
    @Key("SelectArraysToRemovePanel_0")
    String SelectArraysToRemovePanel_0();

    @DefaultMessage("Storage Arrays:")
    @Key("SelectArraysToRemovePanel_1")
    String SelectArraysToRemovePanel_1();

    @DefaultMessage("Remove Storage Arrays")
    @Key("SelectArraysToRemovePanel_2")
    String SelectArraysToRemovePanel_2();

    @DefaultMessage("Next >")
    @Key("SelectArraysToRemovePanel_3")
    String SelectArraysToRemovePanel_3();

    @DefaultMessage("State")
    @Key("TagDummyData_0")
    String TagDummyData_0();

    @DefaultMessage("City")
    @Key("TagDummyData_1")
    String TagDummyData_1();

    @DefaultMessage("Cluster")
    @Key("TagDummyData_2")
    String TagDummyData_2();

    @DefaultMessage("Building")
    @Key("TagDummyData_3")
    String TagDummyData_3();

    @DefaultMessage("Admin")
    @Key("TagDummyData_4")
    String TagDummyData_4();

    @DefaultMessage("Phone")
    @Key("TagDummyData_5")
    String TagDummyData_5();

    @DefaultMessage("Assign")
    @Key("TagManagementWidget_0")
    String TagManagementWidget_0();

    @DefaultMessage("Remove")
    @Key("TagManagementWidget_1")
    String TagManagementWidget_1();

    @DefaultMessage("Tag Key")
    @Key("TagManagementWidget_10")
    String TagManagementWidget_10();

    @DefaultMessage("Tag Value")
    @Key("TagManagementWidget_11")
    String TagManagementWidget_11();

    @DefaultMessage("Tag Key:")
    @Key("TagManagementWidget_4")
    String TagManagementWidget_4();

    @DefaultMessage("Tag Value:")
    @Key("TagManagementWidget_5")
    String TagManagementWidget_5();

    @DefaultMessage("Tags Assigned:")
    @Key("TagManagementWidget_7")
    String TagManagementWidget_7();

    @DefaultMessage("Moving")
    @Key("TreePanel_0")
    String TreePanel_0();

    @DefaultMessage("Add Event")
    @Key("TreePanel_7")
    String TreePanel_7();

    @DefaultMessage("Loading Storage Array Information")
    @Key("TreePanel_8")
    String TreePanel_8();

    @DefaultMessage("Verify Password Required")
    @Key("VerifyPasswordWidget_0")
    String VerifyPasswordWidget_0();

    @DefaultMessage("Password")
    @Key("VerifyPasswordWidget_1")
    String VerifyPasswordWidget_1();

    @DefaultMessage("Password Verification Required")
    @Key("VerifyPasswordWidget_10")
    String VerifyPasswordWidget_10();

    @DefaultMessage("Passwords Match")
    @Key("VerifyPasswordWidget_12")
    String VerifyPasswordWidget_12();

    @DefaultMessage("Password Do Not Match")
    @Key("VerifyPasswordWidget_14")
    String VerifyPasswordWidget_14();

    @DefaultMessage("Verify Password")
    @Key("VerifyPasswordWidget_4")
    String VerifyPasswordWidget_4();

    @DefaultMessage("Verifying password")
    @Key("VerifyPasswordWidget_7")
    String VerifyPasswordWidget_7();

    @DefaultMessage("Error Verify Password")
    @Key("VerifyPasswordWidget_8")
    String VerifyPasswordWidget_8();

    @DefaultMessage("Add Device")
    @Key("addDeviceAction")
    String addDeviceAction();

    @DefaultMessage("Add Array")
    @Key("addDeviceCommand")
    String addDeviceCommand();

    @DefaultMessage("Add Storage Array")
    @Key("addDeviceDialogTitle")
    String addDeviceDialogTitle();

    @DefaultMessage("Add Folder")
    @Key("addFolderAction")
    String addFolderAction();

    @DefaultMessage("Add Folder")
    @Key("addFolderCommand")
    String addFolderCommand();

    @DefaultMessage("Add Folder")
    @Key("addFolderDialogTitle")
    String addFolderDialogTitle();

    @DefaultMessage("Add Inband Device")
    @Key("addInbandDeviceAction")
    String addInbandDeviceAction();

    @DefaultMessage("Add Inband Array")
    @Key("addInbandDeviceCommand")
    String addInbandDeviceCommand();

    @DefaultMessage("Add Inband Storage Array")
    @Key("addInbandDeviceDialogTitle")
    String addInbandDeviceDialogTitle();

    @DefaultMessage("Add Panel")
    @Key("addOrganizationCommand")
    String addOrganizationCommand();

    @DefaultMessage("Add Panel")
    @Key("addPanelTitle")
    String addPanelTitle();

    @DefaultMessage("Add Panel")
    @Key("addPerspectiveDialogTitle")
    String addPerspectiveDialogTitle();

    @DefaultMessage("Array")
    @Key("array")
    String array();

    @DefaultMessage("Storage Array Information")
    @Key("arrayInfoTitle")
    String arrayInfoTitle();

    @DefaultMessage("Arrays")
    @Key("arrays")
    String arrays();

    @DefaultMessage("Storage Array Management")
    @Key("bannerTitle")
    String bannerTitle();

    @DefaultMessage("Cancel")
    @Key("cancelLabel")
    String cancelLabel();

    @DefaultMessage("Commands")
    @Key("commandBoxTitle")
    String commandBoxTitle();

    @DefaultMessage("Discover Arrays")
    @Key("discoverDevicesCommand")
    String discoverDevicesCommand();

    @DefaultMessage("Edit")
    @Key("editCommand")
    String editCommand();

    @DefaultMessage("Edit Device")
    @Key("editDeviceAction")
    String editDeviceAction();

    /**
     * The parameter is named name, but position alone binds it to {0}. With "Lab1" the doubled
     * quotes produce "Edit Storage Array 'Lab1'".
     */
    @DefaultMessage("Edit Storage Array ''{0}''")
    @Key("editDeviceDialogTitle")
    String editDeviceDialogTitle(String name);

    @DefaultMessage("Edit Folder")
    @Key("editFolderAction")
    String editFolderAction();

    @DefaultMessage("Edit Folder")
    @Key("editFolderDialogTitle")
    String editFolderDialogTitle();

    @DefaultMessage("Edit Panel")
    @Key("editPerspectiveDialogTitle")
    String editPerspectiveDialogTitle();

    /**
     * hostName fills {0} between literal single quotes, so "ctrl-a" gives "Error encountered while
     * adding 'ctrl-a', please double check address and Storage Array status."
     */
    @DefaultMessage("Error encountered while adding ''{0}'', please double check address and Storage Array status.")
    @Key("errorDuringAdd")
    String errorDuringAdd(String hostName);

    @DefaultMessage("Encountered error during operation")
    @Key("errorEncounteredLabel")
    String errorEncounteredLabel();

    @DefaultMessage("Error")
    @Key("errorLabel")
    String errorLabel();

    @DefaultMessage("Unable to connect to ''{0}'', please double check address and Storage Array status.")
    @Key("errorUnableToConnect")
    String errorUnableToConnect(String hostName);

    @DefaultMessage("Manage Tags")
    @Key("manageTagsCommand")
    String manageTagsCommand();

    @DefaultMessage("Move")
    @Key("moveCommand")
    String moveCommand();

    /**
     * With "Lab1" the result is "Move 'Lab1' to Folder". The parameter name does not limit what
     * may be passed, because only its position matters.
     */
    @DefaultMessage("Move ''{0}'' to Folder")
    @Key("moveDialogTitle")
    String moveDialogTitle(String folderName);

    @DefaultMessage("OK")
    @Key("okLabel")
    String okLabel();

    @DefaultMessage("Refresh")
    @Key("refreshCommand")
    String refreshCommand();

    @DefaultMessage("Remove")
    @Key("removeCommand")
    String removeCommand();

    @DefaultMessage("Remove Storage Array")
    @Key("removeDeviceDialogTitle")
    String removeDeviceDialogTitle();

    @DefaultMessage("Removing Folder")
    @Key("removeFolderDialogTitle")
    String removeFolderDialogTitle();

    @DefaultMessage("Removing Panel")
    @Key("removePerspectiveDialogTitle")
    String removePerspectiveDialogTitle();

    @DefaultMessage("All Configured Storage Arrays")
    @Key("rootFolderTitle")
    String rootFolderTitle();

    @DefaultMessage("Storage Configuration")
    @Key("rootNodeName")
    String rootNodeName();

    @DefaultMessage("Save")
    @Key("saveLabel")
    String saveLabel();

    /**
     * The quoted argument comes first, so "Lab" gives "'Lab' Folder Storage Arrays".
     */
    @DefaultMessage("''{0}'' Folder Storage Arrays")
    @Key("specificFolderTitle")
    String specificFolderTitle(String arg0);

    @DefaultMessage("Storage Array")
    @Key("storageArray")
    String storageArray();

    @DefaultMessage("Storage Arrays")
    @Key("storageArrays")
    String storageArrays();

    @DefaultMessage("Array Management")
    @Key("treeprototypeEntryPoint_12")
    String treeprototypeEntryPoint_12();

    /**
     * The default ends with a colon and a space, so any detail placed after it is separated:
     * "Error getting navigation targets: " followed by the detail text.
     */
    @DefaultMessage("Error getting navigation targets: ")
    @Key("treeprototypeEntryPoint_13")
    String treeprototypeEntryPoint_13();

    @DefaultMessage("Loading Storage Array Information")
    @Key("treeprototypeEntryPoint_14")
    String treeprototypeEntryPoint_14();

    @DefaultMessage("Commands")
    @Key("treeprototypeEntryPoint_7")
    String treeprototypeEntryPoint_7();

    @DefaultMessage("Unknown")
    @Key("unknownLabel")
    String unknownLabel();

    @DefaultMessage("Unnamed")
    @Key("unknownNameLabel")
    String unknownNameLabel();

    /**
     * Like AddPerspectivePanel_ButtonWidth, this is a number kept as message text. It returns the
     * String "250", which a locale can override and a caller must parse before use as a number.
     */
    @DefaultMessage("250")
    @Key("westPanelWidth")
    String westPanelWidth();

    @DefaultMessage("Close Button")
    @Key("CloseButton")
    String CloseButton();

    @DefaultMessage("Updating Array Data")
    @Key("UpdateArrayData")
    String UpdateArrayData();

    /**
     * Another numeric value stored as message text. It returns the String "170", and a non-numeric
     * override would only show up when the caller parses it.
     */
    @DefaultMessage("170")
    @Key("commandPanelHeight")
    String commandPanelHeight();
}
