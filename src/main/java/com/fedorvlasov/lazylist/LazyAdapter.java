package com.fedorvlasov.lazylist;

import android.app.Activity;

import com.velravia.codebusters.CBSearchPlayer;

import java.util.ArrayList;

/**
 * CBSearchPlayer's rows. The server names each avatar by file; the picture is at
 * <base>/avatar/<name>, base being the codebusters.server setting.
 */
public class LazyAdapter extends UserAdapter<CBSearchPlayer.CBUser> {
	
	public LazyAdapter(Activity a, ArrayList<CBSearchPlayer.CBUser> d)
	{
		super(a, d);
	}
	
	String userName(CBSearchPlayer.CBUser user)
	{
		return user.userName;
	}
	
	String avatarURL(CBSearchPlayer.CBUser user)
	{
		if (user.userAvatar == null || user.userAvatar.equals(""))
			return null;
		
		return System.getProperty("codebusters.server", "http://game-server.example") + "/avatar/" + user.userAvatar;
	}
}
