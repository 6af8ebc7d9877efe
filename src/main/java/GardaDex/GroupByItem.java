package GardaDex;

/** A GROUP BY item; the driver runs no GROUP BY, so builders refuse it. */
class GroupByItem
{
}
