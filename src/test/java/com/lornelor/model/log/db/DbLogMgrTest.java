/*
 * Tests the SQL log manager, whose entries are stored by a background writer thread rather than
 * when add returns. Setup creates the manager with a one-second interval; the test adds three
 * entries, polls until they are stored, reads them by user and by a time range with paging and a
 * total count, and deletes them by session id. A second test checks that a delete with no
 * condition is refused.
 */
package com.lornelor.model.log.db;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lornelor.model.ModelFactory;
import com.lornelor.model.log.LogData;
import com.lornelor.model.log.LogMgr;
import com.lornelor.model.util.Globals;

public class DbLogMgrTest {
	private static LogMgr g_objMgr;

	/** The writer thread reads log.interval (seconds) once, when the provider makes its LogMgr. */
	@BeforeClass
	public static void makeLogMgr() {
		// The old value is kept so it can be restored once the manager exists and other code sees
		// the usual setting.
		String strInterval = Globals.getProperty("log.interval");
		Globals.setProperty("log.interval", "1");
		try {
			g_objMgr = ModelFactory.getLogMgr("sqlProvider");
		} finally {
			Globals.setProperty("log.interval", strInterval);
		}
		// The interval is also set on the manager itself after creation.
		g_objMgr.setProcInterval(1);
	}

	@Test
	public void entriesAreWrittenInBatchesAndReadBack() throws Exception {
		// The nanoTime part keeps each run's user ids apart from earlier runs.
		long lUser = 4000000000000L + System.nanoTime() % 1000000000000L;
		long lFrom = System.currentTimeMillis();
		String strSID = "s" + System.nanoTime();
		assertTrue(g_objMgr.add(LogMgr.ACTION_USER_LOGIN, LogMgr.RESULT_SUCCESS, lFrom, lUser, strSID, "login", "127.0.0.1", "JUnit", "/login"));
		assertTrue(g_objMgr.add(LogMgr.ACTION_USER_MODIFY, LogMgr.RESULT_FAIL, lFrom + 1, lUser, strSID, "modify", "127.0.0.1", "JUnit", "/user"));
		// The third entry belongs to the next user id and has no address, agent or page.
		assertTrue(g_objMgr.add(LogMgr.ACTION_USER_LOGIN, LogMgr.RESULT_SUCCESS, lFrom + 2, lUser + 1, strSID, "other", null, null, null));
		try {
			// the writer may store the entries in more than one batch: wait for the last one
			for (int n = 0; n < 100 && g_objMgr.getLogData(-1, -1, -1, -1, -1, lUser + 1, null, null, null, null, null, -1, -1, -1, null, null).length == 0; n++) {
				Thread.sleep(100);
			}
			LogData[] arrayByUser = new LogData[0];
			// Then polls, up to 1000 times, until both entries of the first user can be read.
			for (int n = 0; n < 1000 && arrayByUser.length < 2; n++) {
				Thread.sleep(100);
				arrayByUser = g_objMgr.getLogData(-1, -1, -1, -1, -1, lUser, null, null, null, null, null, LogMgr.B2C_LOG_ORDER_TIME, -1, -1, null, null);
			}
			assertEquals(2, arrayByUser.length);
			assertEquals("login", arrayByUser[0].getNote());
			assertEquals(lFrom, arrayByUser[0].getTime());
			assertEquals(strSID, arrayByUser[0].getSID());
			assertEquals("/user", arrayByUser[1].getPageInfo());
			assertEquals(LogMgr.RESULT_FAIL, arrayByUser[1].getResult());

			long[] arrayTotal = new long[1];
			// The range lFrom+1 to lFrom+2 covers entries 2 and 3, so the total is 2, and page 1
			// of size 1 returns the entry at lFrom+2 first.
			LogData[] arrayByTime = g_objMgr.getLogData(-1, -1, -1, lFrom + 1, lFrom + 2, new long[] { lUser, lUser + 1 }, null, null, null, null, null,
					LogMgr.B2C_LOG_ORDER_TIME, true, 1, 1, null, arrayTotal);
			assertEquals(2, arrayTotal[0]);
			assertEquals("other", arrayByTime[0].getNote());
			assertEquals(1, arrayByTime.length);
		} finally {
			// Deleting by the shared session id removes all three entries and returns that count.
			assertEquals(3, g_objMgr.delLogData(-1, -1, -1, -1, -1, -1, strSID, null, null, null, null));
		}
	}

	@Test
	public void deletingEveryEntryIsRefused() {
		// With every condition at -1 or null the delete returns -1 and sets the refusal message.
		assertEquals(-1, g_objMgr.delLogData(-1, -1, -1, -1, -1, -1, null, null, null, null, null));
		assertEquals("不允许删除所有日志！", g_objMgr.getErrorMessage());
	}
}
