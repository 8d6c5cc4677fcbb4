/*
 * Static helpers for the game: length-prefixed array I/O over data streams, big-endian byte
 * decoding, random rolls, drawing of text and images on MIDP Graphics, rectangle and pointer hit
 * tests, and fixed-point trigonometry. The trigonometry uses 4096-scaled lookup tables over a
 * 256-step circle. DirectGraphics is used for alpha fills and for transformed images. State kept
 * between calls is the shared Random plus the scroll position and text of drawScrollingText; other
 * inputs come from GameMain (pointer, player direction) and UiConstants (screen and font metrics).
 * Helpers that touch the clip leave it at the full screen, while fillScreen and drawGradientBar
 * leave the colour changed.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil
{
    /**
     * Private so no instance is made; every member is static.
     */
    private GameUtil() {}

    /**
     * Layout is a four-byte big-endian length, then one byte per element, which is exactly what
     * readByteArray reads back.
     */
    public static final void writeByteArray( byte[] p_bytes, DataOutputStream p_dataOutputStream ) throws Exception
    {
        int len = p_bytes.length;
        p_dataOutputStream.writeInt( len );
        for( int i = 0; i < len; i++ )
        {
            p_dataOutputStream.writeByte( p_bytes[ i ] );
        }
    }

    public static final byte[] readByteArray( DataInputStream p_dataInputStream ) throws Exception
    {
        // The int prefix sizes the array before any element is read; a negative prefix from
        // corrupt data makes the allocation throw NegativeArraySizeException.
        byte[] bytes = new byte[ p_dataInputStream.readInt() ];
        for( int i = 0; i < bytes.length; i++ )
        {
            bytes[ i ] = p_dataInputStream.readByte();            
        }
        return bytes;
    }

    /**
     * The count goes out as a signed short, matching readShortArray, so this pair round-trips only
     * arrays of up to 32767 elements.
     */
    public static final void writeShortArray( short[] p_shorts, DataOutputStream p_dataOutputStream ) throws Exception
    {
        int len = p_shorts.length;
        p_dataOutputStream.writeShort( len );
        for( int i = 0; i < len; i++ )
        {
            p_dataOutputStream.writeShort( p_shorts[ i ] );
        }
    }

    /**
     * Same short count prefix as writeShortArray but four bytes per element, matching
     * readIntArray.
     */
    public static final void writeIntArray( int[] p_ints, DataOutputStream p_dataOutputStream ) throws Exception
    {
        int len = p_ints.length;
        p_dataOutputStream.writeShort( len );
        for( int i = 0; i < len; i++ )
        {
            p_dataOutputStream.writeInt( p_ints[ i ] );
        }
    }

    public static final short[] readShortArray( DataInputStream p_dataInputStream ) throws Exception
    {
        short count = p_dataInputStream.readShort();
        short[] shorts = new short[ count ];
        for( int i = 0; i < count; i++ )
        {
            shorts[ i ] = p_dataInputStream.readShort();
        }
        return shorts;
    }

    public static final int[] readIntArray( DataInputStream p_dataInputStream ) throws Exception
    {
        short count = p_dataInputStream.readShort();
        int[] ints = new int[ count ];
        for( int i = 0; i < count; i++ )
        {
            ints[ i ] = p_dataInputStream.readInt();
        }
        return ints;
    }

    /**
     * Decodes p_length bytes at p_offset as big-endian. Each byte is masked into its own slot so
     * the sign extension of the byte does not spill upward. Example: {0x01, 0x02} with length 2
     * gives 0x02 | 0x0100 = 258.
     */
    public static final int bytesToInt( byte[] p_bytes, int p_offset, int p_length )
    {
        int res = 0;
        for( int j = 0, i = p_length - 1; i >= 0; --i, j++ )
        {
            res |= ( (int) p_bytes[ p_offset + i ] << 8 * j ) & ( 0xFF << 8 * j );
        }
        // Lengths 1 and 2 are narrowed back, so the top bit becomes a sign: one byte 0xFF returns
        // -1, while length 3 stays unsigned.
        switch( p_length ) 
        {
          case 1:
            return (byte) res;
            
          case 2:
            return (short) res;
            
          default:
            return res;
        }
    }

    public static final boolean rollPercent( int p_percent )
    {
        return rollChance( p_percent, 100 );
    }

    /**
     * Chances at or below zero always fail and at or above p_base always succeed, without drawing
     * a random number.
     */
    public static final boolean rollChance( int p_chance, int p_base )
    {
        if( p_chance <= 0 )
        {
            return false;
        }
        if( p_chance >= p_base )
        {
            return true;
        }
        // Values 0..p_chance - 1 pass, p_chance outcomes of p_base, so rollPercent(10) succeeds
        // 10 times in 100.
        return Math.abs( random.nextInt() ) % p_base < p_chance;  
    }

    /**
     * Result lies in 0..p_range-1; a zero range returns 0 instead of dividing by zero.
     */
    public static final int randomBelow( int p_range )
    {
        return p_range == 0 ? 0 : Math.abs( random.nextInt() ) % p_range;
    }

    /**
     * Loads "/bin/<name>.png"; any failure is swallowed and null returned, so callers must check
     * the result.
     */
    public static final Image loadImage( String p_fileName )
    {
        Image im = null;
        try
        {
            im = Image.createImage( "/bin/" + p_fileName + ".png" );
        }
        catch( Exception e )
        {
        }
        return im;
    }

    /**
     * The outline is the text stamped in p_color2 one pixel left, right, up and down, with
     * p_color1 drawn on top; the previous colour is restored.
     */
    public static final void drawOutlinedText( Graphics p_g, String p_text, int p_x, int p_y, int p_anchor, int p_color1, int p_color2 )
    {
        int backupColor = p_g.getColor();
        if( p_anchor == ( Graphics.BASELINE | Graphics.HCENTER ) )
        {
            p_y += UiConstants.textOffsetY;
        }
        p_g.setColor( p_color2 );
        p_g.drawString( p_text, p_x - 1, p_y, p_anchor );
        p_g.drawString( p_text, p_x + 1, p_y, p_anchor );
        p_g.drawString( p_text, p_x, p_y - 1, p_anchor );
        p_g.drawString( p_text, p_x, p_y + 1, p_anchor );		
        p_g.setColor( p_color1 );
        p_g.drawString( p_text, p_x, p_y, p_anchor );
        p_g.setColor( backupColor );
    }

    /**
     * DirectGraphics.fillPolygon takes a colour whose top byte is alpha, allowing translucent
     * fills that Graphics.setColor, which ignores that byte, cannot give.
     */
    public static final void fillRectDirect( Graphics p_g, int p_x, int p_y, int p_w, int p_h, int p_color )
    {
        int[] pointX = { p_x, p_x + p_w, p_x + p_w, p_x };
        int[] pointY = { p_y, p_y, p_y + p_h, p_y + p_h };
        
        DirectUtils.getDirectGraphics( p_g ).fillPolygon( pointX, 0, pointY, 0, 4, p_color );
    }

    /**
     * p_rect is {x, y, width, height}, drawn as one-pixel rows (vertical) or columns; the extent
     * along that axis must be positive because it divides 1024 below.
     */
    public static final void drawGradientBar( Graphics p_g, int[] p_rect, int p_topColor, int p_downColor, boolean p_vertical )
    {
        int bA = p_topColor >> 24 & 0xFF;
        int bR = p_topColor >> 16 & 0xFF;
        int bG = p_topColor >> 8 & 0xFF;
        int bB = p_topColor >> 0 & 0xFF;
        int eA = p_downColor >> 24 & 0xFF;
        int eR = p_downColor >> 16 & 0xFF;
        int eG = p_downColor >> 8 & 0xFF;
        int eB = p_downColor >> 0 & 0xFF;
        int eleX = p_rect[ 0 ];
        int eleY = p_rect[ 1 ];
        int eleW = p_rect[ 2 ];
        int eleH = p_rect[ 3 ];
        final int scaleBase = 10;
        int baseValue = 1 << scaleBase;
        final int skipPixels = 1;
        final int range = ( p_vertical ? eleH : eleW ) / skipPixels;
        // Weights are fixed point with 10 fraction bits (1024 = 1); alpha is the drop per line, at
        // least 1. Example: a 32-pixel bar gives rd 32 and alpha 5, so weights run 1024, 1019,
        // 1014.
        int rd = baseValue / range;
        int alpha = rd / 6;
        alpha = alpha > 0 ? alpha : 1;
        
        for( int i = 0; i < range; i++ )
        {
            // Each channel becomes end + (current - end) * weight / 1024. Since current carries
            // over from the previous line, the shrinking weights compound; the first line, at
            // 1024, keeps the start colour.
            bA = ( ( ( bA - eA ) * baseValue ) + ( eA << scaleBase ) ) >> scaleBase;
            bR = ( ( ( bR - eR ) * baseValue ) + ( eR << scaleBase ) ) >> scaleBase;
            bG = ( ( ( bG - eG ) * baseValue ) + ( eG << scaleBase ) ) >> scaleBase;
            bB = ( ( ( bB - eB ) * baseValue ) + ( eB << scaleBase ) ) >> scaleBase;
            p_g.setColor(   0xFF000000 & ( bA << 24 ) | 0x00FF0000 & ( bR << 16 ) |
                            0x0000FF00 & ( bG << 8 ) | 0x000000FF & ( bB << 0 ) ); 
            p_g.fillRect( eleX, eleY, p_vertical ? eleW : 1, p_vertical ? 1 : eleH );
            if( baseValue > 0 )
            {
                baseValue -= alpha;                
            }
            if( p_vertical )
            {
                eleY++;
                continue;
            }
            eleX++;
        }
    }

    /**
     * Treats the array as {x1, y1, x2, y2}, returning a new array with p_x added to both x values
     * and p_y to both y values; null passes through.
     */
    public static final short[] offsetRect( short[] p_rect, int p_x, int p_y )
    {
        if( p_rect == null )
        {
            return null;
        }
        short res[] = new short[ 4 ];
        System.arraycopy( p_rect, 0, res, 0, 4 );
        res[ 0 ] += p_x;
        res[ 1 ] += p_y;
        res[ 2 ] += p_x;
        res[ 3 ] += p_y;
        return res;
    }

    /**
     * Here the rectangle is {x, y, width, height} with inclusive edges, so {10, 20, 30, 40}
     * accepts pointer x 10 to 40 and y 20 to 60.
     */
    public static final boolean isPointerInRect( short[] p_rect )
    {
        if( GameMain.pointerX >= p_rect[ 0 ] && GameMain.pointerX <= ( p_rect[ 0 ] + p_rect[ 2 ] ) &&
            GameMain.pointerY >= p_rect[ 1 ] && GameMain.pointerY <= ( p_rect[ 1 ] + p_rect[ 3 ] ) )
        {
            return true;
        }
        return false;
    }

    /**
     * Corners may come in either order; each axis is checked between the pair's smaller and larger
     * value, edges included.
     */
    public static final boolean isInsideBox( int p_x, int p_y, int p_box1X, int p_box1Y, int p_box2X, int p_box2Y )
    {
        if( p_box1X > p_box2X )
        {
            if( p_x > p_box1X || p_x < p_box2X )
            {
                return false;
            }
        }
        else
        {
            if( p_x < p_box1X || p_x > p_box2X )
            {
                return false;
            }
        }
        if( p_box1Y > p_box2Y )
        {
            if( p_y > p_box1Y || p_y < p_box2Y )
            {
                return false;
            }
        }
        else
        {
            if( p_y < p_box1Y || p_y > p_box2Y )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Both rectangles are {x1, y1, x2, y2} with the first corner the smaller; touching edges count
     * as overlap and null never overlaps.
     */
    public static final boolean rectsOverlap( short[] p_rect1, short[] p_rect2 )
    {
        if( p_rect1 == null || p_rect2 == null )
        {
            return false;
        }
        if( p_rect1[ 0 ] <= p_rect2[ 2 ] && p_rect2[ 0 ] <= p_rect1[ 2 ] &&
            p_rect1[ 1 ] <= p_rect2[ 3 ] && p_rect2[ 1 ] <= p_rect1[ 3 ] )
        {
            return true;
        }
        return false;
    }

    /**
     * Compares integer-halved centres of two {x1, y1, x2, y2} rectangles against
     * GameMain.player.direction: 3 accepts rect1's centre 0 to 10 pixels below rect2's, 2 the
     * reverse, 1 rect1's centre 0 to 10 pixels right of rect2's, 0 the reverse, each with at most
     * 4 pixels of drift on the other axis.
     */
    public static final boolean isDirectionalHit( MonsterSprite m, short[] p_rect1, short[] p_rect2 )
    {
        boolean res = false;
        int avgRect1MidX = ( p_rect1[ 0 ] + p_rect1[ 2 ] ) / 2;
        int avgRect2MidX = ( p_rect2[ 0 ] + p_rect2[ 2 ] ) / 2;
        int avgRect1MidY = ( p_rect1[ 1 ] + p_rect1[ 3 ] ) / 2;
        int avgRect2MidY = ( p_rect2[ 1 ] + p_rect2[ 3 ] ) / 2;
        if( Math.abs( avgRect2MidX - avgRect1MidX ) <= 4 && avgRect1MidY - avgRect2MidY <= 10 &&
            avgRect1MidY - avgRect2MidY >= 0 && GameMain.player.direction == 3 )
        {
            res = true;
        }
        else if( Math.abs( avgRect2MidX - avgRect1MidX ) <= 4 && avgRect2MidY - avgRect1MidY <= 10 &&
            avgRect2MidY - avgRect1MidY >= 0 && GameMain.player.direction == 2 )
        {
            res = true;
        }
        else if( Math.abs( avgRect2MidY - avgRect1MidY ) <= 4 && avgRect1MidX - avgRect2MidX <= 10 &&
            avgRect1MidX - avgRect2MidX >= 0 && GameMain.player.direction == 1 )
        {
            res = true;
        }
        else if( Math.abs( avgRect2MidY - avgRect1MidY ) <= 4 && avgRect2MidX - avgRect1MidX <= 10 &&
            avgRect2MidX - avgRect1MidX >= 0 && GameMain.player.direction == 0 )
        {
            res = true;
        }
        return res;
    }

    /**
     * Resets the clip so no earlier clip cuts the banner, fills the middle third of the screen
     * with a translucent colour, then draws the text top-centred at UiConstants.offsetX/offsetY.
     */
    public static final void drawMessageBanner( Graphics p_g, String p_text, int p_color1, int p_color2 )
    {
        p_g.setClip( 0, 0, UiConstants.screenWidth, UiConstants.screenHeight );
        GameUtil.fillRectDirect( p_g, 0, UiConstants.screenHeight / 3, UiConstants.screenWidth, UiConstants.screenHeight / 3, 0x70000000 );		
        GameUtil.drawOutlinedText( p_g, p_text, UiConstants.offsetX, UiConstants.offsetY, Graphics.TOP | Graphics.HCENTER, p_color1, p_color2 );
    }

    /**
     * Returns the index of the last mask in the unbroken pressed run from the start, or 0; as all
     * three masks are equal, the result is 2 or 0.
     */
    public static final int lastPassedIndex() 
    {
        int pressIndex = 0;
        for( int i = 0; i < keyMasks.length && KeyInput.isKeyPressed( keyMasks[ i ] ); i++ )
        {
            pressIndex = i;
        }
        return pressIndex;
    }

    public static final void drawImageText( Graphics p_g, Image p_image, String p_text, int p_x, int p_y, int p_anchor, int p_regionCount, int p_region )
    {
        // p_image is a strip of p_regionCount equal cells, one glyph each.
        int regionStep = p_image.getWidth() / p_regionCount;
        int imageH = p_image.getHeight();
        for( int i = 0; i < p_text.length(); i++ )
        {
            int index = 0;
            switch( p_text.charAt( i ) )
            {
            case '-':
                index = 0;
                break;
                
            case ':':
                index = 0x0A;
                break;
                
            case '+':
                index = 0x0A;
                break;
                
            case '#':
                index = 0x0F;
                break;
                
            case '/':
                index = 0x0C;
                break;
                
            case '*':
                index = 0;
                break;
                
            case ' ' :
                continue;
                
            default:
                // Digits use cell (char - '0') + p_region, so with p_region 0 a '7' uses cell 7.
                index = p_text.charAt( i ) - 0x30 + p_region;
            }
            // Glyphs advance by regionStep - 1 so neighbours overlap one column; with 8-pixel
            // cells they land at p_x, p_x + 7, p_x + 14. Skipped spaces still use a slot because x
            // depends on i.
            p_g.drawRegion( p_image, ( index ) * regionStep + p_region, 0, regionStep, imageH, 0, p_x + regionStep * i - i, p_y, p_anchor );
        }
    }

    /**
     * Draws one frame of a marquee that moves 6 pixels left per call. Only one string is tracked,
     * so two strings scrolled alternately keep restarting each other.
     */
    public static final void drawScrollingText( Graphics p_g, String p_str, int p_x, int p_y, int p_rewind, int p_width )
    {
        if( p_str == null || p_str == "" )
        {
            return;
        }
        if( !GameUtil.scrollText.equals( p_str ) )
        {
            GameUtil.scrollOffset = 0;
            GameUtil.scrollText = p_str;
        }
        p_g.drawString( p_str, p_x - GameUtil.scrollOffset, p_y, Graphics.LEFT | Graphics.TOP );
        GameUtil.scrollOffset += 6;
        // Once the string, measured in UiConstants.smallFont, has scrolled fully past p_x, the
        // offset becomes -p_rewind and the text re-enters p_rewind pixels to the right.
        if( GameUtil.scrollOffset > UiConstants.smallFont.stringWidth( p_str ) )
        {
            GameUtil.scrollOffset = -p_rewind;
        }
        p_g.setClip( 0, 0, UiConstants.screenWidth, UiConstants.screenHeight );
    }

    // Angle of the vector (x, y), 256 steps per full circle
    public static final int atan2Angle( int p_x, int p_y )
    {
        // Quarter, half and full circle: 64, 128 and 256 steps.
        int stepCount  = 64;
        int stepCount2 = stepCount << 1;
        int stepCount3 = stepCount << 2;
        if( p_x == 0 && p_y == 0 )
        {
            return 0;
        }
        int absX = p_x >= 0 ? p_x : -p_x;
        int absY = p_y >= 0 ? p_y : -p_y;
        int value = 0;
        // Dividing the smaller magnitude by the larger keeps the ratio within 0..4096, so the
        // lookup gives 0..32 steps; the steeper octant is mirrored as 64 minus that. Magnitudes
        // must stay below 2^19 so the shift cannot overflow.
        if( absX >= absY )
        {
            value = lookupArcIndex( ( absY << GameUtil.valueBit ) / absX );
        }
        else
        {
            value = stepCount - lookupArcIndex( ( absX << GameUtil.valueBit ) / absY );
        }
        // Example: (10, 10) gives 32, (-5, 0) gives 128, (0, -5) gives 256 - 64 = 192; a point
        // just below the positive x axis, such as (100, -1), returns 256, not 0.
        if( p_x >= 0 )
        {
            if( p_y >= 0 )
            {
                return value;
            }
            return stepCount3 - value;
        }
        if( p_y >= 0 )
        {
            return stepCount2 - value;
        }
        else
        {
            return stepCount2 + value;
        }
    }

    // Binary search for the table index whose tangent is closest to p_value
    private static final int lookupArcIndex( int p_value )
    {
        // p and q bracket the answer while c probes with a step that halves each pass; the
        // ascending 33-entry table needs five passes. For 4096 the search ends at p 31 (3899) and
        // q 32 (4095), and 32 is closer.
        int p = 0;
        int q = arcTable.length - 1;
        int c = arcTable.length >> 1;
        int d = arcTable.length >> 1;
        while( d > 0 )
        {
            d >>= 1;
            if( arcTable[ c ] > p_value )
            {
                q = c;
                c = c - d;
            }
            else
            {
                p = c;
                c = c + d;
            }
        }
        // A tie returns the lower index.
        return arcTable[ q ] - p_value < ( p_value - arcTable[ p ] ) ? q : p;
    }

    // p_coef * cos(p_theta), 256 steps per full circle
    public static final int cosScaled( int p_coef, int p_theta )
    {
        // Folds p_theta into the quarter 0..64 that the table covers: from 128 up it becomes 256 -
        // theta, then above 64 it becomes 128 - theta. p_theta must be within 0..256 or the index
        // leaves the table.
        int tmp = p_theta;
        if( tmp >= ( cosineTable.length - 1 ) * 2 )
        {
            tmp = ( cosineTable.length - 1 ) * 4 - tmp;
        }
        if( tmp > cosineTable.length - 1 )
        {
            tmp = ( cosineTable.length - 1 ) * 2 - tmp;
        }
        tmp = p_coef * cosineTable[ tmp ] >> GameUtil.valueBit;
        // Negative strictly between a quarter and three quarters. Example: theta 160 folds to 96
        // then 32; cosineTable[32] is 2896, giving -(p_coef * 2896 >> 12).
        if( p_theta > cosineTable.length - 1 && p_theta < ( cosineTable.length - 1 ) * 3 )
        {
            return -tmp;
        }
        else
        {
            return tmp;
        }
    }

    // p_coef * sin(p_theta), 256 steps per full circle
    public static final int sinScaled( int p_coef, int p_theta )
    {
        int tmp = p_theta;
        if( tmp >= ( cosineTable.length - 1 ) * 2 )
        {
            tmp = ( cosineTable.length - 1 ) * 4 - tmp;
        }
        if( tmp > cosineTable.length - 1 )
        {
            tmp = ( cosineTable.length - 1 ) * 2 - tmp;
        }
        tmp = p_coef * sineTable[ tmp ] >> GameUtil.valueBit;
        // Negative past the half circle. Example: theta 160 folds to 32, so the result is -(p_coef
        // * 2896 >> 12); p_coef 100 at theta 64 gives exactly 100.
        if( p_theta <= ( cosineTable.length - 1 ) * 2 )
        {
            return tmp;
        }
        else
        {
            return -tmp;
        }
    }

    /**
     * Square-root-free length estimate: larger magnitude plus about 3/8 of the smaller. Example
     * (3, 4): 7 - 1 - 0 + 0 = 6 (true 5); (10, 10): 20 - 5 - 2 + 1 = 14.
     */
    public static final int approxMagnitude( int p_x, int p_y )
    {
        int tmpX = p_x >= 0 ? p_x : -p_x;
        int tmpY = p_y >= 0 ? p_y : -p_y;
        int minVal = tmpX > tmpY ? tmpY : tmpX;
        return tmpX + tmpY - ( minVal >> 1 ) - ( minVal >> 2 ) + ( minVal >> 3 );
    }

    public static final void swapShorts( short[] p_shorts, int p_i, int p_j )
    {
        short tmp = p_shorts[ p_i ];
        p_shorts[ p_i ] = p_shorts[ p_j ];
        p_shorts[ p_j ] = tmp;
    }

    /**
     * Breaks between any two characters, not at word boundaries, so no line exceeds p_maxWidth in
     * p_font; returns null when no line results, as for an empty string.
     */
    public static final String[] wrapText( String p_str, Font p_font, int p_maxWidth )
    {
        Vector v = new Vector( 0x0A, 0x05 );
        StringBuffer buf = new StringBuffer();
        int len = p_str.length();
        int stringWidth = 0;
        int i = 0;
        for( ; i < len; i++ )
        {
            char c = p_str.charAt( i );
            // '|' and '&' end the current line even if empty and are dropped, so "|abc" gives ""
            // and "abc", while a trailing one adds nothing.
            if( c == '|' || c == '&' )
            {
                v.addElement( buf.toString() );
                buf.delete( 0, buf.length() );
                continue;
            }
            stringWidth = p_font.stringWidth( buf.toString() );
            stringWidth += p_font.charWidth( c );
            // The buffer plus the next character is measured; on overflow the buffer becomes a
            // line and the character starts the next, so a character wider than the limit first
            // emits an empty line.
            if( stringWidth > p_maxWidth )
            {
                v.addElement( buf.toString() );
                buf.delete( 0, buf.length() );
            }
            buf.append( c );
        }
        if( i == len && buf.length() > 0 )
        {
            v.addElement( buf.toString() );
        }
        int n = v.size();
        if( n > 0 )
        {
            String[] strs = new String[ n ];
            for( int j = 0; j < n; j++ )
            {
                strs[ j ] = (String)v.elementAt( j );
            }
            return strs;
        }
        return null;
    }

    /**
     * Lines are spaced UiConstants.fontHeight apart; p_str must not be null, so a null from
     * wrapText has to be handled first.
     */
    public static final void drawLines( Graphics p_g, String p_str[], int p_x, int p_y, int p_color1, int p_color2, int p_anchor )
    {
        for( int i = 0; i < p_str.length; i++ )
        {
            GameUtil.drawOutlinedText( p_g, p_str[ i ], p_x, p_y + UiConstants.fontHeight * i, p_anchor, p_color1, p_color2 );
        }
    }

    /**
     * Ascending in-place bubble sort: pass i carries the smallest remaining value down to index i
     * - 1; equal values keep their order.
     */
    public static final void sortInts( int[] p_values )
    {
        for( int i = 1; i < p_values.length; i++ )
        {
            int j = p_values.length - 1;
            while( j >= i )
            {
                if( p_values[ j ] < p_values[ j - 1 ] )
                {
                    int tmp = p_values[ j - 1 ];
                    p_values[ j - 1 ] = p_values[ j ];
                    p_values[ j ] = tmp;
                }
                --j;
            }
        }
    }

    public static final DataInputStream openResourceStream( String p_fileName ) throws Exception
    {
        // A missing resource makes getResourceAsStream return null, so the failure surfaces at the
        // first read. The caller must close the stream.
        DataInputStream dinput = new DataInputStream( p_fileName.getClass().getResourceAsStream( "/bin/" + p_fileName ) );
        if( p_fileName == "gameData.bin" || p_fileName == "scs.bin" || p_fileName == "uiform.bin" )
        {
        }
        else
        {
            // other resources start with one header byte
            dinput.readByte();
        }
        return dinput;
    }

    /**
     * Clips to the target rectangle and draws the whole image offset so the requested source
     * region falls inside the clip; the offsets place the image's top-left corner. Values other
     * than 0 to 7 draw nothing.
     */
    public static final void drawImageTransformed( Graphics p_g,  Image p_image, int p_srcX, int p_srcY, int p_width, int p_height, int p_x, int p_y, int p_anchor, int p_transform )
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics( p_g );
        // Cases 1, 3, 6 and 7 exchange width and height in the clip. Where an offset is taken from
        // the far edge, a 64-pixel-wide image with p_srcX 16 and p_width 16 shifts by 64 - 16 - 16
        // = 32.
        switch( p_transform )
        {
          case 0:
            p_g.setClip( p_x, p_y, p_width, p_height );
            p_g.drawImage( p_image, p_x - p_srcX, p_y - p_srcY, p_anchor );
            break;
            
          case 2:
            p_g.setClip( p_x, p_y, p_width, p_height );
            dg.drawImage( p_image, p_x - ( p_image.getWidth() - p_srcX - p_width ), p_y - ( p_image.getHeight() - p_srcY - p_height ), p_anchor, 
            180 );
            break;
            
          case 4:
            p_g.setClip( p_x, p_y, p_width, p_height );
            dg.drawImage( p_image, p_x - ( p_image.getWidth() - p_srcX - p_width ), p_y - p_srcY, p_anchor, 
            8192 );
            break;
            
          case 5:
            p_g.setClip( p_x, p_y, p_width, p_height );
            dg.drawImage( p_image, p_x - p_srcX, p_y - ( p_image.getHeight() - p_srcY - p_height ), p_anchor, 
            16384 );
            break;
            
            
          case 1:
            p_g.setClip( p_x, p_y, p_height, p_width );
            dg.drawImage( p_image, p_x - p_srcY, p_y - ( p_image.getWidth() - p_srcX - p_width ), p_anchor, 
            90 );
            break;
            
          case 3:
            p_g.setClip( p_x, p_y, p_height, p_width );
            dg.drawImage( p_image, p_x - ( p_image.getHeight() - p_srcY - p_height ), p_y - p_srcX, p_anchor, 
            270 );
            break;
            
          case 6:
            p_g.setClip( p_x, p_y, p_height, p_width );
            dg.drawImage( p_image, p_x - ( p_image.getHeight() - p_srcY - p_height ), p_y - ( p_image.getWidth() - p_srcX - p_width ), p_anchor, 
            8282 );
            break;
            
          case 7:
            p_g.setClip( p_x, p_y, p_height, p_width );
            dg.drawImage( p_image, p_x - p_srcY, p_y - p_srcX, p_anchor, 
            8462 );
            break;
        }
        p_g.setClip( 0, 0, UiConstants.screenWidth, UiConstants.screenHeight );
    }

    public static final void fillScreen( Graphics p_g, int p_color )
    {
        p_g.setColor( p_color );
        p_g.fillRect( 0, 0, UiConstants.screenWidth, UiConstants.screenHeight );
    }

    /**
     * Counts digits, ignoring sign, by dividing by growing powers of ten until the quotient is
     * zero: 12345 gives quotients 1234, 123, 12, 1, 0, so 5; -123 gives 3.
     */
    public static final int countDigits( int p_value )
    {
        if( p_value < 10 && p_value > -9 )
        {
            return 1;
        }
        int count = 1;
        while( true )
        {
            int base = 1;
            for( int i = 1; i <= count; i++ )
            {
                base *= 10;
            }
            int res = p_value / base;
            if( res == 0 )
            {
                break;
            }
            count++;
        }
        return count;
    }

    /**
     * One generator shared by rollChance and randomBelow.
     */
    public static final Random random = new Random();

    public static final int[] keyMasks = { 16384, 16384, 16384 };

    /**
     * Marquee position and text for drawScrollingText, kept across calls.
     */
    private static int scrollOffset = 0;
    private static String scrollText = "";

    /**
     * Tangents for 33 equal steps up to an eighth of a circle, scaled by 4096; must stay ascending
     * for lookupArcIndex.
     */
    private static final short[] arcTable =
    {
        0      ,100,  201,  302,  403,  505,  607,  710,  814,  919,  
        1025   ,1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061,
        2189   ,2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533,
        3712   ,3899, 4095
    };

    /**
     * Sine for steps 0 to 64, a quarter of the 256-step circle, scaled by 4096.
     */
    private static final short[] sineTable =
    {
        0   ,100 ,200 ,301 ,401 ,501 ,601 ,700 ,799 ,897,    
        995 ,1092,1189,1284,1379,1474,1567,1659,1751,1841,   
        1930,2018,2105,2191,2275,2358,2439,2519,2598,2675,   
        2750,2824,2896,2966,3034,3101,3166,3229,3289,3348,   
        3405,3460,3513,3563,3612,3658,3702,3744,3784,3821,   
        3856,3889,3919,3947,3973,3996,4017,4035,4051,4065,   
        4076,4084,4091,4094,0x1000
    };

    /**
     * Cosine over the same 65 steps and scale, falling from 4096 to 0.
     */
    private static final short[] cosineTable =
    {
        4096,4094,4091,4084,4076,4065,4051,4035,4017,3996,
        3973,3947,3919,3889,3856,3821,3784,3744,3702,3658,
        3612,3563,3513,3460,3405,3348,3289,3229,3166,3101,
        3034,2966,2896,2824,2750,2675,2598,2519,2439,2358,
        2275,2191,2105,2018,1930,1841,1751,1659,1567,1474,
        1379,1284,1189,1092,995 ,897 ,799 ,700 ,601 ,501 ,
        401 ,301 ,200 ,100 ,0
    };

    /**
     * Fraction bits of the fixed-point tables: 1 << 12 = 4096 stands for 1.
     */
    private static final int valueBit     = 12;

    static
    {
        new Random();
        int[] randomOrder = { 0, 6, 3, 5, 2, 1, 7, 4 };
        int[] transformTable = { 0, 90, 180, 270, 8192, 16384, 8282, 8462 };
    }
}
