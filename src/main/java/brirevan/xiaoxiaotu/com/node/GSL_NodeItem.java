/*
 * Holds one leaderboard row as text fields, each starting as an empty string so GSL_NodeHandler
 * can append parsed text to it.
 */
package brirevan.xiaoxiaotu.com.node;

public class GSL_NodeItem {
	private String 	username = "";
	private String 	platform = "";
	private String 	time = "";
	private String  score = "";
	private String 	imei = "";
	private String 	country = "";
	private String  version ="";
	public String getUserName(){
		return username;
	}
	public void setUserName(String parm){
		username = parm;
	}
	public String getPlatForm(){
		return platform;
	}
	public void setPlatForm(String parm){
		platform = parm;
	}
	public String getTime(){
		return time;
	}
	public void setTime(String parm){
		time = parm;
	}
	public String getScore(){
		return score;
	}
	public void setScore(String parm){
		score = parm;
	}
	public String getImei(){
		return imei;
	}
	public void setImei(String parm){
		imei = parm;
	}
	public String getCountry(){
		return country;
	}
	public void setCountry(String parm){
		country = parm;
	}
	public String getVersion(){
		return version;
	}
	public void setVersion(String parm){
		version = parm;
	}
}
