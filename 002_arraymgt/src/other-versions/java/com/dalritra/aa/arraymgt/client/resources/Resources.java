/*
 * Declares the images and the branding stylesheet the client UI draws, packaged as a GWT client
 * bundle. GWT.create produces the implementation at compile time from the @Source annotations.
 * Each accessor returns the resource built from the named file, which is resolved relative to this
 * interface's package. Because the interface extends ClientBundleWithLookup, the resources can
 * also be fetched by accessor name at run time.
 */
package com.dalritra.aa.arraymgt.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

@SuppressWarnings("javadoc")
public interface Resources extends ClientBundleWithLookup {

	/**
	 * Shared instance created through deferred binding; client code reaches every image through it
	 * instead of calling GWT.create again.
	 */
	public static final Resources INSTANCE = GWT.create(Resources.class);

	@Source("vendorLogo.png")
	public ImageResource vendorLogo();

	/**
	 * The array and folder status groups each come in needsattn, notsupported, offline and optimal
	 * variants, so status-to-icon code can pair the same four states for both kinds of node.
	 */
	@Source("status_array_needsattn.png")
	public ImageResource status_array_needsattn();
	@Source("status_array_notsupported.png")
	public ImageResource status_array_notsupported();
	@Source("status_array_offline.png")
	public ImageResource status_array_offline();
	@Source("status_array_optimal.png")
	public ImageResource status_array_optimal();

	@Source("status_folder_needsattn.png")
	public ImageResource status_folder_needsattn();
	@Source("status_folder_notsupported.png")
	public ImageResource status_folder_notsupported();
	@Source("status_folder_offline.png")
	public ImageResource status_folder_offline();
	@Source("status_folder_optimal.png")
	public ImageResource status_folder_optimal();
	/**
	 * Accessor name and file differ here: the empty folder state uses the plain folder image
	 * rather than a status_folder_ file.
	 */
	@Source("folder.png")
	public ImageResource status_folder_empty();

	@Source("add_sa.png")
	public ImageResource addSa();
	@Source("sa_add_panel.png")
	public ImageResource addPanel();
	@Source("sa_tag.png")
	public ImageResource tagManage();
	/**
	 * Toolbar accessor names need not follow their file names, e.g. discover loads sa_locate.png,
	 * so lookups by name must use the accessor name.
	 */
	@Source("sa_locate.png")
	public ImageResource discover();
	@Source("folder_create.png")
	public ImageResource addFolder();
	@Source("delete.png")
	public ImageResource delete_icon();
	@Source("command_edit.png")
	public ImageResource edit_icon();
	@Source("refresh_icon.png")
	public ImageResource refresh_icon();

	@Source("Import_Export.png")
	public ImageResource impexp_icon();

	@Source("collect_support_bundle.png")
	public ImageResource collectBundle();

	@Source("move.png")
	public ImageResource move_icon();

	@Source("no_app_password.png")
	public ImageResource no_app_password();
	@Source("password_none_set.png")
	public ImageResource password_none_set();
	@Source("passwords_match.png")
	public ImageResource passwords_match();
	@Source("passwords_set_nomatch.png")
	public ImageResource passwords_set_nomatch();

	@Source("arrowdown.png")
	public ImageResource arrowdown();
	@Source("arrowup.png")
	public ImageResource arrowup();

	@Source("pw_not_valid.png")
	public ImageResource pw_not_valid();
	@Source("pw_verified_good.png")
	public ImageResource pw_verified_good();
	@Source("pw_verify_needed.png")
	public ImageResource pw_verify_needed();

	@Source("status_amg_incomplete.png")
	public ImageResource status_amg_incomplete();

	@Source("status_amg_initial_sync.png")
	public ImageResource status_amg_initial_sync();

	@Source("status_amg_orphaned.png")
	public ImageResource status_amg_orphaned();

	@Source("status_amg_props_dualrole.png")
	public ImageResource status_amg_props_dualrole();

	@Source("status_amg_stopped.png")
	public ImageResource status_amg_stopped();

	@Source("status_amg_degraded.png")
	public ImageResource status_amg_degraded();

	/**
	 * NotStrict lets the stylesheet hold class selectors that the plain CssResource return type
	 * declares no accessors for, which strict mode would reject at compile time.
	 */
	@CssResource.NotStrict
	@Source("Branding.css")
	CssResource vendorcss();

}
