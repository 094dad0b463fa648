/*
 * Answers the native side's login, account-bind and friend-list requests for external platforms,
 * chosen by a numeric platform id. The constructor subscribes three methods to their message ids.
 * Each method parses its request from the stream and starts either the FBUtils helper or a web
 * dialog on the activity. It then sends the matching response through MsgMgr from the callback.
 * Platform 1 goes through FBUtils, while 2, 4, 5 and 6 open Config URLs in activity dialogs. An id
 * outside a method's cases gets no response.
 */
package com.syvitia.bzbee.slotsdeluxe;

import com.syvitia.bzbee.slotsdeluxe.msgs.IMsgHandler;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgIds;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgPlatformBindRequest;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgPlatformBindResponse;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgPlatformFriendsRequest;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgPlatformFriendsResponse;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgPlatformLoginRequest;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgPlatformLoginResponse;
import com.syvitia.bzbee.slotsdeluxe.utils.FBUtils;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;

import java.util.ArrayList;

public class HandlerLogin extends IMsgHandler {
	public static final String TAG = "HandlerLogin";

	private static HandlerLogin s_Instance = new HandlerLogin();

	private SlotsDeluxe m_Activity = null;

	public static HandlerLogin getInstance() {
		return s_Instance;
	}

	public HandlerLogin() {
        // The handlers are named by string here, so these names must match the public methods
        // below.
        MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_PLATFORM_LOGIN_REQUEST, this, "onRequestPlatformLogin");
		MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_PLATFORM_BIND_REQUEST, this, "onRequestPlatformBind");
		MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_PLATFORM_FRIENDS_REQUEST, this, "onRequestPlatformFriends");
	}

	public boolean initialize(SlotsDeluxe activity) {
		m_Activity = activity;

		return true;
	}
	
	// result codes sent back: 0 = success, 1 = cancelled, 2 = failed
	public void onRequestPlatformLogin(int msgId, RawDataInputStream stream) {
		final MsgPlatformLoginRequest msg = new MsgPlatformLoginRequest(stream);

		// For Facebook, a success reply fills id, token, name and picture in the last four fields;
		// for the web-login platforms only the third field is set, holding the signed key.
		switch (msg.m_platformId) {
		case 1: // facebook
			loginFacebook(msg);
			break;
		case 2: // google
		case 5: // twitter
		case 6: // yahoo
		case 4: // msn
			// needShowDialog from the request is passed through as the clearCache flag of
			// requestOtherPlatformLogin.
			requestOtherPlatformLogin(msg.m_platformId, new OnOtherPlatformLoginListener() {
				@Override
				public void onSuccess(int platformId, String iggAccessToken) {
					MsgPlatformLoginResponse response = new MsgPlatformLoginResponse(msg.m_platformId, 0, iggAccessToken, null, null, null, null);
					MsgMgr.getInstance().sendMessage(response);
				}

				@Override
				public void onFailed(int platformId, int reason, String errorStr) {
					// Only a user cancel maps to code 1; every other reason, from an unknown
					// platform to an empty key, becomes 2.
					if( reason == ERROR_USER_CANCEL ) {
						MsgPlatformLoginResponse response = new MsgPlatformLoginResponse(msg.m_platformId, 1, null, null, null, null, null);
						MsgMgr.getInstance().sendMessage(response);
					}
					else {
						MsgPlatformLoginResponse response = new MsgPlatformLoginResponse(msg.m_platformId, 2, null, null, null, null, null);
						MsgMgr.getInstance().sendMessage(response);
					}
				}
			}, msg.needShowDialog());
			break;
		default:
			break;
		}
	}

	public void onRequestPlatformBind(int msgId, RawDataInputStream stream) {
		final MsgPlatformBindRequest msg = new MsgPlatformBindRequest(stream);
		switch (msg.m_platformId) {
		case 1: // facebook
		{
			// The access token is formatted into the bind URL; this dialog is started with its
			// last argument false, while the other platforms pass true.
			String strUrl = String.format(Config.FACEBOOK_BIND_IGG, msg.m_iggAccessToken);
			m_Activity.startPlatformBind(strUrl, true, new DialogPlatformBind.OnDialogPlatformBindListener() {
				@Override
				public void onResult(int result, String errorString) {
					if( result == SUCCESS ) {
						// Every outcome echoes the request's IGG id and token back; only the
						// status code 0, 1 or 2 differs.
						MsgPlatformBindResponse response = new MsgPlatformBindResponse(msg.m_platformId, 0, msg.m_iggId, msg.m_iggAccessToken);
						MsgMgr.getInstance().sendMessage(response);
					}
					else if( result == USER_CANCEL ) {
						MsgPlatformBindResponse response = new MsgPlatformBindResponse(msg.m_platformId, 1, msg.m_iggId, msg.m_iggAccessToken);
						MsgMgr.getInstance().sendMessage(response);
					}
					else {
						MsgPlatformBindResponse response = new MsgPlatformBindResponse(msg.m_platformId, 2, msg.m_iggId, msg.m_iggAccessToken);
						MsgMgr.getInstance().sendMessage(response);
					}
				}
			}, false);
		}
		break;
		case 2: // google
		case 5: // twitter
		case 6: // yahoo
		case 4: // msn
		{
			String strUrl = null;
			// The inner switch repeats the outer case labels to pick the bind URL template for
			// each platform.
			switch (msg.m_platformId) {
			case 2:
				strUrl = Config.GOOGLE_BIND_IGG;
				break;
			case 5:
				strUrl = Config.TWITTER_BIND_IGG;
				break;
			case 6:
				strUrl = Config.YAHOO_BIND_IGG;
				break;
			case 4:
				strUrl = Config.MSN_BIND_IGG;
				break;
			default:
				break;
			}

			// strUrl stays null here only if the chosen Config value is null; that case answers
			// with code 2 without opening a dialog.
			if( strUrl == null ) {
				MsgPlatformBindResponse response = new MsgPlatformBindResponse(msg.m_platformId, 2, msg.m_iggId, msg.m_iggAccessToken);
				MsgMgr.getInstance().sendMessage(response);
			}
			else {
				strUrl = String.format(strUrl, msg.m_iggAccessToken);
				m_Activity.startPlatformBind(strUrl, true, new DialogPlatformBind.OnDialogPlatformBindListener() {
					@Override
					public void onResult(int result, String errorString) {
						if( result == SUCCESS ) {
							MsgPlatformBindResponse response = new MsgPlatformBindResponse(msg.m_platformId, 0, msg.m_iggId, msg.m_iggAccessToken);
							MsgMgr.getInstance().sendMessage(response);
						}
						else if( result == USER_CANCEL ) {
							MsgPlatformBindResponse response = new MsgPlatformBindResponse(msg.m_platformId, 1, msg.m_iggId, msg.m_iggAccessToken);
							MsgMgr.getInstance().sendMessage(response);
						}
						else {
							MsgPlatformBindResponse response = new MsgPlatformBindResponse(msg.m_platformId, 2, msg.m_iggId, msg.m_iggAccessToken);
							MsgMgr.getInstance().sendMessage(response);
						}
					}
				}, true);
			}
		}
		break;
		default:
			break;
		}
	}

	public void onRequestPlatformFriends(int msgId, RawDataInputStream stream) {
		final MsgPlatformFriendsRequest msg = new MsgPlatformFriendsRequest(stream);

		switch (msg.m_platformId) {
		case 1: // facebook
			getFacebookAppFriends(msg);
			break;
		case 2:
		// Platforms 2 to 7 have no friend lookup and get an immediate reply with no friends; 3 and
		// 7 are accepted here although the login and bind handlers ignore them.
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		{
			// other platforms reply with an empty friend list
			MsgPlatformFriendsResponse response = new MsgPlatformFriendsResponse(msg.m_platformId, msg.m_iggId);
			MsgMgr.getInstance().sendMessage(response);
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Reason codes for onFailed; the login reply only tells ERROR_USER_CANCEL apart from the
	 * others.
	 */
	public interface OnOtherPlatformLoginListener {
		public static final int ERROR_CONNECTION_FAILED = 1;
		public static final int ERROR_USER_CANCEL = 2;
		public static final int ERROR_LOGIN_FAILED = 3;

		public void onSuccess(int platformId, String iggAccessToken);
		public void onFailed(int platformId, int reason, String errorStr);
	}
	/**
	 * Maps the platform id to its login page URL and runs the web dialog; an unknown id fails at
	 * once, synchronously, before any dialog opens.
	 */
	private void requestOtherPlatformLogin(final int platformId, final OnOtherPlatformLoginListener listener, boolean clearCache) {
		String strUrl = null;
		switch (platformId) {
			case 5: // twitter
				{
					strUrl = Config.TYPE_TWITTER_URL;
				}
				break;
			case 2: // google
				{
					strUrl = Config.TYPE_GOOGLE_URL;
				}
				break;
			case 6: // yahoo
				{
					strUrl = Config.TYPE_YAHOO_URL;
				}
				break;
			case 4: // msn
				{
					strUrl = Config.TYPE_MSN_URL;
				}
				break;
		}
		
		if( strUrl == null ) {
			listener.onFailed(platformId, OnOtherPlatformLoginListener.ERROR_LOGIN_FAILED, "unknown platform");
			return;
		}

		m_Activity.startOtherPlatformLogin( strUrl, new DialogOtherPlatformLogin.OnDialogOtherPlatformLoginListener() {
			@Override
			public void onResult(String signedKey, int result, String errorString) {
				if( result == SUCCESS ) {
					// A SUCCESS result without a key still fails, e.g. signedKey "" gives
					// ERROR_LOGIN_FAILED and a login reply with code 2.
					if( signedKey != null && signedKey.length() > 0 ) {
						listener.onSuccess(platformId, signedKey);
					}
					else {
						listener.onFailed(platformId, OnOtherPlatformLoginListener.ERROR_LOGIN_FAILED, "login failed");
					}
				}
				else if( result == USER_CANCEL ){
					listener.onFailed(platformId, OnOtherPlatformLoginListener.ERROR_USER_CANCEL, errorString);
				}
				else {
					listener.onFailed(platformId, OnOtherPlatformLoginListener.ERROR_LOGIN_FAILED, errorString);
				}
			}
		},clearCache);
	}

	/**
	 * Logs in first, then fetches the profile; an error at either stage sends code 2, while a
	 * cancel comes only from the login stage and sends code 1.
	 */
	private void loginFacebook(final MsgPlatformLoginRequest msg) {
		FBUtils.getInstance().login(new FBUtils.Callback() {
			@Override
			public void onSuccess() {
				FBUtils.getInstance().getMeInfo(new FBUtils.GetMeInfoCallback() {
					@Override
					public void onSuccess(FBUtils.MeInfo meInfo) {
						MsgPlatformLoginResponse response = new MsgPlatformLoginResponse(msg.m_platformId, 0, null, meInfo.id, meInfo.token, meInfo.name, meInfo.picUrl);
						MsgMgr.getInstance().sendMessage(response);
					}

					@Override
					public void onError(String errStr) {
						MsgPlatformLoginResponse response = new MsgPlatformLoginResponse(msg.m_platformId, 2, null, null, null, null, null);
						MsgMgr.getInstance().sendMessage(response);
					}
				});
			}

			@Override
			public void onError(String errStr) {
				MsgPlatformLoginResponse response = new MsgPlatformLoginResponse(msg.m_platformId, 2, null, null, null, null, null);
				MsgMgr.getInstance().sendMessage(response);
			}

			@Override
			public void onCancel() {
				MsgPlatformLoginResponse response = new MsgPlatformLoginResponse(msg.m_platformId, 1, null, null, null, null, null);
				MsgMgr.getInstance().sendMessage(response);
			}
		});
	}

	private void getFacebookAppFriends(final MsgPlatformFriendsRequest msg) {
		FBUtils fbUtils = FBUtils.getInstance();
		fbUtils.getAppFriends(new FBUtils.GetFriendsCallback() {
			@Override
			public void onSuccess(ArrayList<FBUtils.AppFriend> appFriends) {
				// The platform id of the reply is fixed at 1, matching the only case that reaches
				// this method.
				MsgPlatformFriendsResponse msgResp = new MsgPlatformFriendsResponse(1, msg.m_iggId);
				for (FBUtils.AppFriend friend : appFriends) {
					msgResp.addFriend(friend);
				}

				MsgMgr.getInstance().sendMessage(msgResp);
			}

			@Override
			public void onError(String errStr) {
				// An error also yields a reply with an empty friend list, which the receiver sees
				// the same as having no friends.
				MsgPlatformFriendsResponse msgResp = new MsgPlatformFriendsResponse(1, msg.m_iggId);
				MsgMgr.getInstance().sendMessage(msgResp);
			}
		});
	}
}
