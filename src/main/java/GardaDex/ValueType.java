package GardaDex;

/** The kinds of SQL literals. */
enum ValueType
{
    STRING, NUMBER, NULL
}
