package com.renvimex.plugins.sns;

import java.util.ArrayList;
import java.util.List;

/**
 * What to share: title, description, thumbnail URL, link and the platform names to offer.
 */
public class ShareInfo {

	private String shareTitle;
	private String shareDescription;
	private String shareThumbURL;
	private String shareUrl;
	private final List<String> sharePlatforms = new ArrayList<String>();

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDescription() {
		return shareDescription;
	}

	public void setShareDescription(String shareDescription) {
		this.shareDescription = shareDescription;
	}

	public String getShareThumbURL() {
		return shareThumbURL;
	}

	public void setShareThumbURL(String shareThumbURL) {
		this.shareThumbURL = shareThumbURL;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public List<String> getSharePlatforms() {
		return sharePlatforms;
	}

	/**
	 * The share dialog's grid keeps this one list, so a later share refills it.
	 */
	public void setSharePlatforms(List<String> sharePlatforms) {
		this.sharePlatforms.clear();
		this.sharePlatforms.addAll(sharePlatforms);
	}
}
