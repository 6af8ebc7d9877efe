package GardaDex;

/** The operators joining two conditions. */
enum LogicalOperator
{
    And, Or
}
