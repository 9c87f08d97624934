/*
 * Shows chat lines in a list: a row of chat_item is reused whenever the list hands one back, and
 * both of its halves are refilled from the item's two messages. Because each half is reset before
 * it is filled, a reused row never keeps text or an image from the line it showed before.
 */
package es.jm.digimotions.durex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each chat line in R.layout.chat_item: my message in line1/img1, the other's in line2/img2.
 */
public class ConversacionAdapter extends ArrayAdapter<ConversacionData> {

	private LayoutInflater inflater;

	public ConversacionAdapter(Context context, List<ConversacionData> lines) {
		super(context, R.layout.chat_item, lines);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A row passed back by the list is reused as it is. Only a null convertView inflates a new
		// row, which takes parent's layout params but is not added to parent.
		if (v == null) {
			v = inflater.inflate(R.layout.chat_item, parent, false);
		}
		ConversacionData c = getItem(position);
		show(c.mio, (TextView) v.findViewById(R.id.line1), (ImageView) v.findViewById(R.id.img1));
		show(c.otro, (TextView) v.findViewById(R.id.line2), (ImageView) v.findViewById(R.id.img2));
		return v;
	}

	// A message "{img:<name>" is the drawable <name>; an empty one leaves its side blank.
	private void show(String message, TextView line, ImageView img) {
		// Both views are hidden first because a reused row may still show the other kind of
		// content from its earlier line. Only the view that matches this message is shown again.
		line.setVisibility(View.GONE);
		img.setVisibility(View.GONE);
		if (message.startsWith("{img:")) {
			Context c = getContext();
			// The text after the five-character prefix is the resource name, looked up in this
			// app's package: "{img:foo" shows the drawable foo.
			img.setImageResource(c.getResources().getIdentifier(message.substring(5), "drawable", c.getPackageName()));
			img.setVisibility(View.VISIBLE);
		} else if (message.length() > 0) {
			line.setText(message);
			line.setVisibility(View.VISIBLE);
		}
	}
}
