package GardaDex;

/** The clause of a statement that an item comes from. */
enum ClauseType
{
    Where
}
