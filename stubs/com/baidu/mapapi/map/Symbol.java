// Stand-in for the Baidu map SDK 2.x (not served): how a Graphic is drawn (line colour and width).
package com.baidu.mapapi.map;

public class Symbol {
	public class Color {
		public int red, green, blue, alpha;
	}

	Color lineColor;
	int lineWidth;

	public void setLineSymbol(Color color, int width) {
		this.lineColor = color;
		this.lineWidth = width;
	}
}
