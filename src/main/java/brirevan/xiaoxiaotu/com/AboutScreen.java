/*
 * Sets the about layout and calls finish() from a click listener on the layout's root
 * LinearLayout, so leaving needs no button of its own.
 */
package brirevan.xiaoxiaotu.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * About Ui, a tap anywhere closes it
 */
public class AboutScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		LinearLayout lay = (LinearLayout) findViewById(R.id.aboutscreen_lay);
		lay.setOnClickListener(new View.OnClickListener(){

			public void onClick(View view) {
				finish();
			}});
		
	}
}
