/*
 * Turns parsed leaderboard rows into list rows, showing name, date, country and score on
 * alternating light gray and white backgrounds.
 */
package brirevan.xiaoxiaotu.com.node;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brirevan.xiaoxiaotu.com.R;

public class GSL_Adapter extends ArrayAdapter<GSL_NodeItem>{
	/**
	 * Built row views keyed by position; convertView is not used, so each position keeps its own
	 * view for the life of the adapter.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	public GSL_Adapter(Activity activity, List<GSL_NodeItem> itemList) {
		super(activity, 0, itemList);
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = viewMap.get(position);
		if(rowView == null){
			rowView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.score_ind, null);
			GSL_NodeItem item = getItem(position);
			LinearLayout layout = (LinearLayout)rowView.findViewById(R.id.score_lay_bg);
			// Even positions get light gray, so position 0 is gray and position 1 is white.
			if(position%2 == 0){
				layout.setBackgroundColor(Color.LTGRAY);
			}
			else{
				layout.setBackgroundColor(Color.WHITE);
			}
			TextView txtName = (TextView) rowView.findViewById(R.id.gsl_nickname);
			TextView txtDate = (TextView) rowView.findViewById(R.id.gsl_date);
			TextView txtCountry = (TextView) rowView.findViewById(R.id.ris_country);
			TextView txtScore = (TextView) rowView.findViewById(R.id.ris_score);
			
			txtName.setText(item.getUserName());
			txtDate.setText(item.getTime());
			txtCountry.setText(item.getCountry());
			txtScore.setText(item.getScore());
		}
		viewMap.put(position, rowView);
		return rowView;
	}	
}
