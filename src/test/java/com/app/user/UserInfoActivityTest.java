package com.app.user;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renrerio.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserInfoActivityTest extends Accounts
{
	@Test
	public void anotherUsersPageShowsTheirShares()
	{
		String userid = register(newPhone(), "secret1", "Lily");
		addShare(userid, "roses", "1");
		addShare(userid, "tulips", "1");
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("user_id", userid)).setup().get();
		View root = page.getWindow().getDecorView();
		await("user info", () -> "Lily".equals(((TextView) page.findViewById(R.id.tv_name)).getText().toString()));
		assertNotNull(byText(root, "作品\n2"));
		assertNotNull(byText(root, "喜欢\n0"));
		GridView works = grid(page.getSupportFragmentManager(), 0);
		await("shares", () -> works.getAdapter().getCount() == 2);
	}
}
