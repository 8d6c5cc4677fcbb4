/*
 * Drives a two-column inventory screen held entirely in static state. init copies the player's
 * items with ids 7 to 23 into a 16-slot array, loads images and resets the selection; handleInput
 * moves the selection or leaves through state 4; render draws the background, cursor, icons,
 * counts and the wrapped description of the selected slot. release drops the array and images, so
 * init must run again before the next render. Slots fill from index 0 with no gaps, and the
 * drawing loops that count entries rely on this.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemPanel
{

	
    public static Image timesImage;
    public static Image itemNameImage;
    public static short[] drawPos;
    public static int selectedIndex;
    public static int itemCount;
    public static String[] descriptionLines;
    public static boolean descriptionDirty;
    public static String[] descriptions= new String[]{"游戏中按0键使用，记录游戏进度","游戏中按*键使用，查看敌人能力","游戏中按#键使用，可送到去过的地方","神秘卷轴，刻有解开封印之石的咒语","降低一半水属性伤害","降低一半风属性伤害，不受旋风影响","降低一半火属性伤害，不受火焰伤害","降低一半土属性伤害，防御提高20","剑鸣如海啸，攻击+20","神殿的圣物，攻击+30","传说中可以合成正义之剑","攻击+100，并对暗黑敌人造成双倍伤害","只有勇士才可以拥有，提升10点敏捷","传说中可以合成“自然的守护”，防御+50","免疫水、风、火、土属性伤害，防御+100","只有双子座守护神才懂得使用","可以砍倒新生的树木"};
    public static Image backImage;
    /**
     * Slots 0 to 7 form the left column and 8 to 15 the right.
     */
    public static Item[] items;
    public static final void init()
    {
    	items = new Item[16];
        for (int i = 0 ; i < items.length; i++)
        {
        	items[i] = null;
        }
        // GameMain.player must be set, because refreshItems reads its items directly.
        refreshItems();
        timesImage = GameUtil.loadImage("x");
        itemNameImage = GameUtil.loadImage("img_item_name");
        selectedIndex= 0;
        // Index of the first empty slot, or 16 when all are full; because slots fill without gaps,
        // this is the number of items.
        itemCount = items.length;
        for (int i = 0; i <= items.length -1; i ++)
        {
            if (items[i] == null)
            {
            	itemCount = i;
                break;
            }
        }
        drawPos = new short[2];
        descriptionLines= null;
        descriptionDirty= false;
        backImage = GameUtil.loadImage("img_back");
    }
    public static final void handleInput()
    {
        // Leaving does not return early, so a movement key on the same tick is still handled.
        if (KeyInput.isKeyPressed(8192))
        {
            GameMain.setState((byte) 4);
            KeyInput.resetState();
        }
        // With no items, every movement key is ignored.
        if (itemCount<= 0)
        	return;
        if (KeyInput.isKeyPressed(1))
        {
            // Going back from slot 0 wraps to the last filled slot and going forward from the last
            // wraps to 0, crossing columns along the way.
            if (selectedIndex > 0)
                selectedIndex -= 1;
            else
                selectedIndex= itemCount - 1;
            descriptionDirty = true;
            KeyInput.resetState();
        }
        else if (KeyInput.isKeyPressed(2))
        {
            if (selectedIndex < itemCount-1)
                selectedIndex += 1;
            else
            	selectedIndex= 0;
            descriptionDirty = true;
            KeyInput.resetState();
        }
        else if (KeyInput.isKeyPressed(4))
        {
            // Key 4 jumps from the right column to the same row on the left; key 8 jumps right
            // only when that slot is filled, so moving from 2 to 10 needs items[10].
            if (selectedIndex >= 8)
            {
                selectedIndex-= 8;
            }
            descriptionDirty = true;
            KeyInput.resetState();
        }
        else if (KeyInput.isKeyPressed(8))
        {
            if (selectedIndex <8 && items[selectedIndex+8] != null)
            {
                selectedIndex+= 8;
            }
            descriptionDirty = true;
        }
    }

    public static final void render(Graphics g)
    {
       drawBackground(g);
       drawBackImage(g);
       drawCursor(g);
       // If the selected slot is empty, drawing stops after the cursor, so with no items only the
       // background, back image and cursor appear.
       if (items[selectedIndex] == null)
       {
           return;
       }
       drawIcons(g);
       drawItemCounts(g);
       drawDescription(g);
    }
    public static final void release()
    {
    	items = null;
    	timesImage = null;
    	itemNameImage = null;
    	descriptionLines = null;
    	backImage = null;
    }
	public static final void drawBackground(Graphics g) {
        int x = 0;
        int y = 0;
        g.setColor(0xD6D8D9);
        short[] imagearray = UiLayout.getLayoutRect(2,1);
        // Each band in layout group 2 grows upward by 1 or 2 px while its bottom edge stays put,
        // and the colors alternate.
        g.fillRect(imagearray[0],imagearray[1]-2,imagearray[2],imagearray[3]+2);
        g.setColor(0xD0BA5D);
        imagearray = UiLayout.getLayoutRect(2,9);
        g.fillRect(imagearray[0],imagearray[1]-1,imagearray[2],imagearray[3]+1);
        g.setColor(0x9ED05D);
        imagearray = UiLayout.getLayoutRect(2,2);
        g.fillRect(imagearray[0],imagearray[1]-1,imagearray[2],imagearray[3]+1);
        g.setColor(0xD0BA5D);
        imagearray = UiLayout.getLayoutRect(2,3);
        g.fillRect(imagearray[0],imagearray[1]-1,imagearray[2],imagearray[3]+1);
        g.setColor(0x9ED05D);
        imagearray = UiLayout.getLayoutRect(2,4);
        g.fillRect(imagearray[0],imagearray[1]-1,imagearray[2],imagearray[3]+1);
        g.setColor(0xD0BA5D);
        imagearray = UiLayout.getLayoutRect(2,5);
        g.fillRect(imagearray[0],imagearray[1]-1,imagearray[2],imagearray[3]+1);
        g.setColor(0x9ED05D);
        imagearray = UiLayout.getLayoutRect(2,6);
        g.fillRect(imagearray[0],imagearray[1]-1,imagearray[2],imagearray[3]+1);
        g.setColor(0xD0BA5D);
        imagearray = UiLayout.getLayoutRect(2,7);
        g.fillRect(imagearray[0],imagearray[1]-1,imagearray[2],imagearray[3]+1);
        g.setColor(0x9ED05D);
        imagearray = UiLayout.getLayoutRect(2,8);
        g.fillRect(imagearray[0],imagearray[1]-1,imagearray[2],imagearray[3]+1);
        
        UiLayout.currentValue= 0;
        x= UiConstants.offsetX;
        y= UiConstants.offsetY;
        // The global frame bank is swapped to the UI bank for this draw and then restored, so
        // later sprite draws keep their own bank.
        Frame[] frameBuffer = Frame2.getFrameBank();
        Frame2.setFrameBank(UiLayout.imageBank);
        UiLayout.iconSprite.drawFrame(g, UiLayout.currentValue, 0, x, y, false);
        Frame2.setFrameBank(frameBuffer);
    }
    public static final void drawIcons(Graphics g) {
        Frame[] frameBuffer = Frame2.getFrameBank();
        Frame2.setFrameBank(UiLayout.imageBank);
        int count=0;
        // Counts filled slots; because they fill from 0, slots 0 to count - 1 hold the items.
        for(int i=0;i<items.length;i++)
        	if(items[i]!=null)
        		count++;
        
        if (count<= 8)
        {
            // Icons sit 30 px apart from y 80, at x 38 on the left and x 135 on the right, so slot
            // 10 lands at (135, 140). In this short-list loop a zero count ends the loop.
            for (int i= 0; i < count; i++)
            {
                if (items[i].count <= 0)
                {
                    break;
                }
                else
                {
                	int frameIndex=itemToIndex(items[i].id);
                    UiLayout.iconSprite.drawFrame(g, 2, frameIndex, 38,80+30*i,false);
                }
            }
        }
        else if (count> 8)
        {
            for (int i = 0; i < 8; i++)
            {
                int frameIndex= itemToIndex(items[i].id);
                UiLayout.iconSprite.drawFrame(g, 2, frameIndex, 38, 80+30*i,false);
            }
            for (int i = 8; i < count; i++)
            {
            	int frameIndex = itemToIndex(items[i].id);
                UiLayout.iconSprite.drawFrame(g, 2, frameIndex, 135, 80+30*(i-8),false);
            }
        }
        Frame2.setFrameBank(frameBuffer);



    }
	public static final void refreshItems()
	{
		Enumeration enumeration = null;
		// Items follow the enumeration order of the player's items. Ids outside 7 to 23 are
		// skipped, a repeated id keeps its first slot, and once all 16 slots are taken further
		// items are dropped.
		enumeration = GameMain.player.items.keys();
		while (enumeration.hasMoreElements())
		{
			Item item = (Item)GameMain.player.items.get(enumeration.nextElement());
			if(item.id>=7&&item.id<=23)
			{
				for(int j=0;j<items.length;j++)
				{
					if(items[j]!=null&&items[j].id==item.id)
						break;
					if(items[j]==null)
					{
						items[j]=item;
						break;
					}
				}
			}
		}
	}
	/**
	 * Every case returns i - 7, the same as the fallback, so id 15 gives frame 8.
	 */
	public static final int itemToIndex(int i)
	{
		switch(i)
		{
			case 7:
				return 0;
			case 8:
				return 1;
			case 9:
				return 2;
			case 10:
				return 3;
			case 11:
				return 4;
			case 12:
				return 5;
			case 13:
				return 6;
			case 14:
				return 7;			
			case 15:
				return 8;
			case 16:
				return 9;
			case 17:
				return 10;
			case 18:
				return 11;
			case 19:
				return 12;
			case 20:
				return 13;	
			case 21:
				return 14;
			case 22:
				return 15;
			case 23:
				return 16;
		}
		return i - 7;
	}
    public static final void drawItemCounts(Graphics g) {
        int _width= 0;
      
        int count=0;
        for(int i=0;i<items.length;i++)
        	if(items[i]!=null)
        		count++;
        // the name strip holds 17 rows, one per item
        int _height =itemNameImage.getHeight() /17;
        _width = itemNameImage.getWidth();
        
        if (count<= 8)
        {
            for (int i= 0; i < count; i++)
            {
                if (items[i].count <= 0)
                {
                    break;
                }
                else
                {
                	// Example: id 12 gives row 5 and source y 5 * _height; anchor 20 is TOP |
                	// LEFT, placing the name at y 70 + 30 * i.
                	int row= itemToRow(items[i].id);
                    g.drawRegion(itemNameImage, 0,row*_height,_width,_height,0,55,70+30*i,20);
                    g.drawImage(timesImage,73,85+30*i, 0);
                	GameUtil.drawImageText(g, GameMain.font, items[i].count+"", 80, 85+30*i, 0, 18,1);
                }
            }
        }
        else if (count> 8)
        {
            // The right column repeats the layout 98 px further right (55 to 153, 73 to 171, 80 to
            // 178). A zero count in this left loop returns, which skips the right column as well.
            for (int i = 0; i < 8; i++)
            {
            	if (items[i].count <= 0)
                {
                    return;
                }
            	int row= itemToRow(items[i].id);
                g.drawRegion(itemNameImage, 0,row*_height,_width,_height,0,55,70+30*i,20);
                g.drawImage(timesImage,73,85+30*i, 0);
                GameUtil.drawImageText(g, GameMain.font, items[i].count+"", 80, 85+30*i, 0, 18,1);
            }
            for (int i = 8; i < count; i++)
            {
            	if (items[i].count <= 0)
                {
                    break;
                }
                 int row= itemToRow(items[i].id);
                g.drawRegion(itemNameImage, 0,row*_height,_width,_height,0,153,70+30*(i-8),20);
                g.drawImage(timesImage,171,85+30*(i-8), 0);          
                GameUtil.drawImageText(g, GameMain.font, items[i].count+"", 178, 85+30*(i-8), 0, 18,1);
            }
        }
    }
    
    /**
     * Same mapping as itemToIndex: each id gives id - 7.
     */
    public static final int itemToRow(int i)
	{
		switch(i)
		{
			case 7:
				return 0;
			case 8:
				return 1;
			case 9:
				return 2;
			case 10:
				return 3;
			case 11:
				return 4;
			case 12:
				return 5;
			case 13:
				return 6;
			case 14:
				return 7;			
			case 15:
				return 8;
			case 16:
				return 9;
			case 17:
				return 10;
			case 18:
				return 11;
			case 19:
				return 12;
			case 20:
				return 13;	
			case 21:
				return 14;
			case 22:
				return 15;
			case 23:
				return 16;
		}
		return i - 7;
	}

    public static final void drawCursor(Graphics g) {
        int x = 0;
        int y = 0;
        UiLayout.currentValue= 0;
        Frame[] frameBuffer = Frame2.getFrameBank();
        Frame2.setFrameBank(UiLayout.imageBank);
        // The cursor sits beside the selected icon at x 71 or 168 and y 80 + 30 * row, so index 9
        // gives (168, 110).
        if (selectedIndex< 8)
        {
            x= 71;
            y= 80+(selectedIndex)*30;
        }
        else if (selectedIndex>= 8)
        {

            x= 168;
            y= 80+(selectedIndex-8)*30;
        }
        UiLayout.pressedSprite.drawAnimation(g, UiLayout.currentValue, drawPos, x, y, false);
        Frame2.setFrameBank(frameBuffer);
    }

    public static final void drawDescription(Graphics g) {
    	if(items[selectedIndex].count==0)
    		return;
        int x;
        int y;
        int _width;
        int _height;
        short[] rect = UiLayout.getLayoutRect(2,1);
        x= rect[0];
        y= rect[1];
        _width = rect[2];
        _height = rect[3];
        // rewrap the text first, draw it from the next frame on
        if (descriptionLines== null || descriptionDirty)
        {
            descriptionDirty= false;
            // id - 7 maps ids 7 to 23 onto the 17 descriptions, wrapped to the rect width minus 5.
            descriptionLines= GameUtil.wrapText(getDescription(items[selectedIndex].id-7),UiConstants.smallFont, _width - 5);
            return;
        }
        // Lines start 4 px inside the rect's left edge, at its vertical middle.
        GameUtil.drawLines(g, descriptionLines, x + 4, y + _height / 2, 0x6A3900,0XFFFFFF, 36);
    }

    public static final String getDescription(int _index)
    {
    	// An _index outside 0 to 16 throws ArrayIndexOutOfBoundsException.
    	return descriptions[_index];
    }
	public static final void drawBackImage(Graphics g) {
		// The image's bottom-right corner is anchored at the screen size, so it sits in the
		// lower-right corner whatever its size.
		g.drawImage(backImage, UiConstants.screenWidth, UiConstants.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
}
