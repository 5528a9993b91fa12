/*
 * Holds a static array of six localized tag strings read from the message bundle. The array is
 * built when the class initializes.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;

public class TagDummyData {
	private static final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT.create(ArrayMgmtMessages.class);
	/**
	 * Static initializers run in textual order, so resource must stay above this array, which
	 * reads from it.
	 */
	static String[] setupTags = {
		resource.TagDummyData_0(),
		resource.TagDummyData_1(),
		resource.TagDummyData_2(),
		resource.TagDummyData_3(),
		resource.TagDummyData_4(),
		resource.TagDummyData_5(),
	};

}
