package com.fedorvlasov.lazylist;

import android.app.Activity;

import com.velravia.codebusters.CBSearchFacebook;

import java.util.ArrayList;

/**
 * CBSearchFacebook's rows. A Facebook friend's avatar (pic_small) is already a full URL.
 */
public class FBLazyAdapter extends UserAdapter<CBSearchFacebook.FBUser> {
	
	public FBLazyAdapter(Activity a, ArrayList<CBSearchFacebook.FBUser> d)
	{
		super(a, d);
	}
	
	String userName(CBSearchFacebook.FBUser user)
	{
		return user.userName;
	}
	
	String avatarURL(CBSearchFacebook.FBUser user)
	{
		return user.userAvatar;
	}
}
