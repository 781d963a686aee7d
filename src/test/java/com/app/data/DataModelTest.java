/*
 * Checks that DataModel keeps its state in the local database: restartApp throws away the
 * singletons, so the fresh DataModel it returns must read back what the earlier instance stored.
 * One test registers, logs in and logs out a user against the server. The other caches a fetched
 * topic list and then lowers the stored table version so that the cache is discarded.
 */
package com.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.app.AppTestBase;
import com.app.data.bean.HostUserInfo;
import com.app.data.bean.TopicEntity;
import com.app.network.MainCtrl;
import com.renrerio.app.struct.topic.RspGetTopicList;
import com.renrerio.app.struct.user.RspGetSMSCode;
import com.renrerio.app.struct.user.RspUser;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local database as the app uses it: the logged-in user and the topic list outlive a restart. */
public class DataModelTest extends AppTestBase
{
	private static DataModel restartApp()
	{
		// Dropping the singletons forces getInstance to build a new DataModel, so whatever it
		// returns has to come from storage and not from memory.
		resetSingletons();
		return DataModel.getInstance();
	}

	@Test
	public void loginIsKeptOverARestartUntilLogout()
	{
		String phone = newPhone();
		String captcha = ((RspGetSMSCode) ok("captcha", h -> MainCtrl.net.sendGetSMSCode(h, phone, 1))).body.captcha;
		long userId = Long.parseLong(((RspUser) ok("register", h -> DataModel.getInstance().register(h, phone, "secret", captcha))).body.userid);
		// Registering alone must not store a current user.
		assertNull("registered, not logged in", restartApp().getCurrentHostUserInfo());

		login(phone, "secret");
		HostUserInfo user = restartApp().getCurrentHostUserInfo();
		assertEquals(userId, user.userId);
		assertEquals(phone, user.mobile);

		// Logout has to clear the user both in memory and on disk, which the two assertions check
		// in turn.
		DataModel.getInstance().onlogout();
		assertNull(DataModel.getInstance().getCurrentHostUserInfo());
		assertNull(restartApp().getCurrentHostUserInfo());
	}

	@Test
	public void topicListIsCachedUntilItsTableVersionChanges()
	{
		RspGetTopicList rsp = ok("topic list", h -> DataModel.getInstance().getTopicList(h, 0));
		assertTrue(rsp.body.topics.size() > 1);

		List<TopicEntity> cached = restartApp().getTopicList();
		assertEquals(rsp.body.topics.size(), cached.size());
		// read back newest first
		assertEquals(rsp.body.topics.get(rsp.body.topics.size() - 1).coversimg, cached.get(0).coversimg);
		// The cache reverses the server's order: the server's last topic comes back first and its
		// first topic comes back last, with topicid read from a string into an int.
		assertEquals(Integer.parseInt(rsp.body.topics.get(0).topicid), cached.get(cached.size() - 1).topicid);

		// the stored table is of an older version than @Table(version = 3): it is dropped
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("public.db", 0, null);
		ContentValues values = new ContentValues();
		values.put("version", 2);
		// Setting the Topic row to version 2 is enough; the next DataModel sees the mismatch when
		// it starts and finds no cached rows.
		db.update("table_version", values, "name = ?", new String[] { "Topic" });
		db.close();
		assertEquals(0, restartApp().getTopicList().size());
	}
}
