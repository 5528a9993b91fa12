/*
 * Builds a two-column grid of command anchors for managing storage arrays, folders and
 * perspectives shown in a TreePanel, and keeps their enabled state in step with what is selected
 * there. The constructor registers this object for four kinds of TreePanel event. Each event
 * updates selectedTreeData and selectedPerspective and then calls handleEnableDisable. Clicking an
 * anchor calls a handle method that reads the same two fields to choose a target, opens a dialog,
 * and on OK calls CommandOperations asynchronously. Successful changes end with
 * ArrayMgtUIMediator.doEventCheckNow. Where a wait indicator is turned on, both callback branches
 * turn it off again.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TreeItem;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.client.resources.Resources;
import com.dalritra.aa.arraymgt.common.AllArrayTreeData;
import com.dalritra.aa.arraymgt.common.FolderTreeData;
import com.dalritra.aa.arraymgt.common.PerspectiveTreeData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.TreeData;
import com.dalritra.aa.gwt.common.ui.CommandAnchor;
import com.dalritra.aa.gwt.common.ui.CommandPanel;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.aa.gwt.common.ui.ErrorDialog;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.MessageDialog;
import com.dalritra.aa.gwt.common.ui.NetAppDialogBox;
import com.dalritra.aa.gwt.common.ui.NetAppDialogBoxSencha;
import com.dalritra.aa.gwt.common.ui.NetAppDockDialogBox;
import com.dalritra.aa.gwt.common.ui.TooltipAddon;
import com.dalritra.aa.gwt.common.ui.UIMediator;
import com.dalritra.devicemgt.exceptions.DuplicateArrayException;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.exceptions.UnableToConnectException;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Rule;
import com.dalritra.devicemgt.model.TagContainer;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Implementing the four TreePanel listener interfaces routes every selection change into
 * handleEnableDisable. The HasTabOrder and Focusable methods all delegate to commandPanel.
 */
