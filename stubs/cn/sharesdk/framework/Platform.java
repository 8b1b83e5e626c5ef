// Stand-in for ShareSDK's Platform: a named share target and its share parameters (the stand-in share picks none).
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	public static class ShareParams {
		private String text;

		public void setText(String text) {
			this.text = text;
		}
	}
}
