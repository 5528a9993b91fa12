/*
 * Builds a GWT command box of clickable anchors for an array-management tree and keeps the
 * anchors' enabled state in step with what is chosen in the TreePanel. The panel registers itself
 * for tree-item selection, perspective selection, perspective click and reselection events. Each
 * event updates the two shared fields, selectedTreeData and selectedPerspective, then re-runs
 * handleEnableDisable. Each anchor opens a dialog whose OK callback issues an asynchronous
 * CommandOperations call, and on success asks ArrayMgtUIMediator for an event check so the tree
 * picks up the change.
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
import com.dalritra.aa.gwt.common.ui.MessageDialog;
import com.dalritra.aa.gwt.common.ui.NetAppDialogBox;
import com.dalritra.aa.gwt.common.ui.TooltipAddon;
import com.dalritra.aa.gwt.common.ui.UIMediator;
import com.dalritra.devicemgt.exceptions.DuplicateArrayException;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.exceptions.UnableToConnectException;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Rule;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own listener for all four TreePanel event kinds, so every selection change flows
 * through the onSelection, onClick and onReselection methods at the end of the class.
 */
public class CommandControl extends Composite implements SelectionHandler<TreeItem>, PerspectiveSelectionEventHandler, PerspectiveClickEventHandler, ReselectionEventHandler {
  /**
   * Once tp reports this many perspectives or more, handleEnableDisable disables the
   * add-organization anchor and attaches an explanatory tooltip; for example, 10 existing
   * perspectives means no 11th can be started from here.
   */
  public static final int MAX_PERSPECTIVES = 10;

  /**
   * Only its nullness is used: when non-null, mkCommandPanel builds a titled CommandPanel using
   * the localized commandBoxTitle text.
   */
  String panelTitle;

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

  /**
   * Source of all selection events and of the perspective count and names consulted when enabling
   * anchors and checking new perspective names.
   */
  TreePanel tp;

  /**
   * Tree item last selected or reselected; set to null whenever a perspective is selected or
   * clicked, so the enable logic then falls through to the perspective branch.
   */
  TreeData selectedTreeData = null;

  /**
   * Perspective last selected or clicked; the add, remove and edit handlers use it as the folder
   * context in which to look up parents.
   */
  TreeData selectedPerspective = null;

  /**
   * Kept so the limit tooltip is attached only once while at the limit, and so it can be removed
   * when the count drops below it again.
   */
  TooltipAddon addOrgTooltip = null;

  /**
   * Direct RPC proxy; here it is used to cancel a running discovery scan when the discover dialog
   * is cancelled.
   */
  private final ArrayDataServiceAsync service = (ArrayDataServiceAsync) GWT.create(ArrayDataService.class);

  private final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT.create(ArrayMgmtMessages.class);

  /**
   * Builds the box with no title; see the two-argument constructor.
   */
  public CommandControl(TreePanel tp) {
    this(null, tp);
  }

  /**
   * Listener registration happens before the widgets exist, but no event handling runs until the
   * user acts, by which time mkCommandPanel has built every anchor.
   */
  public CommandControl(String commandTitle, TreePanel tp) {
    panelTitle = commandTitle;
    this.tp = tp;

    tp.addTreeSelectionHandler(this);
    tp.addPerspectiveSelectionHandler(this);
    tp.addPerspectiveClickHandler(this);
    tp.addReselectionEventHandler(this);

    // Must run before initWidget, because it is what assigns commandPanel.
    mkCommandPanel();
    initWidget(commandPanel);
    this.commandPanel.setSize("95%", "95%");
    commandPanel.addStyleName("margin-4");
  }

