package unnamed;

public abstract class Entity
{

    public static GameCanvas game;
    public int posX;
    public int posY;
    public byte kind;
    public byte state;
    public byte size[] = {
        10, 10
    };

    public Entity()
    {
        state = 0;
    }

    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    /**
     * posX is a centre and posY a bottom edge. True when the horizontal gap is within half of both
     * widths and posY lies from the other's height above y to this height below y.
     */
    public boolean overlaps(int x, int y, byte otherSize[])
    {
        if(posX >= x && posX <= x + otherSize[0] / 2 + size[0] / 2 && posY >= y && posY <= y + size[1])
            return true;
        if(posX <= x && posX + size[0] / 2 + otherSize[0] / 2 >= x && posY >= y && posY <= y + size[1])
            return true;
        if(posX >= x && posX <= x + otherSize[0] / 2 + size[0] / 2 && posY <= y && posY >= y - otherSize[1])
            return true;
        return posX <= x && posX + size[0] / 2 + otherSize[0] / 2 >= x && posY <= y && posY >= y - otherSize[1];
    }
}
