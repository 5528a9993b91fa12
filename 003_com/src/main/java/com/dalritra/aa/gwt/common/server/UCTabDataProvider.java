/*
 * Pairs two comma-separated configuration strings by position into navigation targets; missing or
 * mismatched configuration gives an empty list, not an error.
 */
package com.dalritra.aa.gwt.common.server;

import com.dalritra.aa.gwt.common.ui.NavigationTarget;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class UCTabDataProvider {

	private final static String uclabelKey = "uctablabels";
	private final static String ucUrlKey = "uctaburls";

	/*
	 * Expected form of entries: comma-separated lists of equal length
	 * uctablabels=demo,demo2,demo3
	 * uctaburls=url1,url2,url3
	 * System properties are checked first, then the JNDI environment.
	 */	
	public List<NavigationTarget> getTargets(){
		List<NavigationTarget> ret = new ArrayList<NavigationTarget>();
	    String labelString = System.getProperties().getProperty(uclabelKey);
	    String urlString = System.getProperties().getProperty(ucUrlKey);
	    // JNDI is consulted only when the label property is absent, so a set label with no url
	    // property returns an empty list.
	    if(labelString == null){
	    	// Lookup failures are swallowed; a failed url lookup keeps any url system property.
	    	try {
				InitialContext ctx = new InitialContext();
				labelString = (String) ctx.lookup("java:comp/env/"+uclabelKey);
				urlString = (String) ctx.lookup("java:comp/env/"+ucUrlKey);
			} catch (NamingException e) {}
	    }
	    if(labelString!=null && urlString != null){
	    	String[] labels = labelString.split(",");
	    	String[] urls = urlString.split(",");
	    	// "a,b" with "u1" yields nothing; with "u1,u2" it gives (a,u1),(b,u2), untrimmed.
	    	if(labels.length == urls.length){
	    		for(int i=0; i<labels.length; i++){
	    			NavigationTarget x = new NavigationTarget(labels[i], urls[i]);
	    			ret.add(x);
	    		}
	    	}
	    }
		
		return ret;
	}
	

}
