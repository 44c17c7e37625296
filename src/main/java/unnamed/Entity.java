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

    public void setPosition(int i, int j)
    {
        posX = i;
        posY = j;
    }

    /**
     * posX is a centre and posY a bottom edge. True when the horizontal gap is within half of both
     * widths and posY lies from the other's height above j to this height below j.
     */
    public boolean overlaps(int i, int j, byte abyte0[])
    {
        if(posX >= i && posX <= i + abyte0[0] / 2 + size[0] / 2 && posY >= j && posY <= j + size[1])
            return true;
        if(posX <= i && posX + size[0] / 2 + abyte0[0] / 2 >= i && posY >= j && posY <= j + size[1])
            return true;
        if(posX >= i && posX <= i + abyte0[0] / 2 + size[0] / 2 && posY <= j && posY >= j - abyte0[1])
            return true;
        return posX <= i && posX + size[0] / 2 + abyte0[0] / 2 >= i && posY <= j && posY >= j - abyte0[1];
    }
}
