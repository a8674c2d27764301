package cn.sharesdk.framework;

/** Stand-in for a sharing SDK platform (see ShareSDK): its name and the parameters of one share. */
public class Platform {

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {

		private String title;
		private String text;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
