/*
 * STAND-IN for the app's server: the fixed catalogue (stubs/server/data.xml) that StubServer
 * answers from. Read once at start; everything that changes lives in StubServer.
 */
package stubs.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class StubData {

	static final class Cls {
		String id, name;
		List<String> keys;
	}

	static final class Episode {
		String id, name;
		Product product;
		int no, seconds;

		/** Paid episodes of a paid product are those after the free ones. */
		boolean paid() {
			return product.price > 0 && no > product.free;
		}

		int bytes() {
			return seconds * StubServer.BYTES_PER_SECOND;
		}
	}

	static final class Product {
		String id, cid, title, author, announcer, state, date, brief;
		List<String> tags;
		int price, free, plays, clicks;
		boolean hot, qx, update;
		final List<Episode> episodes = new ArrayList<>();
	}

	static final class Topic {
		String id, name, type, url, brief;
		List<String> products;
		boolean top;
	}

	static final class Program {
		String id, name, dj, start, end, brief, station;
	}

	static final class Dj {
		String id, name, brief;
		int flowers;
	}

	static final class Soft {
		String id, name, version, message;
	}

	String homeCid, newVersion, updateWord, coverId, shareApp, shareProduct;
	final List<Cls> classes = new ArrayList<>();
	final Map<String, Product> products = new LinkedHashMap<>();
	final Map<String, Episode> episodes = new LinkedHashMap<>();
	final List<String> hotKeys = new ArrayList<>();
	final List<Topic> topics = new ArrayList<>();
	final List<String[]> news = new ArrayList<>();
	final Map<String, Dj> djs = new LinkedHashMap<>();
	final Map<String, List<Program>> stations = new LinkedHashMap<>();
	final List<Soft> softs = new ArrayList<>();
	/** product, nick, time, text */
	final List<String[]> comments = new ArrayList<>();
	/** station, nick, time, text */
	final List<String[]> chats = new ArrayList<>();

	Cls cls(String id) {
		for (Cls c : classes) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	Program program(String id) {
		for (List<Program> list : stations.values()) {
			for (Program p : list) {
				if (p.id.equals(id)) {
					return p;
				}
			}
		}
		return null;
	}

	/** The file named by -Dstubs.server.data, else stubs/server/data.xml in or above the working directory. */
	static File locate() {
		String given = System.getProperty("stubs.server.data");
		if (given != null) {
			return new File(given);
		}
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, "stubs/server/data.xml");
			if (f.isFile()) {
				return f;
			}
		}
		throw new IllegalStateException("stubs/server/data.xml not found; set -Dstubs.server.data");
	}

	static StubData load(File file) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			Element root = doc.getDocumentElement();
			StubData d = new StubData();
			d.homeCid = root.getAttribute("home");
			Element v = first(root, "version");
			d.newVersion = v.getAttribute("new");
			d.updateWord = v.getAttribute("word");
			d.coverId = v.getAttribute("cover");
			Element s = first(root, "share");
			d.shareApp = s.getAttribute("app");
			d.shareProduct = s.getAttribute("product");
			for (Element e : all(root, "class")) {
				Cls c = new Cls();
				c.id = e.getAttribute("id");
				c.name = e.getAttribute("name");
				c.keys = split(e.getAttribute("keys"));
				d.classes.add(c);
			}
			for (Element e : all(root, "product")) {
				Product p = new Product();
				p.id = e.getAttribute("id");
				p.cid = e.getAttribute("cid");
				p.title = e.getAttribute("title");
				p.author = e.getAttribute("author");
				p.announcer = e.getAttribute("announcer");
				p.state = e.getAttribute("state");
				p.date = e.getAttribute("date");
				p.brief = e.getTextContent().trim();
				p.tags = split(e.getAttribute("tags"));
				p.price = Integer.parseInt(e.getAttribute("price"));
				p.free = Integer.parseInt(e.getAttribute("free"));
				p.plays = Integer.parseInt(e.getAttribute("plays"));
				p.hot = Boolean.parseBoolean(e.getAttribute("hot"));
				p.qx = Boolean.parseBoolean(e.getAttribute("qx"));
				p.update = Boolean.parseBoolean(e.getAttribute("update"));
				int count = Integer.parseInt(e.getAttribute("episodes"));
				int seconds = Integer.parseInt(e.getAttribute("seconds"));
				for (int i = 1; i <= count; i++) {
					Episode ep = new Episode();
					ep.product = p;
					ep.no = i;
					ep.id = p.id + String.format("%03d", i);
					ep.name = p.title + " 第" + i + "集";
					ep.seconds = seconds + (i % 4) * 15;
					p.episodes.add(ep);
					d.episodes.put(ep.id, ep);
				}
				d.products.put(p.id, p);
			}
			d.hotKeys.addAll(split(first(root, "hotkeys").getTextContent()));
			for (Element e : all(root, "topic")) {
				Topic t = new Topic();
				t.id = e.getAttribute("id");
				t.name = e.getAttribute("name");
				t.type = e.getAttribute("type");
				t.url = e.getAttribute("url");
				t.brief = e.getTextContent().trim();
				t.products = split(e.getAttribute("products"));
				t.top = Boolean.parseBoolean(e.getAttribute("top"));
				d.topics.add(t);
			}
			for (Element e : all(first(root, "news"), "item")) {
				d.news.add(new String[] { e.getAttribute("id"), e.getTextContent().trim() });
			}
			for (Element e : all(root, "dj")) {
				Dj dj = new Dj();
				dj.id = e.getAttribute("id");
				dj.name = e.getAttribute("name");
				dj.flowers = Integer.parseInt(e.getAttribute("flowers"));
				dj.brief = e.getTextContent().trim();
				d.djs.put(dj.id, dj);
			}
			for (Element st : all(root, "station")) {
				List<Program> list = new ArrayList<>();
				for (Element e : all(st, "program")) {
					Program p = new Program();
					p.id = e.getAttribute("id");
					p.name = e.getAttribute("name");
					p.dj = e.getAttribute("dj");
					p.start = e.getAttribute("start");
					p.end = e.getAttribute("end");
					p.brief = e.getTextContent().trim();
					p.station = st.getAttribute("t");
					list.add(p);
				}
				d.stations.put(st.getAttribute("t"), list);
			}
			for (Element e : all(root, "soft")) {
				Soft so = new Soft();
				so.id = e.getAttribute("id");
				so.name = e.getAttribute("name");
				so.version = e.getAttribute("version");
				so.message = e.getTextContent().trim();
				d.softs.add(so);
			}
			for (Element e : all(root, "comment")) {
				d.comments.add(new String[] { e.getAttribute("product"), e.getAttribute("nick"), e.getAttribute("time"),
						e.getTextContent().trim() });
			}
			for (Element e : all(root, "chat")) {
				d.chats.add(new String[] { e.getAttribute("t"), e.getAttribute("nick"), e.getAttribute("time"),
						e.getTextContent().trim() });
			}
			return d;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	private static Element first(Element parent, String tag) {
		return (Element) parent.getElementsByTagName(tag).item(0);
	}

	private static List<Element> all(Element parent, String tag) {
		NodeList nl = parent.getElementsByTagName(tag);
		List<Element> list = new ArrayList<>();
		for (int i = 0; i < nl.getLength(); i++) {
			list.add((Element) nl.item(i));
		}
		return list;
	}

	private static List<String> split(String s) {
		List<String> list = new ArrayList<>();
		for (String part : Arrays.asList(s.split(","))) {
			if (!part.trim().isEmpty()) {
				list.add(part.trim());
			}
		}
		return list;
	}
}
