/*
 * Prerenders a level's tiles, lights and, for level 0, murals and pillars into one 1184x256
 * off-screen image, then blits that image each frame. setLevel must come before drawing: it stores
 * the scroll offsets and level, prepares the level 0 decoration tables and calls loadLevel.
 * loadLevel parses the map file and paints the buffer. All fields are static, so every instance
 * shares one buffer and one map.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapRenderer
{

    public static Image tiles[] = new Image[6];
    public static Image lightImage;
    public static Image pillarImage;
    public static Image decorImages[];
    public static Image mapBuffer;
    public static byte tileGrid[][];
    public static int scrollX;
    public static int scrollY;
    public static int baseX;
    public static int baseY;
    public static byte mode = 0;
    public static int pillarXs[];
    public static int decorXs[];
    public static int decorFrames[];

    public MapRenderer()
    {
        try
        {
            // 37 columns of 32 px by 16 rows of 16 px exactly fill this buffer.
            mapBuffer = Image.createImage(1184, 256);
            lightImage = Image.createImage("/images/maplight.png");
            for(int i = 0; i < tiles.length; i++)
                tiles[i] = Image.createImage("/images/mapt" + i + ".png");

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public void setLevel(byte level, int x, int y)
    {
        scrollX = x;
        scrollY = y;
        baseX = x;
        baseY = y;
        mode = level;
        pillarImage = null;
        pillarXs = null;
        decorXs = null;
        decorFrames = null;
        if(level == 0)
        {
            // Ascending x positions; the draw loops stop at the first one past the right edge, so
            // they must stay sorted.
            pillarXs = new int[] {
                101, 189, 268, 356, 444, 806, 894, 982, 1060
            };
            decorXs = new int[] {
                32, 120, 287, 375, 825, 913, 1001
            };
            // Mural image index per entry in decorXs; 2 and 3 reuse images 0 and 1.
            decorFrames = new int[] {
                0, 1, 3, 2, 3, 2, 1
            };
            if(pillarImage == null)
                try
                {
                    pillarImage = Image.createImage("/images/mapzhuzi.png");
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
        } else
        {
            pillarXs = null;
            decorXs = null;
            decorFrames = null;
            if(decorImages != null)
                decorImages = null;
            if(pillarImage != null)
                pillarImage = null;
        }
        loadLevel(level);
    }

    public void loadLevel(int level)
    {
        byte header[] = new byte[4];
        try
        {
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("/maps/level" + level + ".map"));
            // header: two ASCII digits for the row length, two for the row count
            datainputstream.read(header);
            // E.g. a header of 3716 gives 37 bytes per line and 16 lines.
            int rowLength = (header[0] - 48) * 10 + (header[1] - 48);
            int rowCount = (header[2] - 48) * 10 + (header[3] - 48);
            byte row[] = new byte[rowLength];
            tileGrid = null;
            // The first index is the tile column (x) and the second the tile row (y), so each file
            // line describes one vertical column.
            tileGrid = new byte[rowCount][rowLength];
            for(int l = 0; l < rowCount; l++)
            {
                // skip the two line-break bytes before each row
                datainputstream.read();
                datainputstream.read();
                datainputstream.read(row);
                for(int i1 = 0; i1 < rowLength; i1++)
                    tileGrid[l][i1] = (byte)(row[i1] - 48);

            }

            datainputstream.close();
            Graphics graphics = mapBuffer.getGraphics();
            // First visible column and row; e.g. scrollX -64 gives column 2, drawn at x 0.
            int j1 = (0 - scrollX) / 32;
            int k1 = (0 - scrollY) / 16;
            for(int l1 = j1; l1 < j1 + 37 && l1 < tileGrid.length; l1++)
            {
                for(int i2 = k1; i2 < k1 + 16 && i2 < tileGrid[0].length; i2++)
                    graphics.drawImage(tiles[tileGrid[l1][i2] % 6], scrollX + l1 * 32, scrollY + i2 * 16, Graphics.TOP | Graphics.LEFT);

            }

            // Every other column gets a light where its tile at row 6 (y 96) or row 11 (y 176) is
            // 0, only for x from -17 to 146.
            for(int k2 = 0; k2 < 18 && k2 * 64 + scrollX <= 146; k2++)
                if(k2 * 64 + scrollX > -18)
                {
                    if(tileGrid[k2 * 2][6] == 0)
                        graphics.drawImage(lightImage, k2 * 64 + scrollX, 96 + scrollY, Graphics.TOP | Graphics.LEFT);
                    if(tileGrid[k2 * 2][11] == 0)
                        graphics.drawImage(lightImage, k2 * 64 + scrollX, 176 + scrollY, Graphics.TOP | Graphics.LEFT);
                }

            if(mode == 0)
                drawDecorations(graphics);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public void drawDecorations(Graphics graphics)
    {
        // Murals are drawn only while their band reaches the view; otherwise their images are
        // dropped and reloaded on a later call.
        if(scrollY + 63 > 0)
        {
            if(decorImages == null)
            {
                decorImages = new Image[2];
                int i = 0;
                try
                {
                    for(; i < decorImages.length; i++)
                        decorImages[i] = Image.createImage("/images/bihua" + i + ".png");

                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
            // Draws murals whose scrolled x lies in (-84, 140].
            for(int j = 0; j < decorXs.length && decorXs[j] + scrollX <= 140; j++)
                if(decorXs[j] + scrollX > -84)
                    if(decorFrames[j] < 2)
                        graphics.drawImage(decorImages[decorFrames[j]], decorXs[j] + scrollX, 8 + scrollY, Graphics.TOP | Graphics.LEFT);
                    else
                        graphics.drawImage(decorImages[decorFrames[j] % 2], decorXs[j] + scrollX, 8 + scrollY, Graphics.TOP | Graphics.LEFT);

        } else
        {
            decorImages = null;
        }
        // Pillars whose scrolled x lies in (-30, 140] get the pillar image and a light 6 px right
        // and 16 px down.
        for(int k = 0; k < pillarXs.length && pillarXs[k] + scrollX <= 140; k++)
            if(pillarXs[k] + scrollX > -30)
            {
                graphics.drawImage(pillarImage, pillarXs[k] + scrollX, scrollY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(lightImage, pillarXs[k] + scrollX + 6, 16 + scrollY, 0);
            }

    }

    public void drawBackground(Graphics graphics)
    {
        // MIDP treats anchor 0 as top-left.
        graphics.drawImage(mapBuffer, scrollX, scrollY, 0);
    }
}
