/*
 * Turns exceptions into user-facing text and builds SanModelExceptions whose messages come from
 * the client's exception bundle. For a SanModelException, format uses its message info to choose
 * between the library formatter, a code bundle lookup and the client bundle. Any other exception,
 * or any failure while formatting, falls back to the exception's localized message.
 */
package com.dalritra.aa.arraymgt.server;

import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMsgTag;
import com.dalritra.devicemgt.exceptions.CodeType;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.text.MsgInfoFormatter;
import com.dalritra.devicemgt.text.SanModelExceptionFactory;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *
 * Formatter for messages resulting from Exceptions and Msg Info.
 * 
 */
public class MsgFormatter {

	private static final  String CLIENT_RES_PATH = "com.dalritra.aa.arraymgt.client.resources";
	private static final  String CLIENT_EXCEPT_BUNDLE =  "ArrayMgmtExceptions";


	//messages resources bundle
	private static MsgInfoFormatter getClientFormatter(Locale l){
		ResourceBundle msgsBundle = ResourceBundle.getBundle(
				CLIENT_RES_PATH+"."+CLIENT_EXCEPT_BUNDLE,  l);
		return new MsgInfoFormatter(l, msgsBundle, null);
	}

	public static SanModelException createSanModelException(MsgInfo info){
			return createSanModelException(SanModelException.class, info);
	}

	/**
	 * Messages are always resolved in US English, whatever locale the caller uses.
	 */
	public static <T extends SanModelException> T createSanModelException(Class<T> t, MsgInfo info){
		return (T) SanModelExceptionFactory.create( t, info, getClientFormatter(Locale.US));
	}


	public static String format(Exception e){
		return format(Locale.US, e);
	}

	public static String format(Locale locale, Exception e){
		try {
		if(e instanceof SanModelException){
			MsgInfoFormatter formatter = MsgInfoFormatter.getFormatter(convertLocale(locale));
			SanModelException sme = (SanModelException) e;
			MsgInfo msg=sme.getMsgInfo();
		if( msg==null ){
			return formatter.format(sme);
		}else if ( msg.getCodeType() == CodeType.SymbolRetCode) {
			// Return-code messages are looked up by the tag for the numeric code; a missing key
			// throws and ends in the catch below.
			ResourceBundle bundle=formatter.getCodeBundle();
			String codeTag = formatter.getCodeType().getTagForCode(msg.getCode());
			return bundle.getString(codeTag);
		}else if( msg.getTag() instanceof ArrayMgmtMsgTag ){
			// Client-defined tags use the caller's unconverted locale, unlike the library
			// formatter above.
			formatter=getClientFormatter(locale);
			return formatter.format(sme);
		}else {
			return formatter.format(sme);
		}

		}
		}catch (Exception ex){}
		return e.getLocalizedMessage();
	}

	/**
	 * German, French and Japanese are reduced to the bare language, e.g. de_DE becomes de; other
	 * locales such as en_GB pass through unchanged.
	 */
	private static Locale convertLocale( Locale locale){
		if( locale.getLanguage().equals("de")
				|| locale.getLanguage().equals("fr")
				|| locale.getLanguage().equals("ja")) {
			return  new Locale(locale.getLanguage());
		}else {
		return locale;
		}

	}
}
