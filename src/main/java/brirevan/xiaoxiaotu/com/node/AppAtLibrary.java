/*
 * Builds the XML request documents for the leaderboard service and sends them over HTTP.
 * getGSLString and postGSLString each return a complete document carrying the fixed key, app id,
 * platform and version code. getXmlStringSuffix then URL-encodes that document into the query
 * string of a GET request and returns the reply body. The nickname passes through escapeXml before
 * it is inserted.
 */
package brirevan.xiaoxiaotu.com.node;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AppAtLibrary {
	// const values
    private static final String APPAT_VERSIONCODE = "1";
    private static final String APPAT_APPID = "YOUR_APP_ID";
    private static final String APPAT_KEY = "YOUR_API_KEY";
    private static final String APPAT_PLATFORM = "1";
    
    // URL string
    private static final String APPAT_URL_RIS = "http://www.appat.net/api/?appatnet=";
    
    //**********************************
    // Get the return xml string from app@net
    //**********************************
    public static String getXmlStringSuffix(String sendString){
    	// Returns the reply with each line ending in a newline, or an empty string on any failure,
    	// which the caller's parser then rejects.
    	String resultData  = "";
		try {
			// The whole XML document is encoded as UTF-8 and appended after the parameter name, so
			// each request is a single GET URL; for example, "<" becomes %3C.
			URL url = new URL(APPAT_URL_RIS + URLEncoder.encode(sendString, "UTF-8"));
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;
			while (((inputLine = buffer.readLine()) != null)){
				resultData += inputLine + "\n";
			}
			in.close();
			urlConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return resultData;
    }
    
    // Escape markup characters of user text placed in element content
    private static String escapeXml(String text){
    	// Null passes through, and string concatenation in postGSLString then writes the text
    	// null.
    	if (text == null) {
    		return text;
    	}
    	// & is replaced first so that the & of the entities added next is not escaped again; for
    	// example, A<B&C becomes A&lt;B&amp;C.
    	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    
    //********************************************
    // Get GSL Leaderboard XML string.
    //********************************************
    public static String getGSLString(String strCountry){
    	// Leaderboard request with title get_gsl; strCountry goes into the local element.
    	StringBuffer sBuffer = new StringBuffer();
    	sBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sBuffer.append("<channel>\n");
		sBuffer.append("<title>get_gsl</title>\n");
		sBuffer.append("<key>" + APPAT_KEY + "</key>\n");
		sBuffer.append("<appid>" + APPAT_APPID + "</appid>\n");
		sBuffer.append("<local>" + strCountry + "</local>\n");
		sBuffer.append("<platform>" + APPAT_PLATFORM + "</platform>\n");
		sBuffer.append("<versioncode>" + APPAT_VERSIONCODE + "</versioncode>\n");
		sBuffer.append("</channel>");
		
		return sBuffer.toString();
    }
    
    
    //********************************************
    // Post GSL XML string.
    //********************************************
    public static String postGSLString(String strCountry, String strImei, String strNick, String strScore, String strTime){
    	// Same header as getGSLString but with title post_gsl, plus the player's identifier, name,
    	// score and MM-dd date.
    	StringBuffer sBuffer = new StringBuffer();
    	sBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sBuffer.append("<channel>\n");
		sBuffer.append("<title>post_gsl</title>\n");
		sBuffer.append("<key>" + APPAT_KEY + "</key>\n");
		sBuffer.append("<appid>" + APPAT_APPID + "</appid>\n");
		sBuffer.append("<local>" + strCountry + "</local>\n");
		sBuffer.append("<platform>" + APPAT_PLATFORM + "</platform>\n");
		sBuffer.append("<versioncode>" + APPAT_VERSIONCODE + "</versioncode>\n");
		sBuffer.append("<imei>" + strImei + "</imei>\n");
		sBuffer.append("<username>" + escapeXml(strNick) + "</username>\n");
		sBuffer.append("<score>" + strScore + "</score>\n");
		sBuffer.append("<time>" + strTime + "</time>\n");
		sBuffer.append("</channel>");
		return sBuffer.toString();
    }
}
