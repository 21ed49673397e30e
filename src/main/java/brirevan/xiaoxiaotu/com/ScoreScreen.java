/*
 * Shows the player's finished score, loads a leaderboard for the device's country from a web
 * service, and lets the player set a nickname and post the score. onCreate reads the score from
 * the launching intent, loads the stored identity through getUserInfo, then starts
 * AsyncTaskReadingXML behind a progress dialog. The post button stores the score and runs
 * AsyncTaskPostScore. Both tasks build a request with AppAtLibrary, fetch the reply off the main
 * thread, and parse it through getXmlFromAppAt into listScoreXml, which onPostExecute binds to the
 * list view. The name, identifier, score and date fields are shared by the dialogs, the tasks and
 * the preferences file APPAT_PARMS.
 */
package brirevan.xiaoxiaotu.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import brirevan.xiaoxiaotu.com.node.AppAtLibrary;
import brirevan.xiaoxiaotu.com.node.GSL_Adapter;
import brirevan.xiaoxiaotu.com.node.GSL_NodeHandler;
import brirevan.xiaoxiaotu.com.node.GSL_NodeItem;

public class ScoreScreen extends Activity{
	/**
	 * Ids passed to showDialog and dismissDialog; onCreateDialog builds one progress dialog for
	 * each.
	 */
	private static final int DIALOG_READING = 0;
	private static final int DIALOG_POSTING = 1;
	
	/**
	 * Used when no nickname is stored and when the player submits a blank name.
	 */
	private static final String NO_NAME_STRING = "My_Name";
	/**
	 * Latest parsed leaderboard rows; each call to getXmlFromAppAt replaces it, and the tasks'
	 * onPostExecute reads it on the main thread.
	 */
	private List<GSL_NodeItem> listScoreXml;
	// My data
	private String strName = "";
	/**
	 * Per-install identifier kept in preferences as USER_IMEI; getUserInfo builds it rather than
	 * reading it from the phone.
	 */
	private String strIMEI = "";
	/**
	 * Current month and day as MM-dd, e.g. 03-05 for March 5.
	 */
	private String strTime = "";
	private String strScore = "";
	private String strCountry = "";
    private int intMyTime = 0;
	

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		
		// The score arrives as the int extra STR_TIME, defaulting to 0, so the launching intent
		// must carry an extras bundle; strScore is its text form, e.g. 1250 becomes "1250".
		intMyTime = getIntent().getExtras().getInt("STR_TIME", 0);
        strScore  = ""+intMyTime;
        
        // Must run before showNameButton and the tasks, since they read strName, strIMEI,
        // strCountry and strTime.
        getUserInfo();
        
    	showNameButton();
    	
    	// set score text
    	TextView txtScore = (TextView)findViewById(R.id.txt_score_gsl);
    	txtScore.setText("My Score: "+strScore);
    	
    	// Start reading leaderboard thread
    	showDialog(DIALOG_READING);
    	// The task's onPostExecute dismisses this dialog on both success and failure.
    	new AsyncTaskReadingXML().execute(true);
    	
