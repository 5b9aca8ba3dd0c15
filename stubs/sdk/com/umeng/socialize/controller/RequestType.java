// Stand-in for the Umeng share SDK, which no registry serves.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
