package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Reply to a platform login. Result 0 success, 1 cancelled, 2 failed. A web login fills the IGG
 * access token; a Facebook login fills the user id, access token, name and picture url.
 */
public class MsgPlatformLoginResponse extends IMsgBase
{
	public int m_platformId = 0;
	public int m_result = 0;
	public String m_iggAccessToken = null;
	public String m_userId = null;
	public String m_accessToken = null;
	public String m_userName = null;
	public String m_picUrl = null;
	
	/**
	 * Fields that do not apply to the login kind may be null; pack writes them as empty strings,
	 * so all seven fields are always on the wire.
	 */
	public MsgPlatformLoginResponse(int platformId, int result, String iggAccessToken, String userId, String accessToken, String userName, String picUrl)
	{
		super(MsgIds.MSG_LOC_PLATFORM_LOGIN_RESPONSE);
		m_platformId = platformId;
		m_result = result;
		m_iggAccessToken = iggAccessToken;
		m_userId = userId;
		m_accessToken = accessToken;
		m_userName = userName;
		m_picUrl = picUrl;
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		// The order must match pack: two ints, then the five strings in constructor order.
		m_platformId = ris.readInt();
		m_result = ris.readInt();
		m_iggAccessToken = ris.readString();
		m_userId = ris.readString();
		m_accessToken = ris.readString();
		m_userName = ris.readString();
		m_picUrl = ris.readString();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		ros.writeInt(m_platformId);
		ros.writeInt(m_result);
		ros.writeString(m_iggAccessToken);
		ros.writeString(m_userId);
		ros.writeString(m_accessToken);
		ros.writeString(m_userName);
		ros.writeString(m_picUrl);
		return true;
	}
}