  /**
   * Creates every anchor with its own new Image, because a GWT widget can have only one parent, so
   * two anchors cannot share one Image even when they show the same icon.
   */
  private void mkCommandPanel() {
    Resources res = Resources.INSTANCE;
    if (panelTitle != null) {
      commandPanel = new CommandPanel(resource.commandBoxTitle());
    } else {
      commandPanel = new CommandPanel();
    }

    ImageResource img = res.addSa();
    Image imgx = new Image(img);
    addArrayAnchor = new CommandAnchor(imgx, resource.addDeviceCommand());
    addArrayAnchor.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        // false selects the ordinary add-device dialog; the in-band anchor below passes true to
        // the same handler.
        handleAddDevice(false);
      }
    });

    img = res.addSa();
    imgx = new Image(img);
    addInbandArray = new CommandAnchor(imgx, resource.addInbandDeviceCommand());
    addInbandArray.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        handleAddDevice(true);
      }
    });

    img = res.discover();
    imgx = new Image(img);
    discoverArraysAnchor = new CommandAnchor(imgx, resource.discoverDevicesCommand());
    discoverArraysAnchor.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        handleDiscover();
      }
    });

    img = res.addFolder();
    imgx = new Image(img);
    addFolderAnchor = new CommandAnchor(imgx, resource.addFolderCommand());
    addFolderAnchor.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        handleAddFolder();
      }
    });

    img = res.edit_icon();
    imgx = new Image(img);
    editAnchor = new CommandAnchor(imgx, resource.editCommand());
    editAnchor.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        handleEdit();
      }
    });

    img = res.delete_icon();
    imgx = new Image(img);
    removeAnchor = new CommandAnchor(imgx, resource.removeCommand());
    removeAnchor.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        handleRemove();
      }
    });

    img = res.refresh_icon();
    imgx = new Image(img);
    refreshAnchor = new CommandAnchor(imgx, resource.refreshCommand());
    refreshAnchor.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        // Refresh needs no selection, so it goes straight to the tree panel.
        tp.handleRefresh();
      }
    });

    img = res.move_icon();
    imgx = new Image(img);
    moveToFolderAnchor = new CommandAnchor(imgx, resource.moveCommand());
    moveToFolderAnchor.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        handleMoveFolder();
      }
    });

    img = res.addPanel();
    imgx = new Image(img);
    addOrganizationAnchor = new CommandAnchor(imgx, resource.addOrganizationCommand());
    addOrganizationAnchor.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        handleAddPerspective();
      }
    });

    img = res.tagManage();
    imgx = new Image(img);
    manageTagsAnchor = new CommandAnchor(imgx, resource.manageTagsCommand());
    manageTagsAnchor.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event) {
        handleManageTags();
      }
    });

    // Lays the placed anchors out in two columns: add/add-organization, discover/manage-tags,
    // edit/remove, and refresh alone in the last row.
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
  }

  /**
   * Derives every anchor's enabled state from the two selection fields. A tree item viewed under
   * the all-arrays perspective (or being that root itself) allows edit, remove and move only when
   * it sits below the root; at the root, remove means remove all and is offered only when the root
   * has a device. A bare device elsewhere allows edit only. A perspective with no item selected
   * allows folder and array adds only for the all-arrays perspective, and edit/remove only for the
   * others.
   */
  private void handleEnableDisable() {
    // handle cases where we are working with a treetable
    if (selectedTreeData != null) {
      if ((selectedPerspective != null && selectedPerspective instanceof AllArrayTreeData) ||
          selectedTreeData instanceof AllArrayTreeData) {
        // A null parent id or the "__root__" sentinel both count as the top of the tree, where
        // edit and move make no sense.
        if (selectedTreeData.getParentId() != null && !selectedTreeData.getParentId().equals("__root__")) { //$NON-NLS-1$
          removeAnchor.setEnabled(true);
          editAnchor.setEnabled(true);
          moveToFolderAnchor.setEnabled(true);
        } else {
          editAnchor.setEnabled(false);
          removeAnchor.setEnabled(false);

          if (((AllArrayTreeData) selectedTreeData).hasStorageDevice()) {
            // We have at least one array, offer remove all.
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

      } else {
        editAnchor.setEnabled(true);
        removeAnchor.setEnabled(true);

        addFolderAnchor.setEnabled(false);
        addArrayAnchor.setEnabled(false);
      }
      moveToFolderAnchor.setEnabled(false);
    } else {

      editAnchor.setEnabled(false);
      removeAnchor.setEnabled(false);
      moveToFolderAnchor.setEnabled(false);

      addFolderAnchor.setEnabled(false);
      addArrayAnchor.setEnabled(false);
    }

    // Evaluated on every call regardless of selection, so the add-organization state also
    // refreshes after perspectives are added or removed elsewhere.
    if (tp.getPerspectiveCount() >= MAX_PERSPECTIVES) {
      addOrganizationAnchor.setEnabled(false);
      // The tooltip text embeds the current count, so it is computed each time even though an
      // existing tooltip is not replaced.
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
   * Resolves the folder that will receive the new device: the selected folder itself, otherwise
   * the folder that holds the selected item within the current perspective, otherwise the
   * all-arrays perspective when nothing in the tree is selected. If none applies, no dialog is
   * shown.
   */
  private void handleAddDevice(boolean inband) {
    TreeData tmpParentToUse = null;

    if (selectedTreeData != null) {
      if (selectedTreeData instanceof FolderTreeData) {
        tmpParentToUse = selectedTreeData;
      } else {
        tmpParentToUse = ((FolderTreeData) selectedPerspective).findParentFolder(selectedTreeData.getId());
      }
    } else if (selectedPerspective instanceof AllArrayTreeData) {
      tmpParentToUse = selectedPerspective;
    }

    if (tmpParentToUse != null) {
      // Effectively-final copy so the anonymous callback below can capture the chosen parent.
      final TreeData parentToUse = tmpParentToUse;

      final NetAppDialogBox dlg = new NetAppDialogBox();
      final ArrayInfoEditPanel panel =
          new ArrayInfoEditPanel(inband, true, true, false, true, resource.CommandControl_5(), resource.CommandControl_6());

      // OK does not hide the dialog; the panel is told whether the add failed or succeeded, and
      // only Cancel closes it.
      DialogCallback callback = new DialogCallback() {
        public void onOk() {
          Map<String, String> tagSettings = panel.getTagData();
          ArrayMgtUIMediator.getInstance().turnOnWait(resource.addDeviceAction());
          CommandOperations.doAddDevice(parentToUse, panel.getIp1(), panel.getIp2(), panel.getPassword(),
              tagSettings, new AsyncCallback<StorageDeviceTreeData>() {
                public void onFailure(Throwable caught) {
                  ArrayMgtUIMediator.getInstance().turnOffWait();

                  // Builds the label used in error messages: addresses "a" and "" give "a", while
                  // "a" and "b" give "a/b".
                  String data = panel.getIp1() + (panel.getIp2().equals("") ? "" : "/" + panel.getIp2());
                  handleAddError(data, caught);
                  panel.failedAdd();
                }

                public void onSuccess(StorageDeviceTreeData result) {
                  ArrayMgtUIMediator.getInstance().turnOffWait();
                  panel.successfulAdd();
                  // The returned device is not inserted here; the tree learns of it through the
                  // mediator's event check.
                  ArrayMgtUIMediator.getInstance().doEventCheckNow();
                }
              });
        }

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
   * Chooses the error text: a connection failure gets the localized unable-to-connect message
   * naming the addresses, duplicate-array and model exceptions show the exception's own localized
   * message, and anything else gets the generic add-error message naming the addresses.
   */
  protected void handleAddError(String information, Throwable t) {

    if ((Object) t instanceof UnableToConnectException) {
      handleError(resource.addDeviceAction(), resource.errorUnableToConnect(information));
    } else if ((Object) t instanceof DuplicateArrayException || t instanceof SanModelException) {
      handleError(resource.addDeviceAction(), t);

    } else {
      handleError(resource.addDeviceAction(), resource.errorDuringAdd(information));
    }

  }

  private void handleMoveFolder() {
  }

  /**
   * Opens the new-perspective dialog and, on OK, rejects a name that matches an existing
   * perspective before sending the name and rules to the server.
   */
  private void handleAddPerspective() {
    final NetAppDialogBox dlg = new NetAppDialogBox();
    final AddPerspectivePanel panel = new AddPerspectivePanel();
    // As wide as the Manage Tags caller makes it (34em): the key and value lists and the Assign
    // button of the rules row do not fit in 28em.
    panel.setSize("34em", "28em");

    DialogCallback callback = new DialogCallback() {

      public void onOk() {
        // Trimmed before the check, so " Lab " collides with an existing "Lab"; the comparison is
        // otherwise exact and case-sensitive, so "lab" does not.
        String name = panel.getName().trim();
        List<String> existingPerspectiveNames = tp.getPerspectiveNames();
        boolean duplicate = false;
        // ensure unique name for adding
        for (String pn : existingPerspectiveNames) {
          if (name.equals(pn)) {
            duplicate = true;
            break;
          }
        }

        // On a duplicate, the dialog stays open with a message so the user can change the name.
        if (duplicate) {
          panel.setMessageText(resource.AddPerspectivePanel_33(name));
        } else {
          List<Rule> rules = panel.getRules();
          dlg.hide();
          CommandOperations.addPerspective(name, rules, new AsyncCallback<Void>() {

            public void onFailure(Throwable caught) {
              handleError(resource.addPanelTitle(), caught);
            }

            public void onSuccess(Void result) {
              ArrayMgtUIMediator.getInstance().doEventCheckNow();
            }
          });
        }
      }

      public void onCancel() {
        dlg.hide();
      }
    };
    panel.setCallback(callback);
    dlg.setHTML(resource.addPanelTitle());
    dlg.add(panel);
    dlg.center();
    dlg.show();
  }

  /**
   * Pre-fills the same panel with the perspective's name and rules. Unlike adding, OK closes the
   * dialog at once and sends the edit with no duplicate-name check.
   */
  private void handleEditPerspective(final PerspectiveTreeData perspective) {
    final NetAppDialogBox dlg = new NetAppDialogBox();
    final AddPerspectivePanel panel = new AddPerspectivePanel(perspective.getName(), perspective.getRules());
    panel.setSize("34em", "28em");

    DialogCallback callback = new DialogCallback() {

      public void onOk() {
        dlg.hide();

        String perspectiveId = perspective.getId();
        String name = panel.getName().trim();
        List<Rule> rules = panel.getRules();

        CommandOperations.editPerspective(perspectiveId, name, rules, new AsyncCallback<Void>() {

          public void onFailure(Throwable caught) {
            handleError(resource.CommandControl_15(), caught);
          }

          public void onSuccess(Void result) {
            ArrayMgtUIMediator.getInstance().doEventCheckNow();
          }
        });
      }

      public void onCancel() {
        dlg.hide();
      }
    };
    panel.setCallback(callback);
    dlg.setHTML(resource.CommandControl_15());
    dlg.add(panel);
    dlg.center();
    dlg.show();
  }


  /**
   * OK and Cancel both only close the dialog; no server call is made from this method.
   */
  private void handleManageTags() {
    final NetAppDialogBox dlg = new NetAppDialogBox();
    final ManageTagsPanel panel = new ManageTagsPanel();
    panel.setWidth("48em");
    panel.setHeight("35em");

    DialogCallback callback = new DialogCallback() {
      public void onOk() {
        dlg.hide();
      }

      public void onCancel() {
        dlg.hide();
      }
    };
    panel.setCallback(callback);
    dlg.setHTML(resource.CommandControl_18());
    dlg.add(panel);
    dlg.center();
    dlg.show();
  }

  /**
   * Opens the discovery dialog. OK sends the panel's chosen arrays in one call and, like
   * add-device, leaves the dialog open while the panel is told the outcome; Cancel closes it and
   * asks the server to stop the scan for this client.
   */
  private void handleDiscover() {
    final NetAppDialogBox dlg = new NetAppDialogBox();
    final DiscoverPanel panel = new DiscoverPanel();
    panel.setHeight("30em");
    panel.setWidth("60em");
    DialogCallback callback = new DialogCallback() {
      public void onOk() {
        final UIMediator uim = UIMediator.getInstance();
        uim.turnOnWait(resource.CommandControl_21());
        CommandOperations.doAddDiscoveredDevices(panel.getArraysToAdd(),
                                                 new AsyncCallback<List<StorageDeviceTreeData>>() {
                                                   public void onFailure(Throwable caught) {
                                                     uim.turnOffWait();
                                                     // Discovery covers many arrays, so a fixed localized
                                                     // label stands in place of an address in the error
                                                     // text.
                                                     handleAddError(resource.CommandControl_22(), caught);
                                                     panel.failedAdd();
                                                   }

                                                   public void onSuccess(List<StorageDeviceTreeData> result) {
                                                     uim.turnOffWait();
                                                     panel.successfulAdd();
                                                     ArrayMgtUIMediator.getInstance().doEventCheckNow();
                                                   }
                                                 });
      }

      public void onCancel() {
        // If you cancel in the middle of the discover we want to abort the scan
        dlg.hide();
        // The scan is tied to this client's UUID; both outcomes of the cancel request are ignored.
        service.cancelDiscoverArrays(ArrayMgtUIMediator.getInstance().getClientUuid(), new AsyncCallback<Void>() {
          public void onFailure(Throwable caught) {
          }

          public void onSuccess(Void result) {
          }
        });
      }
    };
    panel.setCallback(callback);
    dlg.setHTML(resource.CommandControl_23());
    dlg.add(panel);
    dlg.setWidth("85%");
    dlg.setHeight("90%");
    dlg.center();
    dlg.show();
  }

  /**
   * Shows the throwable's localized message under the action title.
   */
  private void handleError(String action, Throwable t) {
    ErrorDialog.showError(action, t.getLocalizedMessage(), null);
  }

  private void handleError(String action, String message) {
    ErrorDialog.showError(action, message, null);
  }

  @SuppressWarnings("unused")
  private void handleAddInband() {
    final NetAppDialogBox dlg = new NetAppDialogBox();
    DialogCallback callback = new DialogCallback() {

      public void onOk() {
        dlg.hide();
      }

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
   * Uses the same parent resolution as handleAddDevice; with no resolvable parent, nothing
   * happens. OK closes the dialog before the asynchronous create.
   */
  private void handleAddFolder() {
    TreeData tmpParentToUse = null;

    if (selectedTreeData != null) {
      if (selectedTreeData instanceof FolderTreeData) {
        tmpParentToUse = selectedTreeData;
      } else {
        tmpParentToUse = ((FolderTreeData) selectedPerspective).findParentFolder(selectedTreeData.getId());
      }
    } else if (selectedPerspective instanceof AllArrayTreeData) {
      tmpParentToUse = selectedPerspective;
    }

    if (tmpParentToUse != null) {
      final TreeData parentToUse = tmpParentToUse;

      final NetAppDialogBox dlg = new NetAppDialogBox();
      final AddFolderPanel panel = new AddFolderPanel();

      DialogCallback callback = new DialogCallback() {
        public void onOk() {
          dlg.hide();
          CommandOperations.addFolder(parentToUse, panel.getFolderName(), new AsyncCallback<FolderTreeData>() {
            public void onFailure(Throwable caught) {
              handleError(resource.addFolderDialogTitle(), caught);
            }

            public void onSuccess(FolderTreeData result) {
              ArrayMgtUIMediator.getInstance().doEventCheckNow();
            }
          });
        }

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
   * Picks a removal flow from the selection. A folder with no children, or with no direct device
   * children and a zero device count, goes to the empty-folder confirmation. A folder holding
   * devices opens a pick list leading to bulk removal. A device gets a yes/no confirmation. A
   * non-all-arrays perspective gets its own confirmation. Anything else does nothing.
   */
  private void handleRemove() {
    DialogCallback run = null;
    final NetAppDialogBox dialog = new NetAppDialogBox();

    if (selectedTreeData != null) {
      final String id = selectedTreeData.getId();

      if (selectedTreeData instanceof FolderTreeData) {
        if (((FolderTreeData) selectedTreeData).getChildCount() == 0) {
          handleEmptyFolderRemoval(selectedTreeData);
        } else {
          // does our folder have only folders?
          boolean onlyFolders = true;
          for (TreeData f : ((FolderTreeData) selectedTreeData).getChildren()) {
            if (f instanceof StorageDeviceTreeData) {
              onlyFolders = false;
              break;
            }
          }

          // A nonzero device count also rules the folder out, even when no direct child is a
          // device.
          if (((FolderTreeData) selectedTreeData).getStorageDeviceCount() != 0) {
            onlyFolders = false;
          }


          if (onlyFolders) {
            handleEmptyFolderRemoval(selectedTreeData);
            return;
          } else {
            ((FolderTreeData) selectedPerspective).findParentFolder(selectedTreeData.getId());
            resource.removeFolderDialogTitle();

            // Orders the pick list by name with String.compareTo, which is case-sensitive, so
            // "Zeta" sorts before "alpha".
            List<StorageDeviceTreeData> children = ((FolderTreeData) selectedTreeData).getStorageDevices();
            Collections.sort(children, new Comparator<StorageDeviceTreeData>() {

              @Override
              public int compare(StorageDeviceTreeData o1, StorageDeviceTreeData o2) {
                return o1.getName().compareTo(o2.getName());
              }
            });
            final RemoveArraysPanel panel = new SelectArraysToRemovePanel(children);
            run = new DialogCallback() {
              public void onCancel() {
                dialog.hide();
              }

              public void onOk() {
                // An empty selection shows an error and leaves the pick list open; otherwise it
                // closes and a second confirmation follows.
                if (panel.getCheckedArrays().size() == 0) {
                  // We have nothing to remove, complain!
                  ErrorDialog.showError(resource.CommandControl_24(), resource.CommandControl_25(), null);
                } else {
                  dialog.hide();
                  handleBulkRemove(panel.getCheckedArrays());
                }
              }
            };

            panel.setCallback(run);
            panel.setWidth("40em");
            panel.setHeight("30em");
            dialog.setHTML(panel.getPanelTitle());
            dialog.add(panel);
            dialog.center();
            dialog.show();
            return;
          }
        }

      } else if (selectedTreeData instanceof StorageDeviceTreeData) {
        ((FolderTreeData) selectedPerspective).findParentFolder(selectedTreeData.getId());
        String title = resource.removeDeviceDialogTitle();
        String msg = resource.CommandControl_28(selectedTreeData.getName());
        run = new DialogCallback() {

          public void onCancel() {
          }

          public void onOk() {
            ArrayMgtUIMediator.getInstance().turnOnWait(resource.CommandControl_31());
            CommandOperations.removeDevice(id, new AsyncCallback<Void>() {

              public void onFailure(Throwable caught) {
                ArrayMgtUIMediator.getInstance().turnOffWait();
                handleError(resource.CommandControl_32() + resource.storageArray(), caught);
              }

              public void onSuccess(Void result) {
                ArrayMgtUIMediator.getInstance().turnOffWait();
                ArrayMgtUIMediator.getInstance().doEventCheckNow();
              }
            });
          }
        };
        // Removal starts only from OK; the wait indicator brackets the single remove call.
        MessageDialog.showMessageDialog(title, msg, run);
      }
    } else if (selectedPerspective != null && !(selectedPerspective instanceof AllArrayTreeData)) {
      final String id = selectedPerspective.getId();
      String title = resource.removePerspectiveDialogTitle();
      String msg = resource.CommandControl_33(selectedPerspective.getName());
      run = new DialogCallback() {
        public void onCancel() {}

        public void onOk() {
          CommandOperations.removePerspective(id, new AsyncCallback<Void>() {

            public void onFailure(Throwable caught) {
              handleError(resource.CommandControl_35(), caught);
            }

            public void onSuccess(Void result) {
              ArrayMgtUIMediator.getInstance().doEventCheckNow();
            }
          });
        }
      };
      MessageDialog.showMessageDialog(title, msg, run);
    }
  }

  /**
   * Confirms and removes a folder judged empty. The message names the current selection, which
   * both callers pass in as folderData. The tree is re-checked even on failure so it reflects the
   * server's actual state.
   */
  private void handleEmptyFolderRemoval(TreeData folderData) {
    // we can remove this folder as it is empty!
    final String id = folderData.getId();
    String title = resource.removeDeviceDialogTitle();
    String msg = resource.CommandControl_36() + selectedTreeData.getName() + resource.CommandControl_37();
    DialogCallback run = new DialogCallback() {

      public void onCancel() {
      }

      public void onOk() {
        CommandOperations.removeFolder(id, new AsyncCallback<Void>() {

          public void onFailure(Throwable caught) {
            handleError(resource.CommandControl_38() + resource.storageArray(), caught);
            ArrayMgtUIMediator.getInstance().doEventCheckNow();
          }

          public void onSuccess(Void result) {
            ArrayMgtUIMediator.getInstance().doEventCheckNow();
          }
        });
      }
    };
    MessageDialog.showMessageDialog(title, msg, run);
  }

  /**
   * Asks for final confirmation, then fires one removeDevice call per checked array without
   * waiting between them. The remaining set tracks calls still outstanding, and each callback,
   * success or failure, removes its own array; the last one to finish triggers a single event
   * check, turns off the wait and refreshes the tree. For example, with three arrays of which one
   * fails, the error is shown once and the refresh runs after the third callback.
   */
  private void handleBulkRemove(List<StorageDeviceTreeData> checkedArrays) {
    final ConfirmBulkRemoveArraysPanel panel = new ConfirmBulkRemoveArraysPanel(checkedArrays);
    DialogCallback run = null;
    final NetAppDialogBox dialog = new NetAppDialogBox();

    run = new DialogCallback() {

      public void onCancel() {
        dialog.hide();
      }

      public void onOk() {
        dialog.hide();
        final ArrayMgtUIMediator med = ArrayMgtUIMediator.getInstance();
        med.turnOnWait(resource.CommandControl_39());
        List<StorageDeviceTreeData> theList = panel.getCheckedArrays();
        // Relies on StorageDeviceTreeData equality, since each callback removes its own entry by
        // value.
        final Set<StorageDeviceTreeData> remaining = new HashSet<StorageDeviceTreeData>(theList);
        for (final StorageDeviceTreeData x : theList) {
          CommandOperations.removeDevice(x.getId(), new AsyncCallback<Void>() {

            public void onFailure(Throwable caught) {
              handleError(resource.CommandControl_40(), caught);
              finish();
            }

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
    };

    panel.setCallback(run);
    panel.setWidth("40em");
    panel.setHeight("30em");
    dialog.setHTML(panel.getPanelTitle());
    dialog.add(panel);
    dialog.center();
    dialog.show();
  }

  /**
   * Dispatches on the selection; a perspective reaches here only when edit is enabled, which
   * handleEnableDisable allows just for non-all-arrays perspectives.
   */
  private void handleEdit() {
    if (selectedTreeData != null) {
      if (selectedTreeData instanceof StorageDeviceTreeData) {
        handleEditDevice((StorageDeviceTreeData) selectedTreeData);
      } else if (selectedTreeData instanceof FolderTreeData) {
        handleEditFolder((FolderTreeData) selectedTreeData);
      }
    } else if (selectedPerspective != null) {
      handleEditPerspective((PerspectiveTreeData) selectedPerspective);
    }
  }

  /**
   * Pre-fills the edit panel from the device's in-memory metadata: the first URL goes to the first
   * address field, the second URL to the second, and the password and tags only when present. OK
   * closes the dialog and sends the current metadata with the edited password, addresses and tags.
   */
  private void handleEditDevice(final StorageDeviceTreeData storageDeviceTreeData) {
    String itemName = storageDeviceTreeData.getName();
    String title = resource.editDeviceDialogTitle(itemName);
    final NetAppDialogBox dlg = new NetAppDialogBox();
    boolean inBand = false;

    final ArrayInfoEditPanel panel =
        new ArrayInfoEditPanel(inBand, true, true, true, true, resource.okLabel(), resource.cancelLabel());

    // panel needs to be set up with the device's current settings.
    // It is probably easiest to get those from the in memory, already there, copy.
    ArrayMetaData info = storageDeviceTreeData.getMetaData();

    // The existing array id is set so the panel edits this array rather than describing a new one.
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

    if (info.getAllTags().size() > 0) {
      panel.setTagData(info.getAllTags());
    }

    resource.editDeviceAction();

    DialogCallback callback = new DialogCallback() {
      public void onOk() {
        dlg.hide();

        ArrayMetaData currentMetaData = storageDeviceTreeData.getMetaData();

        String ip1 = panel.getIp1();
        String ip2 = panel.getIp2();
        String pw = panel.getPassword();
        Map<String, String> tags = panel.getTagData();


        // Metadata is read again at OK time rather than reusing the copy captured when the dialog
        // opened.
        String oldIp1 = (currentMetaData.getUrls().size() > 0) ? currentMetaData.getUrls().get(0) : null;
        String oldIp2 = (currentMetaData.getUrls().size() > 1) ? currentMetaData.getUrls().get(1) : null;
        storageDeviceTreeData.getMetaData().getPasswd();

        CommandOperations.saveDeviceEdits(currentMetaData, pw, ip1, ip2, tags, new AsyncCallback<Void>() {

          public void onFailure(Throwable caught) {
            ArrayMgtUIMediator.getInstance().turnOffWait();
            ArrayMgtUIMediator.getInstance().handleError("Error updating array info", caught);
          }

          public void onSuccess(Void result) {
            ArrayMgtUIMediator.getInstance().turnOffWait();
            ArrayMgtUIMediator.getInstance().doEventCheckNow();
          }
        });


      }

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

  /**
   * Reuses the add-folder panel pre-filled with the current name. OK sends a rename only when the
   * entered name differs by exact string comparison, so a change in spacing alone still counts as
   * a rename.
   */
  private void handleEditFolder(final FolderTreeData folder) {
    final String action = resource.editFolderAction();
    final NetAppDialogBox dlg = new NetAppDialogBox();
    final AddFolderPanel panel = new AddFolderPanel();
    panel.setFolderName(folder.getName());

    DialogCallback callback = new DialogCallback() {
      public void onOk() {
        dlg.hide();

        // Only update if the name has changed.
        if (!panel.getFolderName().equals(folder.getName())) {
          CommandOperations.editFolder(folder.getId(), panel.getFolderName(), new AsyncCallback<Void>() {
            public void onFailure(Throwable caught) {
              handleError(action, caught);
            }

            public void onSuccess(Void result) {
              ArrayMgtUIMediator.getInstance().doEventCheckNow();
            }
          });
        }
      }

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

  /**
   * Takes the tree item's user object as the new selection; the current perspective is kept as the
   * lookup context.
   */
  public void onSelection(SelectionEvent<TreeItem> event) {
    selectedTreeData = (TreeData) event.getSelectedItem().getUserObject();
    handleEnableDisable();
  }
/**
 * Clears the tree item so the enable logic and the handlers treat the perspective itself as the
 * target.
 */
@Override
  public void onSelection(PerspectiveSelectionEvent event) {
    selectedPerspective = event.getPerspectiveData();
    selectedTreeData = null;
    handleEnableDisable();

  }
  /**
   * Clicking a perspective resets state the same way as selecting one, so re-clicking the current
   * perspective also drops the item selection.
   */
  @Override
  public void onClick(PerspectiveClickEvent event) {
    selectedPerspective = event.getPerspectiveData();
    selectedTreeData =null;
    handleEnableDisable();
  }

  /**
   * Restores the item selection after the tree reselects it, leaving the perspective unchanged.
   */
  @Override
  public void onReselection(ReselectionEvent event) {
    selectedTreeData = event.getSeletectedData();
    handleEnableDisable();
    
  }


}
