package GardaDex;

/** The kinds of log lines. */
enum LogCategory
{
    ERROR
}
