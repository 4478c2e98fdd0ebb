/*
 * Builds the login query string from account, device and profile arguments plus locale, time zone
 * and advertising id, and stores it encrypted as "ed". Using the default key means no earlier
 * loadKey call is needed. The profile group of parameters is sent only when nickname is non-null.
 */
package com.melrabex.chatroulette.request;

import app.util.AppUtils;
import app.util.DeviceId;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

import app.chat.CdnConfig;
import app.chat.UserPrefs;

/**
 * Login request; the parameters are encrypted with the default key.
 */
public final class LoginRequest extends EncryptedRequest {
	public LoginRequest(Context context, int loginType,
			String sessionIdOrPwd, String deviceId, String num,
			boolean rebind, String gcmRegistrationId, int vn,
			String deviceName, String nickname, int gender, String city,
			String tmpSessionId, String ip, String lan, String email, long bir) {
		super(context);
		try {
			final StringBuilder sb = new StringBuilder();
			sb.append("lt=").append(loginType);
			// URLEncoder.encode throws NullPointerException on null, which this catch does not
			// handle, so deviceId and sessionIdOrPwd must be non-null.
			sb.append("&h=").append(URLEncoder.encode(deviceId, "UTF-8"));
			if (deviceName != null && deviceName.length()>0) {
				sb.append("&d=").append(URLEncoder.encode(deviceName, "UTF-8"));
			}
			sb.append("&pwd=").append(URLEncoder.encode(sessionIdOrPwd, "UTF-8"));
			sb.append("&type=").append(0);
			sb.append("&vn=").append(vn);
			// ts carries the current time in milliseconds, so each login string differs.
			sb.append("&rl=0&ts=").append(System.currentTimeMillis());
			
			if (gcmRegistrationId != null && gcmRegistrationId.length()>0) {
				sb.append("&k=").append(URLEncoder.encode(gcmRegistrationId, "UTF-8"));
			}
			final String sysLan = AppUtils.getLanguageCode();
			sb.append("&lan=").append(URLEncoder.encode(sysLan, "UTF-8"));
			if (rebind) sb.append("&rb=2");
			if (nickname != null) {
				// An empty num is replaced by the default locale's country code, e.g. "US".
				if(num==null || num.length()==0) {
					num = Locale.getDefault().getCountry();
				}
				sb.append("&n=").append(URLEncoder.encode(nickname, "UTF-8"))
				.append("&g=").append(gender).append("&c=").append(num)
				.append("&ii=").append(gender ==0?1:0);
				// -- no location info ---
				sb.append("&lc=").append("0.0,0.0");
				if (city != null) sb.append("&l=").append(
						URLEncoder.encode(city, "UTF-8"));
				
				if (tmpSessionId != null) sb.append("&rea=").append(
						URLEncoder.encode(tmpSessionId, "UTF-8"));
				
				if (ip != null) sb.append("&u=").append(
						URLEncoder.encode(ip, "UTF-8"));
				
				if (lan != null) sb.append("&wd=").append(URLEncoder.encode(lan, "UTF-8"));
				
				final int defaultValue = UserPrefs.DEFAULT_VALUE;
				// A referer saved in the "rxs" preferences goes out as f; InviteRequest removes it
				// after a successful invite.
				SharedPreferences mPrefs = context.getSharedPreferences("rxs",Context.MODE_PRIVATE);
				final String referer = mPrefs.getString("referer", "");
				if (referer != null && referer.length()>0) {
					sb.append("&f=").append(URLEncoder.encode(referer, "UTF-8"));
				}

				// device id
				sb.append("&devid=").append(
						URLEncoder.encode(DeviceId.getDeviceId(context), "UTF-8"));

			}
			if (email != null && email.length() > 0) {
				sb.append("&em=").append(URLEncoder.encode(email, "UTF-8"));
			}
			if (bir != 0L) {
				sb.append("&bir=").append(bir);
			}

			// time zone in half hours
			final int tz = TimeZone.getDefault().getRawOffset() / (30 * 60 * 1000);
			sb.append("&tz=").append(tz);
		
			// append google advertise id
			try {
				// Any failure while fetching the advertising id is caught here, so the login still
				// proceeds without rdid.
				final String rdid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
				if (rdid != null && rdid.length()>0) {
					sb.append("&rdid=").append(URLEncoder.encode(rdid, "UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//end append google advertise id
			
			//encrypt params
			final String base64sb = EncryptedRequest.encryptWithDefaultKey(sb.toString());
			request.addParam("ed", base64sb);
		} catch (UnsupportedEncodingException e) {
			// If encoding throws, no "ed" parameter is added at all.
			e.printStackTrace();
		}
	
	}

	@Override
	protected final String getRequestURL() {
		// The endpoint follows whatever CdnConfig.cdnUrl holds at the moment the URL is requested.
		return CdnConfig.cdnUrl + "l";
	}
}
