package GardaDex;

/** One side of a comparison bound for a request: the column, and the text sent for it. */
class Operand
{
    public CrmColumn column;
    public String text;

    public CrmColumn getColumn()
    {
        return column;
    }
}
