package com.dalvomex.social.entity;

/**
 * A WeChat mini program to share: its page, the program's user name and path, and its type
 * (0 release, 1 test, 2 preview).
 */
public class MiniProgram {
	public String webpageUrl;
	public String userName;
	public String path;
	public boolean withShareTicket;
	public int miniprogramType;
}
