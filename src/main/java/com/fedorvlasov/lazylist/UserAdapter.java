package com.fedorvlasov.lazylist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravia.codebusters.R;

import java.util.ArrayList;

/**
 * The rows both search screens share: one searchitem per user, its text the user's name and its
 * image the avatar, which ImageLoader fills in off the UI thread.
 */
abstract class UserAdapter<T> extends BaseAdapter {
	private Activity activity;
	private ArrayList<T> data;
	private LayoutInflater inflater;
	
	UserAdapter(Activity a, ArrayList<T> d)
	{
		activity = a;
		data = d;
		inflater = a.getLayoutInflater();
	}
	
	abstract String userName(T user);
	
	/** The avatar's full URL; null or "" when the user has none. */
	abstract String avatarURL(T user);
	
	public int getCount()
	{
		return data.size();
	}
	
	public Object getItem(int position)
	{
		return data.get(position);
	}
	
	public long getItemId(int position)
	{
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
			row = inflater.inflate(R.layout.searchitem, parent, false);
		
		T user = data.get(position);
		((TextView) row.findViewById(R.id.text)).setText(userName(user));
		ImageLoader.displayImage(activity, avatarURL(user), (ImageView) row.findViewById(R.id.image));
		return row;
	}
}
