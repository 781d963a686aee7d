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
					String head = "1".equals(s(b, "imgtype")) ? saveImage("head" + u.userid, img) : img;
					if (head == null)
					{
						return err(1001);
					}
					u.userhead = head;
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
			case 11:
			{
				Map<String, String> app = new LinkedHashMap<>(mSeed.version);
				app.put("downloadurl", url(app.get("downloadurl")));
				return ok(m("app", app));
			}
			case 100:
				return ok(m("imgurl", url(mSeed.splash)));
			case 101:
			{
				List<Object> topics = new ArrayList<>();
				for (Topic t : page(mSeed.topics, s(b, "pageindex"), "10"))
				{
					topics.add(m("topicid", t.topicid, "coversimg", url(t.coversimg), "coverbimg", url(t.coverbimg)));
				}
				return ok(m("topics", topics));
			}
			case 102:
				return ok(topic(s(b, "topicid")));
			case 103:
				return ok(shareList(b, s(b, "userid")));
			case 104:
				return ok(shareDetail(share(s(b, "shareid")), s(b, "userid")));
			case 107:
			{
				if (u == null)
				{
					return err(3);
				}
				Share n = new Share();
				n.image = saveImage("share", s(b, "shareimg"));
				if (n.image == null)
				{
					return err(1001);
				}
				n.shareid = String.valueOf(st.nextShare++);
				n.userid = u.userid;
				n.sharecontent = s(b, "sharecontent");
				n.topicid = s(b, "topicid");
				n.addtime = now();
				st.shares.add(n);
				return ok(m("shareid", n.shareid));
			}
			case 108:
				return like(u, share(s(b, "shareid")), !"-1".equals(s(b, "liketype")));
			case 109:
				return comment(byId(s(b, "commentuserid")), share(s(b, "shareid")), s(b, "replyuserid"), s(b, "commentcontent"));
			case 110:
			{
				List<Msg> mine = new ArrayList<>();
				st.msgs.stream().filter(x -> x.touserid.equals(s(b, "userid"))).forEach(mine::add);
				Collections.reverse(mine);
				List<Object> list = new ArrayList<>();
				for (Msg x : page(mine, s(b, "pageindex"), "20"))
				{
					User f = byId(x.fromuserid);
					list.add(m("msgid", x.msgid, "msgtype", x.msgtype, "msgcontent", x.msgcontent, "addtime", String.valueOf(x.addtime),
							"status", x.status, "fromuserid", x.fromuserid, "userhead", f == null ? "" : url(f.userhead),
							"username", f == null ? x.username : f.username, "shareimg", url(x.shareimg), "shareid", x.shareid, "msgurl", url(x.msgurl)));
				}
				return ok(m("messagecount", String.valueOf(mine.size()), "messagelist", list));
			}
			case 111:
				return ok(mSeed.sharetitle);
			case 112:
			{
				Share d = share(s(b, "shareid"));
				if (d != null && (u == null || !d.userid.equals(u.userid)))
				{
					return err(1001);
				}
				if (d != null)
				{
					st.shares.remove(d);
					st.likes.removeIf(l -> l.shareid.equals(d.shareid));
					st.comments.removeIf(c -> c.shareid.equals(d.shareid));
				}
				return ok(m());
			}
			case 113:
				log("reports.log", "report " + b);
				return ok(m());
			case 114:
				log("feedback.log", "feedback " + b);
				return ok(m());
			case 115:
				st.msgs.stream().filter(x -> x.msgid.equals(s(b, "msgid"))).forEach(x -> x.status = "1");
				return ok(m());
			case 116:
				return ok(m("count", String.valueOf(st.msgs.stream().filter(x -> x.touserid.equals(s(b, "userid")) && x.status.equals("0")).count())));
			default:
				return ok(m());
		}
	}

	/** Page pageindex (0-based) of the given size; a page past the end is empty. */
	private static <T> List<T> page(List<T> all, String pageindex, String pagesize)
	{
		int size = Integer.parseInt(pagesize.isEmpty() ? "10" : pagesize);
		int from = Math.min(all.size(), Integer.parseInt(pageindex.isEmpty() ? "0" : pageindex) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** A seeded topic with its goods and the shares made for it, newest first; an unknown one has no topic. */
	private Map<String, Object> topic(String id)
	{
		Topic t = mSeed.topics.stream().filter(x -> x.topicid.equals(id)).findFirst().orElse(null);
		List<Object> goods = new ArrayList<>();
		List<Object> shares = new ArrayList<>();
		if (t == null)
		{
			return m("goodslist", goods, "sharelist", shares);
		}
		for (Map<String, String> g : t.goods)
		{
			goods.add(m("goodsimg", url(g.get("goodsimg")), "goodsdes", g.get("goodsdes")));
		}
		for (int i = st.shares.size() - 1; i >= 0; i--)
		{
			Share x = st.shares.get(i);
			if (id.equals(x.topicid))
			{
				shares.add(m("shareid", x.shareid, "shareimg", url(x.image), "sharecontent", x.sharecontent, "userid", x.userid, "userhead", head(x.userid)));
			}
		}
		Map<String, Object> topic = m("title", t.title, "flowerdes", t.flowerdes, "note", t.note, "authorname", t.authorname,
				"authorhead", url(t.authorhead), "medal", t.medal, "saleurl", url(t.saleurl), "videourl", url(t.videourl),
				"videothumb", url(t.videothumb), "departimg", url(t.departimg));
		return m("topic", topic, "goodslist", goods, "sharelist", shares);
	}

	/** searchtype 1 featured (most liked first), 2 newest, 3 of topic searchid, 4 by user searchid, 5 liked by user searchid. */
	private Map<String, Object> shareList(JsonObject b, String viewer)
	{
		String type = s(b, "searchtype");
		String id = s(b, "searchid");
		List<Share> all = new ArrayList<>();
		if (type.equals("5"))
		{
			for (int i = st.likes.size() - 1; i >= 0; i--)
			{
				if (st.likes.get(i).userid.equals(id))
				{
					all.add(share(st.likes.get(i).shareid));
				}
			}
		}
		else
		{
			for (int i = st.shares.size() - 1; i >= 0; i--)
			{
				Share x = st.shares.get(i);
				if (type.equals("1") || type.equals("2") || type.equals("3") && id.equals(x.topicid) || type.equals("4") && id.equals(x.userid))
				{
					all.add(x);
				}
			}
		}
		if (type.equals("1"))
		{
			all.sort(Comparator.comparingInt((Share x) -> likers(x).size()).reversed());
		}
		List<Object> list = new ArrayList<>();
		for (Share x : page(all, s(b, "pageindex"), s(b, "pagesize")))
		{
			Map<String, Object> item = content(x);
			item.put("shareimg", url(x.image));
			item.put("userlist", likers(x));
			item.put("haveliked", liked(viewer, x) ? "1" : "0");
			list.add(item);
		}
		int size = Integer.parseInt(s(b, "pagesize").isEmpty() ? "10" : s(b, "pagesize"));
		return m("totalcount", String.valueOf(all.size()), "pagecount", String.valueOf((all.size() + size - 1) / size), "sharelist", list);
	}

	/** A share with its likers and comments (oldest first); a deleted or unknown share has no share. */
	private Map<String, Object> shareDetail(Share x, String viewer)
	{
		List<Object> comments = new ArrayList<>();
		if (x == null)
		{
			return m("haveliked", 0, "userlist", new ArrayList<>(), "commentlist", comments);
		}
		for (Comment c : st.comments)
		{
			if (c.shareid.equals(x.shareid))
			{
				User r = byId(c.replyuserid);
				comments.add(m("userid", c.userid, "username", name(c.userid), "userhead", head(c.userid), "shareid", c.shareid,
						"commentcontent", c.commentcontent, "replyuserid", c.replyuserid, "replyusername", r == null ? "" : r.username, "addtime", c.addtime));
			}
		}
		return m("haveliked", liked(viewer, x) ? 1 : 0, "share", content(x), "userlist", likers(x), "commentlist", comments);
	}

	private Map<String, Object> content(Share x)
	{
		return m("shareid", x.shareid, "userid", x.userid, "username", name(x.userid), "userhead", head(x.userid), "sharecontent", x.sharecontent,
				"shareoriginal", url(x.image), "likenum", String.valueOf(likers(x).size()), "addtime", String.valueOf(x.addtime), "topicid", x.topicid);
	}

	/** The users who like the share, newest like first. */
	private List<Object> likers(Share x)
	{
		List<Object> users = new ArrayList<>();
		for (int i = st.likes.size() - 1; i >= 0; i--)
		{
			Like l = st.likes.get(i);
			if (l.shareid.equals(x.shareid))
			{
				users.add(m("userid", l.userid, "username", name(l.userid), "userhead", head(l.userid)));
			}
		}
		return users;
	}

	private boolean liked(String userid, Share x)
	{
		return st.likes.stream().anyMatch(l -> l.userid.equals(userid) && l.shareid.equals(x.shareid));
	}

	/** Like or unlike, idempotently; a new like of another's share tells its owner (message type 3). */
	private Result like(User u, Share x, boolean like)
	{
		if (u == null)
		{
			return err(3);
		}
		if (x == null)
		{
			return err(1001);
		}
		if (!like)
		{
			st.likes.removeIf(l -> l.userid.equals(u.userid) && l.shareid.equals(x.shareid));
		}
		else if (!liked(u.userid, x))
		{
			Like l = new Like();
			l.userid = u.userid;
			l.shareid = x.shareid;
			st.likes.add(l);
			message(x.userid, "3", "赞了你的作品", u, x);
		}
		return ok(m());
	}

	/** A comment, or a reply to replyuserid; the share's owner gets message type 4 and the replied user type 5, never the commenter. */
	private Result comment(User u, Share x, String replyuserid, String text)
	{
		if (u == null)
		{
			return err(3);
		}
		if (x == null)
		{
			return err(1001);
		}
		Comment c = new Comment();
		c.userid = u.userid;
		c.shareid = x.shareid;
		c.replyuserid = replyuserid;
		c.commentcontent = text;
		c.addtime = now();
		st.comments.add(c);
		if (!replyuserid.isEmpty())
		{
			message(replyuserid, "5", text, u, x);
		}
		if (!x.userid.equals(replyuserid))
		{
			message(x.userid, "4", text, u, x);
		}
		return ok(m());
	}

	private void message(String to, String type, String text, User from, Share x)
	{
		if (to.equals(from.userid) || byId(to) == null)
		{
			return;
		}
		Msg m = new Msg();
		m.msgid = String.valueOf(st.nextMsg++);
		m.touserid = to;
		m.msgtype = type;
		m.msgcontent = text;
		m.fromuserid = from.userid;
		m.shareid = x.shareid;
		m.shareimg = x.image;
		m.addtime = now();
		st.msgs.add(m);
	}

	/** Appends a line to a log file in the data dir and prints it. */
	private void log(String file, String text)
	{
		String line = new Date() + " " + text;
		System.out.println("[local server] " + line);
		try
		{
			Files.writeString(new File(mDataDir, file).toPath(), line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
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

	private String name(String userid)
	{
		User u = byId(userid);
		return u == null ? "" : u.username;
	}

	private String head(String userid)
	{
		User u = byId(userid);
		return u == null ? "" : url(u.userhead);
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
