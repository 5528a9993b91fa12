/*
 * Keeps keyboard Tab navigation inside a container widget by choosing focus from its own table of
 * elements whose tabIndex is above 0. The constructors fill tabIndexMap by scanning the container,
 * either at once or on attach. In the controlled mode, a preview handler turns each Tab
 * key-down/key-up pair into a setNextFocus or setPrevFocus call, and these wrap from the last
 * index to the first and back. In the boundary mode, the browser's own tab movement is left alone
 * and only its direction is noted, so focus handlers on two end widgets can send focus back to the
 * first or last element. Helpers are kept on a static stack, and the controlled handler acts only
 * for the helper on top.
 */
package com.dalritra.aa.gwt.common.ui.util;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Event.NativePreviewEvent;
import com.google.gwt.user.client.Event.NativePreviewHandler;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.gwt.common.ui.NetAppDialogBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class TabFocusHelper implements NativePreviewHandler
{
    /**
     * Hook that lets callers claim a previewed event before any tab handling; returning true ends
     * processing of that event.
     */
    public interface TabFocusSpecialist
    {
        public boolean handlePreviewEvent(NativePreviewEvent e);
    }

    /**
     * Registration of mainPreviewHandler with GWT event preview. It stays null in the dialog-box
     * constructor, so unregister then only removes the helper from the stack.
     */
    private HandlerRegistration handlerReg = null;
    private Widget container;
    /**
     * Tab index of the element that held focus at the last Tab key-down, or -1 after a click or
     * when that element was not focusable; setNextFocus and setPrevFocus search relative to it.
     */
    protected int currentTabIndex;
    HandlerRegistration scanAttachHandler;
    /**
     * Maps a tab index to an element and holds one element per index, so a later element with the
     * same index replaces the earlier one.
     */
    Map<Integer, Element> tabIndexMap = new HashMap<Integer, Element>();
    FocusWidget firstEndWidget = null;
    FocusWidget lastEndWidget = null;
    /**
     * These stay -1 unless the boundary-widget constructor sets them; setFirstFocus and
     * setLastFocus skip these indexes so that neither end widget is picked as a target.
     */
    int firstEndWidgetTabIndex = -1;
    int lastEndWidgetTabIndex = -1;
    /**
     * Set just before an end widget is focused in code, so that its focus handler does not
     * redirect focus again; the handler clears it on its next run.
     */
    boolean ignoreFirstFocus = false;
    boolean ignoreLastFocus = false;
    boolean watchMode = false;
    /**
     * Elements added through addContainerElement; a full rescan clears the map and puts these back
     * first.
     */
    List<Element> manualAddedElements = new ArrayList<Element>();
    /**
     * Direction of the last Tab key-down seen by TabOrderPreviewHandler: true for plain Tab, false
     * for Shift+Tab.
     */
    boolean forwardTabMovement;
    /**
     * 0 means never rescan before a move, -1 means rescan before every move, and n > 0 means
     * rescan before the next n moves.
     */
    int rescanElements = 0;
    NativePreviewHandler mainPreviewHandler;
    private HandlerRegistration initialFocusHandler;
    List<TabFocusSpecialist> focusSpecialists = new ArrayList<TabFocusSpecialist>();
    /**
     * Shared by all instances: each constructor pushes its helper and unregister removes it.
     */
    static Stack<TabFocusHelper> focusHelpersStack = new Stack<TabFocusHelper>();


    /**
     * Constructor for dialog boxes. It adds no native preview handler, so events reach the
     * controlled handler only if something calls onPreviewNativeEvent. After the scan, the
     * lowest-indexed element gets focus unless setInitialFocus has already registered its own
     * attach handler.
     */
    public TabFocusHelper(final NetAppDialogBox dialogBox)
    {
        container = dialogBox;
        mainPreviewHandler = new ControlledTabOrderPreviewHandler();

        if (!container.isAttached())
        {
            // The scan waits for the first attach, and the handler then removes itself so that a
            // later re-attach neither rescans nor refocuses.
            scanAttachHandler = container.addAttachHandler(new AttachEvent.Handler()
            {

                @Override
                public void onAttachOrDetach(AttachEvent event)
                {
                    if (event.isAttached())
                    {
                        scanContainerElements();
                        // initialFocusHandler is non-null only if setInitialFocus was called while
                        // the container was detached; that deferred focus then replaces the
                        // default first focus.
                        if (initialFocusHandler == null)
                        {
                            setFirstFocus();
                        }
                        scanAttachHandler.removeHandler();
                    }
                }
            });
        }
        else
        {
            scanContainerElements();
            if (initialFocusHandler == null)
            {
                setFirstFocus();
            }
        }
        focusHelpersStack.push(this);
    }

    /**
     * General constructor: it registers the controlled handler globally at once, scans now or on
     * first attach, and moves no focus by itself.
     */
    public TabFocusHelper(Widget containerWidget)
    {
        container = containerWidget;
        mainPreviewHandler = new ControlledTabOrderPreviewHandler();
        handlerReg = Event.addNativePreviewHandler(mainPreviewHandler);
        if (!containerWidget.isAttached())
        {
            scanAttachHandler = container.addAttachHandler(new AttachEvent.Handler()
            {

                @Override
                public void onAttachOrDetach(AttachEvent event)
                {
                    if (event.isAttached())
                    {
                        scanContainerElements();
                        scanAttachHandler.removeHandler();
                    }
                }
            });
        }
        else
        {
            scanContainerElements();
        }
        focusHelpersStack.push(this);
    }

    /**
     * Boundary mode: the browser moves focus on Tab, and first and last are focusable widgets at
     * the two ends of the tab order. When native tabbing lands on either one, its focus handler
     * sends focus to the first element when moving forward or to the last when moving backward.
     * Example: Tab from the last inner field reaches last, forwardTabMovement is true, and
     * setFirstFocus runs.
     */
    public TabFocusHelper(Widget containerWidget, FocusWidget first, FocusWidget last)
    {
        container = containerWidget;
        mainPreviewHandler = new TabOrderPreviewHandler();
        handlerReg = Event.addNativePreviewHandler(mainPreviewHandler);
        firstEndWidget = first;
        lastEndWidget = last;
        // Read once here, so later changes to the end widgets' tab indexes are not seen by the
        // exclusion checks.
        firstEndWidgetTabIndex = first.getTabIndex();
        lastEndWidgetTabIndex = last.getTabIndex();
        firstEndWidget.addFocusHandler(new FocusHandler()
        {

            @Override
            public void onFocus(FocusEvent event)
            {
                if (!ignoreFirstFocus)
                {
                    if (forwardTabMovement)
                    {
                        setFirstFocus();
                    }
                    else
                    {
                        setLastFocus();
                    }
                }
                // Cleared on every focus, so a suppression set by setFirstFocus covers this
                // widget's next focus event only.
                ignoreFirstFocus = false;
            }
        });
        lastEndWidget.addFocusHandler(new FocusHandler()
        {

            @Override
            public void onFocus(FocusEvent event)
            {
                if (!ignoreLastFocus)
                {
                    if (forwardTabMovement)
                    {
                        setFirstFocus();
                    }
                    else
                    {
                        setLastFocus();
                    }
                }
                ignoreLastFocus = false;
            }
        });

        // Unlike the other constructors, this one always waits for an attach event, even when the
        // container is already attached.
        scanAttachHandler = container.addAttachHandler(new AttachEvent.Handler()
        {

            @Override
            public void onAttachOrDetach(AttachEvent event)
            {
                if (event.isAttached())
                {
                    scanContainerElements();
                    scanAttachHandler.removeHandler();
                }
            }
        });
        focusHelpersStack.push(this);
    }

    /**
     * Removing the helper from the stack lets the helper below it become the top again; a
     * registered handler stops previewing events.
     */
    public void unregister()
    {
        if (handlerReg != null)
        {
            handlerReg.removeHandler();
        }
        focusHelpersStack.remove(this);
    }

    public void scanContainerElements()
    {
        // Manual elements are put in before the DOM scan, so a DOM element with the same tab index
        // replaces a manual one.
        tabIndexMap.clear();
        for (Element e : manualAddedElements)
        {
            tabIndexMap.put(e.getTabIndex(), e);
        }
        scanContainerElements(container.getElement());
    }

    public void scanContainerElements(Element containerElement)
    {
        // "*" returns every descendant, not just direct children. Indexes of 0 or below are
        // skipped, and an element whose tab index cannot be read is ignored.
        NodeList<Element> elements = containerElement.getElementsByTagName("*");
        int numElements = elements.getLength();
        int found = 0;

        for (int i = 0; i < numElements; i++)
        {
            Element elem = elements.getItem(i);
            try
            {
                int tabIndex = elem.getTabIndex();
                if (tabIndex > 0)
                {
                    tabIndexMap.put(tabIndex, elem);
                    found++;
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Only indexes above 0 are accepted, matching the scan rule. The element is also remembered so
     * that full rescans keep it.
     */
    public void addContainerElement(Element e)
    {
        int index = e.getTabIndex();
        if (index > 0)
        {
            tabIndexMap.put(index, e);
            manualAddedElements.add(e);
        }
    }

    public void addContainerElements(List<Element> elements)
    {
        if (elements != null)
        {
            for (Element e : elements)
            {
                addContainerElement(e);
            }
        }
    }

    /**
     * Focuses the focusable element with the highest tab index, ignoring the end widgets' indexes.
     * Example: keys {2, 5, 8} with 8 hidden give 5. If nothing qualifies, the last end widget, if
     * set, is focused with its redirect suppressed.
     */
    public void setLastFocus()
    {
        int highestFocusable = -1;
        Element highestFocusableElement = null;

        Set<Integer> tabIndexes = tabIndexMap.keySet();
        for (Integer tabIndex : tabIndexes)
        {
            // Skips keys that cannot beat the best one found; HashMap key order is arbitrary, so
            // every key is checked.
            if (highestFocusable != -1 && tabIndex <= highestFocusable)
            {
                continue;
            }
            if (tabIndex != firstEndWidgetTabIndex && tabIndex != lastEndWidgetTabIndex)
            {
                Element elem = tabIndexMap.get(tabIndex);
                if (isFocusable(elem))
                {
                    highestFocusableElement = elem;
                    highestFocusable = tabIndex;
                }
            }
        }
        if (highestFocusableElement != null)
        {
            try
            {
                highestFocusableElement.focus();
            }
            catch (Exception e)
            {
            }
        }
        else if (lastEndWidget != null)
        {
            ignoreLastFocus = true;
            lastEndWidget.setFocus(true);
        }
    }

    /**
     * Mirror of setLastFocus for the lowest index: keys {2, 5, 8} with 2 disabled give 5, and the
     * fallback is the first end widget.
     */
    public void setFirstFocus()
    {
        int lowestFocusable = -1;
        Element firstFocusableElement = null;

        Set<Integer> tabIndexes = tabIndexMap.keySet();
        for (Integer tabIndex : tabIndexes)
        {
            if (lowestFocusable != -1 && tabIndex >= lowestFocusable)
            {
                continue;
            }
            if (tabIndex != firstEndWidgetTabIndex && tabIndex != lastEndWidgetTabIndex)
            {
                Element elem = tabIndexMap.get(tabIndex);
                if (isFocusable(elem))
                {
                    firstFocusableElement = elem;
                    lowestFocusable = tabIndex;
                }
            }
        }
        if (firstFocusableElement != null)
        {
            try
            {
                firstFocusableElement.getId();
                firstFocusableElement.focus();
            }
            catch (Exception e)
            {
            }
        }
        else if (firstEndWidget != null)
        {
            ignoreFirstFocus = true;
            firstEndWidget.setFocus(true);
        }
    }

    /**
     * Focuses the focusable element with the smallest tab index above currentTabIndex. Example:
     * currentTabIndex 5 and keys {2, 5, 7, 9} give 7; currentTabIndex -1 gives 2. When nothing
     * lies above, focus wraps to the lowest index through setFirstFocus.
     */
    private void setNextFocus()
    {
        int lowestFocusable = -1;
        Element nextFocusElement = null;

        // Rescans first so that elements added or shown since the last scan are considered; a
        // positive count goes down by one per move.
        if (rescanElements > 0 || rescanElements == -1)
        {
            scanContainerElements();
            if (rescanElements > 0)
            {
                rescanElements--;
            }
        }

        Set<Integer> tabIndexes = tabIndexMap.keySet();
        for (Integer tabIndex : tabIndexes)
        {
            if (tabIndex > currentTabIndex)
            {
                Element elem = tabIndexMap.get(tabIndex);
                if (isFocusable(elem))
                {
                    // As we're now building this up with the loop, set the next focusable to this one, if it's greater than the previous one
                    // And if it's less than the next one
                    if (tabIndex < lowestFocusable || lowestFocusable == -1)
                    {
                        lowestFocusable = tabIndex;
                        nextFocusElement = elem;
                    }
                }
            }
        }
        if (nextFocusElement != null)
        {
            try
            {
                nextFocusElement.focus();
            }
            catch (Exception e)
            {
                try
                {
                    System.out.println("Focus failed.");
                }
                catch (Exception e2)
                {
                    setFirstFocus();
                }
            }
        }
        else
        {
            ignoreFirstFocus = true;
            setFirstFocus();
        }
    }

    /**
     * Focuses the focusable element with the largest tab index below currentTabIndex, and the same
     * loop tracks the overall highest as the wrap target. Example: currentTabIndex 5 and keys {2,
     * 5, 7} give 2; currentTabIndex 2 finds nothing lower and wraps to 7; -1 also goes to the
     * highest.
     */
    private void setPrevFocus()
    {
        int highestPrevFocusable = -1;
        Element prevFocusElement = null;

        int highestFocusable = -1;
        Element highestFocusElement = null;

        if (rescanElements > 0 || rescanElements == -1)
        {
            scanContainerElements();
            if (rescanElements > 0)
            {
                rescanElements--;
            }
        }

        Set<Integer> tabIndexes = tabIndexMap.keySet();
        for (Integer tabIndex : tabIndexes)
        {
            Element elem = tabIndexMap.get(tabIndex);
            if (isFocusable(elem))
            {
                if (tabIndex < currentTabIndex)
                {
                    if (tabIndex > highestPrevFocusable || highestPrevFocusable == -1)
                    {
                        highestPrevFocusable = tabIndex;
                        prevFocusElement = elem;
                    }
                }

                if (tabIndex > highestFocusable)
                {
                    highestFocusable = tabIndex;
                    highestFocusElement = elem;
                }
            }
        }
        if (prevFocusElement != null)
        {
            try
            {
                prevFocusElement.focus();
            }
            catch (Exception e)
            {
                try
                {
                }
                catch (Exception e2)
                {
                    setFirstFocus();
                }
            }
        }
        else
        {
            // When nothing lies lower, focus wraps to the highest index; setFirstFocus runs only
            // when no entry is focusable at all.
            if (highestFocusElement != null)
            {
                try
                {
                    try
                    {
                        highestFocusElement.focus();
                    }
                    catch (Exception e)
                    {
                    }
                }
                catch (Exception e2)
                {
                    setFirstFocus();
                }
            }
            else
            {
                setFirstFocus();
            }
        }
    }


    /**
     * An element qualifies only if its display style makes it visible, its disabled property is
     * not "true", both absolute coordinates are above 0 and its tab index is above 0. An element
     * exactly at left 0 or top 0 is therefore skipped.
     */
    private boolean isFocusable(Element node)
    {
        boolean result = false;

        if (node != null)
        {
            boolean visible = UIObject.isVisible(node);
            // parseBoolean returns false for anything other than "true" in any letter case, null
            // included.
            boolean disabled = Boolean.parseBoolean(node.getPropertyString("disabled"));
            boolean onScreen = (node.getAbsoluteLeft() > 0 && node.getAbsoluteTop() > 0);
            result = (!disabled && visible && onScreen && node.getTabIndex() > 0);
        }
        return result;
    }

    /**
     * Lets the helper itself serve as a preview handler by forwarding to the handler its
     * constructor chose.
     */
    @Override
    public void onPreviewNativeEvent(NativePreviewEvent event)
    {
        mainPreviewHandler.onPreviewNativeEvent(event);
    }

    /**
     * Replaces the browser's tab movement in two steps: key-down records which element has focus
     * and cancels the default, then key-up moves focus. Key-down must come first, because key-up
     * searches from the index it stored.
     */
    class ControlledTabOrderPreviewHandler implements NativePreviewHandler
    {

        @Override
        public void onPreviewNativeEvent(NativePreviewEvent event)
        {
            // Only the helper on top of the stack reacts, so a helper for a container underneath
            // does not also move focus.
            if (!isOnTop())
            {
                return;
            }
            NativeEvent ne = event.getNativeEvent();
            // Specialists are asked in the order they were added; the first one that returns true
            // consumes the event, which is then cancelled.
            for (TabFocusSpecialist specialist : focusSpecialists)
            {
                boolean handledEvent = specialist.handlePreviewEvent(event);
                if (handledEvent)
                {
                    ne.stopPropagation();
                    ne.preventDefault();
                    return;
                }
            }
            if (event.getTypeInt() == Event.ONCLICK)
            {
                // After a click, the stored index is dropped, so the next Tab starts from the
                // lowest or highest index.
                currentTabIndex = -1;
            }
            else if (ne.getKeyCode() == KeyCodes.KEY_TAB)
            {
                if (!ne.getShiftKey())
                {
                    if (event.getTypeInt() == Event.ONKEYUP)
                    {
                        // In watch mode, indexes are still recorded but the browser's own movement
                        // is left in place.
                        if (!watchMode)
                        {
                            setNextFocus();
                            ne.stopPropagation();
                            ne.preventDefault();
                        }
                    }
                    else if (event.getTypeInt() == Event.ONKEYDOWN)
                    {
                        EventTarget target = ne.getEventTarget();
                        // The key-down target is the element holding focus. If it is not
                        // focusable, -1 makes the next move start from one end.
                        Element focusElement = Element.as(target);
                        boolean focusable = isFocusable(focusElement);
                        if (focusable)
                        {
                            currentTabIndex = focusElement.getTabIndex();
                        }
                        else
                        {
                            currentTabIndex = -1;
                        }
                        if (!watchMode)
                        {
                            ne.stopPropagation();
                            ne.preventDefault();
                        }
                    }
                }
                else
                {
                    // Shift+Tab gets the same two-step handling but moves backward through
                    // setPrevFocus.
                    if (event.getTypeInt() == Event.ONKEYUP)
                    {
                        if (!watchMode)
                        {
                            setPrevFocus();
                            ne.stopPropagation();
                            ne.preventDefault();
                        }
                    }
                    else if (event.getTypeInt() == Event.ONKEYDOWN)
                    {
                        EventTarget target = ne.getEventTarget();
                        Element focusElement = Element.as(target);
                        boolean focusable = isFocusable(focusElement);
                        if (focusable)
                        {
                            currentTabIndex = focusElement.getTabIndex();
                        }
                        else
                        {
                            currentTabIndex = -1;
                        }
                        if (!watchMode)
                        {
                            ne.stopPropagation();
                            ne.preventDefault();
                        }
                    }
                }
            }
        }

    }

    /**
     * Boundary-mode handler: it records direction on Tab key-down and never cancels events, so the
     * browser still moves focus and the end widgets' focus handlers read forwardTabMovement.
     */
    class TabOrderPreviewHandler implements NativePreviewHandler
    {

        @Override
        public void onPreviewNativeEvent(NativePreviewEvent event)
        {
            NativeEvent ne = event.getNativeEvent();
            for (TabFocusSpecialist specialist : focusSpecialists)
            {
                boolean handledEvent = specialist.handlePreviewEvent(event);
                if (handledEvent)
                {
                	// A specialist that handles the event stops direction tracking, but this
                	// handler does not cancel the event.
                	return;
                }
            }
            if (ne.getKeyCode() == KeyCodes.KEY_TAB)
            {
                if (!ne.getShiftKey())
                {
                    if (event.getTypeInt() == Event.ONKEYUP)
                    {
                    }
                    else if (event.getTypeInt() == Event.ONKEYDOWN)
                    {
                        forwardTabMovement = true;
                    }
                }
                else
                {
                    if (event.getTypeInt() == Event.ONKEYUP)
                    {
                    }
                    else if (event.getTypeInt() == Event.ONKEYDOWN)
                    {
                        forwardTabMovement = false;
                    }
                }
            }
        }
    }

    /**
     * Debug handler to monitor keyboard/etc. events
     *
     */
    static class DebugMonitorPreviewHandler implements NativePreviewHandler
    {
        /**
         * Prints tab direction on key-down and the targets of focus and blur events to standard
         * output; no constructor here registers it.
         */
        @Override
        public void onPreviewNativeEvent(NativePreviewEvent event)
        {
            NativeEvent ne = event.getNativeEvent();
            Event nativeEvent = Event.as(ne);
            int eventType = nativeEvent.getTypeInt();
            if (ne.getKeyCode() == KeyCodes.KEY_TAB)
            {
                if (!ne.getShiftKey())
                {
                    if (event.getTypeInt() == Event.ONKEYUP)
                    {
                    }
                    else if (event.getTypeInt() == Event.ONKEYDOWN)
                    {
                        System.out.println("Tab Forward");
                    }
                }
                else
                {
                    if (event.getTypeInt() == Event.ONKEYUP)
                    {
                    }
                    else if (event.getTypeInt() == Event.ONKEYDOWN)
                    {
                        System.out.println("Tab Backwards");
                    }
                }
            }
            else if (eventType == Event.ONFOCUS)
            {
                Element target = nativeEvent.getTarget();
                System.out.println("Focus on " + target);
            }
            else if (eventType == Event.ONBLUR)
            {
                Element target = nativeEvent.getTarget();
                System.out.println("Lost Focus from " + target);
            }
        }
    }

    /**
     * true sets -1, rescanning before every move; false turns rescanning off.
     */
    public void setAutoElementRescan(boolean setting)
    {
        if (setting)
        {
            rescanElements = -1;
        }
        else
        {
            rescanElements = 0;
        }
    }


    /**
     * Values below -1 are ignored and keep the current setting. Example: 3 rescans before each of
     * the next three tab moves, then stops.
     */
    public void setAutoElementRescan(int setting)
    {
        if (setting >= -1)
        {
            rescanElements = setting;
        }
    }

    /**
     * Deferred so that the focus call runs after the current event has finished. When the
     * container is detached, the focus waits for the first attach, and the dialog-box constructor
     * then skips its default first focus.
     */
    public void setInitialFocus(final Focusable focusOnMe)
    {
        if (container.isAttached())
        {
            Scheduler.get().scheduleDeferred(new Command()
            {
                public void execute()
                {
                    focusOnMe.setFocus(true);
                }
            });
        }
        else
        {
            initialFocusHandler = container.addAttachHandler(new AttachEvent.Handler()
            {

                @Override
                public void onAttachOrDetach(AttachEvent event)
                {
                    if (event.isAttached())
                    {
                        Scheduler.get().scheduleDeferred(new Command()
                        {
                            public void execute()
                            {
                                focusOnMe.setFocus(true);
                            }
                        });
                        // Removes itself so that a later re-attach does not refocus.
                        initialFocusHandler.removeHandler();
                    }
                }
            });
        }
    }

    /**
     * Duplicates are rejected by equals, so each specialist is asked at most once per event.
     */
    public void addFocusSpecialist(TabFocusSpecialist specialist)
    {
        if (!focusSpecialists.contains(specialist)){
        	focusSpecialists.add(specialist);
        }
    }

    public void removeFocusSpecialist(TabFocusSpecialist specialist)
    {
    	focusSpecialists.remove(specialist);
    }
    
    /**
     * True only when this helper was pushed last among those still on the stack.
     */
    public boolean isOnTop()
    {
    	return (!focusHelpersStack.isEmpty() && this == focusHelpersStack.peek()); 
    }
    
    /**
     * Stack.peek throws EmptyStackException when no helper is on the stack.
     */
    public static TabFocusHelper getTopFocusHelper()
    {
    	return focusHelpersStack.peek();
    }
}
