package GardaDex;

/** The parameters handed to a statement. */
class ParameterCollection extends BaseList
{
}
