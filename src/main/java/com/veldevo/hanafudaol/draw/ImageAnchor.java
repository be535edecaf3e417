/*
 * Converts an anchor position on a rectangle into drawing coordinates in a Y-up system, where the
 * upper anchors put posY on the top edge and the lower ones on the bottom edge. For a given anchor
 * position and size, each constant gives the bottom-left corner, the anchor measured from that
 * corner (the origin), and the rectangle's center. Halves use integer division, so odd sizes lose
 * a pixel to truncation. For every constant, adding getOriginX or getOriginY to the matching
 * bottom-left value gives back posX or posY exactly.
 */
package com.veldevo.hanafudaol.draw;

/*
 * 画像のアンカーを定義する列挙型
 * 
 */
public enum ImageAnchor {

	/** 中心 */
	CENTER {
		/*
		 * 引数位置を基点とした矩形データの左下のX座標を算出する
		 */
		@Override
		public int getBottomLeftX(int posX, int width) {
			// Example: posX 100 with width 50 gives 75. Width 51 also gives 75, because 51 / 2
			// truncates to 25 and the extra pixel falls on the right.
			return posX - width / 2;
		}

		/*
		 * 引数位置を基点とした矩形データの左下のY座標を算出する
		 */
		@Override
		public int getBottomLeftY(int posY, int height) {
			return posY - height / 2;
		}

		@Override
		public int getOriginX(int width) {
			// Measured from the bottom-left corner, so 75 + 25 returns to the anchor at 100.
			return width / 2;
		}

		@Override
		public int getOriginY(int height) {
			return height / 2;
		}

		@Override
		public int getCenterX(int posX, int width) {
			return posX;
		}

		@Override
		public int getCenterY(int posY, int height) {
			return posY;
		}

	},

	/** 上 */
	UPPER {
		/*
		 * 引数位置を基点とした矩形データの左下のX座標を算出する
		 */
		@Override
		public int getBottomLeftX(int posX, int width) {
			return posX - width / 2;
		}

		/*
		 * 引数位置を基点とした矩形データの左下のY座標を算出する
		 */
		@Override
		public int getBottomLeftY(int posY, int height) {
			// posY is the top edge and the rectangle extends downward: posY 200 with height 40
			// puts the bottom at 160.
			return posY - height;
		}

		@Override
		public int getOriginX(int width) {
			return width / 2;
		}

		@Override
		public int getOriginY(int height) {
			return height;
		}

		@Override
		public int getCenterX(int posX, int width) {
			return posX;
		}

		@Override
		public int getCenterY(int posY, int radius) {
			// Half the height below the top edge: posY 200 with height 40 gives 180.
			return posY - radius / 2;
		}

	},

	/** 下 */
	LOWER {
		/*
		 * 引数位置を基点とした矩形データの左下のX座標を算出する
		 */
		@Override
		public int getBottomLeftX(int posX, int width) {
			return posX - width / 2;
		}

		/*
		 * 引数位置を基点とした矩形データの左下のY座標を算出する
		 */
		@Override
		public int getBottomLeftY(int posY, int height) {
			// posY is the bottom edge, so the rectangle extends upward from it.
			return posY;
		}

		@Override
		public int getOriginX(int width) {
			return width / 2;
		}

		@Override
		public int getOriginY(int height) {
			return 0;
		}

		@Override
		public int getCenterX(int posX, int width) {
			return posX;
		}

		@Override
		public int getCenterY(int posY, int height) {
			// posY 200 with height 40 gives a center at 220.
			return posY + height / 2;
		}

	},

	/** 左上 */
	UPPERLEFT {
		/*
		 * 引数位置を基点とした矩形データの左下のX座標を算出する
		 */
		@Override
		public int getBottomLeftX(int posX, int width) {
			// Left edge at posX, so the rectangle extends rightward.
			return posX;
		}

		/*
		 * 引数位置を基点とした矩形データの左下のY座標を算出する
		 */
		@Override
		public int getBottomLeftY(int posY, int height) {
			return posY - height;
		}

		@Override
		public int getOriginX(int width) {
			return 0;
		}

		@Override
		public int getOriginY(int height) {
			return height;
		}

		@Override
		public int getCenterX(int posX, int width) {
			// posX 100 with width 50 gives a center at 125.
			return posX + width / 2;
		}

		@Override
		public int getCenterY(int posY, int height) {
			return posY - height / 2;
		}

	},

