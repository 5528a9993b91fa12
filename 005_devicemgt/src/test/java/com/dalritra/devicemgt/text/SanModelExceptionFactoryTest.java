/*
 * Checks that SanModelExceptionFactory builds messages from a message tag, its arguments and a
 * return code, and that it creates the exception type asked for.
 */
package com.dalritra.devicemgt.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.util.Locale;

import org.junit.Test;

import com.dalritra.devicemgt.exceptions.DataConnectionException;
import com.dalritra.devicemgt.exceptions.EnumeratedMsgTag;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.SanModelException;

public class SanModelExceptionFactoryTest {

	@Test
	public void formatsTheTagWithItsArgumentsIntoTheMessage() {
		SanModelException e = SanModelExceptionFactory.create(
				new MsgInfo(EnumeratedMsgTag.DeviceNotManagedInBand, "10.0.0.5", "600A0B80"));
		// The arguments fill the tag's placeholders by position in the pattern, so the array id
		// appears before the host though it is passed after it.
		assertEquals("The storage array 600A0B80 cannot be managed in-band through the host 10.0.0.5.", e.getMessage());
	}

	@Test
	public void makesTheRequestedTypeAndAddsTheTextOfAReturnCode() {
		IOException cause = new IOException("reset");
		DataConnectionException e = SanModelExceptionFactory.create(DataConnectionException.class,
				new MsgInfo(30, EnumeratedMsgTag.FailedToValidatePassword), cause);
		assertSame(cause, e.getCause());
		assertEquals(30, e.getMsgInfo().getCode());
		// The message is the tag's text followed by the text of return code 30.
		assertEquals("The storage array did not accept the password. The password is not valid.", e.getMessage());
		// the way the servlet's MsgFormatter shows a return code
		MsgInfoFormatter f = MsgInfoFormatter.getFormatter(Locale.US);
		// The formatter maps code 30 to a tag and reads its text from the code bundle; that text
		// matches the end of the message above.
		assertEquals("The password is not valid.", f.getCodeBundle().getString(f.getCodeType().getTagForCode(30)));
	}
}
