/*
 * Stand-in, not the product's server: the state and the commands of the local replacement server.
 * Users, shares, likes, comments and messages live in memory and are saved as JSON (state.json) in the
 * data dir after every request; topics, goods, the splash advert, the version record, share titles and
 * system messages come from stubs/server/seed.json. Uploaded images are stored as files in DATA/files.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Store
{
	static class Result
	{
		final int code;
		final Object body;

		Result(int code, Object body)
		{
			this.code = code;
			this.body = body;
		}
	}

	/** status "1" is a normal user; any other value is a disabled one (login answers 4). */
	static class User
	{
		String userid, mobile = "", password = "", username = "", userhead = "", background = "";
		String weixin = "", weibo = "", douban = "", status = "1", is_finish = "0";
	}

	static class Share
	{
		String shareid, userid, sharecontent, topicid, image;
		long addtime;
	}

	static class Like
	{
		String userid, shareid;
	}

	static class Comment
	{
		String userid, shareid, replyuserid, commentcontent;
		long addtime;
	}

	static class Msg
	{
		String msgid, touserid, msgtype, msgcontent, msgurl = "", fromuserid = "", username = "", shareid = "", shareimg = "", status = "0";
		long addtime;
	}

	static class State
	{
		long nextUser = 10001, nextShare = 1, nextMsg = 1, nextFile = 1;
		List<User> users = new ArrayList<>();
		List<Share> shares = new ArrayList<>();
		List<Like> likes = new ArrayList<>();
		List<Comment> comments = new ArrayList<>();
		List<Msg> msgs = new ArrayList<>();
		Map<String, String> captchas = new HashMap<>();
	}

	static class Topic
	{
		String topicid, coversimg, coverbimg, title, flowerdes, note, authorname, authorhead, medal, saleurl, videourl, videothumb, departimg;
		List<Map<String, String>> goods = new ArrayList<>();
	}

	static class Seed
	{
		String splash;
		Map<String, String> version, sharetitle;
		List<Msg> sysmessages = new ArrayList<>();
		List<Topic> topics = new ArrayList<>();
	}

	private static final Gson GSON = new Gson();

	private final File mDataDir;
	private final File mHome;
	private final String mBase;
	private final Seed mSeed;
	private final State st;
	private final SecureRandom mRandom = new SecureRandom();

	Store(File dataDir, File home, String base) throws IOException
	{
		mDataDir = dataDir;
		mHome = home;
		mBase = base;
		new File(dataDir, "files").mkdirs();
		mSeed = GSON.fromJson(Files.readString(new File(home, "seed.json").toPath()), Seed.class);
		File state = new File(dataDir, "state.json");
		st = state.isFile() ? GSON.fromJson(Files.readString(state.toPath()), State.class) : new State();
	}

	/** A served file: an upload in DATA/files or a seed file in stubs/server/files; null when there is none. */
	File file(String name)
	{
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith("."))
		{
			return null;
		}
		File f = new File(mDataDir, "files/" + name);
		if (!f.isFile())
		{
			f = new File(mHome, "files/" + name);
		}
		return f.isFile() ? f : null;
	}

	synchronized Result handle(int cmd, JsonObject b)
	{
		Result r = run(cmd, b);
		try
		{
			File tmp = new File(mDataDir, "state.json.tmp");
			Files.writeString(tmp.toPath(), GSON.toJson(st));
			Files.move(tmp.toPath(), new File(mDataDir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return r;
	}

	private Result run(int cmd, JsonObject b)
	{
		User u = byId(s(b, "userid"));
		switch (cmd)
		{
			case 1:
				return login(s(b, "loginid"), s(b, "password"), s(b, "logintype"));
			case 2:
				return captcha(s(b, "mobile"), s(b, "captchatype"), s(b, "userid"));
			case 3:
			{
				String mobile = s(b, "mobile");
				if (!captchaOk(mobile, "1", s(b, "captcha")))
				{
					return err(1001);
				}
				if (byMobile(mobile) != null)
				{
					return err(1);
				}
				User n = newUser();
				n.mobile = mobile;
				n.password = s(b, "password");
				return ok(user(n));
			}
			case 4:
			{
				if (u == null)
				{
					return err(3);
				}
				String img = s(b, "headimg");
				if (!img.isEmpty())
				{
					u.userhead = "1".equals(s(b, "imgtype")) ? saveImage("head" + u.userid, img) : img;
					if (u.userhead == null)
					{
						u.userhead = "";
						return err(1001);
					}
				}
				if (!s(b, "username").isEmpty())
				{
					u.username = s(b, "username");
					u.is_finish = "1";
				}
				return ok(user(u));
			}
			case 5:
				return u == null ? err(3) : bind(u, s(b, "bindtype"), s(b, "bindid"), s(b, "captcha"));
			case 6:
			{
				if (u == null)
				{
					return err(3);
				}
				String old = s(b, "oldpassword");
				if (!old.isEmpty() && !old.equalsIgnoreCase(u.password))
				{
					return err(8);
				}
				u.password = s(b, "newpassword");
				return ok(m());
			}
			case 7:
			{
				User f = u != null ? u : byMobile(s(b, "userid"));
				if (f == null)
				{
					return err(3);
				}
				if (!captchaOk(f.mobile, "2", s(b, "captcha")))
				{
					return err(1001);
				}
				f.password = s(b, "newpassword");
				return ok(m());
			}
			case 8:
				return u == null ? err(3) : ok(user(u));
			case 9:
			{
				if (u == null)
				{
					return err(3);
				}
				switch (s(b, "unbindtype"))
				{
					case "1":
						u.mobile = "";
						break;
					case "2":
						u.weixin = "";
						break;
					case "3":
						u.weibo = "";
						break;
				}
				return ok(m());
			}
			default:
				return ok(m());
		}
	}

	private Result login(String id, String password, String type)
	{
		User u;
		if (type.equals("2") || type.equals("3"))
		{
			u = id.isEmpty() ? null : find(x -> id.equals(type.equals("2") ? x.weixin : x.weibo));
			if (u == null && !id.isEmpty())
			{
				u = newUser();
				u.password = password;
				if (type.equals("2"))
				{
					u.weixin = id;
				}
				else
				{
					u.weibo = id;
				}
			}
		}
		else
		{
			u = byMobile(id);
			if (u != null && !password.equalsIgnoreCase(u.password))
			{
				return err(2);
			}
		}
		if (u == null)
		{
			return err(3);
		}
		return "1".equals(u.status) ? ok(user(u)) : err(4);
	}

	/** Issues a 6-digit code for (mobile, type) and prints it to the console in place of an SMS. */
	private Result captcha(String mobile, String type, String userid)
	{
		User owner = byMobile(mobile);
		if (type.equals("1") && owner != null || type.equals("3") && owner != null && !owner.userid.equals(userid))
		{
			return err(1);
		}
		if (type.equals("2") && owner == null)
		{
			return err(3);
		}
		String code = String.format("%06d", mRandom.nextInt(1000000));
		st.captchas.put(mobile + "/" + type, code);
		System.out.println("[local server] SMS captcha for " + mobile + " (type " + type + "): " + code);
		return ok(m("captcha", code, "userid", type.equals("2") ? owner.userid : type.equals("3") ? userid : ""));
	}

	private boolean captchaOk(String mobile, String type, String code)
	{
		return !code.isEmpty() && code.equals(st.captchas.get(mobile + "/" + type));
	}

	private Result bind(User u, String type, String id, String captcha)
	{
		switch (type)
		{
			case "1":
				if (!captchaOk(id, "3", captcha))
				{
					return err(1001);
				}
				if (byMobile(id) != null && byMobile(id) != u)
				{
					return err(1);
				}
				u.mobile = id;
				return ok(m());
			case "2":
				if (id.isEmpty() || find(x -> id.equals(x.weixin) && x != u) != null)
				{
					return err(12);
				}
				u.weixin = id;
				return ok(m());
			case "3":
				if (id.isEmpty() || find(x -> id.equals(x.weibo) && x != u) != null)
				{
					return err(13);
				}
				u.weibo = id;
				return ok(m());
			default:
				return err(1001);
		}
	}

	/** A new user, who gets the seeded system messages, unread. */
	private User newUser()
	{
		User u = new User();
		u.userid = String.valueOf(st.nextUser++);
		st.users.add(u);
		for (Msg sys : mSeed.sysmessages)
		{
			Msg m = GSON.fromJson(GSON.toJson(sys), Msg.class);
			m.msgid = String.valueOf(st.nextMsg++);
			m.touserid = u.userid;
			m.addtime = now();
			st.msgs.add(m);
		}
		return u;
	}

	/** The full user with counters computed from the data: own shares, likes given, likes received. */
	private Map<String, Object> user(User u)
	{
		long liked = st.likes.stream().filter(l -> u.userid.equals(share(l.shareid).userid)).count();
		long like = st.likes.stream().filter(l -> u.userid.equals(l.userid)).count();
		long shares = st.shares.stream().filter(s -> u.userid.equals(s.userid)).count();
		return m("userid", u.userid, "username", u.username, "userhead", url(u.userhead), "background", url(u.background),
				"mobile", u.mobile, "weixin", u.weixin, "weibo", u.weibo, "douban", u.douban,
				"likednum", String.valueOf(liked), "likenum", String.valueOf(like), "sharenum", String.valueOf(shares),
				"is_finish", u.is_finish, "status", u.status);
	}

	/** Decodes a base64 image leniently (whitespace, data: prefix, url-safe letters, no padding) and stores it; null if it isn't one. */
	private String saveImage(String prefix, String b64)
	{
		String t = b64.startsWith("data:") ? b64.substring(b64.indexOf(',') + 1) : b64;
		t = t.replaceAll("[\\s=]", "").replace('-', '+').replace('_', '/');
		byte[] data;
		try
		{
			data = Base64.getDecoder().decode(t);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
		boolean png = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P';
		boolean jpg = data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
		if (!png && !jpg)
		{
			return null;
		}
		String name = prefix + "_" + st.nextFile++ + (png ? ".png" : ".jpg");
		try
		{
			Files.write(new File(mDataDir, "files/" + name).toPath(), data);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return name;
	}

	/** Absolute URL of a stored or seeded file name; external URLs and "" stay as they are. */
	private String url(String v)
	{
		return v == null || v.isEmpty() || v.startsWith("http") ? (v == null ? "" : v) : mBase + "/files/" + v;
	}

	private User find(Predicate<User> p)
	{
		return st.users.stream().filter(p).findFirst().orElse(null);
	}

	private User byId(String id)
	{
		return id.isEmpty() ? null : find(x -> id.equals(x.userid));
	}

	private User byMobile(String mobile)
	{
		return mobile.isEmpty() ? null : find(x -> mobile.equals(x.mobile));
	}

	private Share share(String id)
	{
		return st.shares.stream().filter(s -> s.shareid.equals(id)).findFirst().orElse(null);
	}

	private static long now()
	{
		return System.currentTimeMillis() / 1000;
	}

	private static String s(JsonObject b, String key)
	{
		JsonElement e = b.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static Map<String, Object> m(Object... kv)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
		{
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Result ok(Object body)
	{
		return new Result(0, body);
	}

	private static Result err(int code)
	{
		return new Result(code, m());
	}
}
