/*
 * Bundles the management UI's images and its branding stylesheet for GWT, which builds an
 * implementation from the annotated methods. Each method returns one image named by its Source
 * file, and callers reach them all through the shared INSTANCE. The stylesheet's classes take
 * effect only after it is injected.
 */
package com.dalritra.aa.arraymgt.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public interface Resources extends ClientBundleWithLookup
{
	/**
	 * Single shared bundle; GWT.create returns the generated implementation, so callers use this
	 * field rather than creating their own.
	 */
	public static final Resources INSTANCE = GWT.create(Resources.class);
	
	/**
	 * Source file names resolve relative to this interface's package; a missing file fails the GWT
	 * compile rather than at run time.
	 */
	@ClientBundle.Source("vendorLogo.png")
	ImageResource vendorLogo();
	
	/**
	 * Status icons for arrays, then folders, each in four states: needs attention, not supported,
	 * offline and optimal.
	 */
	@ClientBundle.Source("status_array_needsattn.png")
	ImageResource status_array_needsattn();
	
	@ClientBundle.Source("status_array_notsupported.png")
	ImageResource status_array_notsupported();
	
	@ClientBundle.Source("status_array_offline.png")
	ImageResource status_array_offline();
	
	@ClientBundle.Source("status_array_optimal.png")
	ImageResource status_array_optimal();
	
	@ClientBundle.Source("status_folder_needsattn.png")
	ImageResource status_folder_needsattn();
	
	@ClientBundle.Source("status_folder_notsupported.png")
	ImageResource status_folder_notsupported();
	
	@ClientBundle.Source("status_folder_offline.png")
	ImageResource status_folder_offline();
	
	@ClientBundle.Source("status_folder_optimal.png")
	ImageResource status_folder_optimal();
	
	/**
	 * Toolbar icons; several method names differ from their file names, so check the Source value
	 * before swapping an image.
	 */
	@ClientBundle.Source("add_sa.png")
	ImageResource addSa();
	
	@ClientBundle.Source("sa_add_panel.png")
	ImageResource addPanel();
	
	@ClientBundle.Source("sa_tag.png")
	ImageResource tagManage();
	
	@ClientBundle.Source("sa_locate.png")
	ImageResource discover();
	
	@ClientBundle.Source("folder_create.png")
	ImageResource addFolder();
	
	@ClientBundle.Source("delete.png")
	ImageResource delete_icon();
	
	@ClientBundle.Source("command_edit.png")
	ImageResource edit_icon();
	
	@ClientBundle.Source("refresh_icon.png")
	ImageResource refresh_icon();
	
	@ClientBundle.Source("move.png")
	ImageResource move_icon();	
	
	/**
	 * Icons for password and verification states.
	 */
	@ClientBundle.Source("no_app_password.png")
	ImageResource no_app_password();
	
	@ClientBundle.Source("password_none_set.png")
	ImageResource password_none_set();
	
	@ClientBundle.Source("passwords_match.png")
	ImageResource passwords_match();
	
	@ClientBundle.Source("passwords_set_nomatch.png")
	ImageResource passwords_set_nomatch();
	
	@ClientBundle.Source("arrowdown.png")
	ImageResource arrowdown();
	
	@ClientBundle.Source("arrowup.png")
	ImageResource arrowup();
	
	@ClientBundle.Source("pw_not_valid.png")
	ImageResource pw_not_valid();
	
	@ClientBundle.Source("pw_verified_good.png")
	ImageResource pw_verified_good();
	
	@ClientBundle.Source("pw_verify_needed.png")
	ImageResource pw_verify_needed();
	
	/**
	 * Status icons whose file names carry the amg prefix.
	 */
	@ClientBundle.Source("status_amg_incomplete.png")
	ImageResource status_amg_incomplete();
	
	@ClientBundle.Source("status_amg_initial_sync.png")
	ImageResource status_amg_initial_sync();
	
	@ClientBundle.Source("status_amg_orphaned.png")
	ImageResource status_amg_orphaned();
	
	@ClientBundle.Source("status_amg_props_dualrole.png")
	ImageResource status_amg_props_dualrole();
	
	@ClientBundle.Source("status_amg_stopped.png")
	ImageResource status_amg_stopped();
	
	@ClientBundle.Source("status_amg_degraded.png")
	ImageResource status_amg_degraded();
	
	
	/**
	 * NotStrict lets the stylesheet hold class names that no method declares, instead of failing
	 * the compile; ensureInjected must be called before the styles apply.
	 */
	@CssResource.NotStrict
	@ClientBundle.Source("Branding.css")
	CssResource vendorcss();

}
