/*
 * Holds one ad entry as public mutable fields, built either by the field constructor or by
 * fromJson from a server JSON object. fromJson copies only the keys that are present and prefixes
 * the image, icon and most click paths with the first entry of ExchangeConstants.BASE_URL_LIST. If
 * a value has the wrong type, it logs the exception and returns the item with only the fields read
 * before the failure filled in.
 */
package com.solsalio.ad;

import android.graphics.drawable.Drawable;

import com.solsalio.Public.ExchangeConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItem {

	/**
	 * Content type codes; fromJson also tests landingType against TYPE_IMAGE from this group.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_APP_INSTALL = 1;
	public static final int TYPE_WEB = 2;
	public static final int TYPE_IMAGE = 3;
	public static final int TYPE_VIDEO = 4;

	public static final int DISPLAY_NONE = 0;
	public static final int DISPLAY_DEFAULT = 3;

	/**
	 * Landing codes for landingType; their numbers overlap the content codes above, e.g.
	 * TYPE_BROWSER and TYPE_VIDEO are both 4.
	 */
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_BROWSER = 4;
	public static final int TYPE_DEEP_LINK = 2;
	public static final int TYPE_REWARD = 5;

	public String category;

	// extra信息
	public String extra;
	public String provider = "";
	// 广告词
	public String adWords;

	public int landingType;

	/**
	 * 应用描述
	 */
	public String description;

	public String clickUrl;
	/**
	 * 图标的URL
	 */
	public String iconUrl;

	/**
	 * 价格
	 */
	public String price;
	/**
	 * 素材,一般为图片
	 */
	public String imageUrl;
	/**
	 * 横幅
	 */
	public Drawable bannerImage;
	public Drawable thumbImage;

	public Drawable iconImage;

	public long size;
	/**
	 * 竞价
	 */
	public double bid;
	/**
	 * 排名
	 */
	public int rank;

	public String promoter;

	// 显示类型
	public int displayType;

	// 应用包名
	public String appPackageName;

	/**
	 * Neither fromJson nor the no-argument constructor assigns priority or id, so both stay -1 on
	 * those paths.
	 */
	public int priority = -1;

	public Drawable iconDrawable = null;
	/**
	 * 该应用信息的标题
	 */
	public String title = null;

	/**
	 * 该应用信息的id
	 */
	public long id = -1;

	public boolean selected = false;

	public String urlInApp;

	public AdItem() {
	}

	public AdItem(String title, String adWords, String description, long size,
			String extra, int priority) {
		this.title = title;
		this.adWords = adWords;
		this.description = description;
		this.size = size;
		this.extra = extra;
		this.priority = priority;
	}

	/**
	 * A getter that meets a value of the wrong type throws JSONException, which skips every later
	 * key.
	 */
	public static AdItem fromJson(JSONObject json) {
		AdItem result = new AdItem();
		try {
			if (json.has("title")) {
				result.title = json.getString("title");
			}
			if (json.has("ad_words")) {
				result.adWords = json.getString("ad_words");
			}
			if (json.has("description")) {
				result.description = json.getString("description");
			}
			if (json.has("promoter")) {
				result.promoter = json.getString("promoter");
			}
			if (json.has("category")) {
				result.category = json.getString("category");
			}
			if (json.has("size")) {
				result.size = json.getLong("size");
			}
			if (json.has("price")) {
				result.price = json.getString("price");
			}
			if (json.has("provider")) {
				result.provider = json.getString("provider");
			}
			if (json.has("app_package_name")) {
				result.appPackageName = json.getString("app_package_name");
			}
			// Must be read before "url", whose prefixing depends on landingType.
			if (json.has("landing_type")) {
				result.landingType = json.getInt("landing_type");
			}
			if (json.has("img")) {
				result.imageUrl = ExchangeConstants.BASE_URL_LIST[0]
						+ json.getString("img");
			}
			if (json.has("display_type")) {
				result.displayType = json.getInt("display_type");
			}
			if (json.has("url")) {
				String tempUrl = json.getString("url");
				// With landing_type 2, 3 or 4, the url is kept as given; with landing_type 1 and
				// url "a", clickUrl becomes BASE_URL_LIST[0] + "a".
				if (result.landingType == AdItem.TYPE_BROWSER
						|| result.landingType == AdItem.TYPE_DEEP_LINK
						|| result.landingType == AdItem.TYPE_IMAGE) {
					result.clickUrl = tempUrl;
				} else {
					result.clickUrl = ExchangeConstants.BASE_URL_LIST[0]
							+ tempUrl;
				}
			}
			if (json.has("icon")) {
				result.iconUrl = ExchangeConstants.BASE_URL_LIST[0]
						+ json.getString("icon");
			}
			if (json.has("bid")) {
				result.bid = json.getDouble("bid");
			}
			// Set even when the key is absent, since optString then yields an empty string rather
			// than null.
			result.urlInApp = json.optString("url_in_app");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public long getId() {
		return this.id;
	}
}
