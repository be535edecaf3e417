package com.veldevo.BsSDK;

/**
 * Replacement for the maker's BsSDK Point: an integer x, y pair.
 */
public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
