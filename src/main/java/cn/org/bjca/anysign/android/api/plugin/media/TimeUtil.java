package cn.org.bjca.anysign.android.api.plugin.media;

import cn.org.bjca.anysign.android.api.plugin.PluginController;

import java.sql.Timestamp;

public final class TimeUtil
{

	/**
	 * 根据给定的<em>毫秒</em>数，返回相应的 <em>mm.ss</em> 格式的时间。<br />
	 * 凑齐把 60 秒作为一分钟!
	 * 
	 * @param ms 千分之一秒。
	 * @return 毫秒数为 <em>ms</em> 所对应的时间的“分.秒”字符串。
	 */
	public static String formatDuration(int ms)
	{
		// For example, 125,500 ms gives 2 minutes and 5 seconds, "02.05". Leftover milliseconds
		// are dropped, not rounded.
		int minutes = ms / 60000;
		int seconds = (ms - minutes * 60000) / 1000;

		return PluginController.toTwoDigits(minutes) + "." + PluginController.toTwoDigits(seconds);
	}

	
	/**
	 * 根据给定的<em>秒</em>数，返回相应的 <em>mm:ss</em> 格式的时间。<br />
	 * 凑齐把 60 秒作为一分钟!
	 * 
	 * @param time 秒数。
	 * @return 秒数为 <em>time</em> 所对应的时间的“分:秒”字符串。
	 */
	private static String formatClock(int time)
	{
		int minutes = time / 60;
		// For example, 75 s gives "01:15". Minutes are not capped, so 6,000 s gives "100:00".
		int seconds = time - minutes * 60;
        return PluginController.toTwoDigits(minutes) + ":" + PluginController.toTwoDigits(seconds);
	}

	

	/**
	 * 现有的数字是否是两位数，如果不是的话，往前补 0，直接返回现有的数字的文本。<br />
	 * 例如:
	 * <ul>
	 * <li>
	 * 9 会返回 <code>"09"</code>。
	 * </li>
	 * <li>
	 * 12 会返回 <code>"12"</code>。
	 * </li>
	 * </ul>
	 * 
	 * @param number 待填充两位的数字。
	 * @return 对应的原来的数字。
	 */
	public static String padTwoDigits(int number)
	{
		// Only values below 10 get a leading zero. Values of three or more digits pass through
		// unchanged.
		return number >= 10 ? number + "" : "0" + number;
	}


    private static String currentTimestamp(){
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        // The Timestamp is built from the current time and read straight back, so this is the
        // epoch time in milliseconds as a decimal string.
        return String.valueOf(ts.getTime());
    }
}
