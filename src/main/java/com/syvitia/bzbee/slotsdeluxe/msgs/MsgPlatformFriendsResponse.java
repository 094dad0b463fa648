/*
 * Collects friends through addFriend and packs them for the native side after the platform and
 * account ids. unpack rebuilds the list from the same layout, adding to whatever m_friends already
 * holds.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.FBUtils;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

import java.util.ArrayList;

/**
 * Reply with the friends who use the app: after the platform and IGG id come the friend count and
 * each friend's id, name and picture url.
 */
public class MsgPlatformFriendsResponse extends IMsgBase
{
	public int m_platformId = 0;
	public String m_iggId = null;
	public ArrayList<FBUtils.AppFriend> m_friends = new ArrayList<FBUtils.AppFriend>();
	
	public MsgPlatformFriendsResponse(int platformId, String iggId)
	{
		super(MsgIds.MSG_LOC_PLATFORM_FRIENDS_RESPONSE);
		m_platformId = platformId;
		m_iggId = iggId;
	}
	
	public void addFriend(FBUtils.AppFriend friend)
	{
		m_friends.add(friend);
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		m_platformId = ris.readInt();
		m_iggId = ris.readString();
		// The count sets how many id, name and picture triples follow; a count of 0 leaves the
		// list as it was.
		int count = ris.readInt();
		for (int i = 0; i < count; ++i)
		{
			// AppFriend is an inner class, so creating one needs an FBUtils instance.
			FBUtils.AppFriend friend = FBUtils.getInstance().new AppFriend();
			friend.id = ris.readString();
			friend.name = ris.readString();
			friend.picUrl = ris.readString();
			m_friends.add(friend);
		}
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeInt(m_platformId);
		ros.writeString(m_iggId);
		// The count is written from the list size before the entries; for example, two friends
		// give 2 followed by six strings.
		ros.writeInt(m_friends.size());
		for (FBUtils.AppFriend friend : m_friends)
		{
			ros.writeString(friend.id);
			ros.writeString(friend.name);
			ros.writeString(friend.picUrl);
		}
		return true;
	}
}
