package com.app.square;

import com.app.AppTestBase;
import com.app.data.DataModel;
import com.app.network.MainCtrl;
import com.renrerio.app.struct.share.RspGetShareDetail;
import com.renrerio.app.struct.user.RspGetSMSCode;

/** Signs users in and posts shares through the app's own requests, as the app does. */
public abstract class SquareTestBase extends AppTestBase
{
	/** Registers a new user, who is then the app's signed-in user; returns the phone number. */
	protected static String newUser()
	{
		String phone = newPhone();
		RspGetSMSCode sms = ok("captcha", h -> MainCtrl.net.sendGetSMSCode(h, phone, 1));
		ok("register", h -> DataModel.getInstance().register(h, phone, "pw", sms.body.captcha));
		return phone;
	}

	protected static String userid()
	{
		return String.valueOf(DataModel.getInstance().getCurrentHostUserInfo().userId);
	}

	protected static RspGetShareDetail detail(String shareid)
	{
		return ok("detail", h -> MainCtrl.net.sendGetShareDetail(h, shareid, userid()));
	}
}
