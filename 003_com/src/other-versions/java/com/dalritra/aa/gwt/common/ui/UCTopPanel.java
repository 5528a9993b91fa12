package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.LayoutPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this for when you need a logo, title and menu at the top of the page.
 */
public class UCTopPanel extends Composite {

	public static interface Resources extends ClientBundle {

		public ImageResource smallLogo();

		public Style topPanelStyle();
	}	
	@CssResource.ImportedWithPrefix("uctoppanel")
	public static interface Style	extends CssResource {
		String ucTopPanelTitleStyle();
		String ucTopPanelMenuStyle();
	}
	
	LayoutPanel main = new LayoutPanel();
	FlexTable links = new FlexTable();
	Style topPanelStyle;
	
	/**
	 * Pass in the title and the targets for the top panel menu.
	 * The passed in targets can optionally be null, in which case, we will check the query string.
	 * 
	 */
	public UCTopPanel(String title, List<NavigationTarget> targets){ 
		// create the resources here so the style gets injected
		Resources res = (Resources) GWT.create(Resources.class);
		res.topPanelStyle().ensureInjected();
		init(res, title, targets);
	}
	
	/**
	 * Pass in the resources, title and the targets for the top panel menu.
	 * The passed in targets can optionally be null, in which case, we will check the query string.
	 * 
	 */
	public UCTopPanel( Resources res, String title, List<NavigationTarget> targets){ 
		// The caller's resources are used as given, and ensureInjected is not called here.
		init( res, title, targets);
	}
	
	/**
	 * We will look at the query string to find the pairs: 
	 * tasklabels and taskurls, which will generate the menu targets.
	 */
	public UCTopPanel(Resources res, String title){ 
		init( res, title,null);
	}
	
	/*
	 * Put everything in here so that either constructor will work
	 */
	private void init(Resources res, String title, List<NavigationTarget> targetsX){
		// Query-string targets are used only when targetsX is null. An empty list passed in gives
		// an empty menu and is not replaced.
		List<NavigationTarget> targets;
		if (targetsX != null){
			// we have some targets, so just pass them through.
			targets = targetsX;
		} else {
			// find the targets from the query string instead.
			targets = findTargetsFromQueryString();
		}
		initWidget(main);
		Image logo = new Image( res.smallLogo());
		main.add(logo);
		
		HTML titleWidget = new HTML(title);
		topPanelStyle = res.topPanelStyle();
		String titleStyle = topPanelStyle.ucTopPanelTitleStyle(); 
		titleWidget.setStyleName(titleStyle);

		main.add(titleWidget);

		//position the logo and title here
		//setTopHeight: same rules to be used in sync: top, height or top, bottom
		// setLeftWidth: have width or right on the left side: left, width or left, right
		main.setWidgetTopHeight(logo, 8, Unit.PX, logo.getHeight(), Unit.PX); // align top
		// Logo at 8px from the top and left. The title starts 2px past the logo's right edge and
		// stops 8px from the panel's right.
		main.setWidgetLeftWidth(logo, 8, Unit.PX, logo.getWidth(), Unit.PX); // always left align
		// With a 48px logo the title starts 8 + 16 = 24px from the top.
		main.setWidgetTopHeight(titleWidget, 8 +logo.getHeight()/3, Unit.PX, logo.getHeight(), Unit.PX); //somewhere near top
		main.setWidgetLeftRight(titleWidget, logo.getWidth() +10, Unit.PX, 8, Unit.PX); // just left of right edge and not on logo

		// the target links for the top panel
		setTargets(targets);
		
		FlexTable x  = new FlexTable();
		x.setWidth("100%");
		x.setWidget(0, 0, links);
		x.getFlexCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
		main.add(x);
		// With a 48px logo the menu row starts 24px down and is 4em high, spanning the width less
		// 8px on each side.
		main.setWidgetTopHeight(x,logo.getHeight()/2, Unit.PX, 4, Unit.EM); //just below center
		main.setWidgetLeftRight(x,8, Unit.PX, 8, Unit.PX); 
		
	}
	
	
	/**
	 * Links fill row 0 from column 0. A second call overwrites those columns but leaves any extra
	 * ones from a longer earlier list. A null list throws.
	 */
	public void setTargets(List<NavigationTarget> targets){
		int i =0;
		links.setCellSpacing(8);
		for (NavigationTarget x : targets){
			Anchor a = new Anchor(x.getTitle(), x.getUrl());
			a.setStyleName(topPanelStyle.ucTopPanelMenuStyle());
			links.setWidget(0, i++, a);
		}
	}
	
	private List<NavigationTarget> findTargetsFromQueryString(){
		String labelParam = Window.Location.getParameter("tasklabels");
		String urlParams = Window.Location.getParameter("taskurls");
		
		
		List<NavigationTarget> targets = parseLabelAndUrls(labelParam, urlParams);
		
		return targets;
	}
	
	private List<NavigationTarget> parseLabelAndUrls(String labelParam, String urlParams){
		List<NavigationTarget> targets = new ArrayList<NavigationTarget>();
		// if the list are both unequal to each other in length, we bypass the setting of the targets
		if (labelParam != null && urlParams != null){
			String [] labels = labelParam.split(",");
			String [] urls = urlParams.split(",");
			if (labels.length == urls.length){
				for (int i = 0;i<labels.length;i++){
					// urls come from the query string, so drop unsafe schemes such as javascript:
					NavigationTarget x = new NavigationTarget(labels[i],UriUtils.sanitizeUri(urls[i]));
					targets.add(x);
				}
			}
		}
		return targets;
	}
	
}
