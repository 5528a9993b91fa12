package com.dalritra.devicemgt.db;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.logging.Logger;

import org.junit.Test;

public class SimpleConnectionFactoryTest {

	@Test
	public void withoutTheWebServersDatabaseItCreatesTheTablesInMemoryOnce() throws Exception {
		Logger log = Logger.getLogger("test");
		new SimpleConnectionFactory(log);
		Connection con = new SimpleConnectionFactory(log).getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery("select version from VERSION where version_key='core'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			ResultSet cols = con.createStatement().executeQuery("select arrayId, arrayKey, arrayValue from storage_arrays_metadata");
			assertEquals(false, cols.next());
		} finally {
			con.close();
		}
	}
}
