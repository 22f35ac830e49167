package com.raltetor.svassist.editor.ui.browsers;

/**
 * Describes a browser: its title and its id.
 */
public class EcBrowserDescription {

	private String title;
	private String browserId;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBrowserId(String browserId) {
		this.browserId = browserId;
	}
}
