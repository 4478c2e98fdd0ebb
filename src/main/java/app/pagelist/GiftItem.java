package app.pagelist;

/**
 * An id without "_" must be all digits: "12" passes, "rose" throws, and "rose_5" passes.
 */
public final class GiftItem
{
	public final String id;
	public GiftItem(String id)
	{
		this.id = id;
		// Throws NumberFormatException unless the part after the last "_" is a number
		int c = id.lastIndexOf("_");
		Integer.parseInt(id.substring(c + 1));
		if ((c = id.indexOf("_")) != -1){
			id.substring(0, c);
		}
	}
	
	/**
	 * Uses the full id, so "rose_5" gives 0gift/rose_5.mp4, while the icon drops the suffix.
	 */
	public static String getVideoUrl(String id)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(GiftConfig.baseUrl).append("0gift/").append(id).append(".mp4");
		return sb.toString();
	}
	
	// the icon is named after the id part before the first "_"
	public static String getIconUrl(String id)
	{
		final StringBuilder sb = new StringBuilder();
		final int c = id.indexOf("_");
		sb.append(GiftConfig.baseUrl).append("0gift/").append(c != -1 ? id.substring(0, c) : id).append(".png");
		return sb.toString();
	}
}
