/*
 * SAX handler that collects each item element of the server reply into a GSL_NodeItem.
 * startElement raises a flag for a recognised child tag, and characters appends text to the field
 * whose flag is up. endElement lowers the flag and adds the finished item to the list that
 * getNodeList returns after parsing.
 */
package brirevan.xiaoxiaotu.com.node;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GSL_NodeHandler extends DefaultHandler {
	private List<GSL_NodeItem> nodeItemList = new ArrayList<GSL_NodeItem>();
	private GSL_NodeItem curNodeItem;
	/**
	 * Set at the first item and never cleared; endElement lowers field flags only once it is set.
	 */
	private boolean bItem;
	private boolean bNickName = false;
	private boolean bPlatForm = false;
	private boolean bTime = false;
	private boolean bScore = false;
	private boolean bImei = false;
	private boolean bCountry = false;
	private boolean bVersion = false;

	// Return the Node item list
	public List<GSL_NodeItem> getNodeList(){
		return nodeItemList;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) 
		throws SAXException {

		// localName is empty when the parser is not namespace aware, so the qualified name is used
		// instead; lowercasing lets a tag such as UserName match.
		String tagName =  (localName.length() != 0)?localName:qName;
		tagName = tagName.toLowerCase().trim();
		if (tagName.equals("item")) {
			bItem = true;
			// Each item starts a new object with all fields empty.
			curNodeItem = new GSL_NodeItem();
		}
		else if (tagName.equals("username")) 
			bNickName = true;
		else if(tagName.equals("platform"))
			bPlatForm = true;
		else if(tagName.equals("time"))
			bTime = true;
		else if(tagName.equals("score"))
			bScore = true;
		else if(tagName.equals("imei"))
			bImei = true;
		else if(tagName.equals("local"))
			bCountry = true;
		else if(tagName.equals("versioncode"))
			bVersion = true;
		
	}
	public void endElement(String uri, String localName, String qName) 
		throws SAXException {

		String tagName =  (localName.length() != 0)?localName:qName;
		tagName = tagName.toLowerCase().trim();
		
		if (tagName.equals("item")) {
			nodeItemList.add(curNodeItem);
		}
		if (bItem) {
			if (tagName.equals("username"))
				bNickName = false;
			else if (tagName.equals("platform"))
				bPlatForm = false;
			else if (tagName.equals("time"))
				bTime = false;
			else if (tagName.equals("score"))
				bScore = false;
			else if (tagName.equals("imei"))
				bImei = false;
			else if (tagName.equals("local"))
				bCountry = false;
			else if (tagName.equals("versioncode"))
				bVersion = false;
		}
	}
	
	/**
	 * SAX may split one text node across several calls, so text is appended rather than set; only
	 * the first raised flag in this order receives the text.
	 */
	public void characters(char[] ch, int start, int length) 
		throws SAXException {
		
		if(bNickName){
			curNodeItem.setUserName(curNodeItem.getUserName() + new String(ch, start, length));
		}
		else if (bPlatForm) {
			curNodeItem.setPlatForm(curNodeItem.getPlatForm() + new String(ch, start, length));
		}
		else if (bTime) {
			curNodeItem.setTime(curNodeItem.getTime() + new String(ch, start, length));
		}
		else if (bScore) {
			curNodeItem.setScore(curNodeItem.getScore() + new String(ch, start, length));
		}
		else if (bImei) {
			curNodeItem.setImei(curNodeItem.getImei() + new String(ch, start, length));
		}
		else if (bCountry) {
			curNodeItem.setCountry(curNodeItem.getCountry() + new String(ch, start, length));
		}
		else if (bVersion) {
			curNodeItem.setVersion(curNodeItem.getVersion() + new String(ch, start, length));
		}
	}
	@Override
	public void startDocument() throws SAXException {
		// Starting each parse with a new list keeps rows from an earlier parse out of this one.
		this.nodeItemList = new ArrayList<GSL_NodeItem>();
	}
	 @Override
	public void endDocument() throws SAXException {
		 super.endDocument();
	 }

}
