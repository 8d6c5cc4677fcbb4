/*
 * Runs a static menu that cycles a selection index through total entries, draws three sliding
 * slots, the current number and two soft-key icons, and turns a confirm press into a board cell
 * selection. init must run before paint, because it loads the images and sets cur to
 * GameMain.currentMap; release clears both again. handleInput sets rolldir, which the next
 * paintSlots uses to nudge one slot sideways before resetting it to zero. Indices below
 * GameMain.currentMap read firstRow and the rest read secondRow, each giving a column and row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuView {

	// 阴影图片
	public static Image layerImage;

	// 提示图片
	public static Image okImage;
	public static Image backImage;

	// 图片信息
	public static final short[] img_layer = { 90, 148, 59, 23 };
	public static final short[] img_ok = { 150, 148, 50, 23 };
	public static final short[] img_back = { 38, 148, 50, 23 };

	// 每个选项对应的格子坐标（列，行）
	public static int[][] firstRow = { { 6, 5 }, { 11, 4 }, { 6, 4 },
			{ 11, 5 }, { 5, 11 }, { 4, 10 }, { 6, 6 }, { 4, 7 }, { 11, 4 },
			{ 6, 14 }, { 8, 8 }, { 11, 10 }, { 6, 6 }, { 9, 12 }, { 5, 14 },
			{ 7, 11 }, { 2, 4 }, { 11, 5 }, { 1, 14 }, { 9, 6 }, { 6, 14 },
			{ 7, 14 }, { 6, 5 }, { 6, 5 }, { 6, 14 } };

	/**
	 * Each entry is a {column, row} pair looked up by cur. A -1 in either position makes the
	 * confirm press do nothing.
	 */
	public static int[][] secondRow = { { 6, 5 }, { 3, 10 }, { 11, 13 },
			{ 1, 8 }, { 10, 5 }, { 7, 4 }, { 2, 4 }, { 1, 4 }, { 1, 14 },
			{ 6, 14 }, { 3, 6 }, { 1, 6 }, { 6, 14 }, { 1, 8 }, { 11, 14 },
			{ 1, 4 }, { 11, 10 }, { 2, 4 }, { 6, 14 }, { 7, 11 }, { 11, 4 },
			{ 11, 14 }, { 6, 14 }, { 6, 14 }, { 6, 14 } };

	// 选项总数
	public static int total;

	// 滚动偏移：负值向左，正值向右
	public static short rolldir;

	// 当前选中的索引
	public static int cur;

	public static final void init() {
		rolldir = 0;
		// Selection starts at the first index after the first-row entries.
		cur = GameMain.currentMap;

		// 加载图片
		layerImage = GameUtil.loadImage("img_layer");
		okImage = GameUtil.loadImage("img_ok");
		backImage = GameUtil.loadImage("img_back");
	}

	public static final void handleInput() {
		// Moving left wraps from 0 to total - 1 and sets rolldir to -2. Moving right wraps from
		// total - 1 to 0 with rolldir 2. resetState after each handled key stops one press from
		// acting twice.
		if (KeyInput.isKeyPressed(4)) {
			// 移到上一个
			if (cur > 0) {
				cur--;
			} else {
				// 如果是第一个则跳到最后一个
				cur = total - 1;
			}
			// 设置向左滚动
			rolldir = -2;
			KeyInput.resetState();
		} else if (KeyInput.isKeyPressed(8)) {
			// 移到下一个
			if (cur < total - 1) {
				cur++;
			} else {
				cur = 0;
			}
			// 设置向右滚动
			rolldir = 2;
			KeyInput.resetState();
		} else if (KeyInput.isKeyPressed(8192)) {
			GameMain.setState((byte) 4);
			KeyInput.resetState();
		} else if (KeyInput.isKeyPressed(4096)
				|| KeyInput.isKeyPressed(16384)) {
			// 选中格子的位置
			int xplace = 0;
			int yplace = 0;

			// When cur is below GameMain.currentMap the entry comes from firstRow, otherwise from
			// secondRow; both tables are indexed by cur itself.
			if (cur < GameMain.currentMap) {
				xplace = firstRow[cur][0];
				yplace = firstRow[cur][1];

			} else {
				xplace = secondRow[cur][0];
				yplace = secondRow[cur][1];
			}
			// 跳过未配置的格子
			if (xplace != -1 && yplace != -1) {
				// 取格子中心点
				short selx = (short) (xplace * GameMap.getTileWidth() + (GameMap
						.getTileWidth() >> 1));
				short sely = (short) (yplace * GameMap.getTileHeight() + (GameMap
						.getTileHeight() >> 1));
				
				// The point passed on is the cell centre; for example, column 6 with a cell width
				// of 16 gives x = 6*16 + 8 = 104. Input state is reset only when a cell was
				// selected.
				GameMain.spawnEffect(cur, selx, sely, 3, true);
				KeyInput.resetState();
			}
		}
	}

	public static final void paint(Graphics g) {
		// 画出三个格子
		paintSlots(g);

		// 画出编号和软键图标
		paintLabels(g);
	}

	public static final void release() {
		// 将当前显示的索引数据也清除
		rolldir = 0;
		// Because release sets cur to 0, init must run again to restore the starting index.
		cur = 0;

		// 释放掉当前所有的数据.
		layerImage = null;
		okImage = null;
		backImage = null;
	}

	public static final void paintSlots(Graphics g) {
		// 暂存现场
		Frame[] f = Frame2.getFrameBank();

		// The current frames are saved, UiLayout's frame data is installed just for drawing, and
		// the saved frames are restored at the end, so other views keep their own frames.
		Frame2.setFrameBank(UiLayout.imageBank);

		// 第一个格子
		int i = 0;
		UiLayout.currentValue = 1;
		// Each slot is drawn at the centre of layout rectangle 1, 2 or 3 of group 7, reading each
		// rectangle as x, y, width, height.
		short[] rp = UiLayout.getLayoutRect(7, 1);
		int xplace2 = rp[0] + rp[2] / 2;
		int yplace2 = rp[1] + rp[3] / 2;
		UiLayout.titleSprite.drawFrame(g, UiLayout.currentValue, i, xplace2, yplace2, false);

		// 第二个格子
		i++;
		rp = UiLayout.getLayoutRect(7, 2);
		xplace2 = rp[0] + rp[2] / 2;
		yplace2 = rp[1] + rp[3] / 2;

		// 前移
		if (rolldir < 0) {
			// A left move shifts only the second slot and a right move only the third, by 2
			// pixels, for one frame, since rolldir is cleared after drawing.
			xplace2 += rolldir;
		}
		UiLayout.titleSprite.drawFrame(g, 1, i, xplace2, yplace2, false);

		// 第三个格子
		i++;
		rp = UiLayout.getLayoutRect(7, 3);
		xplace2 = rp[0] + rp[2] / 2;
		yplace2 = rp[1] + rp[3] / 2;

		// 后移
		if (rolldir > 0) {
			xplace2 += rolldir;
		}
		UiLayout.titleSprite.drawFrame(g, 1, i, xplace2, yplace2, false);

		// 移动完后归零一下
		rolldir = 0;

		// 恢复现场
		Frame2.setFrameBank(f);
	}

	public static final void paintLabels(Graphics g) {
		int yplace2 = 0;

		// 画出当前编号
		short[] rp = UiLayout.getLayoutRect(7, 4);
		// The number is centred by moving it left 4 pixels per digit; for example, cur 11 shows
		// 12, which has two digits, so it starts 8 pixels left of the centre.
		int startDrawingX2 = rp[0] + rp[2] / 2;
		yplace2 = rp[1] + rp[3] / 2;
		GameUtil.drawImageText(g,
				layerImage,
				String.valueOf(cur + 1),
				startDrawingX2 - GameUtil.countDigits(cur + 1)
				* 4, yplace2,
				3,
				10, 0);

		// 画出左下角的确定图标
		g.drawImage(okImage, 0,
				UiConstants.screenHeight, 36);
		// 画出右下角的返回图标
		g.drawImage(backImage,
				UiConstants.screenWidth,
				UiConstants.screenHeight,
				40);
	}
}