public class CommandControl extends Composite implements 
                        SelectionHandler<TreeItem>,
                        PerspectiveSelectionEventHandler,
                        PerspectiveClickEventHandler,
                        ReselectionEventHandler,
                        HasTabOrder,
                        Focusable
{
	
	/**
	 * Limit on perspectives: once tp reports this many or more, handleEnableDisable disables the
	 * add-organization anchor. For example, with 40 perspectives the anchor is off and a tooltip
	 * built from the count is attached.
	 */
	public static final int MAX_PERSPECTIVES=40;
	
	/**
	 * Filled at the end of mkCommandPanel in the order the anchors are added, which is not the
	 * grid's row order. getAnchors hands callers this same list object.
	 */
	List<CommandAnchor> anchorList = new LinkedList<CommandAnchor>();
	String panelTitle;
	int tabIndex=0;
	private CommandPanel commandPanel;
	private CommandAnchor addArrayAnchor;
	private CommandAnchor discoverArraysAnchor;
	private CommandAnchor addInbandArray;
	private CommandAnchor addFolderAnchor;
	private CommandAnchor editAnchor;
	private CommandAnchor removeAnchor;
	private CommandAnchor manageTagsAnchor;
	private CommandAnchor refreshAnchor;
	private CommandAnchor moveToFolderAnchor;
	private CommandAnchor addOrganizationAnchor;
	private CommandAnchor collectSupportBundleAnchor;
	TreePanel tp;
	/**
	 * Current item inside a perspective. The perspective selection and click handlers set it to
	 * null, so a non-null value means an item was chosen after the perspective.
	 */
	TreeData selectedTreeData = null;
	/**
	 * Last perspective selected or clicked. None of the handlers shown reset it to null, so it
	 * stays set while a tree item is selected and is combined with that item.
	 */
	TreeData selectedPerspective = null;
	/**
	 * Non-null only while the perspective limit is reached. Keeping it lets the tooltip be
	 * attached once and removed when the count drops below the limit.
	 */
	TooltipAddon addOrgTooltip = null;
	/**
	 * GWT deferred-binding proxy for the array data service; this class uses it only to cancel a
	 * running discovery.
	 */
	private final ArrayDataServiceAsync service = GWT.create(ArrayDataService.class);
	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);

	
	public CommandControl(TreePanel tp) {
		this(null,tp);
	}
	
	/**
	 * commandPanel must exist before initWidget wraps it, so mkCommandPanel runs first. Size and
	 * style are applied to the wrapped panel afterwards.
	 */
	public CommandControl(String commandTitle, TreePanel tp) {
		this.panelTitle = commandTitle;
		this.tp=tp;
		tp.addTreeSelectionHandler(this);
		tp.addPerspectiveSelectionHandler(this);
		tp.addPerspectiveClickHandler(this);
		tp.addReselectionEventHandler(this);
		mkCommandPanel();
		initWidget(commandPanel);
		commandPanel.setSize("95%", "95%");
		commandPanel.addStyleName("margin-4");
	}

	public List<CommandAnchor> getAnchors() {
		return anchorList;
	}
	
	/**
	 * Creates each anchor from an icon and a localized label, wires its click to the matching
	 * handle method, then lays eight anchors out in four rows of two and records them in
	 * anchorList.
	 */
	private void mkCommandPanel() {
		Resources res = Resources.INSTANCE;
		if (panelTitle!=null) {
			this.commandPanel = new CommandPanel(panelTitle);
		} else {
			this.commandPanel = new CommandPanel(null);
		}
		
		
		// Each anchor gets a fresh Image because a GWT widget can have only one parent. The
		// add-array and in-band anchors share the same ImageResource.
		ImageResource img = res.addSa();
		Image imgx = new Image(img);
		this.addArrayAnchor = new CommandAnchor(imgx, resource.addDeviceCommand());
		
		addArrayAnchor.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// false is passed to handleAddDevice, which uses the regular add-device title and
				// passes the flag to ArrayInfoEditPanel.
				handleAddDevice(false);
			}
		});

		img = res.addSa();
		imgx = new Image(img);
		this.addInbandArray = new CommandAnchor(imgx, resource.addInbandDeviceCommand());
		
		addInbandArray.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handleAddDevice(true);
			}
		});
		
		
		img = res.discover();
		imgx = new Image(img);
		this.discoverArraysAnchor = new CommandAnchor(imgx, resource.discoverDevicesCommand());
		
		discoverArraysAnchor.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handleDiscover();
			}
		});
		
		img = res.addFolder();
		imgx= new Image(img);
		this.addFolderAnchor = new CommandAnchor(imgx, resource.addFolderCommand());

		addFolderAnchor.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handleAddFolder();
			}
		});
		
		img = res.edit_icon();
		imgx = new Image(img);
		this.editAnchor = new CommandAnchor(imgx, resource.editCommand());
		
		editAnchor.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handleEdit();
			}
		});
		
		img = res.delete_icon();
		imgx = new Image(img);
		this.removeAnchor = new CommandAnchor(imgx,resource.removeCommand());
		
		removeAnchor.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				handleRemove();
			}
		});
		
		img = res.refresh_icon();
		imgx = new Image(img);
		this.refreshAnchor = new CommandAnchor(imgx,resource.refreshCommand());
		
		refreshAnchor.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Refresh goes straight to the tree panel and does not depend on any selection.
				tp.handleRefresh();
			}
		});
		
		img = res.move_icon();
		imgx = new Image(img);
		this.moveToFolderAnchor = new CommandAnchor(imgx, resource.moveCommand());
		
		moveToFolderAnchor.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handleMoveFolder();
			}
		});
		
		img = res.addPanel();
		imgx = new Image(img);
		this.addOrganizationAnchor = new CommandAnchor(imgx, resource.addOrganizationCommand());
		this.addOrganizationAnchor.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handleAddPerspective();
			}
		});
		
		
		img = res.tagManage();
		imgx = new Image(img);
		this.manageTagsAnchor = new CommandAnchor(imgx, resource.manageTagsCommand());
		this.manageTagsAnchor.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handleManageTags();
			}
		});
		
		img = res.collectBundle();
		imgx = new Image(img);
		this.collectSupportBundleAnchor = new CommandAnchor(imgx, "Collect Support<br>Bundle");
		this.collectSupportBundleAnchor.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handleCollectSupportBundle();	
			}
		});
		
		// row advances after each pair: column 0 takes the left anchor and column 1 the right,
		// giving rows 0 to 3.
		int row = 0;
		commandPanel.setWidget(row, 0, addArrayAnchor);
		commandPanel.setWidget(row, 1, addOrganizationAnchor);
		
		row++;
		
		commandPanel.setWidget(row, 0, discoverArraysAnchor);
		commandPanel.setWidget(row, 1, manageTagsAnchor);
		
		row++;
		
		commandPanel.setWidget(row, 0, editAnchor);
		commandPanel.setWidget(row, 1, removeAnchor);
		
		row++;
		
		commandPanel.setWidget(row, 0, refreshAnchor);
		commandPanel.setWidget(row, 1, collectSupportBundleAnchor);
		
		anchorList.add(addArrayAnchor);
		anchorList.add(addOrganizationAnchor);
		anchorList.add(discoverArraysAnchor);
		anchorList.add(editAnchor);
		anchorList.add(removeAnchor);
		anchorList.add(refreshAnchor);
		anchorList.add(manageTagsAnchor);
		anchorList.add(collectSupportBundleAnchor);
		
	}

	/**
	 * Sets the edit, remove, move, add-folder and add-array anchors from the two selection fields,
	 * then sets the add-organization anchor from the perspective count. Branch order matters: the
	 * all-arrays test comes first, so an item viewed under the all-arrays perspective is handled
	 * there even when it is a StorageDeviceTreeData.
	 */
	private void handleEnableDisable() {
		if (selectedTreeData != null) {
			// True when the current perspective is the all-arrays one, or when the selected item
			// itself is that node.
			if ((selectedPerspective != null && selectedPerspective instanceof AllArrayTreeData) 
				|| selectedTreeData instanceof AllArrayTreeData) {
				// An item with a real parent, meaning any parent id other than null or "__root__",
				// can be edited, removed and moved.
				if (selectedTreeData.getParentId() != null && !selectedTreeData.getParentId().equals("__root__")) {
						removeAnchor.setEnabled(true);
						editAnchor.setEnabled(true);
						moveToFolderAnchor.setEnabled(true);
				} else {
						editAnchor.setEnabled(false);
						removeAnchor.setEnabled(false);
						// At the top level, remove is allowed only if the item, cast to
						// AllArrayTreeData, reports that it holds a storage device.
						if (((AllArrayTreeData)selectedTreeData).hasStorageDevice()) {
							removeAnchor.setEnabled(true);
						} else {
							removeAnchor.setEnabled(false);
						}
						moveToFolderAnchor.setEnabled(false);
				}
				addFolderAnchor.setEnabled(true);
				addArrayAnchor.setEnabled(true);
			} else if (selectedTreeData instanceof StorageDeviceTreeData) {
						removeAnchor.setEnabled(false);
						editAnchor.setEnabled(true);
						moveToFolderAnchor.setEnabled(false);
				addFolderAnchor.setEnabled(false);
				addArrayAnchor.setEnabled(false);
			} else if (selectedTreeData instanceof PerspectiveTreeData) {
				removeAnchor.setEnabled(false);
				editAnchor.setEnabled(false);
				moveToFolderAnchor.setEnabled(false);
				addFolderAnchor.setEnabled(false);
				addArrayAnchor.setEnabled(true);	
			} else 	if (selectedTreeData != null && selectedPerspective != null) {
				String name = ((TreeData)selectedTreeData).getName();
				boolean found=false;
				List<Rule> rules = ((PerspectiveTreeData)selectedPerspective).getRules();
				// The loop does not stop at a match; found only ever changes from false to true.
				for (Rule r : rules) {
					if (r.getValue().equals(name) || r.getValue().equals("*")) {
						found=true;
					}
				}
				removeAnchor.setEnabled(false);
				editAnchor.setEnabled(false);
				moveToFolderAnchor.setEnabled(false);
				addFolderAnchor.setEnabled(false);
				addArrayAnchor.setEnabled(found);
				
			} else {
				removeAnchor.setEnabled(false);
				editAnchor.setEnabled(false);
				moveToFolderAnchor.setEnabled(false);
				addFolderAnchor.setEnabled(false);
				addArrayAnchor.setEnabled(false);		
			}
		} else if (selectedPerspective != null) {
			if (selectedPerspective instanceof AllArrayTreeData) {
				editAnchor.setEnabled(false);
				removeAnchor.setEnabled(false);
				addFolderAnchor.setEnabled(true);
				addArrayAnchor.setEnabled(true);
			} else if (selectedPerspective instanceof PerspectiveTreeData) {
				boolean removePanel = true;
				if (((PerspectiveTreeData) selectedPerspective).isReserved()) {
					removePanel=false;
				}
				editAnchor.setEnabled(removePanel);	
				removeAnchor.setEnabled(removePanel);
				addArrayAnchor.setEnabled(true);
				moveToFolderAnchor.setEnabled(false);
				addFolderAnchor.setEnabled(false);
			}
			
		} else {
			editAnchor.setEnabled(false);
			removeAnchor.setEnabled(false);
			moveToFolderAnchor.setEnabled(false);
			addFolderAnchor.setEnabled(false);	
			addArrayAnchor.setEnabled(false);
		}
		
		// The tooltip is attached only when none exists yet. When the count falls below the limit
		// it is removed and the field cleared, so it can be attached again later.
		if (tp.getPerspectiveCount() >= MAX_PERSPECTIVES) {
			addOrganizationAnchor.setEnabled(false);
			String tipMsg = resource.CommandControl_3(tp.getPerspectiveCount());
			if (addOrgTooltip == null) {
				addOrgTooltip = TooltipAddon.addToolTip(addOrganizationAnchor, tipMsg);		
			}
		} else {
			addOrganizationAnchor.setEnabled(true);
			if (addOrgTooltip != null) {
				addOrgTooltip.remove();
				addOrgTooltip = null;
			}
		}
		
	}
	
	/**
	 * Picks the parent for a new device. A selected folder is used directly, and its name is
	 * passed on unless it is the all-arrays node. Otherwise the folder containing the item is
	 * found in the perspective, falling back to the perspective looked up by the item's parent id.
	 * If the current perspective is a PerspectiveTreeData or the all-arrays node, it replaces that
	 * parent, while folderName is kept. Only a PerspectiveTreeData supplies rules.
	 */
	private void handleAddDevice(boolean inband) {
		TreeData tmpParentToUse = null;
		List<Rule> rules=null;
		String folderName = null;
		if (selectedTreeData != null) {
			if (selectedTreeData instanceof FolderTreeData) {
				tmpParentToUse = (TreeData) selectedTreeData;
				if (!(selectedTreeData instanceof AllArrayTreeData)) {
					
					folderName = selectedTreeData.getName();
				}
			} else {
				// we need to get the parent among the children
				tmpParentToUse = ((FolderTreeData)selectedPerspective).findParentFolder(selectedTreeData.getId());
				if (tmpParentToUse == null) {
					// parent must be the perspective
					tmpParentToUse = tp.getPerspective(selectedTreeData.getParentId());
				}
			}
		}
		if (selectedPerspective != null) {
			if (selectedPerspective instanceof PerspectiveTreeData) {
				rules = ((PerspectiveTreeData)selectedPerspective).getRules();
				tmpParentToUse = selectedPerspective;
			}
			if (selectedPerspective instanceof AllArrayTreeData) {
				tmpParentToUse = selectedPerspective;
			}
		}
		
		// When no parent could be found, no dialog opens.
		if (tmpParentToUse != null) {
			final TreeData parentToUse = tmpParentToUse;
			final NetAppDialogBox dlg = new NetAppDialogBox();
			// Compared with handleEditDevice, the fourth flag here is false, and the button labels
			// plus the folder name and rules are passed as well.
			final ArrayInfoEditPanel panel = new ArrayInfoEditPanel(inband,true,true,false,true,
				resource.CommandControl_5(),
				resource.CommandControl_6(),
				folderName, rules);
			
			DialogCallback callback = new DialogCallback() {
				@Override
				public void onOk() {
					Collection<TagContainer> tagSettings = panel.getTagData();
					ArrayMgtUIMediator.getInstance().turnOnWait(resource.addDeviceAction());
					// onOk never hides dlg, so the dialog stays open for both results: failure
					// calls panel.failedAdd, success panel.successfulAdd. Only Cancel closes it.
					CommandOperations.doAddDevice(
							parentToUse, 
							panel.getIp1(), 
							panel.getIp2(), 
							panel.getPassword(),
							tagSettings,
							new AsyncCallback<StorageDeviceTreeData>() {
								public void onFailure(Throwable caught) {
									ArrayMgtUIMediator.getInstance().turnOffWait();
									// Text used in the error message: ip1 alone when ip2 is empty,
									// otherwise "ip1/ip2". For example, "a" and "b" give "a/b".
									String data = panel.getIp1()+(panel.getIp2().equals("")?"":"/"+panel.getIp2());
									handleAddError(data,caught);
									panel.failedAdd();
								}
								public void onSuccess(StorageDeviceTreeData result) {
									ArrayMgtUIMediator.getInstance().turnOffWait();
									panel.successfulAdd(result);
									ArrayMgtUIMediator.getInstance().doEventCheckNow();
								}
						});
				}
	
				@Override
				public void onCancel() {
					dlg.hide();
				}
				
				
			};
			panel.setCallback(callback);
			if (inband) {
				dlg.setHTML(resource.addInbandDeviceDialogTitle());
			} else {
				dlg.setHTML(resource.addDeviceDialogTitle());
			}
			dlg.add(panel);
			dlg.setWidth("30em");
			dlg.center();
			dlg.show();
		}
	}
	
	/**
	 * Connection failures get a message built from the address text. Duplicate-array and model
	 * exceptions show their own localized message. Anything else gets a generic add error that
	 * includes the address text.
	 */
	protected void handleAddError(String information, Throwable t) {
		if (t instanceof UnableToConnectException) {
			this.handleError(resource.addDeviceAction(), resource.errorUnableToConnect(information));
		} else if (t instanceof DuplicateArrayException ||
				t instanceof SanModelException) {
			this.handleError(resource.addDeviceAction(),t);
		} else {
			this.handleError(resource.addDeviceAction(), resource.errorDuringAdd(information));
		}
	}


	private void handleMoveFolder() {
		
	}

	
	
	/**
	 * The dialog is hidden before the server call, so a failure appears in a separate error
	 * dialog. The name is trimmed before it is sent.
	 */
	private void handleAddPerspective() {
		final NetAppDockDialogBox dlg = new NetAppDockDialogBox();
		final AddPerspectivePanel panel = new AddPerspectivePanel();
		panel.setSize("28em", "28em");
		
		DialogCallback callback = new DialogCallback() {
			@Override
			public void onOk() {
				String name = panel.getName().trim();
				List<Rule> rules = panel.getRules();
				dlg.hide();
				CommandOperations.addPerspective(name,rules, 
						new AsyncCallback<Void>() {
					@Override
					public void onFailure(Throwable caught) {
						handleError(resource.addPanelTitle(), caught);
					}
					@Override
					public void onSuccess(Void result) {
						ArrayMgtUIMediator.getInstance().doEventCheckNow();
					}
				});
			}

			@Override
			public void onCancel() {
				dlg.hide();
			}
			
			
		};
		panel.setCallback(callback);
		dlg.setHTML(resource.addPanelTitle());
		dlg.add(panel);
		dlg.setTabbingRescanAutomatically(true);
		dlg.center();
		dlg.show();
	}
	
	/**
	 * Works like handleAddPerspective, but the panel is prefilled with the perspective's name and
	 * rules and the perspective id is sent. Tab order is set on the panel explicitly.
	 */
	private void handleEditPerspective(final PerspectiveTreeData perspective) {
		final NetAppDockDialogBox dlg = new NetAppDockDialogBox();
		
		final AddPerspectivePanel panel = new AddPerspectivePanel(perspective.getName(), perspective.getRules());
		panel.setSize("28em", "28em");
		DialogCallback callback = new DialogCallback() {
			@Override
			public void onOk() {
				dlg.hide();
				String perspectiveId = perspective.getId();
				String name = panel.getName().trim();
				List<Rule> rules = panel.getRules();
				CommandOperations.editPerspective(perspectiveId,name,rules,new AsyncCallback<Void>() {
					@Override
					public void onFailure(Throwable caught) {
						handleError(resource.CommandControl_15(), caught);
					}
					@Override
					public void onSuccess(Void result) {
						ArrayMgtUIMediator.getInstance().doEventCheckNow();
					}
				});
			}

			@Override
			public void onCancel() {
				dlg.hide();
			}
			
			
		};
		panel.setCallback(callback);
		panel.setTabOrder();
		dlg.setHTML(resource.CommandControl_15());
		dlg.add(panel);
		dlg.center();
		dlg.show();
		
	}	
	
	/**
	 * Nothing is sent from this class: OK and Cancel both only hide the dialog.
	 */
	private void handleManageTags() {
		final NetAppDockDialogBox dlg = new NetAppDockDialogBox();
		
		final ManageTagsPanel panel = new ManageTagsPanel();
		panel.setWidth("48em");
		panel.setHeight("35em");
		DialogCallback callback = new DialogCallback() {
			@Override
			public void onOk() {
				dlg.hide();
			}

			@Override
			public void onCancel() {
				dlg.hide();
			}
		};
		panel.setCallback(callback);
		panel.setTabOrder();
		dlg.setHTML(resource.CommandControl_18());
		dlg.add(panel);
		dlg.setTabbingRescanAutomatically(true);
		dlg.center();
		dlg.show();
		
	}
	
	/**
	 * While the discovered arrays are added, the dialog's z-index is 0 and the wait indicator is
	 * on. Both callbacks restore z-index 25, and the dialog stays open so the panel can show the
	 * outcome.
	 */
	private void handleDiscover() {
		final NetAppDialogBoxSencha dlg = new NetAppDialogBoxSencha();
		final DiscoverPanel panel = new DiscoverPanel();
		DialogCallback callback = new DialogCallback() {
			@Override
			public void onOk() {
				final UIMediator uim = UIMediator.getInstance();
				uim.turnOnWait(resource.CommandControl_21());
				dlg.setZIndex(0);
				CommandOperations.doAddDiscoveredDevices(panel.getArraysToAdd(), 
						new AsyncCallback<List<StorageDeviceTreeData>>() {
					@Override
					public void onFailure(Throwable caught) {
						dlg.setZIndex(25);
						uim.turnOffWait();
						handleAddError(resource.CommandControl_22(),caught);
						panel.failedAdd();
					}
					@Override
					public void onSuccess(List<StorageDeviceTreeData> result) {
						dlg.setZIndex(25);
						uim.turnOffWait();
						panel.successfulAdd();
						ArrayMgtUIMediator.getInstance().doEventCheckNow();
					}
				});
			}

			@Override
			public void onCancel() {
				// Cancel closes the dialog and asks the server to stop discovery for this client's
				// id; both results of that request are ignored.
				dlg.hide();
				service.cancelDiscoverArrays(ArrayMgtUIMediator.getInstance().getClientUuid(), 
						new AsyncCallback<Void>() {
					@Override
					public void onFailure(Throwable caught) {}
					@Override
					public void onSuccess(Void result) {
						
					}
				});
			}
		};
		
		panel.setCallback(callback);
		dlg.setHTML(resource.CommandControl_23());
		dlg.add(panel);
		dlg.show();
		dlg.setResizable(false);
		dlg.center();
	}
	
	/**
	 * The Throwable overload shows the exception's localized message; the String overload shows
	 * the given text as is.
	 */
	private void handleError(String action, Throwable t) {
		ErrorDialog.showError(action, t.getLocalizedMessage(), null);
	}

	private void handleError(String action, String message) {
		ErrorDialog.showError(action, message, null);
	}

	private void handleAddInband() {
		final NetAppDialogBox dlg = new NetAppDialogBox();
		DialogCallback callback = new DialogCallback() {
			@Override
			public void onOk() {
				dlg.hide();
			}

			@Override
			public void onCancel() {
				dlg.hide();
			}
			
		};
		InBandDiscoverPanel panel = new InBandDiscoverPanel(callback);
		dlg.setHTML(resource.addInbandDeviceDialogTitle());
		dlg.add(panel);
		dlg.show();
		
	}
	/**
	 * The parent is the selected folder, or the folder in the perspective that contains the
	 * selected item. With no item selected, only the all-arrays perspective can be the parent. If
	 * nothing resolves, including a null from findParentFolder, no dialog opens.
	 */
	private void handleAddFolder() {
		TreeData tmpParentToUse = null;
		if (selectedTreeData != null) {
			if (selectedTreeData instanceof FolderTreeData) {
				tmpParentToUse =  (TreeData) selectedTreeData;
			} else {
				tmpParentToUse = ((FolderTreeData)selectedPerspective).findParentFolder(selectedTreeData.getId());
			}
		} else {
			if (selectedPerspective instanceof AllArrayTreeData) {
				tmpParentToUse = selectedPerspective;
			}
			
		}
		if (tmpParentToUse != null) {
			final TreeData parentToUse = tmpParentToUse;
			final NetAppDialogBox dlg = new NetAppDialogBox();
			final AddFolderPanel panel = new AddFolderPanel();
			DialogCallback callback = new DialogCallback() {
				@Override
				public void onOk() {
					// The dialog closes before the request, so a failure shows a separate error
					// titled like the add-folder dialog.
					dlg.hide();
					CommandOperations.addFolder(parentToUse, panel.getFolderName(), 
							new AsyncCallback<FolderTreeData>() {
						@Override
						public void onFailure(Throwable caught) {
							handleError(resource.addFolderDialogTitle(), caught);
						}
						@Override
						public void onSuccess(FolderTreeData result) {
							ArrayMgtUIMediator.getInstance().doEventCheckNow();
						}
					});
				}

				@Override
				public void onCancel() {
					dlg.hide();
				}
				
				
			};
			panel.setCallback(callback);
			String title = resource.addFolderDialogTitle();
			dlg.setHTML(title);
			dlg.add(panel);
			dlg.center();
			dlg.show();
		}
	}
	/**
	 * Folders with no children, or with only subfolders, get a plain confirmation. Folders holding
	 * devices open a dialog for choosing which arrays to remove. A device is removed after
	 * confirmation, with the wait indicator on. With no item selected, any perspective except the
	 * all-arrays one can be removed.
	 */
	private void handleRemove() {
		DialogCallback run = null;
		if (selectedTreeData != null) {
			final String id = selectedTreeData.getId();
			if (selectedTreeData instanceof FolderTreeData) {
				if (((FolderTreeData)selectedTreeData).getChildCount() == 0) {
					handleEmptyFolderRemoval(selectedTreeData);			
				} else {
					// A folder counts as having devices if any direct child is a device or its
					// storage device count is not zero.
					boolean onlyFolders = true;
					for (TreeData f : ((FolderTreeData)selectedTreeData).getChildren()) {
						if (f instanceof StorageDeviceTreeData) {
							onlyFolders = false;
							break;
						}
					}
					if (((FolderTreeData)selectedTreeData).getStorageDeviceCount() != 0) {
						onlyFolders = false;
					}
					if (onlyFolders) {
						handleEmptyFolderRemoval(selectedTreeData);
					} else {
						// The device-selection dialog opens only when a perspective is also set.
						if (selectedPerspective != null) {
							String title = resource.removeFolderDialogTitle();
							List<StorageDeviceTreeData> children = ((FolderTreeData)selectedTreeData).getStorageDevices();
							handleRemoveArrays(children);
						}
					}
					return;
				}
			} else if (selectedTreeData instanceof StorageDeviceTreeData) {
				if (selectedPerspective != null) {
					String title = resource.removeDeviceDialogTitle();
					String msg = resource.CommandControl_28(selectedTreeData.getName());
					run = new DialogCallback() {	
						@Override
						public void onCancel() {}
						
						@Override
						public void onOk() {
							ArrayMgtUIMediator.getInstance().turnOnWait(resource.CommandControl_31());
							CommandOperations.removeDevice(id,  new AsyncCallback<Void>() {
								@Override
								public void onFailure(Throwable caught) {
									ArrayMgtUIMediator.getInstance().turnOffWait();
									handleError(resource.CommandControl_32()+resource.storageArray(), caught);
								}
								@Override
								public void onSuccess(Void result) {
									ArrayMgtUIMediator.getInstance().turnOffWait();
									ArrayMgtUIMediator.getInstance().doEventCheckNow();
								}
							});
						}
					};
					MessageDialog.showMessageDialog(title, msg, run);	
				}
			}

			
		} else if (selectedPerspective != null) {
			if (!(selectedPerspective instanceof AllArrayTreeData)) {
				final String id = selectedPerspective.getId();
				String title = resource.removePerspectiveDialogTitle();
				String msg = resource.CommandControl_33(selectedPerspective.getName());
				run = new DialogCallback() {
					
					@Override
					public void onCancel() {
					}
					
					@Override
					public void onOk() {
						CommandOperations.removePerspective(id, new AsyncCallback<Void>() {
							@Override
							public void onFailure(Throwable caught) {
								handleError(resource.CommandControl_35(), caught);
							}

							@Override
							public void onSuccess(Void result) {
								ArrayMgtUIMediator.getInstance().doEventCheckNow();
							}
						});
					}
				};
				MessageDialog.showMessageDialog(title, msg, run);
			}
		}
	}

	/**
	 * Sorts the given list in place by name, ignoring case, then shows it in a selection panel.
	 * Pressing OK with no arrays checked shows an error and leaves the dialog open; otherwise the
	 * dialog is hidden and reused by handleBulkRemove for the confirmation step.
	 */
	private void handleRemoveArrays(List<StorageDeviceTreeData> children) {
		final NetAppDialogBox dialog = new NetAppDialogBox();
		
		DialogCallback run = null;
		Collections.sort(children, new Comparator<StorageDeviceTreeData>() {
			@Override
			public int compare(StorageDeviceTreeData o1, StorageDeviceTreeData o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		});
		
		final RemoveArraysPanel selectPanel = new SelectArraysToRemovePanel(children);
		
		run = new DialogCallback() {
			
			@Override
			public void onCancel() {
				dialog.hide();	
			}
			
			@Override
			public void onOk() {
				if (selectPanel.getCheckedArrays().size() == 0) {
					ErrorDialog.showError(resource.CommandControl_24(), resource.CommandControl_25(), null);
				} else {
					dialog.hide();
					handleBulkRemove(selectPanel.getCheckedArrays(),selectPanel,dialog);
				}
			}
		};
		selectPanel.setCallback(run);
		selectPanel.setWidth("40em");
		selectPanel.setHeight("30em");
		dialog.setAnimationEnabled(false);
		dialog.setHTML(selectPanel.getPanelTitle());
		dialog.add(selectPanel);
		dialog.center();
		dialog.show();
		
	}

	/**
	 * The id comes from the parameter, but the message uses the selectedTreeData field.
	 * handleRemove always passes that field, so the two refer to the same item.
	 */
	private void handleEmptyFolderRemoval(TreeData selectedTreeData2) {
		final String id = selectedTreeData2.getId();
		String title = resource.removeDeviceDialogTitle();
		String msg = resource.CommandControl_36()+selectedTreeData.getName()+resource.CommandControl_37();
		DialogCallback run = new DialogCallback() {
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onOk() {
				CommandOperations.removeFolder(id, new AsyncCallback<Void>() {
					@Override
					public void onFailure(Throwable caught) {
						// The event check runs on failure as well as success.
						handleError(resource.CommandControl_38()+resource.storageArray(), caught);
						ArrayMgtUIMediator.getInstance().doEventCheckNow();
					}

					@Override
					public void onSuccess(Void result) {
						ArrayMgtUIMediator.getInstance().doEventCheckNow();
					}
				});
			}
		};
		MessageDialog.showMessageDialog(title, msg, run);
	}

	/**
	 * The confirmation replaces the selection panel in the same dialog. Back swaps the selection
	 * panel and its title back in, so the user can change the choice before confirming.
	 */
	private void handleBulkRemove(
			final List<StorageDeviceTreeData> checkedArrays, 
			final RemoveArraysPanel prevpanel,
			final NetAppDialogBox dialog) {
		
		dialog.remove(prevpanel);
				
		final ConfirmBulkRemoveArraysPanel panel = new ConfirmBulkRemoveArraysPanel(checkedArrays);
		DialogCallback run = new DialogCallback() {
			@Override
			public void onOk() {
				dialog.hide();
				final ArrayMgtUIMediator med = ArrayMgtUIMediator.getInstance();
				med.turnOnWait(resource.CommandControl_39());
				List<StorageDeviceTreeData> theList = panel.getCheckedArrays();
				// One removeDevice call is sent per array, all at once. remaining tracks calls
				// still pending, and each callback removes its array whether it failed or
				// succeeded. For example, with three arrays the set empties on the third callback,
				// which then runs the event check, turns off the wait indicator and refreshes the
				// tree once.
				final Set<StorageDeviceTreeData> remaining = new HashSet<StorageDeviceTreeData>(theList);
				for (final StorageDeviceTreeData x : theList) {
					CommandOperations.removeDevice(x.getId(), new AsyncCallback<Void>() {

						@Override
						public void onFailure(Throwable caught) {
							// Each failed removal shows its own error dialog but still counts
							// toward finishing.
							handleError(resource.CommandControl_40(), caught);
							finish();
						}

						@Override
						public void onSuccess(Void result) {
							finish();
						}
						
						private void finish() {
							synchronized (remaining) {
								remaining.remove(x);
								if (remaining.isEmpty()) {
									med.doEventCheckNow();
									med.turnOffWait();
									tp.handleRefresh(false);
								}
							}
						}
					});
				}
			}
			@Override
			public void onCancel() {
				dialog.hide();
			}
		};
		
		DialogCallback back = new DialogCallback() {
			
			@Override
			public void onOk() {
				dialog.remove(panel);
				
				dialog.add(prevpanel);
				dialog.setHTML(prevpanel.getPanelTitle());
			}
			
			@Override
			public void onCancel() {
				dialog.hide();
			}
		};
		
		panel.setBackCallback(back);
		panel.setCallback(run);
		panel.setWidth("40em");
		panel.setHeight("30em");
		dialog.setHTML(panel.getPanelTitle());
		dialog.add(panel);
		dialog.center();
		dialog.show();
		
	}

	/**
	 * Dispatches on the selected item's type. With no item selected, the perspective is cast to
	 * PerspectiveTreeData and edited.
	 */
	private void handleEdit() {
		if (selectedTreeData != null) {
			if (selectedTreeData instanceof StorageDeviceTreeData) {
				handleEditDevice((StorageDeviceTreeData)selectedTreeData);
			} else if (selectedTreeData instanceof FolderTreeData) {
				handleEditFolder((FolderTreeData)selectedTreeData);
			}
		} else if (selectedPerspective != null) {
			handleEditPerspective((PerspectiveTreeData)selectedPerspective);
		}
		
	}

	/**
	 * Prefills the panel from the device metadata: the first URL goes to ip1, the second if
	 * present to ip2, the password only when it is non-null, and the tags only when there are any.
	 */
	private void handleEditDevice(final StorageDeviceTreeData storageDeviceTreeData) {
		final String itemName = storageDeviceTreeData.getName();
		String title = resource.editDeviceDialogTitle(itemName);
		
		final NetAppDialogBox dlg = new NetAppDialogBox();
		boolean inBand=false;
		
		final ArrayInfoEditPanel panel = new ArrayInfoEditPanel(inBand,
				true,true,true,true,
				resource.okLabel(),
				resource.cancelLabel());
		ArrayMetaData info = storageDeviceTreeData.getMetaData();
		
		panel.setArrayId(info.getId());
		if (info.getUrls().size() > 0) {
			panel.setIp1(info.getUrls().get(0));
			if (info.getUrls().size() > 1) {
				panel.setIp2(info.getUrls().get(1));
			}
		}
		if (info.getPasswd() != null) {
			panel.setPassword(info.getPasswd());
		}
		if (info.getTags().size() > 0) {
			panel.setTagData(info.getTagMap());
		}
		

		DialogCallback callback = new DialogCallback() {
			@Override
			public void onOk() {
				dlg.hide();
				// The metadata is read again when OK is pressed and passed with the edited
				// address, password and tags.
				ArrayMetaData currentMetaData = storageDeviceTreeData.getMetaData();
				final String ip1 = panel.getIp1();
				final String ip2 = panel.getIp2();
				final String pw = panel.getPassword();
				final Collection<TagContainer> tags = panel.getTagData();
				ArrayMgtUIMediator.getInstance().turnOnWait(resource.CommandControl_20());
				CommandOperations.saveDeviceEdits(currentMetaData,pw,ip1,ip2,tags, 
						new AsyncCallback<Void>() {
					@Override
					public void onFailure(Throwable caught) {
						ArrayMgtUIMediator.getInstance().turnOffWait();
						ArrayMgtUIMediator.getInstance().handleError("Error updating array info", caught);
					}
					@Override
					public void onSuccess(Void result) {
						ArrayMgtUIMediator.getInstance().turnOffWait();
						ArrayMgtUIMediator.getInstance().doEventCheckNow();
					}
				});
			}

			@Override
			public void onCancel() {
				dlg.hide();
			}
			
			
		};
		panel.setCallback(callback);
		dlg.setHTML(title);
		dlg.add(panel);
		dlg.setWidth("30em");
		dlg.center();
		dlg.show();
	}

	private void handleEditFolder(final FolderTreeData folder) {
		final String action = resource.editFolderAction();
		final NetAppDialogBox dlg = new NetAppDialogBox();
		final AddFolderPanel panel = new AddFolderPanel();
		panel.setFolderName(folder.getName());
		DialogCallback callback = new DialogCallback() {
			@Override
			public void onOk() {
				dlg.hide();
				// The server is called only if the name changed, compared exactly and
				// case-sensitively; an unchanged name just closes the dialog.
				if (!panel.getFolderName().equals(folder.getName())) {
					CommandOperations.editFolder(folder.getId(),panel.getFolderName(),new AsyncCallback<Void>() {
						@Override
						public void onFailure(Throwable caught) {
							handleError(action, caught);
						}
						@Override
						public void onSuccess(Void result) {
							ArrayMgtUIMediator.getInstance().doEventCheckNow();
						}
					});
				}
			}

			@Override
			public void onCancel() {
				dlg.hide();
			}
			
			
		};
		panel.setCallback(callback);
		String title = resource.editFolderDialogTitle();
		dlg.setHTML(title);
		dlg.add(panel);
		dlg.center();
		dlg.show();
			
	}

	private void handleCollectSupportBundle() {
		final String action = "Collect Support Bundle";
		CollectBundlePanel panel = new CollectBundlePanel("Collect Support Bundle");
		
	}
	
	

	/**
	 * The tree item's user object is cast to TreeData. selectedPerspective is left as it was, so
	 * the anchor states combine this item with the perspective chosen earlier.
	 */
	@Override
	public void onSelection(SelectionEvent<TreeItem> event) {
		selectedTreeData = (TreeData) event.getSelectedItem().getUserObject();
		System.out.println("Selected Tree Data:"+selectedTreeData.getName());
		handleEnableDisable();
	}

	/**
	 * A perspective selection and a perspective click have the same effect: record the
	 * perspective, clear the item and recompute.
	 */
	@Override
	public void onSelection(PerspectiveSelectionEvent event) {
		selectedPerspective = event.getPerspectiveData();
		selectedTreeData=null;
		System.out.println("Selected Perspective:"+selectedPerspective.getName());
		handleEnableDisable();
	}

	@Override
	public void onClick(PerspectiveClickEvent event) {
		selectedPerspective = event.getPerspectiveData();
		selectedTreeData=null;
		System.out.println("Clicked Perspective:"+selectedPerspective.getName());
		handleEnableDisable();
	}

	/**
	 * Sets the item from the event and keeps the current perspective, then recomputes the anchor
	 * states.
	 */
	@Override
	public void onReselection(ReselectionEvent event) {
		selectedTreeData = ((TreeData)event.getSeletectedData());
		System.out.println("ReSelected Tree Data:"+selectedTreeData);
		handleEnableDisable();
	}

	/**
	 * Returns the number of tab stops used. For example, if commandPanel.setTabOrder(5) returns 3,
	 * index becomes 8 and the result is 8 - 5 = 3.
	 */
	@Override
	public int setTabOrder(int startTabIndex) {
		int index = startTabIndex;
		index += commandPanel.setTabOrder(index);
		return index-startTabIndex;
	}

	@Override
	public int setTabOrder() {
		// Numbering starts at 1 when no start index is given.
		return setTabOrder(1);
	}

	@Override
	public int getTabIndex() {
		// The Focusable methods from here down all act on commandPanel, which is the wrapped
		// widget.
		return commandPanel.getTabIndex();
	}

	@Override
	public void setAccessKey(char key) {
		commandPanel.setAccessKey(key);
	}

	@Override
	public void setFocus(boolean focused) {
		commandPanel.setFocus(focused);
	}

	@Override
	public void setTabIndex(int index) {
		commandPanel.setTabIndex(index);
	}

	
}
