/*
 * Answers a GET with a redirect to the start page and picks the page locale from the first entry
 * of the Accept-Language header. That entry is trimmed, lower-cased and looked up in a fixed
 * table. A missing header, an unknown tag or any error while reading it gives "en".
 */
package com.dalritra.aa.arraymgt.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet redirects to the start page with a locale based on the language setting in the browser.
 * For example, if the browser language is French, then redirect to arraymgr.html?locale=fr_FR.
 *
 */
public class DisptachServlet extends HttpServlet {
	/**
	 * Keys are lower-case because the header is lower-cased before the lookup; each bare language
	 * code maps to the same locale as its region tag.
	 */
	static final Map<String, String> localeMap = new HashMap<String, String>();
	static {
		localeMap.put("en-us", "en_US");
		localeMap.put("en", "en_US");
		localeMap.put("fr-fr", "fr_FR");
		localeMap.put("fr", "fr_FR");
		localeMap.put("de-de", "de_DE");
		localeMap.put("de", "de_DE");
		localeMap.put("zh-cn", "zh_CN");
		localeMap.put("zh", "zh_CN");
		localeMap.put("ja-jp", "ja_JP");
		localeMap.put("ja", "ja_JP");
	}
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		final String defaultLocale = "en"; 
		String header = defaultLocale;
		try {
			String langHeader = req.getHeader("Accept-Language");
			if (langHeader != null) {
				header = langHeader;
				int comma = langHeader.indexOf(",");
				if (comma != -1){
					// For example, "fr-FR,fr;q=0.9" is cut to "fr-FR", then becomes "fr-fr", which
					// maps to fr_FR.
					header = langHeader.substring(0, comma);
				}
				header = header.trim().toLowerCase();
			}
		}
		catch (Throwable t){
			header = defaultLocale;
		}
		String localeToUse = localeMap.get(header);
		// An unmatched tag such as "es-es", or a first entry that still carries a parameter such
		// as "de;q=0.8", falls back to "en".
		localeToUse = (localeToUse == null) ? "en" : localeToUse;
		String path = req.getContextPath();
		// The redirect keeps the context path, so a context of "/app" gives
		// "/app/arraymgr.html?locale=fr_FR".
		String url = path + "/arraymgr.html?locale=" + localeToUse;
		resp.sendRedirect(url);
	}
}