		findWidgets();
	}
	
	private void findWidgets() {
		Button btnPost = (Button)findViewById(R.id.btn_post);
		btnPost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The score is saved under MY_SCORE before posting, and the post runs off the main
				// thread behind its own dialog.
				showDialog(DIALOG_POSTING);
				SharedPreferences.Editor myFlag = getSharedPreferences("APPAT_PARMS", MODE_PRIVATE).edit();
				myFlag.putString("MY_SCORE",  strScore);
				myFlag.commit();
				new AsyncTaskPostScore().execute(true);
			}
		});
	}
	/**
	 * Sends the score with the player's details; the reply is parsed like a leaderboard and shown
	 * in place of the current list.
	 */
	private class AsyncTaskPostScore extends AsyncTask<Boolean, Void, Boolean>{
		protected Boolean doInBackground(Boolean... params) {
			String sendString = AppAtLibrary.postGSLString(
					strCountry, 
					strIMEI, 
					strName, 
					strScore, 
					strTime);
			String strXmlList = AppAtLibrary.getXmlStringSuffix(sendString);
			
			return getXmlFromAppAt(strXmlList);
		}
		/**
		 * result is true when the fetch or the parse failed, as getXmlFromAppAt returns it; an
		 * empty list and a failure both show string s8.
		 */
		protected void onPostExecute(Boolean result) {
			if(!result){
				if(!listScoreXml.isEmpty() && listScoreXml.size() >0){
					bindListData();
				}
				else{
					ShowToast(getString(R.string.s8));
				}
				dismissDialog(DIALOG_POSTING);
			}
			else{
				ShowToast(getString(R.string.s8));
				dismissDialog(DIALOG_POSTING);
			}
		}
	};
	
	

	/**
	 * Parses strXmlParm into listScoreXml and returns true on failure, false on success. An empty
	 * string, which the fetch returns when the request fails, makes parse throw, so the caller
	 * sees true. Any exception is swallowed. listScoreXml is reset to an empty list before
	 * parsing, so a failed parse leaves it empty rather than holding the old rows.
	 */
	private boolean getXmlFromAppAt(String strXmlParm) {
		boolean blError = true;
		try{
			//create a SAXParserFactory and an XMLReader object to use its parser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// refuse external entities in the server response where the reader supports it
			try{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(Exception e){}
			
			StringReader read = new StringReader(strXmlParm);
			
			InputSource in = new InputSource(read);
			listScoreXml = new ArrayList<GSL_NodeItem>();
			GSL_NodeHandler myHandler = new GSL_NodeHandler();
			xr.setContentHandler(myHandler);
			xr.parse(in);
			listScoreXml = myHandler.getNodeList();
			
			read.close();
			blError = false;
		}catch(Exception e){}
		return blError;
	}
	/**
	 * A new adapter each time also brings a new row-view cache; see GSL_Adapter.
	 */
	private void bindListData(){
		
		GSL_Adapter adp = new GSL_Adapter(this, listScoreXml);
		ListView scoreList = (ListView)findViewById(R.id.appat_score_list);
		scoreList.setAdapter(adp);
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		switch(id){
			case DIALOG_READING:
				mDialog = new ProgressDialog(this);
				((ProgressDialog)mDialog).setMessage(getString(R.string.s6));
				((ProgressDialog)mDialog).setIndeterminate(true);
				((ProgressDialog)mDialog).setCancelable(true);
			break;
			case DIALOG_POSTING:
				mDialog = new ProgressDialog(this);
				((ProgressDialog)mDialog).setMessage(getString(R.string.s7));
				((ProgressDialog)mDialog).setIndeterminate(true);
				((ProgressDialog)mDialog).setCancelable(true);				
			break;
		}
		return mDialog;
	}
	/**
	 * Shows the current name on the button, and tapping it opens a text box prefilled with that
	 * name. OK with text saves the trimmed name to NICK_NAME and updates the button. OK with blank
	 * text sets strName to My_Name for the next post but leaves the button and the stored name
	 * unchanged.
	 */
	private void showNameButton(){
		final Button btnName = (Button)findViewById(R.id.btn_name);
		btnName.setText(strName);
		btnName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText txtInput = new EditText(ScoreScreen.this);
				txtInput.setText(strName);
				new AlertDialog.Builder(ScoreScreen.this)
					.setTitle(R.string.ui1)
					.setView(txtInput)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { 
							strName = txtInput.getText().toString().trim();
							if("".equals(strName)){
								strName = NO_NAME_STRING;
								ShowToast("Empty input, set as " + NO_NAME_STRING);
							}
							else{
								btnName.setText(strName);
								SharedPreferences.Editor myFlag = getSharedPreferences("APPAT_PARMS", MODE_PRIVATE).edit();
				        		myFlag.putString("NICK_NAME",  strName);
				        		myFlag.commit();
							}
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { 
						}
					}).create().show();
			}
		});
	}
	/**
	 * Loads or creates the identity sent with each request. The identifier is created once, as the
	 * current millisecond time followed by five random characters, and stored so that later
	 * launches reuse it. The country comes from the current locale, e.g. "US", and is empty for a
	 * locale without a country.
	 */
	private void getUserInfo(){
		SharedPreferences share = getSharedPreferences("APPAT_PARMS", MODE_PRIVATE);
    	
    	strIMEI = share.getString("USER_IMEI", "");
		if(strIMEI.equals("") || strIMEI.equals(null)){
			strIMEI = Calendar.getInstance().getTimeInMillis() + getRandomString(5);
			SharedPreferences.Editor myFlag = getSharedPreferences("APPAT_PARMS", MODE_PRIVATE).edit();
    		myFlag.putString("USER_IMEI",  strIMEI);
    		myFlag.commit();
		}
		strName = share.getString("NICK_NAME", NO_NAME_STRING);
		
		strCountry =  getResources().getConfiguration().locale.getCountry();
		
		SimpleDateFormat date = new SimpleDateFormat("MM-dd");
		strTime = date.format(new Date());
	}
	/**
	 * Draws length characters from the 36 letters and digits; nextInt gives 0 to 35, so every
	 * index is valid. A length of 0 or less returns an empty string.
	 */
	public static String getRandomString(int length){ 
        String base = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";     
        Random random = new Random();     
        StringBuffer sb = new StringBuffer();     
        for (int i = 0; i < length; i++) {
           int number = random.nextInt(base.length());     
           sb.append(base.charAt(number));     
        }     
        return sb.toString();     
     }
	

    /**
     * Fetches the leaderboard for strCountry and binds it; its onPostExecute treats result the
     * same way as AsyncTaskPostScore.
     */
    class AsyncTaskReadingXML extends AsyncTask<Boolean, Void, Boolean>{
		protected Boolean doInBackground(Boolean... params) {
			String strSendString = AppAtLibrary.getGSLString(strCountry);
			String strXml = AppAtLibrary.getXmlStringSuffix(strSendString);
			return getXmlFromAppAt(strXml);
		}
		protected void onPostExecute(Boolean result) {
			
			if(!result){
				if(!listScoreXml.isEmpty() && listScoreXml.size() >0){
					bindListData();
				}
				else{
					ShowToast(getString(R.string.s8));
				}
				dismissDialog(DIALOG_READING);
			}
			else{
				ShowToast(getString(R.string.s8));
				dismissDialog(DIALOG_READING);
			}
		}
	};
	
	protected void ShowToast(String str) {
		Toast.makeText(this, str, 3000).show();
	}
	protected void ShowLog(String str) {
		Log.d("***************", str);
	}
}
