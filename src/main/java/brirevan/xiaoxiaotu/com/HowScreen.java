/*
 * Shows the how-to-play layout; a click anywhere on its root LinearLayout calls finish(), so the
 * screen below it in the back stack shows again.
 */
package brirevan.xiaoxiaotu.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * How to play Ui, a tap anywhere closes it
 */
public class HowScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how);
		LinearLayout lay = (LinearLayout) findViewById(R.id.how_to_lay);
		lay.setOnClickListener(new View.OnClickListener(){

			public void onClick(View view) {
				finish();
			}});
		
	}
}
