package GardaDex;

/** An expression that can stand as a whole WHERE clause: a comparison, a logical or a group. */
abstract class WhereClause extends Expression
{
}
