package com.syvitia.bzbee.slotsdeluxe.msgs;

import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

/**
 * Asks the game to go to a place: 100 payment page, 101 a theme, 102 tournament, 103 play store,
 * 104 gems payment.
 */
public class MsgInGameNavigate extends IMsgBase
{
	public int m_nNavigateType = 0;
	/**
	 * The theme id, used only with 101.
	 */
	public int m_nThemeId = 0;
	
	/**
	 * Sent to the native side; the theme id is written for every type, not only 101.
	 */
	public MsgInGameNavigate(int navigateType, int themeId)
	{
		super(MsgIds.MSG_LOC_INGAME_NAVIGATE);
		m_nNavigateType = navigateType;
		m_nThemeId = themeId;
	}

	@Override
	public boolean unpack(RawDataInputStream ris)
	{
		m_nNavigateType = ris.readInt();
		m_nThemeId = ris.readInt();
		return true;
	}
	
	@Override
	public boolean pack(RawDataOutputStream ros)
	{
		// Both ints are always written, so the body is 8 bytes long.
		ros.writeInt(m_nNavigateType);
		ros.writeInt(m_nThemeId);
		return true;
	}
}
