package com.dalritra.aa.arraymgt.server;

import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMsgTag;
import com.dalritra.devicemgt.exceptions.CodeType;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.text.MsgInfoFormatter;
import com.dalritra.devicemgt.text.SanModelExceptionFactory;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * An SanModelException creator and formatter that uses resource bundles
 * defined specifically for the ArrayMgt application (both the server and the client).
 */
public class MsgFormatter {
	private Logger debugLog;
	
	private static final String CLIENT_RES_PATH = "com.dalritra.aa.arraymgt.client.resources";
	private static final String CLIENT_EXCEPT_BUNDLE = "ArrayMgmtExceptions";

	/**
	 * Uses the client exception bundle for messages and the library's SymbolRetCodes bundle for
	 * return codes.
	 */
	private static MsgInfoFormatter getClientFormatter(Locale locale) {
		return MsgInfoFormatter.getFormatter(locale,
						CLIENT_RES_PATH + "." + CLIENT_EXCEPT_BUNDLE,
						MsgInfoFormatter.getResPath() + "." + "SymbolRetCodes");
	}
	
	public static SanModelException createSanModelException(MsgInfo info) {
		return createSanModelException(SanModelException.class, info);
	}

	/**
	 * Exceptions are always built with US English text, whatever locale the caller uses.
	 */
	public static <T extends SanModelException> T createSanModelException(Class<T> type, MsgInfo info) {
		return SanModelExceptionFactory.create(type, info, getClientFormatter(Locale.US));
	}
	
	public static String format(Exception e) {
		return format(Locale.US, e);
	}

	/**
	 * Anything that is not a SanModelException falls back to the exception's own localized
	 * message. So does any failure while formatting.
	 */
	public static String format(Locale locale, Exception e) {
		try {
			if (e instanceof SanModelException) {
				// The library formatter gets the converted locale, so de, fr and ja use the bare
				// language.
				MsgInfoFormatter formatter = MsgInfoFormatter.getFormatter(convertLocale(locale));
				SanModelException sme = (SanModelException) e;
				MsgInfo msg = sme.getMsgInfo();

				if (msg == null) {
					return formatter.format(sme);
				}
				// Symbol return codes skip message formatting; the code's tag is looked up
				// directly in the code bundle.
				if (msg.getCodeType() == CodeType.SymbolRetCode) {
					ResourceBundle bundle = formatter.getCodeBundle();
					String codeTag = formatter.getCodeType().getTagForCode(msg.getCode());
					return bundle.getString(codeTag);
				}
				// Application tags need the client bundle, which the library formatter alone does
				// not cover. This branch uses the unconverted locale.
				if (msg.getTag() instanceof ArrayMgmtMsgTag) {
					formatter = MsgFormatter.getClientFormatter(locale);
					return formatter.format(sme);
				}
				return formatter.format(sme);
			}
		} catch (Exception ex) {
		}
		// Also reached when a key is missing from a bundle or the formatter throws.
		return e.getLocalizedMessage();
	}
	
	/**
	 * Some locales are not supported in all of the imported libraries,
	 * however they should be mapped to the primary language.
	 * 
	 * Setting just the language is enough for them to work.
	 */
	private static Locale convertLocale(Locale locale) {
		if (locale.getLanguage().equals("de") || locale.getLanguage().equals("fr") || locale.getLanguage().equals("ja")) {
			return new Locale(locale.getLanguage());
		}
		return locale;
	}
}
