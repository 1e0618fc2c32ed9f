/*
 * Exercises the SQL message manager of "sqlProvider": creating, reading, counting and deleting
 * messages, and searching by sender, receiver, title and property conditions. It also checks that
 * save leaves the related message number column untouched. Each test creates users with
 * nanoTime-based keys and deletes them in finally; the first test then shows that the sender's
 * messages went with them. The private find helper wraps the long messageIDs overload. It fills
 * the receiver, the title and the property conditions, passes fixed values in the other positions
 * and always uses COMPARE_MIDDLE_EQU for the title.
 */
package com.lornelor.model.message.db;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

import com.lornelor.model.FindProperty;
import com.lornelor.model.FindProperty.CompareType;
import com.lornelor.model.FindProperty.FindType;
import com.lornelor.model.ModelFactory;
import com.lornelor.model.database.ConnectionManager;
import com.lornelor.model.message.Message;
import com.lornelor.model.user.db.DbUserMgr;

public class DbMessageMgrTest {
	@Test
	public void messagesFromOneUserToTwo() {
		DbUserMgr objUserMgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		String strKey = "k" + System.nanoTime();
		long lSender = (Long) objUserMgr.createUser(strKey, "pw", "Sender").getObjectId();
		long lReceiver1 = (Long) objUserMgr.createUser(strKey + "r1", "pw", "Receiver 1").getObjectId();
		long lReceiver2 = (Long) objUserMgr.createUser(strKey + "r2", "pw", "Receiver 2").getObjectId();
		DbMessageMgr objMgr = (DbMessageMgr) ModelFactory.getMessageMgr("sqlProvider");
		try {
			// Both messages come from the same sender with the same title; only the receiver and
			// the body differ.
			Message objFirst = objMgr.createMessage(lSender, lReceiver1, "Hello " + strKey, "body 1");
			assertNotNull(objMgr.getErrorMessage(), objFirst);
			Message objSecond = objMgr.createMessage(lSender, lReceiver2, "Hello " + strKey, "body 2");
			assertNotNull(objMgr.getErrorMessage(), objSecond);

			Message objRead = objMgr.getMessage(objFirst.getID());
			assertEquals("Hello " + strKey, objRead.getTitle());
			assertEquals("body 1", objRead.getContent());
			assertEquals(lReceiver1, objRead.getReceiverUserID());
			// The sender's count and message list both cover the two messages.
			assertEquals(2, objMgr.getMessageCount(lSender));
			assertEquals(2, objMgr.messages(lSender).length);
			// messageIDs(0, receiver) returns only the message sent to that receiver.
			assertArrayEquals(new long[] { objSecond.getID() }, objMgr.messageIDs(0, lReceiver2));
			// The title contains strKey and the receiver is lReceiver2, so only the second message
			// matches.
			Message[] arrayFound = objMgr.messages(new long[] { lSender }, new long[] { lReceiver2 }, null, 0, -1, -1,
					-1, -1, -1, -1, false, false, false, strKey, CompareType.COMPARE_MIDDLE_EQU, -1, -1, null, -1, -1, null, false, null,
					FindType.FIND_TYPE_AND);
			assertEquals(1, arrayFound.length);
			assertEquals("body 2", arrayFound[0].getContent());

			// Deleting one message drops the sender's count from 2 to 1.
			assertTrue(objMgr.getErrorMessage(), objMgr.deleteMessage(objFirst.getID()));
			assertNull(objMgr.getMessage(objFirst.getID()));
			assertEquals(1, objMgr.getMessageCount(lSender));
		} finally {
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lSender));
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lReceiver1));
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lReceiver2));
		}
		// Deleting the users removed their messages, so the count reaches 0.
		assertEquals(0, objMgr.getMessageCount(lSender));
	}

	@Test
	public void searchesByReceiverTitleAndProperties() {
		DbUserMgr objUserMgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		String strKey = "k" + System.nanoTime();
		long lSender = (Long) objUserMgr.createUser(strKey, "pw", "Sender").getObjectId();
		long lReceiver = (Long) objUserMgr.createUser(strKey + "r", "pw", "Receiver").getObjectId();
		DbMessageMgr objMgr = (DbMessageMgr) ModelFactory.getMessageMgr("sqlProvider");
		try {
			long[] arrayID = new long[2];
			for (int n = 0; n < 2; n++) {
				// Message 0 goes to the sender and message 1 to the receiver; both get the same
				// color and size, so only the receiver condition tells them apart.
				Message objMessage = objMgr.createMessage(lSender, n == 0 ? lSender : lReceiver, "Hi " + strKey, "body");
				objMessage.setPropString("color", strKey);
				objMessage.setPropString("size", "L");
				assertTrue(objMessage.getErrorMessage(), objMessage.save());
				arrayID[n] = objMessage.getID();
			}
			long[] arrayReceived = { arrayID[1] };
			// 只按收件人和标题
			assertArrayEquals(arrayReceived, find(objMgr, lReceiver, strKey, null));
			// 只有标题比较方式：全部消息
			long[] arrayAll = find(objMgr, -1, null, null);
			// Other messages already in the table can raise the count, hence the check is >= 2.
			assertTrue(arrayAll.length >= 2);
			// 两个不同属性名的“与”条件，加上收件人
			LinkedList<FindProperty> lstCondition = new LinkedList<FindProperty>(Arrays.asList(
					new FindProperty("color", strKey, CompareType.COMPARE_EQU), new FindProperty("size", "L", CompareType.COMPARE_EQU)));
			// Both property conditions must hold for one message, in addition to the receiver.
			assertArrayEquals(arrayReceived, find(objMgr, lReceiver, null, lstCondition));
			// 标题没有比较方式：按包含查找，两种查询形式
			for (LinkedList<FindProperty> lstProp : Arrays.asList(null, lstCondition)) {
				// The title compare type is null here, and both the plain form and the
				// property-condition form find the received message.
				assertArrayEquals(arrayReceived, objMgr.messageIDs(null, new long[] { lReceiver }, null, 0, -1, -1, -1,
						-1, -1, -1, false, false, false, strKey, null, -1, -1, lstProp, FindType.FIND_TYPE_AND));
			}
			// 不等于、小于等于
			assertArrayEquals(new long[0], find(objMgr, lReceiver, null,
					new LinkedList<FindProperty>(Arrays.asList(new FindProperty("size", "L", CompareType.COMPARE_NOT_EQU)))));
			// The size condition is replaced: "L" is not <= "K", so nothing matches.
			lstCondition.set(1, new FindProperty("size", "K", CompareType.COMPARE_LES_EQU));
			assertArrayEquals(new long[0], find(objMgr, lReceiver, null, lstCondition));
		} finally {
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lSender));
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lReceiver));
		}
	}

	private long[] find(DbMessageMgr objMgr, long lReceiver, String strTitle, LinkedList<FindProperty> lstCondition) {
		// A receiver <= 0 is passed as null, so no receiver filter applies.
		return objMgr.messageIDs(null, lReceiver > 0 ? new long[] { lReceiver } : null, null, 0, -1, -1, -1, -1, -1, -1,
				false, false, false, strTitle, CompareType.COMPARE_MIDDLE_EQU, -1, -1, lstCondition, FindType.FIND_TYPE_AND);
	}

	@Test
	public void saveKeepsTheRelatedMessageNumber() throws Exception {
		DbUserMgr objUserMgr = (DbUserMgr) ModelFactory.getUserMgr("sqlProvider");
		long lUser = (Long) objUserMgr.createUser("k" + System.nanoTime(), "pw", "Writer").getObjectId();
		DbMessageMgr objMgr = (DbMessageMgr) ModelFactory.getMessageMgr("sqlProvider");
		Connection con = ConnectionManager.getConnection("sqlProvider");
		PreparedStatement stmt = null;
		try {
			long lID = objMgr.createMessage(lUser, lUser, "Hello", "body").getID();
			// 关联消息号 SJXXH 没有设置方法
			stmt = con.prepareStatement("UPDATE XXK SET SJXXH=77 WHERE XXH=?");
			stmt.setLong(1, lID);
			stmt.executeUpdate();
			Message objRead = objMgr.getMessage(lID);
			objRead.setTitle("Hello again");
			// Saving a title change must not overwrite SJXXH; the select below still reads 77.
			assertTrue(objRead.getErrorMessage(), objRead.save());
			stmt = con.prepareStatement("SELECT SJXXH FROM XXK WHERE XXH=?");
			stmt.setLong(1, lID);
			ResultSet rs = stmt.executeQuery();
			assertTrue(rs.next());
			assertEquals(77, rs.getLong(1));
		} finally {
			// The user is deleted after the connection is closed, whether or not the assertions
			// passed.
			ConnectionManager.close(con, stmt, null);
			assertTrue(objUserMgr.getErrorMessage(), objUserMgr.deleteUser(lUser));
		}
	}

	@Test
	public void messageWithoutTitleIsRefused() {
		DbMessageMgr objMgr = (DbMessageMgr) ModelFactory.getMessageMgr("sqlProvider");
		// DbMessageMgr keeps the reason in a field of its own that getErrorMessage() does not read
		assertNull(objMgr.createMessage(1, 2, null, "body"));
	}
}
