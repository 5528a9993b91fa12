/*
 * Builds a page banner with three absolutely positioned parts in a LayoutPanel: a logo, an HTML
 * title and a centred row of navigation links. The links come from the list passed in. When the
 * list is null, init reads them from the "tasklabels" and "taskurls" query parameters, and
 * parseLabelAndUrls pairs them by position. Each target becomes an Anchor whose class comes from
 * the injected CssResource.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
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

public class UCTopPanel extends Composite {

    public interface Resources extends ClientBundle {
        ImageResource smallLogo();
        Style topPanelStyle();
    }

    @CssResource.ImportedWithPrefix("uctoppanel")
    public interface Style extends CssResource {
        String ucTopPanelTitleStyle();
        String ucTopPanelMenuStyle();
    }
    
    LayoutPanel main = new LayoutPanel();
    FlexTable links = new FlexTable();
    Style topPanelStyle;
    
    public UCTopPanel(String title, List<NavigationTarget> targets) {
        Resources res = GWT.create(Resources.class);
        // Only this constructor injects the stylesheet. The constructors that take Resources leave
        // injection to the caller.
        res.topPanelStyle().ensureInjected();
        init(res, title, targets);
    }

    public UCTopPanel(Resources res, String title, List<NavigationTarget> targets) {
        init(res, title, targets);
    }

    public UCTopPanel(Resources res, String title) {
        init(res, title, null);
    }

    
    /**
     * The order matters: topPanelStyle must be assigned before setTargets runs, because setTargets
     * reads it for each link's class.
     */
    private void init(Resources res, String title, List<NavigationTarget> targetsX) {
        List<NavigationTarget> targets;
        if (targetsX != null) {
            targets = targetsX;
        } else {
            targets = findTargetsFromQueryString();
        }
        
        initWidget(main);
        
        Image logo = new Image(res.smallLogo());
        main.add(logo);
        
        HTML titleWidget = new HTML(title);
        
        topPanelStyle = res.topPanelStyle();
        
        String titleStyle = topPanelStyle.ucTopPanelTitleStyle();
        titleWidget.setStyleName(titleStyle);
        main.add(titleWidget);
        
        main.setWidgetTopHeight(logo, 8, com.google.gwt.dom.client.Style.Unit.PX, logo.getHeight(), com.google.gwt.dom.client.Style.Unit.PX);
        main.setWidgetLeftWidth(logo, 8, com.google.gwt.dom.client.Style.Unit.PX, logo.getWidth(), com.google.gwt.dom.client.Style.Unit.PX);
        // The title sits a third of the logo's height lower than the logo. That division is on
        // integers, so a 50px logo places the title at 8+16 = 24px. The title starts 10px past the
        // logo's width and stops 8px from the right edge.
        main.setWidgetTopHeight(titleWidget, 8+logo.getHeight()/3, com.google.gwt.dom.client.Style.Unit.PX, logo.getHeight(), com.google.gwt.dom.client.Style.Unit.PX);
        main.setWidgetLeftRight(titleWidget, logo.getWidth()+10, com.google.gwt.dom.client.Style.Unit.PX, 8, com.google.gwt.dom.client.Style.Unit.PX);
        
        setTargets(targets);
        
        FlexTable x = new FlexTable();
        x.setWidth("100%");

        x.setWidget(0, 0, links);
        x.getFlexCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
        main.add(x);
        
        
        // The link row starts halfway down the logo (a 60px logo gives 30.0px) and is 4EM high,
        // spanning the width less 8px on each side.
        main.setWidgetTopHeight(x, logo.getHeight()/2.0, com.google.gwt.dom.client.Style.Unit.PX, 4, com.google.gwt.dom.client.Style.Unit.EM);
        main.setWidgetLeftRight(x, 8, com.google.gwt.dom.client.Style.Unit.PX, 8, com.google.gwt.dom.client.Style.Unit.PX);
    }
    
    /**
     * Places each target in row 0, one column per target in list order, starting at column 0. A
     * second call overwrites cells from column 0, and any columns past the new list's length keep
     * their earlier links.
     */
    public void setTargets(List<NavigationTarget> targets) {
        int i = 0;
        links.setCellSpacing(8);
  
        for (NavigationTarget x : targets) {
            // URLs may come from the query string, so unsafe schemes are neutralized
            String url = x.getUrl();
            Anchor a = new Anchor(x.getTitle(), url == null ? null : UriUtils.sanitizeUri(url));
            a.setStyleName(topPanelStyle.ucTopPanelMenuStyle());
            links.setWidget(0, i++, a);
        }
    }
    
    /** Find an ordered list of tasklabels  / tasks in URL query string and return
     * a list of split and paired tasks. Call only when there is an active window. */
    private List<NavigationTarget> findTargetsFromQueryString() {
        String labelParam = Window.Location.getParameter("tasklabels");
        String urlParams = Window.Location.getParameter("taskurls");
        
        return parseLabelAndUrls(labelParam, urlParams);
    }

    /**
     * Pairs labels and URLs by index after splitting on commas. Either parameter missing, or
     * counts that differ, yields an empty list. String.split drops trailing empty pieces, so
     * "Home,Reports," with "/a,/b" gives two targets.
     */
    private List<NavigationTarget> parseLabelAndUrls(String labelParam, String urlParams) {
        List<NavigationTarget> targets = new ArrayList<NavigationTarget>();
       
        if ((labelParam == null) || (urlParams == null)) {
            return targets;
        }
        
        String[] labels = labelParam.split(",");
        String[] urls = urlParams.split(",");
        
        // TODO: may need some more or better exception checking if counts differ.
        
        if (labels.length == urls.length) {
            for (int i=0; i<labels.length; i++) {
                NavigationTarget x = new NavigationTarget(labels[i], urls[i]);
                targets.add(x);
            }
        }
        
        return targets;
    }
}
