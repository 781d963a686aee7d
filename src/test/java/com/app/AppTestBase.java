package com.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.data.DataModel;
import com.common.dblib.EntityManagerFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/** Starts the local replacement server once per JVM and points the app's "app.server" setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	static
	{
		if (System.getProperty("app.server") == null)
		{
			try
			{
				File dir = Files.createTempDirectory("server-data").toFile();
				System.setProperty("app.server", LocalServer.start(0, dir).baseUrl());
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper until cond holds: replies arrive from the network threads. */
	protected static void await(String what, BooleanSupplier cond)
	{
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/** Each test gets a new application and new files, so it starts as a new start of the app. */
	@Before
	public void newAppStart()
	{
		resetSingletons();
	}

	/**
	 * Drops the app's static singletons that hold its database (DataModel and the EntityManagerFactory
	 * instances), as a restart of the app does; the files stay.
	 */
	protected static void resetSingletons()
	{
		try
		{
			Field field = DataModel.class.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
			field = EntityManagerFactory.class.getDeclaredField("mInstances");
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}
}
