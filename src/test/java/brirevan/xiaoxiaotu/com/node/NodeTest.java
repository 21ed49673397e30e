/*
 * Plain JUnit tests of the leaderboard's XML. A server answer is fed through GSL_NodeHandler with
 * SAX and read back as GSL_NodeItem values. The post and get requests built by AppAtLibrary are
 * parsed with DOM to check their fields.
 */
package brirevan.xiaoxiaotu.com.node;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The rules the leaderboard rests on: reading the server's answer, and the request XML
 */
public class NodeTest {

	private static String tag(Document doc, String name) {
		// Gives the text of the first element with that name; a missing element throws a
		// NullPointerException.
		return doc.getElementsByTagName(name).item(0).getTextContent();
	}

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void answerItemsBecomeNodeItems() throws Exception {
		// The first item has all seven fields and an &amp; entity. The second has line breaks
		// between tags and only score and username, in a different order.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<channel>\n"
				+ "<item><username>Tom &amp; Jerry</username><platform>1</platform><time>12-11</time>"
				+ "<score>88</score><imei>id9</imei><local>CN</local><versioncode>1</versioncode></item>\n"
				+ "<item>\n<score>7</score>\n<username>Lin</username>\n</item>\n</channel>";
		GSL_NodeHandler handler = new GSL_NodeHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		List<GSL_NodeItem> items = handler.getNodeList();
		assertEquals(2, items.size());
		GSL_NodeItem first = items.get(0);
		assertEquals("Tom & Jerry", first.getUserName());
		assertEquals("1", first.getPlatForm());
		assertEquals("12-11", first.getTime());
		assertEquals("88", first.getScore());
		assertEquals("id9", first.getImei());
		assertEquals("CN", first.getCountry());
		assertEquals("1", first.getVersion());
		assertEquals("Lin", items.get(1).getUserName());
		assertEquals("7", items.get(1).getScore());
		// A field missing from an item reads as an empty string, not null.
		assertEquals("", items.get(1).getCountry());
	}

	@Test
	public void requestsCarryTheirFieldsAndEscapeTheName() throws Exception {
		// The name holds <, > and &, so the request parses and gives the name back only if the
		// builder escapes them.
		Document post = parse(AppAtLibrary.postGSLString("FR", "id1", "<Tu> & co", "42", "12-11"));
		assertEquals("post_gsl", tag(post, "title"));
		assertEquals("FR", tag(post, "local"));
		assertEquals("id1", tag(post, "imei"));
		assertEquals("<Tu> & co", tag(post, "username"));
		assertEquals("42", tag(post, "score"));
		assertEquals("12-11", tag(post, "time"));
		Document get = parse(AppAtLibrary.getGSLString("US"));
		assertEquals("get_gsl", tag(get, "title"));
		assertEquals("US", tag(get, "local"));
	}
}