	/** 左下 */
	LOWERLEFT {
		/*
		 * 引数位置を基点とした矩形データの左下のX座標を算出する
		 */
		@Override
		public int getBottomLeftX(int posX, int width) {
			// The anchor is the bottom-left corner itself, so both coordinates pass through
			// unchanged and the origin is (0, 0).
			return posX;
		}

		/*
		 * 引数位置を基点とした矩形データの左下のY座標を算出する
		 */
		@Override
		public int getBottomLeftY(int posY, int height) {
			return posY;
		}

		@Override
		public int getOriginX(int width) {
			return 0;
		}

		@Override
		public int getOriginY(int height) {
			return 0;
		}

		@Override
		public int getCenterX(int posX, int width) {
			return posX + width / 2;
		}

		@Override
		public int getCenterY(int posY, int height) {
			return posY + height / 2;
		}

	},

	/** 左 */
	LEFT {
		/*
		 * 引数位置を基点とした矩形データの左下のX座標を算出する
		 */
		@Override
		public int getBottomLeftX(int posX, int width) {
			return posX;
		}

		/*
		 * 引数位置を基点とした矩形データの左下のY座標を算出する
		 */
		@Override
		public int getBottomLeftY(int posY, int height) {
			// Vertically centered on posY as in CENTER: posY 200 with height 40 gives 180.
			return posY - height / 2;
		}

		@Override
		public int getOriginX(int width) {
			return 0;
		}

		@Override
		public int getOriginY(int height) {
			return height / 2;
		}

		@Override
		public int getCenterX(int posX, int width) {
			return posX + width / 2;
		}

		@Override
		public int getCenterY(int posY, int height) {
			return posY;
		}

	},

	/** 右上 */
	UPPERRIGHT {
		/*
		 * 引数位置を基点とした矩形データの左下のX座標を算出する
		 */
		@Override
		public int getBottomLeftX(int posX, int width) {
			// Right edge at posX: posX 100 with width 50 gives a left edge at 50.
			return posX - width;
		}

		/*
		 * 引数位置を基点とした矩形データの左下のY座標を算出する
		 */
		@Override
		public int getBottomLeftY(int posY, int height) {
			return posY - height;
		}

		@Override
		public int getOriginX(int width) {
			// An origin at the full width and height puts the pivot at the top-right corner.
			return width;
		}

		@Override
		public int getOriginY(int height) {
			return height;
		}

		@Override
		public int getCenterX(int posX, int width) {
			// posX 100 with width 50 gives a center at 75.
			return posX - width / 2;
		}

		@Override
		public int getCenterY(int posY, int height) {
			return posY - height / 2;
		}

	},

	/** 右下 */
	LOWERRIGHT {
		/*
		 * 引数位置を基点とした矩形データの左下のX座標を算出する
		 */
		@Override
		public int getBottomLeftX(int posX, int width) {
			return posX - width;
		}

		/*
		 * 引数位置を基点とした矩形データの左下のY座標を算出する
		 */
		@Override
		public int getBottomLeftY(int posY, int height) {
			// Bottom edge at posY and right edge at posX, so only X is shifted.
			return posY;
		}

		@Override
		public int getOriginX(int width) {
			return width;
		}

		@Override
		public int getOriginY(int height) {
			return 0;
		}

		@Override
		public int getCenterX(int posX, int width) {
			return posX - width / 2;
		}

		@Override
		public int getCenterY(int posY, int height) {
			return posY + height / 2;
		}

	},

	/** 右 */
	RIGHT {
		/*
		 * 引数位置を基点とした矩形データの左下のX座標を算出する
		 */
		@Override
		public int getBottomLeftX(int posX, int width) {
			// Right edge at posX and vertically centered, so X shifts by the full width and Y by
			// half the height.
			return posX - width;
		}

		/*
		 * 引数位置を基点とした矩形データの左下のY座標を算出する
		 */
		@Override
		public int getBottomLeftY(int posY, int height) {
			return posY - height / 2;
		}

		@Override
		public int getOriginX(int width) {
			return width;
		}

		@Override
		public int getOriginY(int height) {
			return height / 2;
		}

		@Override
		public int getCenterX(int posX, int width) {
			return posX - width / 2;
		}

		@Override
		public int getCenterY(int posY, int height) {
			// The anchor is already at mid-height, so the center Y equals posY.
			return posY;
		}

	};

	/*
	 * 引数位置を基点とした矩形データの左下のX座標を算出する
	 */
	public abstract int getBottomLeftX(int posX, int width);

	/*
	 * 引数位置を基点とした矩形データの左下のY座標を算出する
	 */
	public abstract int getBottomLeftY(int posY, int height);

	/*
	 * 矩形データの左下から見た基点のX座標を算出する
	 */
	public abstract int getOriginX(int width);

	/*
	 * 矩形データの左下から見た基点のY座標を算出する
	 */
	public abstract int getOriginY(int height);

	/*
	 * 引数位置を基点とした矩形データの中心のX座標を算出する
	 */
	public abstract int getCenterX(int posX, int width);

	/*
	 * 引数位置を基点とした矩形データの中心のY座標を算出する
	 */
	public abstract int getCenterY(int posY, int height);

}
