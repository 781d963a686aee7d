package com.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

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
}
