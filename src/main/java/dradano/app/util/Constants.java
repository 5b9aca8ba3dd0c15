package dradano.app.util;

/**
 * 全局常量
 */
public class Constants {
	/**
	 * 版本：1 中文版（默认），2 英文版（英文标签，无评论、赞和分享）
	 */
	public static int s_LanguageVersion = 1;

	/**
	 * 新闻服务器地址，各网络线程据此发出请求
	 */
	public static String s_ServerUrl = "http://localhost:8080";
}
